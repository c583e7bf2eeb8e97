/*
 * Shows one row per download task, builds each row once and keeps it, and connects rows that are
 * not yet downloaded to a DownloadClient. Binding such a row registers the task in the shared map
 * by file name, hands it to the client and attaches a DownloadHandler. Tapping the icon then
 * starts the download according to the network state. The client reports back through that handler
 * with message codes, and the handler switches the row between icon, progress ring and spinning
 * ring. Subclasses only say whether a task is already downloaded and whether mobile data needs
 * confirmation.
 */
package cn.edu.garmero.wordsnet_d.adapter.download.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.listitem.ItemViewHolder;
import cn.edu.garmero.wordsnet_d.bean.listitem.ItemViewHolderPair;
import cn.edu.garmero.wordsnet_d.dialog.MessageDialog;
import cn.edu.garmero.wordsnet_d.ui.view.RoundProgressBar;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import app.model.DownloadTask;
import app.download.DownloadClient;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public abstract class DownloadBaseAdapter extends BaseAdapter {

    private final Context context;

    private final List<DownloadTask> items;

    /**
     * The caller passes this map in and shares it. bindView puts each task that is not yet
     * downloaded here under its file name, so a later task with the same file name replaces the
     * earlier entry.
     */
    private final Map<String, DownloadTask> itemMap;

    private final DownloadClient store;

    /**
     * Holds one cached row per position and is sized from items at construction. getView fills a
     * slot the first time its position is asked for and returns the same view afterwards, so the
     * list must keep its size after the adapter is built.
     */
    private final ItemViewHolderPair[] holders;

    public DownloadBaseAdapter(Context context,
                             DownloadClient store,
                             List<DownloadTask> items,
                             Map<String, DownloadTask> itemMap) {
        this.context = context;
        this.items = items;
        this.itemMap = itemMap;
        this.store = store;
        holders = new ItemViewHolderPair[items.size()];
    }

    @Override
    public DownloadTask getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused. Each position keeps its own view and holder, and this keeps
        // the holder alive for the DownloadHandler's weak reference.
        if(holders[position] == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_download_item, null);
            ItemViewHolder holder = new ItemViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.adapter_download_item_title);
            holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
            holder.subtitleView = (TextView) view.findViewById(R.id.adapter_download_item_subtitle);
            holder.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            holder.countView = (TextView) view.findViewById(R.id.adapter_download_count);
            holder.detailView = (TextView) view.findViewById(R.id.adapter_download_line);
            holder.iconView = (ImageView) view.findViewById(R.id.adapter_download_icon);
            holder.progressBar = (RoundProgressBar) view.findViewById(R.id.adapter_download_item_progress);
            // Only the last row hides the detail line; with 4 items, position 3 hides it and
            // positions 0 to 2 show it.
            if (position >= items.size() - 1) {
                holder.detailView.setVisibility(View.GONE);
            } else {
                holder.detailView.setVisibility(View.VISIBLE);
            }
            holders[position] = new ItemViewHolderPair(view, holder);
            // A row is bound only once per position, so the map registration and addTask in
            // bindView also run once per row for this adapter.
            bindView(holders[position], items.get(position));

        }
        return holders[position].getView();
    }

    /**
     * Sets the initial row state. True shows the check icon and skips registering the task with
     * the client and the map.
     */
    protected abstract boolean isDownloaded(DownloadTask item);

    /**
     * When true, a download over mobile data waits for the user to pick the second dialog button.
     */
    protected abstract boolean shouldWarnOnMobile();

    private void bindView(ItemViewHolderPair pair, DownloadTask task) {
        pair.getHolder().titleView.setText(task.getTitle());
        pair.getHolder().subtitleView.setText(task.getSubtitle());
        // Size is shown in mebibytes with two decimals: 5242880 bytes gives 5.00M and 1572864
        // gives 1.50M.
        pair.getHolder().countView.setText(String.format("%.2f", (double)task.getSize() / 1024 / 1024) + "M");
        // Stops any running spin before the row's icon or progress state is chosen.
        pair.getHolder().progressBar.clearAnimation();
        if (isDownloaded(task)) {
            pair.getHolder().iconView.setClickable(false);
            pair.getHolder().iconView.setVisibility(View.VISIBLE);
            pair.getHolder().progressBar.setVisibility(View.GONE);
            pair.getHolder().iconView.setImageResource(R.drawable.list_check);
        } else {
            // Wi-Fi starts the download at once. Mobile data starts it at once or after
            // confirmation, depending on shouldWarnOnMobile. With neither connection, only a toast
            // is shown.
            pair.getHolder().iconView.setOnClickListener(view -> {
                if (NetworkMonitor.getInstance().isWifiConnected()) {
                    startDownload(pair, task);
                } else if(NetworkMonitor.getInstance().isMobileConnected()){
                    if (shouldWarnOnMobile()) {
                        new MessageDialog(context,
                                new String[]{"取消", "继续"},
                                (dialog, which) -> {
                                    if (which == 1) {
                                        startDownload(pair, task);
                                    }
                                    dialog.dismiss();
                                },
                                "提示", "您的手机正在使用非wifi网络，可能会耗费较多的流量，确定继续下载吗？").show();
                    } else {
                        startDownload(pair, task);
                    }
                } else {
                    ToastUtils.showToastAsync("网络连接异常,请检查网络再试");
                }
            });
            // The handler holds the row only weakly, so it can report back to this row without
            // keeping the row or the context alive.
            task.setHandler(new DownloadHandler(context, pair.getHolder()));
            itemMap.put(task.getFileName(), task);
            store.addTask(task);
        }
    }

    /**
     * Swaps the tapped icon for the progress ring right after asking the client to start, before
     * any progress message arrives.
     */
    private void startDownload(ItemViewHolderPair pair, DownloadTask task) {
        store.startDownload(context, task);
        pair.getHolder().iconView.setVisibility(View.GONE);
        pair.getHolder().progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Receives download and unpacking events for one row on the Handler's looper. It maps each
     * message code to toasts, log lines and the row's icon or progress state, and ignores unknown
     * codes.
     */
    static class DownloadHandler extends Handler {

        private final WeakReference<Context> contextRef;

        private final WeakReference<ItemViewHolder> holderRef;

        public DownloadHandler(Context context, ItemViewHolder holder) {
            contextRef = new WeakReference<>(context);
            holderRef = new WeakReference<>(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            ItemViewHolder holder = holderRef.get();
            // Without a context no toast can be shown, so the message is dropped. A missing holder
            // only skips the row updates below.
            if (context == null) {
                return;
            }
            String fileName;
            switch (msg.what) {
                // On download failure the row shows the reload icon instead of the ring; its click
                // listener from bindView is still attached, so a tap retries. If a reason is sent,
                // it goes to the pack log.
                case -111:// 下载失败回调方法
                    fileName = msg.getData().getString("file_name");
                    Toast.makeText(context, fileName + "下载失败，请确保网络连接正常，并保证sd卡有足够的可用空间！", Toast.LENGTH_SHORT).show();
                    Logger.logError("FAILED fileName = " + fileName);
                    if (holder != null) {
                        holder.iconView.setImageResource(R.drawable.list_reload);
                        holder.iconView.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    String reason = msg.getData().getString("reason");
                    if(reason != null) {
                        Logger.logPack("download fail,fileName:" + fileName + "," + reason);
                    }
                    break;
                case 111:// 下载成功回调方法
                    fileName = msg.getData().getString("file_name");
                    Toast.makeText(context , fileName + "下载成功,进行装载...", Toast.LENGTH_SHORT).show();
                    Logger.logError("SUCCESSED fileName = " + fileName);
                    if (holder != null) {
                        holder.progressBar.clearAnimation();
                        // After a successful download, the ring is set to offset 20 and progress
                        // 80 and spun indefinitely with a linear interpolator.
                        holder.progressBar.setOffset(20);
                        holder.progressBar.setProgress(80);
                        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_indefinitely);
                        rotate.setInterpolator(new LinearInterpolator());
                        holder.progressBar.startAnimation(rotate);
                    }
                    break;
                case 112:// 正在下载进度回调方法
                    if (holder != null) {
                        // Percent comes from the two floats. A process of 250 out of an
                        // all_process of 1000 gives 0.25 * 100 = 25. The cast truncates, so 99.9
                        // shows as 99.
                        int progress = (int) (msg.getData().getFloat("process") / msg.getData().getFloat("all_process") * 100);
                        holder.progressBar.setProgress(progress);
                    }
                    break;
                case 113: // 显示进度条
                    // Code 113 only switches the row to the progress ring and stops any spin. It
                    // sets no progress value.
                    if (holder != null) {
                        holder.iconView.setVisibility(View.GONE);
                        holder.progressBar.clearAnimation();
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case -121: // 解压失败回调方法
                    fileName = msg.getData().getString("file_name");
                    Toast.makeText(context , fileName + "装载失败，请确保网络连接正常，并保证sd卡有足够的可用空间！", Toast.LENGTH_SHORT).show();
                    Logger.logError("FAILED fileName = " + fileName);
                    // Unpacking failure mirrors download failure and also stops the spin started
                    // by code 111 or 120.
                    if (holder != null) {
                        holder.iconView.setImageResource(R.drawable.list_reload);
                        holder.iconView.setVisibility(View.VISIBLE);
                        holder.progressBar.clearAnimation();
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    String reason3 = msg.getData().getString("reason");
                    if(reason3 != null) {
                        Logger.logPack("unzip fail,packName:" + fileName + "," + reason3);
                    }
                    break;
                case 121: // 解压成功回调方法
                    fileName = msg.getData().getString("file_name");
                    Toast.makeText(context , fileName + "装载成功", Toast.LENGTH_SHORT).show();
                    Logger.logError("SUCCESSED fileName = " + fileName);
                    if (holder != null) {
                        // This is the final state after unpacking succeeds: the check icon, no
                        // longer clickable, the same as bindView shows for tasks that isDownloaded
                        // reports as true.
                        holder.iconView.setClickable(false);
                        holder.iconView.setImageResource(R.drawable.list_check);
                        holder.iconView.setVisibility(View.VISIBLE);
                        holder.progressBar.clearAnimation();
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    break;
                case 120: // 开始解压回调方法
                    if (holder != null) {
                        holder.iconView.setVisibility(View.GONE);
                        holder.progressBar.setOffset(20);
                        holder.progressBar.setProgress(80);
                        holder.progressBar.clearAnimation();
                        // This is the same spinning ring as code 111, but loaded without the
                        // linear interpolator.
                        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_indefinitely);
                        holder.progressBar.startAnimation(rotate);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }
}

/*
 * Shows picture packs in a dialog and forwards download events to each pack's row. The constructor
 * opens the dialog at once when ResourceManager already has the pack list; otherwise it waits for
 * one onChanged call. show gives the list, the shared DownloadClient and the tasks map to
 * PackResourceAdapter, and it listens to the client only while the dialog is open. Each
 * DownloadCallback method turns its event into a Message with a what code and a Bundle. send
 * delivers that message to the handler of the task stored under the file name.
 */
package cn.edu.garmero.wordsnet_d.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.download.PackResourceAdapter;
import cn.edu.garmero.wordsnet_d.bean.ResourceManager;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;
import cn.edu.garmero.wordsnet_d.listener.BooleanListener;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import app.download.DownloadClient;
import app.listener.callback.DownloadCallback;
import app.model.DownloadTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The picture packs in a dialog, shown on construction (word pictures, or the mnemonic pictures
 * when asked), each downloaded and unpacked by the download service as on the pack-manage
 * screen; its callbacks go to the handler of the pack's row.
 */
public class DownloadDialog implements BooleanListener, DownloadCallback {

    private final Context context;
    private final boolean mnemonic;
    private final DownloadClient client = new DownloadClient();
    /**
     * Maps file name to task and is shared with the adapter; send looks tasks up here, so events
     * for names absent from the map are dropped.
     */
    private final Map<String, DownloadTask> tasks = new HashMap<>();

    public DownloadDialog(Context context, boolean mnemonic) {
        this.context = context;
        this.mnemonic = mnemonic;
        List<DownloadTask> packs = getPacks();
        if (packs != null) {
            show(packs);
        } else {
            // A null list means the packs are not loaded yet, so the dialog opens from onChanged
            // instead.
            ResourceManager.addListener(this);
        }
    }

    private List<DownloadTask> getPacks() {
        return mnemonic ? ResourceManager.getInstance().getMnemonicPics() : ResourceManager.getInstance().getPics();
    }

    @Override
    public void onChanged(boolean success) {
        // Unregisters first, so this listener reacts to a single change only.
        ResourceManager.removeListener(this);
        // On failure the pack list is not read at all, and only a toast is shown.
        List<DownloadTask> packs = success ? getPacks() : null;
        if (packs != null) {
            show(packs);
        } else {
            ToastUtils.showToastAsync("获取资源失败，请确认网络是否连接");
        }
    }

    private void show(List<DownloadTask> packs) {
        View view = View.inflate(context, R.layout.dialog_pack_manage, null);
        ((ListView) view.findViewById(R.id.packageManagerList)).setAdapter(new PackResourceAdapter(context, client, packs, tasks));
        // The dismiss listener below undoes this registration, so events stop once the dialog
        // closes.
        client.addListener(context, this);
        CenteredDialog dialog = new CenteredDialog(context, view, R.style.DefaultDialog, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(d -> client.removeListener(context, this));
        dialog.show();
    }

    /** Sends a what code (as the pack-manage screen does) to the handler of the named pack's row. */
    private void send(String fileName, int what, Bundle data) {
        DownloadTask task = tasks.get(fileName);
        if (task != null) {
            // The message gets its target when the row's handler sends it; the file name written
            // into it is the task's own, not the callback argument.
            Message msg = Message.obtain(null, what);
            data.putString("file_name", task.getFileName());
            msg.setData(data);
            task.getHandler().sendMessage(msg);
        }
    }

    private static Bundle reason(String reason) {
        Bundle data = new Bundle();
        data.putString("reason", reason);
        return data;
    }

    @Override
    public void onProgress(String fileName, float current, float max) {
        Bundle data = new Bundle();
        data.putFloat("process", current);
        data.putFloat("all_process", max);
        // Progress is sent as current and maximum floats under "process" and "all_process".
        send(fileName, 112, data);
    }

    @Override
    public void onDownloadSuccess(String fileName) {
        send(fileName, 111, new Bundle());
    }

    @Override
    public void onDownloadFail(String fileName, String msg) {
        // The failure codes are the negatives of their success codes and carry the message under
        // "reason".
        send(fileName, -111, reason(msg));
    }

    @Override
    public void onAlreadyDownloading(String fileName) {
        send(fileName, 113, new Bundle());
    }

    @Override
    public void onAlreadyUnzipping(String fileName) {
        send(fileName, 120, new Bundle());
    }

    @Override
    public void onUnzipStart(String fileName) {
        // Same code and empty bundle as onAlreadyUnzipping, so the row receives identical messages
        // for both events.
        send(fileName, 120, new Bundle());
    }

    @Override
    public void onUnzipSuccess(String fileName) {
        send(fileName, 121, new Bundle());
    }

    @Override
    public void onUnzipFail(String fileName, String msg) {
        send(fileName, -121, reason(msg));
    }
}

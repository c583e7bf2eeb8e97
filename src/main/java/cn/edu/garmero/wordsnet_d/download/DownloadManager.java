/*
 * Drives the audio download from the UI side: it asks the user to confirm in a popup, starts a
 * DownloadThread with its own callback, and shows a second popup whose progress bar and text
 * follow the download. Progress and finish callbacks become messages on mRefreshUiHandler, so
 * views are changed on the handler's thread, not on the thread that calls back. A finish code of 2
 * restarts the download instead of being shown. showRemindAboutNetwork picks the path by network
 * state and sets changeRemind, which the next showAskDownloadWindow call reads and clears, so the
 * mobile-data warning only appears when they run in that order.
 */
package cn.edu.garmero.wordsnet_d.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;

/**
 * 下载音频文件管理类,单例
 */
public class DownloadManager {

    private Context context;

    private static DownloadManager mInstance = null;
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_FINISH = 2;
    /**
     * Set as the progress bar max in showDownloadingWindow, so each bar step is 0.1% of the
     * download.
     */
    private static final int MAX_PROGRESS_LEVEL = 1000;  /*下载进度最大分为 MAX_PROGRESS_LEVEL段*/

    private DownloadThread mDownloadThread = null;
    private PopupWindow mAskDownloadWindow;
    private PopupWindow mDownloadingWindow;
    private ProgressBar mDownloadProgressBar;
    private TextView mDownloadingProgressText;
    /*是否提示正在使用非wifi网络*/
    private boolean changeRemind = false;

    /**
     * Callback for downloads started from the confirm button; it never touches views itself, it
     * only formats progress and forwards both events to mRefreshUiHandler.
     */
    private DownloadCallBack mDownloadCallBack = new DownloadCallBack() {
        @Override
        public void onProgress(int download, int total) {

            StringBuilder sb = new StringBuilder();
            // Integer division by 1024 truncates, so download 1536000 of total 3072000 gives the
            // text 1500KB/3000KB.
            sb.append(download / 1024).append("KB").append("/").append(total / 1024).append("KB");

            Message msg = Message.obtain(mRefreshUiHandler, MSG_PROGRESS, sb.toString());
            // The raw counts travel in arg1 and arg2 so the handler can compute the bar level,
            // while the formatted text rides in obj.
            msg.arg1 = download;
            msg.arg2 = total;
            mRefreshUiHandler.sendMessage(msg);
        }

        @Override
        public void onFinish(int ret) {
            Log.d("download", "finish:" + ret);
            // Code 2 means download again: a new DownloadThread is started with this same callback
            // and no finish message is posted, so the downloading window stays open.
            if (ret == 2) {
                startDownload(mDownloadCallBack);
            } else {
                // ret is boxed to Integer, which the MSG_FINISH branch unboxes; a delay of 0
                // queues it like a plain sendMessage.
                mRefreshUiHandler.sendMessageDelayed(Message.obtain(mRefreshUiHandler, MSG_FINISH, ret), 0);
            }
        }
    };


    /**
     * Created with no Looper argument, so it handles messages on the thread that constructed this
     * manager.
     */
    private Handler mRefreshUiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // Updates are dropped while the downloading window is hidden, so reopening it
                    // shows the old value until the next progress message.
                    if (mDownloadProgressBar != null && mDownloadingProgressText != null
                            && mDownloadingWindow.isShowing()) {
                        // Scales to 0..1000 in float: 500000 of 1000000 gives 500. With total 0
                        // and download 0 the division is NaN, which casts to 0 and is then raised
                        // to the floor below.
                        int progressLevel = (int) (MAX_PROGRESS_LEVEL * ((float) msg.arg1 / (float) msg.arg2));
                        // Floor of 50 keeps a small visible bar at the start: 20000 of 1000000
                        // gives 20, which is shown as 50.
                        progressLevel = (progressLevel > 50) ? progressLevel : 50;
                        mDownloadProgressBar.setProgress(progressLevel);
                        mDownloadingProgressText.setText((String) msg.obj);

                    }
                    break;

                case MSG_FINISH:
                    int ret = ((Integer) msg.obj).intValue();

                    if (ret == 1) /*download success*/ {
                        Toast toast = Toast.makeText(context, "音频文件下载成功", Toast.LENGTH_SHORT);
                        toast.show();

                    } else if (ret == 0) {
                        Toast toast = Toast.makeText(context, "音频文件下载失败，请确保网络连接正常！", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    // Any code other than 1 or 0 shows no toast, but the window is still
                    // dismissed.
                    mDownloadingWindow.dismiss();
                    break;
            }
        }
    };

    /*私有单例模式*/
    private DownloadManager(Context context) {
        // Kept for the life of the singleton and used for toasts, layout inflation and resources.
        this.context = context;
        // 创建 JudgeNetwork 实例
        new JudgeNetwork(context);
    }

    /*获取实例，单例模式*/
    public static DownloadManager getInstance(Context context) {
        if (mInstance == null) {
            // Not synchronized; only the first caller's context is stored and contexts passed
            // later are ignored.
            mInstance = new DownloadManager(context);
        }
        return mInstance;
    }

    public void startDownload(DownloadCallBack downloadCallBack) {
        // Each call replaces mDownloadThread, so isDownloading reports on the most recently
        // started thread only.
        mDownloadThread = new DownloadThread(downloadCallBack);
        mDownloadThread.start();
    }

    public boolean isDownloading() {
        return ((mDownloadThread != null) ? mDownloadThread.isDownloading() : false);
    }

    /**
     * Wi-Fi shows the plain prompt, mobile data shows the prompt with the traffic warning, and no
     * connection only shows a toast with no popup.
     */
    public void showRemindAboutNetwork(View mMask) {
        if (JudgeNetwork.getInstance(context).isWifiConnected()) {
            showAskDownloadWindow(mMask);
        } else if(JudgeNetwork.getInstance(context).isMobileConnected()) {
            // Read and reset by showAskDownloadWindow, so the warning applies to that one prompt
            // only.
            changeRemind = true;
            showAskDownloadWindow(mMask);
        } else {
            showRemind();
        }
    }

    //弹出网络未连接提示
    private void showRemind(){
        Toast toast = Toast.makeText(context, "请确认网络是否连接", Toast.LENGTH_LONG);
        toast.show();
    }

    public void showAskDownloadWindow(final View mMask) {
        System.out.println("changeRemind="+changeRemind);
        View view = View.inflate(context, R.layout.window_ask_downlaod, null);

        TextView remind1 = (TextView) view.findViewById(R.id.downloadRemind1);
        TextView remind2 = (TextView) view.findViewById(R.id.downloadRemind2);
        remind1.setText(changeRemind ? "您的手机正在使用非wifi网络，可能会耗费较多的流量" : "当前网络连接正常");
        remind2.setText(changeRemind ? "确定继续下载吗？" : "点击确定开始下载");
        // Cleared at once so a later direct call shows the normal text unless
        // showRemindAboutNetwork sets the flag again.
        changeRemind = false;

        // Buttons, window and dismiss listener are only built when no prompt exists; the handlers
        // below null the field so the next call builds a fresh one.
        if (mAskDownloadWindow == null) {
            TextView confirmButton = (TextView) view.findViewById(R.id.download_read_confirm_button);
            TextView cancleButton = (TextView) view.findViewById(R.id.download_read_cancle_button);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadThread.setUrlIndex();
                    DownloadManager.getInstance(context).startDownload(mDownloadCallBack);

                    // 点击直接弹出界面下载
                    mAskDownloadWindow.dismiss();
                    // The prompt's dismiss listener has just hidden the mask; this call makes it
                    // visible again, so swapping the two steps would leave the mask hidden under
                    // the progress window.
                    showDownloadingWindow(mMask);
                    mAskDownloadWindow = null;
                }
            });

            cancleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAskDownloadWindow.dismiss();
                    mAskDownloadWindow = null;
                }
            });

            mAskDownloadWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            mAskDownloadWindow.setFocusable(true);
            mAskDownloadWindow.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.transparent_bg_drawable));
            mAskDownloadWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mMask.setVisibility(View.GONE);
                    // Nulled here as well, so however the prompt is closed the next call rebuilds
                    // it.
                    mAskDownloadWindow = null;
                }
            });
        }
        mMask.setVisibility(View.VISIBLE);
        mAskDownloadWindow.showAtLocation(mMask, Gravity.CENTER, 0, 0);
    }

    public void showDownloadingWindow(final View mMask) {
        Log.e("downloading","show");
        // Views are built once and reused; the progress fields are only assigned here, so
        // MSG_PROGRESS is ignored until this has run once.
        if (mDownloadingWindow == null) {
            View view = View.inflate(context, R.layout.window_downlaoding, null);

            TextView hideButton = (TextView) view.findViewById(R.id.downloading_hide_button);
            mDownloadProgressBar = (ProgressBar) view.findViewById(R.id.downloading_progress_bar);
            mDownloadProgressBar.setMax(MAX_PROGRESS_LEVEL);
            mDownloadingProgressText = (TextView) view.findViewById(R.id.downloading_progress_text);

            hideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDownloadingWindow.dismiss();
                }
            });

            mDownloadingWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mDownloadingWindow.setFocusable(true);
            mDownloadingWindow.setBackgroundDrawable(context.getResources().
                    getDrawable(R.drawable.transparent_bg_drawable));
        }
        // Reattached on every call so the listener hides the mask passed in this time, not the one
        // from the first call.
        mDownloadingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMask.setVisibility(View.GONE);
            }
        });
        mMask.setVisibility(View.VISIBLE);
        mDownloadingWindow.showAtLocation(mMask, Gravity.CENTER, 0, 0);
    }
}

/*
 * Runs the same confirm-then-progress download flow as the singleton manager, but each instance is
 * built with a caller's Handler and a Context that must be an Activity, since the UI handler casts
 * it to check isFinishing. The prompt text and buttons are chosen once from the network state when
 * the prompt is first built; with neither Wi-Fi nor mobile data only a single close button
 * remains. When the flow ends by finish, cancel or hiding the progress window, message what=2 is
 * sent to the caller's handler so the caller learns the popups are gone. Hiding the progress
 * window also tells the running thread to stop downloading.
 */
package cn.edu.garmero.wordsnet_d.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;

/**
 * 下载音频文件管理类
 */
public class DownloadManager1 {

    private Context context;

    private static DownloadManager1 mInstance = null;
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_FINISH = 2;
    private static final int MAX_PROGRESS_LEVEL = 1000;  /*下载进度最大分为 MAX_PROGRESS_LEVEL段*/
    /**
     * Package-private and replaced on every startDownload; the hide button calls
     * setDownloading(false) on it, so that button expects a download to have been started.
     */
    DownloadThread mDownloadThread;
    private PopupWindow mAskDownloadWindow;
    private PopupWindow mDownloadingWindow;
    private TextView mHideButton;
    private ProgressBar mDownloadProgressBar;
    private TextView mDownloadingProgressText;
    /**
     * Caller's handler; it receives what=2 when the prompt is cancelled, the progress window is
     * hidden, or the download ends with a code other than 2.
     */
    private Handler handler;

    /**
     * Same callback logic as the singleton: progress is formatted in KB with integer division and
     * posted, code 2 restarts with this callback, other codes are posted as MSG_FINISH.
     */
    private DownloadCallBack mDownloadCallBack = new DownloadCallBack() {
        @Override
        public void onProgress(int download, int total) {

            StringBuilder sb = new StringBuilder();
            sb.append(download / 1024).append("KB").append("/").append(total / 1024).append("KB");

            Message msg = Message.obtain(mRefreshUiHandler, MSG_PROGRESS, sb.toString());
            msg.arg1 = download;
            msg.arg2 = total;
            mRefreshUiHandler.sendMessage(msg);
        }

        @Override
        public void onFinish(int ret) {
            Log.d("download", "finish:" + ret);
            if (ret == 2) {
                startDownload(mDownloadCallBack);
            } else {
                mRefreshUiHandler.sendMessageDelayed(Message.obtain(mRefreshUiHandler, MSG_FINISH, ret), 0);
            }
        }
    };


    private Handler mRefreshUiHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages arriving after the Activity starts finishing are discarded, so no toast or
            // dismiss runs on a closing screen; a Context that is not an Activity would throw
            // here.
            if (!((Activity) context).isFinishing()) {
                switch (msg.what) {
                    case MSG_PROGRESS:
                        if (mDownloadProgressBar != null && mDownloadingProgressText != null
                                && mDownloadingWindow.isShowing()) {
                            // Same scaling to 0..1000 with a floor of 50: 300000 of 1000000 gives
                            // 300, while 10000 of 1000000 gives 10 and is shown as 50.
                            int progressLevel = (int) (MAX_PROGRESS_LEVEL * ((float) msg.arg1 / (float) msg.arg2));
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
                        // Tells the caller the flow is over before the window closes; sent for
                        // every code that reaches here, including ones that show no toast.
                        handler.sendMessage(handler.obtainMessage(2));
                        mDownloadingWindow.dismiss();
                        break;
                }
            }
        }
    };

    /**
     * Public constructor: unlike DownloadManager, each caller gets its own instance with its own
     * handler and windows.
     */
    public DownloadManager1(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // 创建 JudgeNetwork 实例
        new JudgeNetwork(context);
    }



    public void startDownload(DownloadCallBack downloadCallBack) {
        mDownloadThread = new DownloadThread(downloadCallBack);
        mDownloadThread.start();
    }

    public boolean isDownloading() {
        return ((mDownloadThread != null) ? mDownloadThread.isDownloading() : false);
    }

    public void showAskDownloadWindow(final View mMask) {
        // Text and buttons are decided only here, so a prompt kept from an earlier call shows the
        // network state from when it was built.
        if (mAskDownloadWindow == null) {
            View view = View.inflate(context, R.layout.window_ask_downlaod, null);

            TextView remind1 = (TextView) view.findViewById(R.id.downloadRemind1);
            TextView remind2 = (TextView) view.findViewById(R.id.downloadRemind2);

            if(JudgeNetwork.getInstance(context).isWifiConnected()){
                remind1.setText("当前网络连接正常");
                remind2.setText("点击确定开始下载");
            }else if(JudgeNetwork.getInstance(context).isMobileConnected()){
                remind1.setText("您的手机正在使用非wifi网络，可能会耗费较多的流量");
                remind2.setText("确定继续下载吗？");
            }else {
                remind1.setText("当前网络连接不正常，无法下载语音包");
                remind2.setText("请打开网络连接后，在设置页面下载");
            }

            LinearLayout askDownloadingWindow = (LinearLayout) view.findViewById(R.id.ask_download_window);
            // Returning false leaves every key event unconsumed, so the window's default key
            // handling still applies.
            askDownloadingWindow.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            TextView confirmButton = (TextView) view.findViewById(R.id.download_read_confirm_button);
            TextView cancleButton = (TextView) view.findViewById(R.id.download_read_cancle_button);

            // With neither connection the confirm button is hidden and given no listener; cancel
            // becomes the only way out and is relabelled as an OK button.
            if (!JudgeNetwork.getInstance(context).isWifiConnected() && !JudgeNetwork.getInstance(context).isMobileConnected()) {
                confirmButton.setVisibility(View.GONE);
                cancleButton.setText("确定");
            } else {
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DownloadThread.setUrlIndex();
                        // Uses this instance's callback, so progress reaches this instance's
                        // windows and handler.
                        startDownload(mDownloadCallBack);

                        // 点击直接弹出界面下载
                        mAskDownloadWindow.dismiss();
                        // Called after the prompt's dismiss listener hid the mask, so the mask is
                        // shown again for the progress window.
                        showDownloadingWindow(mMask);
                        mAskDownloadWindow = null;
                    }
                });
            }

            cancleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAskDownloadWindow.dismiss();
                    mAskDownloadWindow = null;
                    // Sent after the window is closed and the field cleared, so the caller can
                    // react to a declined or impossible download.
                    handler.sendMessage(handler.obtainMessage(2));
                }
            });

            mAskDownloadWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            mAskDownloadWindow.setFocusable(true);
            // Unlike the singleton, this listener leaves mAskDownloadWindow set; only the two
            // button handlers clear it.
            mAskDownloadWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mMask.setVisibility(View.GONE);
                }
            });
        }
        mMask.setVisibility(View.VISIBLE);
        mAskDownloadWindow.showAtLocation(mMask, Gravity.CENTER, 0, 0);
    }


    public void showDownloadingWindow(final View mMask) {
        // Built once per instance; later calls reuse the same views and dismiss listener, which
        // keeps the mask from the first call.
        if (mDownloadingWindow == null) {
            View view = View.inflate(context, R.layout.window_downlaoding1, null);
            LinearLayout downloadingWindow = (LinearLayout) view.findViewById(R.id.downloading_window);
            downloadingWindow.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            mHideButton = (TextView) view.findViewById(R.id.downloading_hide_button);
            mDownloadProgressBar = (ProgressBar) view.findViewById(R.id.downloading_progress_bar);
            mDownloadProgressBar.setMax(MAX_PROGRESS_LEVEL);
            mDownloadingProgressText = (TextView) view.findViewById(R.id.downloading_progress_text);

            mHideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding here means cancelling: the caller is notified, the thread's
                    // downloading flag is cleared, and a cancellation toast is shown.
                    mDownloadingWindow.dismiss();
                    handler.sendMessage(handler.obtainMessage(2));
                    mDownloadThread.setDownloading(false);
                    Toast toast = Toast.makeText(context, "音频文件下载被取消", Toast.LENGTH_SHORT);
                    toast.show();
                }
            });

            mDownloadingWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            mDownloadingWindow.setFocusable(true);
            mDownloadingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mMask.setVisibility(View.GONE);
                }
            });
        }
        mMask.setVisibility(View.VISIBLE);
        mDownloadingWindow.showAtLocation(mMask, Gravity.CENTER, 0, 0);
    }
}

/*
 * Runs an APK download off the main thread and hands the finished file to the system installer.
 * Each start command posts a notification with a 0–100 progress bar and queues a DownloadRunnable
 * on a static shared pool. The counter, stream and buffer fields are state that readChunk advances
 * one read at a time. installApk opens the package file at AudioFileHelper.rootPath plus
 * DownloadUtil.apkName, but only if that file exists.
 */
package cn.edu.garmero.wordsnet_d.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.SettingActivity;
import cn.edu.garmero.wordsnet_d.wordmark.AudioFileHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateService extends Service {


    /**
     * Static, so every instance of the service shares one pool of ten threads, and each start
     * command queues one more task on it.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(10);
    boolean downloading = false;
    NotificationManager notificationManager;
    Notification notification;
    StringBuilder progressText;

    Handler handler = new UpdateHandler(this);
    int totalSize, downloaded, progress; //分别用来存字节总大小，已下载的大小，进度
    int bytesRead; //一次读取的大小
    InputStream inputStream; //文件输入流
    byte[] buffer;//缓存字节数组


    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("进入UpdateService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.notification_icon, "更新版本中...", System.currentTimeMillis());

        notification.flags = Notification.FLAG_AUTO_CANCEL;//点击后自动消除
        notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SettingActivity.class), PendingIntent.FLAG_IMMUTABLE);

        notification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.download_layout);// 包名和文件
        notification.contentView.setProgressBar(R.id.progressbar, 100, 0, false);
        notification.contentView.setTextViewText(R.id.progress_text, "");


        // The notification is rebuilt on every start command, and notifying with the fixed id 1
        // replaces any earlier download notification instead of adding a second one.
        notificationManager.notify(1, notification);
        downloadApk();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 从服务器上下载APK
     */
    public void downloadApk() {
        System.out.println("进入downloadApk");
        startDownloadTask();
    }

    private void startDownloadTask() {
        executor.execute(new DownloadRunnable(this));
    }

    /**
     * Reads at most buffer.length bytes into buffer, so inputStream and buffer must be set before
     * the first call. A positive count is added to downloaded, while an end-of-stream -1 leaves
     * downloaded unchanged and stays in bytesRead. Example: downloaded 512000 of totalSize 2048000
     * gives progress 0.25 × 100 = 25 and progressText "500KB/2000KB", using integer division by
     * 1024. An IOException is only printed, and the counters keep their values.
     */
    final void readChunk() {
        try {
            bytesRead = inputStream.read(buffer);
            if (bytesRead > 0) {
                downloaded += bytesRead;
            }
            // With totalSize 0 the float division gives NaN (0/0) or infinity, and the int cast
            // turns these into 0 or Integer.MAX_VALUE.
            progress = (int) (((float) downloaded / (float) totalSize) * 100);
            progressText = new StringBuilder();
            progressText.append((int) downloaded / 1024).append("KB/")
                    .append((int) totalSize / 1024).append("KB");


            progress = (int) (((float) downloaded / (float) totalSize) * 100);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void installApk() {
        File file = new File(AudioFileHelper.rootPath + DownloadUtil.apkName);
        if (file.exists()) {
            Intent intent = new Intent();
            // A Service has no activity task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            // Android 7.0 起文件须经 FileProvider 以 content:// 交给安装程序，并授予读取权限
            Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file)
                    : Uri.parse("file://" + file.toString());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(intent);
            // notifyFlag is cleared only when the file existed and the installer activity was
            // started.
            SettingActivity.notifyFlag = false;
            System.out.println("运行到installApk中notifyFlag=" + SettingActivity.notifyFlag);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }



}

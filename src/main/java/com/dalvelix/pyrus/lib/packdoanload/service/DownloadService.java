/*
 * Queues resource package tasks, downloads them one at a time, then unzips them one at a time, and
 * reports each step to registered client Messengers. onStartCommand reads a DownloadTask from the
 * intent and queues it. The Downloader and Unzipper callbacks, observed from onCreate, clear the
 * busy flag, drop the finished task by file name and start the next one, and a successful download
 * moves its task into the extract queue. Clients register and query through the Messenger returned
 * by onBind, and every callback broadcasts a message carrying the file name. The service stops
 * itself once neither stage is busy and both queues are empty.
 */
package com.dalvelix.pyrus.lib.packdoanload.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import app.notify.res.LauncherIconRes;
import app.notify.res.NotificationDrawableRes;
import app.download.Downloader;
import app.download.Unzipper;
import app.listener.internal.DownloadListener2;
import app.listener.internal.UnzipListener;
import app.model.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源包下载服务
 *
 */
public class DownloadService extends Service implements DownloadListener2,UnzipListener {

    /**
     * Any client whose send throws RemoteException is dropped inside the broadcast loops.
     */
    ArrayList<Messenger> clients = new ArrayList<>();

    private static final int MSG_REGISTER_CLIENT = 1;
    private static final int MSG_UNREGISTER_CLIENT = 2;
    private static final int MSG_QUERY_FILESTATE = 3;
    /**
     * These are the 'what' codes of messages sent to clients. sendFileState instead uses 11 and 12
     * as its 'what' values.
     */
    public static final int MSG_FILE_DOWNLOADING = 113;
    public static final int MSG_FILE_DOWNLOAD_FAILED = 112;
    public static final int MSG_FILE_DOWNLOAD_ADD = 111;
    public static final int MSG_FILE_UNZIPING = 116;
    public static final int MSG_FILE_UZIP_SUCCESS = 114;
    public static final int MSG_FILE_UZIP_FAILED = 115;



    /**
     * downloadQueue 正在下载的数据包队列
     * extractQueue 正在解压的数据包队列
     * downloading 是否正在下载
     * extracting 是否正在解压
     */
    private boolean downloading = false;
    private boolean extracting = false;
    /**
     * The task being worked on stays at the head of its queue until its success or failure
     * callback removes it. That head is the one the start methods pick.
     */
    private List<DownloadTask> downloadQueue;
    private List<DownloadTask> extractQueue;

    /**
     * Handler of incoming messages from clients.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    // Registering the same replyTo twice is ignored, so a client gets each
                    // broadcast once.
                    if(!clients.contains(msg.replyTo)) {
                        clients.add(msg.replyTo);
                    }
                    break;
                case MSG_UNREGISTER_CLIENT:
                    if(clients.contains(msg.replyTo)) {
                        clients.remove(msg.replyTo);
                    }
                    break;
                case MSG_QUERY_FILESTATE:
                    Bundle msgData = msg.getData();
                    // The query bundle must carry "file_name". A reply goes out only if that name
                    // is in one of the queues.
                    sendFileState(msgData.getString("file_name"));
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }


    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    final Messenger messenger = new Messenger(new IncomingHandler());

    /**
     * When binding to the service, we return an interface to our messenger
     * for sending messages to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Observers are registered statically and removed in onDestroy, so callbacks stop reaching
        // this instance once it is destroyed.
        Downloader.addObserver(this);
        Unzipper.addObserver(this);
        downloadQueue = new ArrayList<>();
        extractQueue = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the foreground notification.
        stopForeground(true);
        Downloader.removeObserver(this);
        Unzipper.removeObserver(this);
    }

    @Override
    public int onStartCommand(Intent intent,int flags,int startId){
        // The service goes foreground before queuing. START_REDELIVER_INTENT makes the system
        // redeliver the last intent after the process is killed, so that task is queued again.
        showForegroundNotification();
        DownloadTask task = (DownloadTask) intent.getParcelableExtra("download_package");
        addToDownloadQueue(task);
        return START_REDELIVER_INTENT;
    }

    public void showForegroundNotification(){
        Intent intent = new Intent();
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"DOWNLOAD");
        builder.setContentTitle("正在下载资源包....");
        builder.setContentIntent(activity);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setSmallIcon(NotificationDrawableRes.ic_small_logo);
        } else {
            builder.setSmallIcon(LauncherIconRes.ic_launcher_round);
        }
        Notification notification = builder.build();
        // A single notification id is used, so each start command updates the same notification
        // instead of adding another.
        startForeground(0x01bc, notification);
    }

    /**
     * 是否已在下载队列中
     */
    public boolean isInDownloadQueue(DownloadTask task){
        return containsDownloadName(task.getFileName());
    }

    /**
     * 是否已在解压队列中
     */
    public boolean isInExtractQueue(DownloadTask task){
        return containsExtractName(task.getFileName());
    }


    /**
     * 添加到下载队列
     * 1.判断是否在下载队列
     * 2.添加到队列
     * 3.开始下载
     */
    public void addToDownloadQueue(DownloadTask task){
        // A task is a duplicate if its file name is already queued. startNextDownload still runs
        // and does nothing while a download is busy.
        if(!isInDownloadQueue(task)){
            downloadQueue.add(task);
        }
        startNextDownload();
    }

    public void addToExtractQueue(DownloadTask task){
        if(!isInExtractQueue(task)){
            extractQueue.add(task);
        }
        startNextExtract();
    }

    /**
     * 开始下载
     */
    private synchronized void startNextDownload(){
        // The downloading flag keeps to one download at a time. It is cleared only by the success
        // or failure callback.
        if (downloading) {
            // 已经有下载任务在执行
            return;
        }
        // The loop body returns on its first pass, so only the queue head is started, and only
        // when the queue is non-empty.
        for (DownloadTask downloadTask : downloadQueue) {
            Downloader d = new Downloader(downloadTask);
            d.start();
            downloading = true;
            return;
        }
        // Stopping also requires the extract stage to be idle and empty, so a finished download
        // cannot end the service while unzipping remains.
        if (!extracting && extractQueue.size() <= 0) {
            stopSelf();
        }

    }

    /**
     * 开始解压
     */
    private void startNextExtract() {
        // This mirrors startNextDownload for the unzip stage, with extracting as its busy flag.
        if (extracting) {
            // 已经有解压任务在执行
            return;
        }

        for (DownloadTask e : extractQueue) {
            new Unzipper().startUnzip(e);
            extracting = true;
            return;
        }
        if (!downloading && downloadQueue.size() <= 0) {
            stopSelf();
        }
    }

    /**
     * Only the first task with a matching file name is removed.
     */
    public void removeFromDownloadQueue(DownloadTask task) {
        for (int i = 0; i < downloadQueue.size(); i++) {
            if(downloadQueue.get(i).getFileName().equals(task.getFileName())) {
                downloadQueue.remove(i);
                break;
            }
        }
    }

    public void removeFromExtractQueue(DownloadTask task) {
        for (int i = 0; i < extractQueue.size(); i++) {
            if(extractQueue.get(i).getFileName().equals(task.getFileName())) {
                extractQueue.remove(i);
                break;
            }
        }
    }

    @Override
    public void onDownloadProgress(DownloadTask dt, float process,float all_process) {
        // 在界面通知显示下载进度
        if (clients.size() <= 0) {
            return;
        }
        // Iterating from the end means removing a failed client at i leaves the still-unvisited
        // lower indices unchanged. For example, if C fails in [A,B,C], A and B stay at 0 and 1.
        for (int i = clients.size() - 1; i >= 0; i--) {
            try {
                Message msg = Message.obtain(null, MSG_FILE_DOWNLOADING);
                Bundle data = new Bundle();
                data.putString("file_name", dt.getFileName());
                data.putFloat("process",process);
                data.putFloat("all_process",all_process);
                msg.setData(data);
                clients.get(i).send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                clients.remove(i);
            }
        }
    }

    @Override
    public void onDownloadFailed(DownloadTask dt, String error) {
        // The flag is cleared before startNextDownload, or the next task would never start. A
        // failed task is dropped, not retried.
        downloading = false;
        removeFromDownloadQueue(dt);
        startNextDownload();

        if (clients.size() <= 0) {
            return;
        }
        for (int i = clients.size() - 1; i >= 0; i--) {
            try {
                Message msg = Message.obtain(null, MSG_FILE_DOWNLOAD_FAILED);
                Bundle data = new Bundle();
                data.putString("file_name", dt.getFileName());
                data.putString("reason", error);
                msg.setData(data);
                clients.get(i).send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                clients.remove(i);
            }
        }
    }

    @Override
    public void onUnzipSuccess(DownloadTask dt) {
        // Clearing extracting and removing the task lets startNextExtract move to the next
        // package, or stop the service if nothing is left.
        extracting = false;
        removeFromExtractQueue(dt);
        startNextExtract();

        if (clients.size() <= 0) {
            return;
        }
        for (int i = clients.size() - 1; i >= 0; i--) {
            try {
                Message msg = Message.obtain(null, MSG_FILE_UZIP_SUCCESS);
                Bundle data = new Bundle();
                data.putString("file_name", dt.getFileName());
                msg.setData(data);
                clients.get(i).send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                clients.remove(i);
            }
        }
    }

    @Override
    public void onUnzipFailed(DownloadTask dt, String error) {
        extracting = false;
        removeFromExtractQueue(dt);
        startNextExtract();

        if (clients.size() <= 0) {
            return;
        }
        for (int i = clients.size() - 1; i >= 0; i--) {
            try {
                Message msg = Message.obtain(null, MSG_FILE_UZIP_FAILED);
                Bundle data = new Bundle();
                data.putString("file_name", dt.getFileName());
                data.putString("reason", error);
                msg.setData(data);
                clients.get(i).send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                clients.remove(i);
            }
        }
    }

    @Override
    public void onDownloadSuccess(DownloadTask dt) {
        // The task goes into the extract queue before startNextDownload runs. That way an empty
        // download queue does not stop the service while the unzip is still pending.
        downloading = false;
        removeFromDownloadQueue(dt);
        addToExtractQueue(dt);
        startNextDownload();

        if (clients.size() <= 0) {
            return;
        }
        for (int i = clients.size() - 1; i >= 0; i--) {
            try {
                Message msg = Message.obtain(null, MSG_FILE_DOWNLOAD_ADD);
                Bundle data = new Bundle();
                data.putString("file_name", dt.getFileName());
                msg.setData(data);
                clients.get(i).send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                clients.remove(i);
            }
        }
    }

    @Override
    public void onUnzipStart(DownloadTask dt) {
        // startNextExtract has already set this flag. Setting it here as well keeps it true for
        // any unzip started by another path.
        extracting = true;
        if (clients.size() <= 0) {
            return;
        }
        for (int i = clients.size() - 1; i >= 0; i--) {
            try {
                Message msg = Message.obtain(null, MSG_FILE_UNZIPING);
                Bundle data = new Bundle();
                data.putString("file_name", dt.getFileName());
                msg.setData(data);
                clients.get(i).send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                clients.remove(i);
            }
        }
    }

    private void sendFileState(String fileName) {
        // 11: 在下载队列中, 12: 在解压队列中
        int state = -1;
        // The download queue is checked first, so a name present in both queues reports 11.
        if (containsDownloadName(fileName)) {
            state = 11;
        } else if (containsExtractName(fileName)) {
            state = 12;
        }
        // A name found in neither queue gets no reply at all.
        if (state < 0) {
            return;
        }
        if (clients.size() <= 0) {
            return;
        }
        for (int i = clients.size() - 1; i >= 0; i--) {
            try {
                Message msg = Message.obtain(null, state);
                Bundle data = new Bundle();
                data.putString("file_name", fileName);
                msg.setData(data);
                clients.get(i).send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                clients.remove(i);
            }
        }
    }

    /**
     * Does a linear scan comparing file names with equals, and returns false for an empty queue.
     */
    private boolean containsDownloadName(String name) {
        boolean contains = false;
        for (int i = 0; i < downloadQueue.size(); i++) {
            if(downloadQueue.get(i).getFileName().equals(name)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    private boolean containsExtractName(String name) {
        boolean contains = false;
        for (int i = 0; i < extractQueue.size(); i++) {
            if(extractQueue.get(i).getFileName().equals(name)) {
                contains = true;
                break;
            }
        }
        return contains;
    }
}

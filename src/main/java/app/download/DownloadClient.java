/*
 * Wraps a Messenger link to DownloadService for callers who want download and unzip events. Adding
 * the first listener binds the service. Once it connects, the client sends its reply Messenger and
 * then sends each queued task as a message carrying the task URL. Replies arrive on ReplyHandler,
 * which unpacks the Bundle and passes each event to every registered DownloadCallback in the order
 * they were added. Removing the last listener sends a second message with the reply Messenger and
 * unbinds; startDownload separately starts the service in the foreground with the task as an
 * extra, but only while bound is set.
 */
package app.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.model.DownloadTask;
import app.listener.callback.DownloadCallback;

import com.dalvelix.pyrus.lib.packdoanload.service.DownloadService;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 类 功 能: 用于组件接入方使用，实现组件与下载服务的绑定、解绑等，
 * 是对下载服务的一个操作的客户端封装。
 * </p>
 */
public class DownloadClient
{
    /** Handle of Context */
    private Context context = null;

    /** 监听绑定的各种Observer */
    private List<DownloadCallback> listeners = new ArrayList<>();

    /** 维护的待发送任务队列 */
    private List<DownloadTask> pendingTasks = new ArrayList<>();

    /** Handle of service message messager */
    private Messenger serviceMessenger = null;

    /** the reply message messager */
    private Messenger replyMessenger = new Messenger(new ReplyHandler());

    /** Handle of service */
    private ServiceConnection connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            serviceMessenger = new Messenger(service); // 根据返回的IBinder对象生成Messager对象
            try
            {
                // 向Service中注册监听的Observer
                Message msg = Message.obtain(null, 1);
                // replyTo is what lets the service address its replies to this client's
                // ReplyHandler; a failed send is only logged, and the queue is still flushed
                // afterwards.
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            
            // Tasks added before the connection came up wait in pendingTasks; this is where they
            // are first sent.
            flushPendingTasks();
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // 连接断开后，再重新绑定一次。
                bound = false;
                // Clearing the messenger makes addTask queue tasks instead of sending them, and
                // the rebind uses the application context saved by the last bindDownloadService
                // call.
                serviceMessenger = null;
            bindDownloadService(context);
        }
    };

    /**
     * Set as soon as bindService is requested, not when onServiceConnected runs, so true together
     * with a null serviceMessenger means a bind is still pending.
     */
    private boolean bound = false;

    /**
     * <p>
     * 内部类 功 能: Handler for receiving messages from the download service.
     * </p>
     */
    class ReplyHandler extends Handler
    {
        /**
         * The handler comes from the no-argument Handler constructor in a field initializer, so it
         * uses the Looper of the thread that built this client; that thread needs a Looper, and
         * every DownloadCallback method is called on it.
         */
        @Override
        public void handleMessage(Message msg)
        {
            // Missing keys come back from Bundle as null strings or 0.0f floats, and those values
            // reach the listeners unchanged.
            Bundle data = msg.getData();
            switch (msg.what)
            {
            // 当某个文件下载成功的回调
                case DownloadService.MSG_FILE_DOWNLOAD_ADD:
                    String fileName = data.getString("file_name");
                    notifyDownloadSuccess(fileName);
                    break;
            // 当某个文件下载某一步进度更新的回调
                case DownloadService.MSG_FILE_DOWNLOADING:
                    String fileNname = data.getString("file_name");
                    // Both progress values are passed on exactly as the service put them in the
                    // Bundle; no scaling happens here.
                    float process = data.getFloat("process");
                    float bigProcess = data.getFloat("all_process");
                    notifyProgress(fileNname, process, bigProcess);
                    break;
            // 当某个文件已在下载队列中的回调
                case 11:
                    String fileName0 = data.getString("file_name");
                    notifyAlreadyDownloading(fileName0);
                    break;
            // 当某个文件下载失败的回调
                case DownloadService.MSG_FILE_DOWNLOAD_FAILED:
                    String fileName1 = data.getString("file_name");
                    String reason1 = data.getString("reason");
                    notifyDownloadFailed(fileName1, reason1);
                    break;
            // 当某个文件已在解压队列中的回调
                case 12:
                    String fileName2 = data.getString("file_name");
                    notifyAlreadyUnzipping(fileName2);
                    break;
            // 当某个文件解压完成的回调
                case DownloadService.MSG_FILE_UZIP_SUCCESS:
                    String fileName3 = data.getString("file_name");
                    notifyUnzipFinished(fileName3);
                    break;
            // 当某个文件解压失败的回调
                case DownloadService.MSG_FILE_UZIP_FAILED:
                    String fileName4 = data.getString("file_name");
                    String reason4 = data.getString("reason");
                    notifyUnzipFailed(fileName4, reason4);
                    break;
            // 当某个文件解压开始的回调
                case DownloadService.MSG_FILE_UNZIPING:
                    String fileName5 = data.getString("file_name");
                    notifyUnzipStart(fileName5);
                    break;
                default:
                    // Unknown what codes go to the base Handler, whose handleMessage does nothing.
                    super.handleMessage(msg);
            }
        }
    }
    
    /**
     * 功 能: 构造函数
     */
    public DownloadClient()
    {
        // 无事可做
    }

    /**
     * <p>
     * 函 数 名: bindDownloadService
     * </p>
     * <p>
     * 功 能: 绑定Service
     * </p>
     */
    private void bindDownloadService(Context context)
    {
        // Only the application context is kept, so a passed Activity is not held by the client,
        // and onServiceDisconnected can rebind with it later.
        this.context = context.getApplicationContext();
        Intent intent = new Intent(context, DownloadService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; every call passes the same
        // connection object.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    /**
     * <p>
     * 函 数 名: unbindDownloadService
     * </p>
     * <p>
     * 功 能: 停止绑定Service
     * </p>
     */
    private void unbindDownloadService(Context context)
    {
        // When nothing is bound the call does nothing.
        if (bound)
        {
            if (serviceMessenger != null)
            {
                // 从下载服务器中删除监听
                try
                {
                    // The deregistration message is sent only if the connection came up; a send
                    // failure is logged and the unbind still happens.
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = replyMessenger;
                    serviceMessenger.send(msg);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
            context.unbindService(connection);
            bound = false;
        }
    }

    /**
     * <p>
     * 函 数 名: startDownload
     * </p>
     * <p>
     * 功 能: 开始下载文件(已绑定服务时，将Task传给下载服务)。
     * </p>
     */
    public void startDownload(Context ctx, DownloadTask task)
    {
        // When bound is false the call does nothing and the task is not queued; addTask is the
        // queueing path.
        if (bound)
        {
            // 启动服务开始下载文件
            Intent action = new Intent(ctx, DownloadService.class);
            // The task travels as an Intent extra under download_package, so DownloadTask has to
            // be a type an Intent can carry.
            action.putExtra("download_package", task);
            // ContextCompat calls startForegroundService on API 26 and later and startService
            // before that.
            ContextCompat.startForegroundService(ctx, action);
        }
    }

    /**
     * <p>
     * 函 数 名: addTask
     * </p>
     * <p>
     * 功 能: 添加任务到待发送队列
     * </p>
     */
    public void addTask(DownloadTask task)
    {
        this.pendingTasks.add(task);
        // Queued first, so with no connection yet the task waits for onServiceConnected to flush
        // it.
        if (serviceMessenger != null && bound)
        {
            // 控制启动时机
            flushPendingTasks();
        }
    }

    /**
     * <p>
     * 函 数 名: flushPendingTasks
     * </p>
     * <p>
     * 功 能: 将阻塞的任务更新到下载服务中
     * </p>
     */
    private synchronized void flushPendingTasks()
    {
        // Tasks go out in insertion order. The head is removed only after send returns without an
        // exception; a failed send, or no Messenger, stops the loop and leaves it queued for the
        // next onServiceConnected.
        while (pendingTasks.size() > 0)
        {
            // 获取第一个任务，发送成功后删除
            DownloadTask task = pendingTasks.get(0);
            try
            {
                Message msg = Message
                        .obtain(null, 3);
                Bundle data = new Bundle();
                // The bundle carries the task URL under the file_name key; no other task field is
                // sent.
                data.putString("file_name", task.getUrl());
                msg.setData(data);

                // Checked for each task because onServiceDisconnected can clear the messenger
                // between calls.
                if (serviceMessenger != null)
                {
                    serviceMessenger.send(msg);
                    pendingTasks.remove(task);
                }
                else
                {
                    break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                break;
            }
        }
    }

    // ----------------------------------------------------------------------

    /**
     * <p>
     * 函 数 名: addListener
     * </p>
     * <p>
     * 功 能: 添加一个下载监听，便于获取进度等信息。此时，同时绑定到一个Service中去。
     * </p>
     */
    public void addListener(Context context, DownloadCallback listener)
    {
        // A duplicate listener is ignored and causes no bind; each new listener triggers another
        // bindService call with the same connection.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
            bindDownloadService(context);
        }
    }

    /**
     * <p>
     * 函 数 名: removeListener
     * </p>
     * <p>
     * 功 能: 移除一次下载监听，便于获取进度等信息。最后一个监听移除时，同时从Service中移除。
     * </p>
     */
    public void removeListener(Context context, DownloadCallback listener)
    {
        if (listeners.contains(listener))
        {
            listeners.remove(listener);
            // The client is unregistered and unbound only when its last listener goes, so the
            // listeners that remain keep hearing from the service.
            if (listeners.isEmpty())
            {
                unbindDownloadService(context);
            }
        }
    }

    // ----------------------------------------------------------------------
    private void notifyProgress(String fileName, float process,
            float bigProcess)
    {
        // Indexed loop over the list on the handler thread; listeners hear events in the order
        // they were added.
        for (int i = 0; i < listeners.size(); i++)
        {
            listeners.get(i).onProgress(fileName, process, bigProcess);
        }
    }

    private void notifyDownloadSuccess(String fileName)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            listeners.get(i).onDownloadSuccess(fileName);
        }
    }

    private void notifyAlreadyDownloading(String fileName)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            listeners.get(i).onAlreadyDownloading(fileName);
        }
    }

    private void notifyDownloadFailed(String fileName, @Nullable String reason)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            listeners.get(i).onDownloadFail(fileName, reason);
        }
    }

    private void notifyAlreadyUnzipping(String fileName)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            listeners.get(i).onAlreadyUnzipping(fileName);
        }
    }

    private void notifyUnzipFinished(String fileName)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            listeners.get(i).onUnzipSuccess(fileName);
        }
    }

    private void notifyUnzipFailed(String fileName, @Nullable String reason)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            listeners.get(i).onUnzipFail(fileName, reason);
        }
    }

    private void notifyUnzipStart(String fileName)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            listeners.get(i).onUnzipStart(fileName);
        }
    }
}

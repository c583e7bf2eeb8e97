/*
 * Downloads one DownloadTask over HTTP to saveDir + fileName on its own thread and checks the
 * result against the task's MD5. start builds a DownloadThread, which streams the response to disk
 * in 2 KB chunks, reports throttled progress, then compares the file's MD5 with the expected one.
 * Outcomes go to a static observer list shared by all instances, so every registered
 * DownloadListener2 hears about every Downloader, on the download thread. Before observers hear of
 * any failure, the file at the save path is deleted if it exists.
 */
package app.download;

import android.util.Log;

import app.model.DownloadTask;
import app.listener.internal.DownloadListener2;
import app.util.Md5Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>类	功	能: 下载器</p>
 */
public class Downloader
{
    /** 需要下载的文件 */
    private DownloadTask task;

    /** 监听本下载的各种Observer (note: it should be a multi-thread exclusive list.) */
    public static List<DownloadListener2> observers = new CopyOnWriteArrayList<DownloadListener2>();
    
    // ----------------------------------------------------------------------
    public class DownloadThread extends Thread
    {
        /**
         * Field initialisers run when the thread object is built, so task must already be set. The
         * Downloader constructor does that before start() can be called.
         */
        private String url = task.getUrl();
        private String savePath;

        public DownloadThread()
        {
            // mkdir creates only the last path level; if the parent of saveDir is absent, the
            // folder is not made and opening the output file later fails into notifyFailure.
            File dir = new File(task.getSaveDir());
            if (!dir.exists())
            {
                dir.mkdir();
            }

            // Plain string concatenation, so saveDir needs a trailing separator: "/sdcard/pkg/" +
            // "a.zip" gives /sdcard/pkg/a.zip, while "/sdcard/pkg" would give /sdcard/pkga.zip.
            this.savePath = task.getSaveDir() + task.getFileName();
        }
        
        private void download()
        {
            InputStream in = null;
            OutputStream out = null;
            try
            {
                /* Open a connection to that URL. */
                URL url = new URL(this.url);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                /* 设置属性 */
                conn.setConnectTimeout(5000);
                // Connecting must finish within 5 s and each read may block at most 30 s; a
                // timeout lands in the catch and notifyFailure.
                conn.setReadTimeout(30000);
                /* 建立链接 */
                conn.connect();
                /* 获取InputStream */
                in = conn.getInputStream();
                int maxByte = conn.getContentLength();

                // getContentLength returns -1 when the header is absent; that or zero counts as
                // failure, which also keeps the progress total positive.
                if (maxByte <= 0)
                {
                    throw new Exception("无法获知文件大小 ");
                }

                if (in == null)
                {
                    throw new FileNotFoundException("没有下载流");
                }

                int code = conn.getResponseCode();
                // Any code other than exactly 200 fails, including other 2xx codes; the return
                // still runs the finally block, which closes the input stream.
                if (code != 200)
                {
                    String errMsg = "response code != 200";
                           Log.e("packdownloadlib",errMsg);
                           notifyFailure(errMsg);
                    return;
                }

                File savedFile = new File(savePath);
                /* 为保存下载的文件而创建的OutputStream */
                out = new BufferedOutputStream(
                        new FileOutputStream(savedFile));

                /* 定制缓冲区 */
                byte buf[] = new byte[1024 * 2];
                // cur is an int, matching the int range of getContentLength.
                int cur = 0, len = 0;
                long time = 0;
                /* 从in中读入byte */
                while ((len = in.read(buf)) != -1)
                {
                    out.write(buf, 0, len);
                    cur += len;

                    // time starts at 0, so the first chunk always reports; after that at most one
                    // report per 280 ms, so for a 10,000-byte file the last report may show fewer
                    // than 10,000 bytes even on success.
                    if ((System.currentTimeMillis() - time) > 280)
                    {
                        notifyProgress(cur, maxByte);
                        time = System.currentTimeMillis();
                    }
                }
                // Flushed before hashing so that bytes still in the buffer are on disk when
                // Md5Utils reads the file.
                out.flush();
                
                // notify the downloaded result
                String fileMD5 = Md5Utils.getFileMd5(savePath);
                // equals is case-sensitive, so the task's MD5 must match the exact text form
                // Md5Utils returns; a null task MD5 throws and is reported through the catch.
                if (task.getMd5().equals(fileMD5))
                {
                    notifySuccess();
                }
                else
                {
                    String errMsg = "文件校验不通过 urlMD5 = " + task.getMd5() + "    fileMD5="+fileMD5;
                    Log.e("packdownloadlib",errMsg);
                    notifyFailure(errMsg);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // getMessage can be null, and that null is passed as the reason.
                notifyFailure(e.getMessage());
            }
            finally
            {
                try
                {
                    if (out != null)
                    {
                        out.close();
                    }
                    if (in != null)
                    {
                        in.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run()
        {
            download();
        }
    }

    // -------------------------------------------------------------------
    /**
     * <p>函数名	: Downloader</p>
     * <p>功能     : 下载器</p>
     * @param task : 需要下载的Task
     */
    public Downloader(DownloadTask task)
    {
        this.task = task;
    }
    
    /**
     * <p>函数名	: start</p>
     * <p>功能     : 开始下载工作，创建并启动下载线程。</p>
     */
    public void start()
    {
        // Each call starts a new thread for the same task and save path.
        new DownloadThread().start();
    }

    /**
     * <p>函数名	: addObserver</p>
     * <p>功能     : 添加监听</p>
     * @param observer: 新增加的监听器
     */
    public static boolean addObserver(DownloadListener2 observer)
    {
        // Returns false for an observer already present, so each one is called at most once per
        // event.
        if (!observers.contains(observer))
        {
            observers.add(observer);
            return true;
        }
        
        return false;
    }

    /**
     * <p>函数名	: removeObserver</p>
     * <p>功能     : 删除已添加的监听器</p>
     * @param observer: 需要删除的监听器
     */
    public static void removeObserver(DownloadListener2 observer)
    {
        if (observers.contains(observer))
        {
            observers.remove(observer);
        }
    }

    /**
     * <p>函数名	: notifyProgress</p>
     * <p>功能     : 回调进度通知</p>
     * @param downSize   : 当前下载的大小
     * @param maxByte    : 文件的总大小 
     */
    public void notifyProgress(float downSize,float maxByte)
    {
        // CopyOnWriteArrayList iterates a snapshot, so observers added or removed during a
        // callback do not change this loop.
        for (DownloadListener2 observer : observers)
        {
            observer.onDownloadProgress(task, downSize, maxByte);
        }
    }

    private void notifyFailure(String reason)
    {
        try
        {
            // Same concatenated path the thread writes to, so a partial or mismatched file is gone
            // before observers hear of the failure.
            File file = new File(task.getSaveDir() + task.getFileName());
            if (file.exists())
            {
                file.delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        for (DownloadListener2 observer : observers)
        {
            observer.onDownloadFailed(task, reason);
        }
    }
    
    private void notifySuccess()
    {
        for (DownloadListener2 observer : observers)
        {
            observer.onDownloadSuccess(task);
        }
    }
    
}

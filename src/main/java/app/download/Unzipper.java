/*
 * Extracts a downloaded zip, found at the task's saveDir + fileName, into its unzipDir on a
 * background thread and then deletes the zip. Each entry name is re-decoded from ISO-8859-1 bytes
 * as GB2312, and each extracted path is resolved canonically and rejected unless it stays inside
 * the target folder. Start, success and failure go to a static, shared list of UnzipListener
 * observers, called on the worker thread. Once the ZipFile is opened, the zip is deleted on
 * success and on any exception.
 */
package app.download;

import app.model.DownloadTask;
import app.listener.internal.UnzipListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <p>类	功	能: 解压器</p>
 */
public class Unzipper
{
    /** Record all of unzip listener */
    public static List<UnzipListener> observers = new CopyOnWriteArrayList<UnzipListener>();

    /**
     * Maps an entry name to its output File, creating parent folders. For outputDir /data/out and
     * entry res/img/a.png, dirs is [res, img, a.png]; the loop walks to /data/out/res/img, which
     * is checked and created, and the method returns /data/out/res/img/a.png. A path resolving
     * outside outputDir throws IllegalArgumentException, which unzip's catch turns into a failure.
     */
    private File createEntryFile(String outputDir,String resouceEntry)
    {
        // If there is a '/' in the zip path, it also need to create the path folder.
        String[] dirs = resouceEntry.split("/");
        
        File upperDir = new File(outputDir);
        
        if (dirs.length > 1)
        {
            for (int i = 0; i < dirs.length - 1; i++)
            {
                String subDir = dirs[i];
                try
                {
                    // If the charset is unsupported, the exception is logged and the name part is
                    // used undecoded.
                    subDir = new String(subDir.getBytes("8859_1"), "GB2312");
                }
                catch (UnsupportedEncodingException e1)
                {
                    e1.printStackTrace();
                }
                File file = new File(upperDir, subDir);
                upperDir = file;
            }

            // Checked before mkdirs, so an entry such as ../x/y.txt creates no folder outside
            // outputDir.
            if (!isInsideDir(outputDir, upperDir))
            {
                throw new IllegalArgumentException("entry outside of target folder: " + resouceEntry);
            }

            if (!upperDir.exists())
            {
                upperDir.mkdirs();
            }

            //output file path
            resouceEntry = dirs[dirs.length - 1];
            
            try
            {
                resouceEntry = new String(resouceEntry.getBytes("8859_1"), "GB2312");
            }
            catch (UnsupportedEncodingException e1)
            {
                e1.printStackTrace();
            }
            
            File file = new File(upperDir, resouceEntry);
            // The file is checked on its own because the last name part can itself be .. after
            // splitting on '/'.
            if (!isInsideDir(outputDir, file))
            {
                throw new IllegalArgumentException("entry outside of target folder: " + resouceEntry);
            }
            upperDir = file;
            return upperDir;
        }
        else
        {
            // entry at the top level of the zip: the file goes directly into the output folder
            try
            {
                resouceEntry = new String(resouceEntry.getBytes("8859_1"), "GB2312");
            }
            catch (UnsupportedEncodingException e1)
            {
                e1.printStackTrace();
            }
            // Top-level entries pass the same containment check as nested ones.
            File file = new File(upperDir, resouceEntry);
            if (!isInsideDir(outputDir, file))
            {
                throw new IllegalArgumentException("entry outside of target folder: " + resouceEntry);
            }
            return file;
        }
    }

    /**
     * Compares canonical paths, which resolves ., .. and symbolic links. The separator suffix
     * keeps sibling folders out: with base /data/out, /data/out2/f gives false while /data/out/f
     * gives true. Equal paths count as inside, and an IOException while resolving either path
     * gives false, so the entry is rejected.
     */
    private static boolean isInsideDir(String baseDir, File file)
    {
        try
        {
            String base = new File(baseDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }
    
    private void unzip(DownloadTask task)
    {
        // Same concatenated path Downloader writes to.
        File zipFile = new File(task.getSaveDir() + task.getFileName());
        String targetDir  = task.getUnzipDir();
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        ZipFile zipFiles = null;
        try
        {
            notifyStart(task);

            zipFiles = new ZipFile(zipFile);
            Enumeration<?> e = zipFiles.entries();
            ZipEntry zipEntry = null;
            // One 100 KB buffer is reused for every entry.
            byte[] buf = new byte[100 * 1024];
            while (e.hasMoreElements())
            {
                zipEntry = (ZipEntry) e.nextElement();
                if (zipEntry.isDirectory())
                {
                    // Joined by string concatenation, so unzipDir needs a trailing separator here;
                    // mkdir makes one level only, while createEntryFile's mkdirs builds any
                    // parents files need.
                    String name = targetDir + zipEntry.getName();

                    String name2 = new String(name.getBytes("8859_1"),"GB2312");

                    File file = new File(name2);

                    if (!isInsideDir(targetDir, file))
                    {
                        // Rejected as IOException here and as IllegalArgumentException from
                        // createEntryFile; both end in the catch below.
                        throw new IOException("entry outside of target folder: " + name2);
                    }

                    file.mkdir();

                    continue;
                }
                bos = new BufferedOutputStream(new FileOutputStream(createEntryFile(targetDir,zipEntry.getName())));
                bis = new BufferedInputStream(zipFiles.getInputStream(zipEntry));
                int readCount = -1;

                // unzip the entry.
                while ((readCount = bis.read(buf, 0, buf.length)) != -1)
                {
                    bos.write(buf, 0, readCount);
                }
                
                // Closed per entry so each output file is complete before the next entry opens.
                bis.close();
                bos.close();
            }
            
            zipFiles.close();

            if (zipFile.exists())
            {
                zipFile.delete(); // delete the zip file once it has been unzipped.
            }
            
            notifySuccess(task);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A failed extraction also deletes the zip, so retrying needs a fresh download;
            // entries already written stay in unzipDir.
            if (zipFile.exists())
            {
                zipFile.delete();
            }
            notifyFailure(task, e.getMessage());
        }
        finally
        {
            // Covers the ZipFile and any streams left open when an exception stops an entry
            // partway.
            try
            {
                if (zipFiles != null)
                {
                    zipFiles.close();
                }
                if (bos != null)
                {
                    bos.close();
                }
                if (bis != null)
                {
                    bis.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    // -------------------------------------------------------------------
    /**
     * <p>函数名	: addObserver</p>
     * <p>功能     : 添加监听</p>
     * @param observer: 新增加的监听器
     * @return boolean ：插入结果，成功还是失败
     */
    public static boolean addObserver(UnzipListener observer)
    {
        // Returns false for an observer already present, so duplicates never receive an event
        // twice.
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
    public static void removeObserver(UnzipListener observer)
    {
        if (observers.contains(observer))
        {
            observers.remove(observer);
        }
    }
    
    // -------------------------------------------------------------------
    // startUnzip
    public void startUnzip(final DownloadTask task)
    {
        // Each call runs on its own new thread, so two calls for the same task extract in
        // parallel.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                unzip(task);
            }
        }).start();
    }
    
    // -------------------------------------------------------------------
    private void notifyFailure(DownloadTask task, String reason)
    {
        // Iterates a snapshot of the CopyOnWriteArrayList, so observers may add or remove
        // themselves during the callback.
        for (UnzipListener observer : observers)
        {
            observer.onUnzipFailed(task, reason);
        }
    }
    
    private void notifyStart(DownloadTask task)
    {
        for (UnzipListener observer : observers)
        {
            observer.onUnzipStart(task);
        }
    }
    
    private void notifySuccess(DownloadTask task)
    {
        for (UnzipListener observer : observers)
        {
            observer.onUnzipSuccess(task);
        }
    }
    
}

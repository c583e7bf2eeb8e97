/*
 * Downloads the voice resource zip from one of several servers on a background thread, streams it
 * into a temporary file, and reports progress and a final result code to a callback. setUrlIndex
 * fills a shared static pool of server indices, and each run removes one index from that pool at
 * random, so a later attempt goes to a different server until the pool is empty. Calling
 * setDownloading(false) from another thread stops the copy loop; the run then reports result 0 and
 * does not rename the file. After a complete download, the temporary file is renamed through
 * FileManager.
 */
package cn.edu.garmero.wordsnet_d.download;

import android.util.Log;

import cn.edu.garmero.wordsnet_d.datapersistent.FileManager;
import cn.edu.garmero.wordsnet_d.net.Client;

import com.common.exception.NoContentException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 下载线程
 */
class DownloadThread extends Thread {
	
	private DownloadCallBack mCallBack;
	/**
	 * Minimum number of milliseconds between two onProgress calls.
	 */
	private static final int MIN_NOTIFY_TIME = 500;
	
	/**
	 * Volatile so that a stop request made by another thread is seen by the copy loop in run.
	 */
	private volatile boolean mIsDownloading;
	
	/**
	 * Chooses which of the remaining server indices to use.
	 */
	Random random = new Random();

	//连接服务器的list
	private static List<Integer> urlIndexList = null;
	//连接服务器的序号
	static int urlIndex = 0;
	
	DownloadThread(DownloadCallBack callback) {
		mCallBack = callback;
	}
	
	public void setDownloading(boolean isDownloading) {
		mIsDownloading = isDownloading;
	}
	
	public boolean isDownloading() {
		return mIsDownloading;
		
	}
	
	
	public void setDownloadCallBack(DownloadCallBack callback) {
		mCallBack = callback;
	}
	
	public void removeDownloadCallBack() {
		mCallBack = null;
	}
	
	/**
	 * Refills the pool with every index of Client.BASE_URL_LIST, reusing the list if it already
	 * exists; a length of 3 gives [0, 1, 2]. This must be called before run, because run reads the
	 * list's size.
	 */
	public static void setUrlIndex() {
		if(urlIndexList != null) {
			urlIndexList.clear();
		} else {
			urlIndexList = new ArrayList<Integer>();
		}
		for(int x = 0; x < Client.BASE_URL_LIST.length; x++) {
			urlIndexList.add(x);
		}
	}
	
	/**
	 * size must be above 0, or nextInt throws. With the pool [0, 1, 2] and pickKey 1, urlIndex
	 * becomes 1 and the pool becomes [0, 2], so index 1 cannot be picked again until setUrlIndex
	 * refills the pool.
	 */
	void pickUrlIndex(int size) {
		int pickKey = random.nextInt(size);
		urlIndex = urlIndexList.get(pickKey);
		urlIndexList.remove(pickKey);
		Log.i("DownloadThread", new StringBuilder().append(urlIndex).toString());
	}
	
	@Override
	public void run() {
		// 0: 未完成, 1: 下载成功, 2: 下载出错
		int result = 0;
		InputStream in = null;
		OutputStream out = null;
		
		try {
			mIsDownloading = true;
			// If the pool is empty, nothing is downloaded, and the finally block reports result 0.
			if(urlIndexList.size() > 0) {
				//选择要使用的服务器
				pickUrlIndex(urlIndexList.size());
				/**
				 * 下载语音资源包的链接
				 **/
				URL url = new URL(new StringBuilder().append(Client.BASE_URL_LIST[urlIndex]).append("voice_voc.zip").toString());
				
				URLConnection conn = url.openConnection();
				conn.connect();
				in = conn.getInputStream();
				// getContentLength gives -1 when the length is unknown, and this is treated as an
				// error because progress needs the total size.
				final int fileSize = conn.getContentLength();
				if(fileSize <= 0) {
					throw new NoContentException("无法获知文件大小 ");
				}

				if (in == null) {
					throw new FileNotFoundException("没有下载流");
				}

				out = new BufferedOutputStream(new FileOutputStream(FileManager.getDownloadingVoicePath()), 512000);

				byte[] bytes = new byte[1024 * 4];

				int downLoadFilePosition = 0;
				int numread;
				long lastNotifyTime = 0;
				long currentTime;
				// The read happens before the flag check, so after a stop one more block may be
				// read, but it is not written.
				while (((numread = in.read(bytes)) != -1) && mIsDownloading) {
					currentTime = System.currentTimeMillis();
					out.write(bytes, 0, numread);
					downLoadFilePosition += numread;
					// lastNotifyTime starts at 0, so the first block always triggers a
					// notification; after that, at most one call is made every 500 ms.
					if (mCallBack != null
							&& (currentTime - lastNotifyTime) > MIN_NOTIFY_TIME) {
						mCallBack.onProgress(downLoadFilePosition, fileSize);
						lastNotifyTime = currentTime;
					}
				}

				out.flush();
				out.close();
				in.close();

				// Tells a natural end of stream apart from a stop request.
				if (mIsDownloading) {
					Log.d("DownloadManager", "down load finish success");
					result = 1;
					FileManager.renameDownloadCompelateFile(new File(FileManager.getDownloadingVoicePath()));
					// The return still runs the finally block, which is what delivers onFinish(1).
					return;
				} else {
					result = 0;
				}
			}
			
		} catch (NoContentException exception) {
			exception.printStackTrace();
			result = 2;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			result = 2;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = 2;
		} catch (IOException e) {
			e.printStackTrace();
			result = 2;
		} finally {
			Log.d("DownloadManager", "close");
			// The callback is cleared after onFinish, so it fires once per run. The closes below
			// cover the exception paths, and their errors are ignored because the streams may
			// already be closed.
			if (mCallBack != null) {
				mCallBack.onFinish(result);
				mCallBack = null;
			}
			mIsDownloading = false;
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}

	}
}

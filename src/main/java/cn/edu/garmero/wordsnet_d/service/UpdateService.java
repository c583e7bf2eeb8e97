/*
 * Downloads an update APK in the background while a status-bar notification shows progress, and
 * once the download ends it checks the file's signatures against the running app and opens the
 * system installer. onStartCommand posts the first notification and hands the download to a pool
 * thread, which reads the response into a file in 1 KB chunks through readChunk. readChunk updates
 * the shared fields for byte count, percentage and text. Each chunk sends message 2 to the
 * main-thread Handler, which redraws the notification, and end of stream sends message 3, which
 * removes it, calls installApk and sets UpdateConfig.updateFinished.
 */
package cn.edu.garmero.wordsnet_d.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.core.config.UpdateConfig;
import cn.edu.garmero.wordsnet_d.cache.CachePaths;
import cn.edu.garmero.wordsnet_d.ui.activity.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 版本更新的服务
 */
public class UpdateService extends Service {
	/**
	 * 线程池
	 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(10);
	/**
	 * 文件输入流
	 */
	private InputStream inputStream;
	/**
	 * 进度
	 */
	private int progress;
	/**
	 * 是否停止下载
	 */
	private boolean stopped = false;
	/**
	 * 通知
	 */
	private Notification notification;
	/**
	 * 用于显示进度的提示消息
	 */
	private StringBuilder progressText;
	/**
	 * 通知管理者
	 */
	private NotificationManager notificationManager;
	/**
	 * APK文件大小
	 */
	private int totalLength;
	/**
	 * 读取缓冲区
	 */
	private byte[] buffer;
	/**
	 * 下载到的字节数
	 */
	private int downloadedBytes;
	/**
	 * 读取的数量
	 */
	private int readCount;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the service, which is
	 * the main thread, so every notification and installer call from the download thread goes
	 * through here. Message 2 carries the text in obj and reads the shared progress field.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					// A new RemoteViews is built for every update; progress is a percentage
					// against a max of 100, e.g. 512 KB of 2048 KB shows 25.
					notification.contentView = new RemoteViews(
							getApplication().getPackageName(),
							R.layout.remotesview);// 通知栏显示所用到的布局文件
					notification.contentView.setProgressBar(R.id.pb, 100,
							progress, false);
					notification.contentView.setTextViewText(R.id.tv,
							(String) msg.obj);
					// Id 1 matches the notification posted in onStartCommand, so this replaces it
					// rather than adding another.
					notificationManager.notify(1, notification);
					break;

				case 3:
					// The progress notification goes away before the installer opens, and the flag
					// below is set even when installApk returns early.
					notificationManager.cancel(1);
					installApk();
					UpdateConfig.updateFinished = true;
					break;

				default:
					break;
			}
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("进入UpdateService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command builds a new notification and submits another download to the pool.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 三个参数：图标，标题，时间
		notification = new Notification(R.drawable.download, "更新版本中...",
				System.currentTimeMillis());
		// FLAG_AUTO_CANCEL clears the notification when it is tapped, which opens SettingActivity.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// 当点击消息时就会向系统发送openintent意图
		// this为当前运行的service
		notification.contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, SettingActivity.class), PendingIntent.FLAG_IMMUTABLE);
		// 通知栏显示所用到的布局文件
		notification.contentView = new RemoteViews(
				getApplication().getPackageName(), R.layout.remotesview);
		// Starts at 0 of 100 with empty text until the first chunk is read.
		notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
		notification.contentView.setTextViewText(R.id.tv, "");
		notificationManager.notify(1, notification);// 发送通知
		downloadApk();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 下载更新文件
	 */
	public void downloadApk() {
		System.out.println("进入downloadApk");
		startDownload();
	}

	/**
	 * 开始下载
	 */
	private void startDownload() {
		threadPool.execute(new Runnable()// 在线程池中执行下载
		{

			@Override
			public void run() {
				// stopped is a field shared across runs, so it is reset per run; only readChunk
				// sets it, on a read error.
				stopped = false;
				HttpURLConnection conn = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL("http://update.vocabapp.example/"
							+ UpdateConfig.apkFileName);
					conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// The length is read once here and used by readChunk for every percentage and
					// KB figure.
					totalLength = conn.getContentLength();// 获得文件总长度
					inputStream = conn.getInputStream();// 获得读取文件的输入流
					// installApk builds the same path from the downloads directory and
					// UpdateConfig.apkFileName, so the two must stay in step.
					String filePath = CachePaths.getInstance().getDownloadsDirPath() + UpdateConfig.apkFileName;
					File file = new File(filePath);
					fos = new FileOutputStream(file);//用于保存下载后的文件
					downloadedBytes = 0;
					buffer = new byte[1024];
					// Each pass reads one chunk, posts the progress text and writes only if bytes
					// came back; a read error sets stopped and breaks before any message, so
					// neither the last redraw nor message 3 is sent and nothing is installed.
					do {
						// 开始不断的从远程那头读取内容
						readChunk();
						if (stopped) {
							break;
						}
						Message msg = Message.obtain(handler, 2, progressText
								.toString());
						handler.sendMessage(msg);
						// 如果读取完了，则结束
						if (readCount <= 0) {
							// 发送一个空的消息，表示更新已经完成
							handler.sendEmptyMessage(3);
							// A readCount of -1 (end of stream) or 0 ends the loop; message 3 is
							// queued after the last progress message, so the final count is drawn
							// before the install step.
							break;
						}
						// 把读取内容写入到文件里面去
						fos.write(buffer, 0, readCount);
					} while (stopped == false);
					// The streams are closed here and again in finally, which also covers the
					// exception paths.
					fos.close();
					inputStream.close();
					System.out.println("在下载的线程中");
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// disconnect runs whether the download finished, failed or stopped.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * 读取数据
	 */
	private void readChunk() {
		try {
			// Reads at most buffer.length bytes; -1 at end of stream leaves downloadedBytes
			// unchanged, so the last text shows the full count.
			readCount = inputStream.read(buffer);
			if (readCount > 0) {
				downloadedBytes += readCount;
			}
			// Example: 307200 bytes of 1228800 gives 307200 / 1228800.0 * 100 = 25; the float cast
			// keeps the division from truncating to 0 before the multiplication.
			progress = (int) (downloadedBytes / (float) totalLength * 100);
			progressText = new StringBuilder();
			// Integer division gives whole KB, so 1536 bytes shows as 1KB.
			progressText.append(downloadedBytes / 1024).append("KB/")
					.append(totalLength / 1024).append("KB");
			progress = (int) (downloadedBytes / (float) totalLength * 100);
		} catch (IOException e) {
			// readCount is forced to -1 and stopped to true; the caller checks stopped first and
			// breaks, so no write or completion message follows.
			readCount = -1;
			stopped = true;
			e.printStackTrace();
		}

	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		File file = new File(CachePaths.getInstance().getDownloadsDirPath() + UpdateConfig.apkFileName);
		// Nothing is installed unless the file exists and carries the same signatures as the
		// running package; both failures return silently.
		if (!file.exists() || !isSignedLikeThisApp(file)) {
			return;
		}
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型；Android 7.0 起文件须经 FileProvider 以 content:// 交给安装程序，并授予读取权限
		Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file)
				: Uri.parse("file://" + file.toString());
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(apkUri,
				"application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK, added above, is needed because a Service has no task of its own
		// to start an activity in.
		startActivity(intent);
	}

	/**
	 * 校验APK文件的签名与当前应用一致
	 */
	private boolean isSignedLikeThisApp(File file) {
		PackageManager pm = getPackageManager();
		// Parses the APK on disk; a null result or an empty signature list fails the check.
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two Signature arrays element by element in order; a
			// package that cannot be found also gives false.
			return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
}

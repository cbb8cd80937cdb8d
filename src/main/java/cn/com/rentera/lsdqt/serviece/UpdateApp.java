/*
 * Downloads an APK from the URL given in the start intent, shows its progress in a custom
 * notification, and offers it for installation when done. onStartCommand picks the target file on
 * external storage, posts the first notification under id 0 and starts updateRunnable on a new
 * thread. That thread calls downloadUpdateFile, which streams the file to disk and refreshes the
 * shared contentView and notification as bytes arrive. The outcome goes back through
 * updateHandler, which rewrites the notification into an install or failure state and stops the
 * service. The notification objects are shared by the download thread and the handler.
 */
package cn.com.rentera.lsdqt.serviece;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import cn.com.rentera.lsdqt.HomePageActivity;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.other.FormatDay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class UpdateApp extends Service {

	// 通知栏相关
	private RemoteViews contentView;
	private File updateDir = null;
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private String apkUrl;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		/* 记录即将被安装的apk文件名 */
		apkUrl = intent.getStringExtra("apkUrl");
		System.err.println("__apkUrl:"+apkUrl);
		/* sdcard目录下的apk */
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			updateDir = new File(Environment.getExternalStorageDirectory(),"mnt/sdcard/LSDQT/");
			System.err.println("__updatedir:"+updateDir.getPath());
			updateFile = new File(updateDir.getPath(), apkUrl.substring(apkUrl
					.lastIndexOf(File.separator)));
		}
		System.err.println("创建文件成功");
		/* 创建通知 */
		updateNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateIntent = new Intent(this, HomePageActivity.class);
		// Until the download finishes, tapping the notification opens HomePageActivity.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		
		contentView = new RemoteViews(getApplication().getPackageName(), R.layout.update_app_notifaction);
		// The bar's maximum is 100, so every later update passes a whole percentage.
		contentView.setProgressBar(R.id.update_notification_progressbar, 100,0,false);
		contentView.setTextViewText(R.id.update_notification_progresstext, "0%");
		contentView.setTextViewText(R.id.update_notification_time,FormatDay.formatDay3(new Date(System.currentTimeMillis())));
		updateNotification.contentView = contentView;
		updateNotification.contentIntent = updatePendingIntent;
		updateNotification.icon = R.drawable.ico_app;
		updateNotification.tickerText = "开始下载";
		contentView.setViewVisibility(R.id.update_notification_progressblock, View.VISIBLE);
		/* 发出通知 */
		updateNotificationManager.notify(0, updateNotification);
		System.err.println("通知");
		
		/* 开启一个新的子线程下载apk */
		new Thread(new updateRunnable()).start();
		// The download runs off the calling thread; onStartCommand returns at once while the
		// thread reports back through updateHandler.
		System.err.println("下载");
		// a download killed by the system starts again with this intent, never with none
		return START_REDELIVER_INTENT;
	}
	
	// 下载更新文件
		public long downloadUpdateFile(String down_url, File file)
				throws Exception {
			int down_step = 5;// 提示step
			int totalSize;// 文件总大小
			int updateCount = 0;// 已经提示过的下载百分比
			long temp = 0;
			InputStream inputStream = null;
			FileOutputStream fos = null;
			HttpURLConnection httpConnection = null;
			try {
				URL url = new URL(down_url);
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestProperty("User-Agent",
						"PacificHttpClient");
				if (updateCount > 0) {
					httpConnection.setRequestProperty("RANGE", "bytes="
							+ updateCount + "-");
				}
				httpConnection.setConnectTimeout(10000);
				httpConnection.setReadTimeout(20000);
				// totalSize comes from the Content-Length header and is the divisor for every
				// percentage below.
				totalSize = httpConnection.getContentLength();
				// Only a 404 is turned into an exception here; other error codes surface when
				// getInputStream is called.
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					throw new Exception("fail!");
				}
				inputStream = httpConnection.getInputStream();
				// Opening with append false makes any existing file be overwritten from the start.
				fos = new FileOutputStream(file, false);
				byte[] buffer = new byte[4096];// 4k缓存
				int readsize = 0;

				while ((readsize = inputStream.read(buffer)) > 0) {
					fos.write(buffer, 0, readsize);
					temp += readsize;
					// The first chunk always refreshes the notification and sets updateCount to 5.
					// After that a refresh happens only when the percentage minus 10 exceeds
					// updateCount. For example, at 16% (16 - 10 = 6 > 5) updateCount becomes 10,
					// and the next refresh comes past 20%, so refreshes come roughly every 5
					// percent and at most once per chunk.
					if ( updateCount==0 || ((int) (temp * 100 / totalSize) - 10) > updateCount) {
						updateCount = updateCount + down_step;
						// 改变通知栏
						contentView.setProgressBar(R.id.update_notification_progressbar, 100, (int) (temp * 100 / totalSize), false);
						contentView.setTextViewText(R.id.update_notification_progresstext, (int) (temp * 100 / totalSize) + "%");
						updateNotificationManager.notify(0,updateNotification);
					}
				}
			} finally {
				// Cleanup runs on both success and failure, and each close is guarded because an
				// earlier step may have thrown before the object existed.
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (fos != null) {
					fos.close();
				}
			}
			// The returned byte count is what updateRunnable checks before reporting completion.
			return temp;
		}
		
		public class updateRunnable implements Runnable {
			/**
			 * The message is obtained once, when the runnable is created, and is sent at most once
			 * per run, with what naming the outcome.
			 */
			Message message = updateHandler.obtainMessage();
			public void run() {
				message.what = DOWNLOAD_COMPLETE;
				try {
					// The directory and an empty file are created before the download so that
					// downloadUpdateFile has a file to open.
					if (!updateDir.exists()) {
						updateDir.mkdirs();
					}
					if (!updateFile.exists()) {
						updateFile.createNewFile();
					}
					long downloadSize = downloadUpdateFile(apkUrl, updateFile);
					// 下载完成通知安装
					if (downloadSize > 0) {
						updateHandler.sendMessage(message);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any exception, including the 404 thrown in downloadUpdateFile, becomes
					// DOWNLOAD_FAIL.
					message.what = DOWNLOAD_FAIL;
					// 下载失败
					updateHandler.sendMessage(message);
				}
			}
		}
		
		/**
		 * Bound to the thread that builds the service, so results posted by the download thread
		 * are handled there rather than on the download thread.
		 */
		private Handler updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWNLOAD_COMPLETE:
					// 点击安装PendingIntent
					String cmd = "chmod +x " + updateFile.getPath();
					try {
						// A failure of this command is only logged; installation is still offered.
						Runtime.getRuntime().exec(cmd);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// 安装
					Uri uri = Uri.fromFile(updateFile);
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					// This replaces the earlier HomePageActivity intent, so tapping the finished
					// notification opens the package installer on the downloaded file.
					updatePendingIntent = PendingIntent.getActivity(
							UpdateApp.this, 0, installIntent, 0);
					// Plain assignment first clears any earlier defaults before vibrate is added.
					updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
					// 震动提醒
					updateNotification.defaults |= Notification.DEFAULT_VIBRATE;
					// 点击后自动清除
					updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					updateNotification.contentIntent = updatePendingIntent;
					// Hiding the progress block leaves only the status text visible in the same
					// notification id 0.
					contentView.setViewVisibility( R.id.update_notification_progressblock, View.GONE);
					contentView.setTextViewText(R.id.update_notification_progresstext, "下载完成，点击安装！");
					updateNotificationManager.notify(0, updateNotification);
					// 停止服务
					stopSelf();
					break;
				case DOWNLOAD_FAIL:
					// 下载失败
					updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
					// 震动提醒
					updateNotification.defaults |= Notification.DEFAULT_VIBRATE;
					// 点击后自动清除
					updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					// The failure state keeps the HomePageActivity intent set in onStartCommand,
					// since only the success branch replaces it.
					contentView.setViewVisibility( R.id.update_notification_progressblock, View.GONE);
					contentView.setTextViewText(R.id.update_notification_progresstext, "下载失败！");
					updateNotificationManager.notify(0, updateNotification);
					// 停止服务
					stopSelf();
					break;
				// Any other what value simply stops the service without touching the notification.
				default:
					stopSelf();
					break;
				}
			}
		};
		
		@Override
		public void onDestroy() {
			if (updateNotificationManager != null) {
				updateNotificationManager.cancel(1);
				updateNotificationManager = null;
			}
			super.onDestroy();
		}
		
}

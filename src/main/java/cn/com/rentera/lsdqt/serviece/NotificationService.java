/*
 * Polls in the background for a newer app version and announces it inside the app. onStartCommand
 * starts a single QuestThread that repeatedly reads the installed versionName. When the network is
 * available it asks the server for the current version. The reply arrives in handler, which parses
 * it and sends a local broadcast carrying the download URL, version and description if the
 * server's version text differs from the installed one. versionName is written by the polling
 * thread and read when the reply is handled.
 */
package cn.com.rentera.lsdqt.serviece;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.rentera.lsdqt.bin.VerSion;
import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.ParseMessage;

import java.util.HashMap;

public class NotificationService extends Service {

	private NotificationManager nmanager;
	private String versionName = "";
	private VerSion version;
	private QuestThread quest;

	/**
	 * Built without a Looper argument, so it is bound to the thread that constructs the service,
	 * and pars runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				// arg1 tags which request a reply belongs to. Only Connection.INTAUTOUPDATE, the
				// same constant requestversion passes to setInfo, is acted on.
				int type = msg.arg1;
				switch (type) {
				case Connection.INTAUTOUPDATE:
					pars(msg);
					break;
				}
				super.handleMessage(msg);
			}

		}

	};

	private void pars(Message msg) {
		int what = msg.what;
		String text = msg.obj.toString();
		System.err.println(text);
		// what carries the request outcome; only a successful reply is parsed, and timeouts and
		// other codes are ignored.
		switch (what) {// * 2-登录验证
		case Connection.INTCONNECTTIMEOUT:
			break;
		case Connection.INTSECUCESS:
			HashMap<String, Object> hashmap = ParseMessage.parseLogin(text);
			// 请求是否失败
			String state = hashmap.get("state").toString().trim();
			// Both "state" and "message" must be present in the parsed map, or toString throws a
			// NullPointerException.
			String message = hashmap.get("message").toString().trim();

			if (state.equals("failed")) {// 失败的响应不做处理
				
			} else if (state.equals("successful")) {
				version = ParseMessage.parseVersion(text);
				// The check is plain text inequality, so any difference triggers the broadcast.
				// For example, an installed "1.2" against a server "1.3" or "1.1" both announce an
				// update.
				if (!versionName.trim().equals(version.getVERSION())) {
					Intent intent = new Intent();
					intent.setAction("cn.com.easymam.lsdzt.myaction");
					intent.putExtra("apkUrl", version.getURL());
					intent.putExtra("versioncode", version.getVERSION());
					intent.putExtra("content", version.getCONTENT());
					// LocalBroadcastManager delivers only to receivers registered inside this
					// app's process.
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				}
			}
			break;
		case 3:
			break;
		}

	}

	private void requestversion() {
		if (CheckInfo.isNetworkAvailable(NotificationService.this)) {
			ConnectionToService con = new ConnectionToService(
					NotificationService.this, handler);
			// versionName is filled by checkVersion before this is called, so a request is only
			// made once the installed version is known.
			if (!TextUtils.isEmpty(versionName)) {
				con.setInfo(Connection.AUTOUPDATE, null, Connection.INTAUTOUPDATE);
				con.getMessageFromService(false, null, null);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent i, int flag, int startid) {
		nmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The null check keeps repeated starts of the service from spawning more polling threads.
		if (quest == null) {
			quest = new QuestThread();
			quest.start();// 启动线程
		}
		return super.onStartCommand(i, flag, startid);
	}

	/**
	 * 获取版本号
	 */

	public void checkVersion() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packInfo != null) {
			versionName = String.valueOf(packInfo.versionName);
			if (!TextUtils.isEmpty(versionName)) {
				requestversion();
			}
		}
	}

	class QuestThread extends Thread {
		public void run() {
			try {
				// The catch sits outside the loop, so the interrupt sent by onDestroy wakes the
				// thread from its 18,000,000 ms sleep and ends polling for good.
				while (true) {
					// 检查版本更新
					checkVersion();
					// 检查后等待5小时
					Thread.sleep(5 * 60 * 60 * 1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onDestroy() {
		if (quest != null)
			quest.interrupt();
		if (nmanager != null) {
			nmanager.cancel(200);
			nmanager = null;
		}
		super.onDestroy();
	}

}

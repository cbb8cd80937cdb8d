/*
 * Hosts the home screen: a draggable grid of nine entries, a title-bar popup menu, sign-in status
 * text and a receiver that offers app updates. onCreate sets up views and preferences first. It
 * then reports the device IMEI, starts NotificationService and registers the local update receiver
 * before filling the grid. Grid and menu clicks either open a screen directly or, when the saved
 * login preferences are empty, send the user to MainActivity with a numeric flag that onNewIntent
 * later maps back to the intended screen. Server replies arrive on the shared handler, which
 * forwards only replies tagged with arg1 2 to parseMsg.
 */
package cn.com.rentera.lsdqt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.rentera.lsdqt.adapter.Home_page_adapter;
import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.DragGridView;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;
import cn.com.rentera.lsdqt.serviece.NotificationService;
import cn.com.rentera.lsdqt.serviece.UpdateApp;
import cn.com.rentera.lsdqt.sqllite.MsgSQLControler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HomePageActivity extends Activity implements View.OnClickListener {
	private long mExitTime;// 退出应用程序时长
	/**
	 * Popup menu labels; they stay null until showPopupWindow first inflates the menu, and onClick
	 * reads pt0's text.
	 */
	TextView pt0, pt1, pt2, pt3, pt4;
	private LinearLayout layoutHome, layoutBack;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private WindowManager.LayoutParams lp;
	private Window window;
	/**
	 * Preferences file named by HOME_PAGE_SAVE that holds the grid layout as imagN/textN pairs;
	 * initView empties it whenever it has entries.
	 */
	private SharedPreferences shared;
	/**
	 * Login preferences under saveLoginMsg; an empty map is treated everywhere as logged out, and
	 * onDestroy clears it.
	 */
	private SharedPreferences sharedUser;
	public static final String HOME_PAGE_SAVE = "home_page_save";
	private DragGridView mDragGridView;
	/**
	 * One map per grid cell with keys item_image (drawable id) and item_text (label), in display
	 * order.
	 */
	private ArrayList<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();
	private MsgSQLControler sqlcontroler;
	/**
	 * Set only by getTips so the handler can close that request's progress dialog; it is null
	 * before the first call.
	 */
	ConnectionToService con;
	TextView signBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		// initView must come first because it creates shared and sharedUser, which the branch
		// below and the click handlers read.
		initView();
		submitImei();
		initService();
		// imags and texts are parallel arrays of nine; index i pairs an icon with its label, e.g.
		// index 1 pairs ico_homepage_01 with the second label.
		int[] imags = { R.drawable.ico_homepage_03, R.drawable.ico_homepage_01,
				R.drawable.ico_homepage_02, R.drawable.ico_homepage_06,
				R.drawable.ico_homepage_05, R.drawable.ico_homepage_04,
				R.drawable.ico_homepage_07, R.drawable.ico_homepage_wx,
				R.drawable.ico_homepage_sms };
		String[] texts = { "党群直通", "时事直通", "凉山党建", "移动党校", "掌上家园", "党建网格",
				"便民服务", "先锋凉山", "短信平台" };
		// With no saved layout the default order is used; otherwise cell i reads imag i and text
		// i, falling back to icon 0 and a null label when a key is missing.
		if (shared.getAll().isEmpty()) {
			for (int i = 0; i < imags.length; i++) {
				HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
				itemHashMap.put("item_image", imags[i]);
				itemHashMap.put("item_text", texts[i]);
				dataSourceList.add(itemHashMap);
			}
		} else {
			for (int i = 0; i < imags.length; i++) {
				HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
				itemHashMap.put("item_image", shared.getInt("imag" + i, 0));
				itemHashMap.put("item_text", shared.getString("text" + i, null));
				dataSourceList.add(itemHashMap);
			}
		}
		// Declared final so the click listener can ask it for the icon at a clicked position.
		final Home_page_adapter adapter = new Home_page_adapter(this,
				dataSourceList);

		mDragGridView.setAdapter(adapter);
		mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Dispatch is keyed on the icon resource rather than the position, so a cell keeps
				// its destination after it is dragged elsewhere in the grid.
				int imageId = adapter.getItemResources(arg2);
				switch (imageId) {
				case R.drawable.ico_homepage12: {
					Intent intent8 = new Intent(HomePageActivity.this,
							VideoActivtiy.class);
					startActivity(intent8);
					break;
				}
				case R.drawable.ico_homepage13:
					Intent intent13 = new Intent(HomePageActivity.this,
							JiChenHuodongActivity.class);
					startActivity(intent13);
					break;
				case R.drawable.ico_homepage_01:
					Intent intent = new Intent(HomePageActivity.this,
							CurrentNewsActivity.class);
					startActivity(intent);
					break;
				case R.drawable.ico_homepage_02:
					Intent intent0 = new Intent();
					intent0.setAction("android.intent.action.VIEW");
					// Hands the address to whatever app handles ACTION_VIEW for http links.
					Uri content_url = Uri.parse("http://203.0.113.25/");
					intent0.setData(content_url);
					startActivity(intent0);
					break;
				case R.drawable.ico_homepage_03:
					Intent intent3 = new Intent(HomePageActivity.this,
							PartyDirectConnectionActivity.class);
					startActivity(intent3);
					break;
				case R.drawable.ico_homepage_04:
					// Empty login preferences mean logged out: MainActivity gets flag 333, which
					// onNewIntent turns into PartyGridActivity when login delivers it back here.
					if (sharedUser.getAll().isEmpty()) {
						Intent intentlogin = new Intent(HomePageActivity.this,
								MainActivity.class);
						intentlogin.putExtra("flag", 333);
						startActivity(intentlogin);
					} else {
						Intent intent4 = new Intent(HomePageActivity.this,
								PartyGridActivity.class);
						startActivity(intent4);
					}

					break;
				case R.drawable.ico_homepage_05:
					Intent intent5 = new Intent(HomePageActivity.this,
							HandheldHomeActivtiy.class);
					startActivity(intent5);
					break;
				case R.drawable.ico_homepage_06:
					Intent intent6 = new Intent(HomePageActivity.this,
							MobileSchoolActivity.class);
					startActivity(intent6);
					break;
				case R.drawable.ico_homepage_07:
					Intent intent7 = new Intent(HomePageActivity.this,
							ConvenienceServieceActivity.class);
					startActivity(intent7);
					break;
				case R.drawable.ico_homepage_sms:
					// Same login gate as above, with flag 222, which onNewIntent maps to
					// SmsActivity.
					if (sharedUser.getAll().isEmpty()) {
						Intent intentlogin = new Intent(HomePageActivity.this,
								MainActivity.class);
						intentlogin.putExtra("flag", 222);
						startActivity(intentlogin);
					} else {
						Intent intent8 = new Intent(HomePageActivity.this,
								SmsActivity.class);
						startActivity(intent8);
					}

					break;
				case R.drawable.ico_homepage_wx:
					Intent intent9 = new Intent(HomePageActivity.this,
							WelcomeActivity.class);
					startActivity(intent9);
					break;
				case R.drawable.ico_homepage_11:
					// With an empty ds_id the user config is fetched first; its reply reaches
					// parseMsg, which shows the disclaimer in TipsAndLoginActivity instead of
					// opening DangyuanDianshangActivtiy.
					if ("".equals(MyApplication.getInstance().getDs_id())) {
						getTips();
					} else {
						Intent intent8 = new Intent(HomePageActivity.this,
								DangyuanDianshangActivtiy.class);
						startActivity(intent8);
					}
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * Called from the handler only for arg1 2 messages. The what field selects the outcome: both
	 * network failure codes show the same toast, and on success arg1 2 marks the GetUserConfig
	 * reply. msg.obj is turned into a string before the switch, so every message routed here must
	 * carry an obj.
	 */
	@SuppressLint({ "ShowToast", "SimpleDateFormat" })
	protected void parseMsg(Message msg) {
		String message = msg.obj.toString();
		int what = msg.what;
		HashMap<String, Object> hasmap;
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(HomePageActivity.this, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(HomePageActivity.this, "网络异常\n请检查你的网络状况");
			break;

		case Connection.INTSECUCESS:
			switch (msg.arg1) {
			case 2:
				// ParseMessage turns the reply text into a map; the disclaimer key must be
				// present, because its value is passed on through toString as the msg extra.
				hasmap = ParseMessage.ParseMsgToMap(message);
				Intent intent = new Intent(HomePageActivity.this,
						TipsAndLoginActivity.class);
				startActivity(intent.putExtra("msg", hasmap.get("disclaimer")
						.toString()));
				break;

				}
				break;
		default:
			break;
		}
	}

	private Intent notifIntent;// 消息通知
	private MineBroadcastReceiver receiver;// 接受service启动activity的广播
	/**
	 * Set only when the user accepts an update in toastApk.
	 */
	private Intent updateIntent;

	// 初始化service
	private void initService() {
		receiver = new MineBroadcastReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("cn.com.easymam.lsdzt.myaction");
		// Registered with LocalBroadcastManager, so only in-process local broadcasts with this
		// action reach it; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentfilter);
		notifIntent = new Intent(HomePageActivity.this,
				NotificationService.class);
		// The same intent is kept in notifIntent so that onDestroy or the update dialog can stop
		// the service.
		startService(notifIntent);

	}

	private void getTips() {
		// 获取动态数据
		con = new ConnectionToService(HomePageActivity.this, handler);
		// Request code 2 matches the arg1 value that the handler and parseMsg check for.
		con.setInfo("GetUserConfig", "", 2);
		// The progress dialog for this request is closed by the handler through con.
		con.getMessageFromService(true, "请稍等...", "连接中...");
	}

	/**
	 * Sends the IMEI only when CheckInfo reports a connection; nothing is retried when offline.
	 */
	private void submitImei() {
		if (CheckInfo.isConnected(HomePageActivity.this)) {
			ConnectionToService connection = new ConnectionToService(
					HomePageActivity.this, handler);
			TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs the READ_PHONE_STATE permission.
			String imei = mTm.getDeviceId();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("imei", imei);
			Map<String, Object> map1 = new HashMap<String, Object>();
			// The body nests the IMEI map under a parameters key before JSON conversion.
			map1.put("parameters", map);
			String pars = JSONHelper.toJSON(map1);
			// This connection is not stored in con, so the handler cannot call stopProgressDialog
			// on it.
			connection.setInfo(Connection.SUBMITIMEI, pars, Connection.INTSUBMITIMEI);
			connection.getMessageFromService(false, "请稍等...", "正在连接服务器登陆！");
		}

	}

	@SuppressLint("SimpleDateFormat")
	private void initView() {
		sqlcontroler = new MsgSQLControler(this);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		window = this.getWindow();
		lp = window.getAttributes();
		mDragGridView = (DragGridView) findViewById(R.id.home_page_draggridView);
		layoutHome = (LinearLayout) findViewById(R.id.titlelayout_layout_home);
		layoutBack = (LinearLayout) findViewById(R.id.titlelayout_layout_back);
		signBtn = (TextView) findViewById(R.id.sign);
		shared = getSharedPreferences(HOME_PAGE_SAVE, Context.MODE_PRIVATE);
		layoutHome.setOnClickListener(this);
		layoutBack.setOnClickListener(this);
		sharedUser = getSharedPreferences("saveLoginMsg", Context.MODE_PRIVATE);

		// Any saved grid layout is cleared each time the view is set up.
		if (!shared.getAll().isEmpty()) {
			shared.edit().clear().commit();
		}
		// The sign label is updated only for a logged-in user; signtime is compared as a
		// yyyy-MM-dd string with today's date, so a sign-in from an earlier day shows the unsigned
		// label.
		if (!sharedUser.getAll().isEmpty()) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String datenow = dateFormat.format(new Date());
			String signdate = sharedUser.getString("signtime", "");
			if (datenow.equals(signdate)) {
				signBtn.setText("已签到");
			} else {
				signBtn.setText("签到");
			}
		}

	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// notifIntent is already null here if the update dialog's negative button stopped the
		// service.
		if (notifIntent != null) {
			stopService(notifIntent);
		}
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
		// Clearing the login preferences means the next launch starts logged out.
		if (!sharedUser.getAll().isEmpty()) {
			sharedUser.edit().clear().commit();
		}
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				lp.alpha = 1f;
				window.setAttributes(lp);
				popupWindow.dismiss();
			}
		}
		// Drops the PermissionInfo table through MsgSQLControler on every destroy.
		sqlcontroler.deleteTabel("PermissionInfo");
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Logged-out users go to MainActivity with flag 444, which onNewIntent forwards to
		// SignActivity with flag 555; logged-in users go to SignActivity directly.
		case R.id.titlelayout_layout_back:
			if (sharedUser.getAll().isEmpty()) {
				Intent intentlogin = new Intent(HomePageActivity.this,
						MainActivity.class);
				intentlogin.putExtra("flag", 444);
				startActivity(intentlogin);
			} else {
				Intent intentlogin = new Intent(HomePageActivity.this,
						SignActivity.class);
				intentlogin.putExtra("flag", 555);
				startActivity(intentlogin);
			}

			break;
		case R.id.titlelayout_layout_home:
			// Taps are ignored while the menu is already open.
			if (popupWindow != null && popupWindow.isShowing()) {
				break;
			}
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					break;
				}
			}
			showPopupWindow();
			// Alpha is reset to fully opaque, so the screen behind the menu is not dimmed.
			lp.alpha = 1.0f;
			window.setAttributes(lp);
			break;
		case R.id.home_page_popuwindown_text0:
			dismissPop();
			// Only the logged-out label opens login; when it reads logged in, the tap just closes
			// the menu.
			if (pt0.getText().toString().equals("登录")) {
				Intent intent0 = new Intent(HomePageActivity.this,
						MainActivity.class);
				startActivity(intent0);
			}
			break;
		case R.id.home_page_popuwindown_text2:
			startActivity(new Intent(HomePageActivity.this,
					UpdatePasswordActivity.class));
			break;
		case R.id.home_page_popuwindown_text1:
			dismissPop();
			Intent intent1 = new Intent(HomePageActivity.this,
					ActiveRuleActivity.class);
			startActivity(intent1);
			break;
		case R.id.home_page_popuwindown_text4:
			// Accepting this dialog finishes the activity, which runs onDestroy's cleanup.
			showDialog();
			break;
		}

	}

	/**
	 * Does nothing when no popup exists or it is hidden; otherwise it restores full window alpha
	 * and closes the menu.
	 */
	private void dismissPop() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				lp.alpha = 1f;
				window.setAttributes(lp);
				popupWindow.dismiss();
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void showPopupWindow() {

		LinearLayout popuLayout = (LinearLayout) inflater.inflate(
				R.layout.home_page_popuwindow, null, true);
		// A new popup is built on every open and replaces the previous reference.
		popupWindow = new PopupWindow(popuLayout,
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A background drawable plus outside touch lets a tap outside the menu dismiss it; being
		// non-focusable keeps key events, including back, going to onKeyDown.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAsDropDown(
				findViewById((R.id.titlelayout_layout_home)), 0, 0);
		popupWindow.update();

		pt0 = (TextView) popuLayout
				.findViewById((R.id.home_page_popuwindown_text0));
		pt1 = (TextView) popuLayout
				.findViewById((R.id.home_page_popuwindown_text1));
		pt2 = (TextView) popuLayout
				.findViewById((R.id.home_page_popuwindown_text2));
		pt3 = (TextView) popuLayout
				.findViewById((R.id.home_page_popuwindown_text3));
		// The fourth entry is always hidden and gets no click listener.
		pt3.setVisibility(View.GONE);
		pt4 = (TextView) popuLayout
				.findViewById((R.id.home_page_popuwindown_text4));
		// Entry 0 reflects the login state, and onClick later reads it back by its text.
		if (!sharedUser.getAll().isEmpty()) {
			pt0.setText("已登录");
		} else {
			pt0.setText("登录");
		}

		pt0.setOnClickListener(this);
		pt1.setOnClickListener(this);
		pt2.setOnClickListener(this);
		pt4.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first back press always exceeds 2000 ms. Example: a
			// press at t shows the toast and sets mExitTime to t; a second press at t+1500
			// finishes, while one at t+2500 toasts again. An open menu is only closed, and
			// mExitTime is left unchanged.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				if (popupWindow != null && popupWindow.isShowing()) {
					lp.alpha = 1f;
					window.setAttributes(lp);
					popupWindow.dismiss();
				} else {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				}
			} else {
				finish();
			}
			// Back is always consumed here, so the default back handling never runs.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(HomePageActivity.this);
		builder.setTitle("提示！");
		builder.setMessage("是否退出应用？");
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();

			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	/**
	 * Accepting starts UpdateApp with the apk URL. Declining stops NotificationService and nulls
	 * notifIntent so onDestroy does not stop it again.
	 */
	private void toastApk(final String apkUrl, String versioncode,
			String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(HomePageActivity.this);
		builder.setTitle("发现新版本" + versioncode);
		builder.setMessage(Html.fromHtml(content) + "\n是否要更新？");

		builder.setPositiveButton("后台更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateIntent = new Intent(HomePageActivity.this,
						UpdateApp.class);
				updateIntent.putExtra("apkUrl", apkUrl);
				startService(updateIntent);
				System.out.println("后台服务程序启动");

			}
		});
		builder.setNegativeButton("下次更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (notifIntent != null) {
					stopService(notifIntent);
					notifIntent = null;
				}

			}
		});
		builder.show();
	}

	public void getInfo() {

	}

	public String getMacAddress() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	@SuppressLint({ "HandlerLeak", "ShowToast", "SimpleDateFormat" })
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (con != null) {
				con.stopProgressDialog();
			}
			if (msg != null && msg.arg1 == 2) {
				parseMsg(msg);
			}

		};
	};

	/**
	 * * 这里为接受消息通知 例如：收到版本开起后台，打开后台服务
	 */

	class MineBroadcastReceiver extends BroadcastReceiver {
		public MineBroadcastReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// 打开app更新功能
			String apkUrl = intent.getStringExtra("apkUrl");
			String versioncode = intent.getStringExtra("versioncode");
			String content = intent.getStringExtra("content");
			toastApk(apkUrl, versioncode, content);
		}
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Receives the flags that were handed to MainActivity when login was required; 0, meaning
		// no flag, does nothing. Example: after logging in from the SMS entry, flag 222 opens
		// SmsActivity, and 555 re-reads signtime to refresh the sign label as initView does.
		int flag = intent.getIntExtra("flag", 0);
		System.out.println("flag" + flag);
		switch (flag) {
		case 222:
			Intent intent8 = new Intent(HomePageActivity.this, SmsActivity.class);
			startActivity(intent8);
			break;
		case 333:
			Intent intent4 = new Intent(HomePageActivity.this,
					PartyGridActivity.class);
			startActivity(intent4);
			break;
		case 444:
			Intent intent3 = new Intent(HomePageActivity.this,
					SignActivity.class);
			intent3.putExtra("flag", 555);
			startActivity(intent3);
			break;
		case 555:
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String datenow = dateFormat.format(new Date());
			String signdate = sharedUser.getString("signtime", "");
			if (datenow.equals(signdate)) {
				signBtn.setText("已签到");
			} else {
				signBtn.setText("签到");
			}
			break;

		default:
			break;
		}
	}

}

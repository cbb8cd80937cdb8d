/*
 * Runs the login screen, where a user enters a phone number, asks for a verification code, and
 * then submits the number, password and code. Each request goes through ConnectionToService, which
 * reports back on handler. On each reply, msg.arg1 picks the parser: 1 for the code request,
 * Connection.INTLOGIN for login. msg.what carries the connection outcome. A second handler,
 * handler1, runs a 60-second countdown on the code button, and canRequestCode gates new requests
 * while it runs. After a successful login, user details and permission rows are stored, then the
 * activity either opens HomePageActivity or returns RESULT_OK to its caller.
 */
package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;
import cn.com.rentera.lsdqt.sqllite.MsgSQLControler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity implements OnClickListener {

	private EditText urername;// 账户
	private EditText passwodrd;// 密码
	private TextView getcode;// 获取验证码按钮
	private EditText code;// 验证码
	private TextView mbutton;// 登陆按钮

	/**
	 * share is the "save_ure" file that prefills the form. share1 is the "saveLoginMsg" file that
	 * receives user details after a successful login.
	 */
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private SharedPreferences share1;
	private ConnectionToService conn;
	private MsgSQLControler sqlcontroler;

	private long mExitTime;
	/**
	 * Seconds left on the code countdown. It is decremented before display and reset to 60 when it
	 * reaches zero.
	 */
	private int time = 60;
	/**
	 * Stays false while a code request or countdown is running, so repeated taps on getcode send
	 * no duplicate requests.
	 */
	boolean canRequestCode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		intiview();
	}

	/**
	 * The progress dialog is stopped first, so it closes whatever the outcome. A null message is
	 * shown as a network failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (conn != null) {
				conn.stopProgressDialog();
			}
			if (msg == null) {
				ShowDialog.ShowToast(MainActivity.this, "网络异常\n请检查你的网络状况");
				return;
			} else {
				int arg = msg.arg1;
				// arg1 is the request id given to conn.setInfo, which routes the reply to the
				// matching parser.
				switch (arg) {
				case 1:
					parseGetcode(msg);
					break;
				case Connection.INTLOGIN:
					parseLogin(msg);

					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Each message with what 1 decrements time and reposts itself one second later. Starting from
	 * 60, the button shows 59, 58 and so on. At 0 the button becomes clickable again, shows its
	 * retry text, and time is reset to 60.
	 */
	final Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				time--;
				getcode.setText(time + "");
				getcode.setClickable(false);
				if (time > 0) {
					canRequestCode = false;
					Message message = handler1.obtainMessage(1);
					handler1.sendMessageDelayed(message, 1000); // 延时操作，即定时器
				} else {
					canRequestCode = true;
					getcode.setClickable(true);
					getcode.setText("重新获取");
					time = 60;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * msg.what is the connection status. On success, the body goes through
	 * ParseMessage.parseLogin, and only the state "successful" counts as success. Otherwise the
	 * server's message is shown, or a default text when it is empty. Status values other than the
	 * three handled show nothing.
	 */
	private void parseGetcode(Message msg) {
		int what = msg.what;
		String m = msg.obj.toString();
		switch (what) {
		case Connection.INTEXCEPTION:// 网络异常
			ShowDialog.ShowToast(this, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:// 连接超时
			ShowDialog.ShowToast(this, "连接服务器超时\n请重新连接");
			break;
		case Connection.INTSECUCESS:// 连接成功
			HashMap<String, Object> hashmap = ParseMessage.parseLogin(m);
			String state = hashmap.get("state").toString().trim();
			String toastmsg = hashmap.get("message").toString().trim();
			if (state.equals("successful")) {
				ShowDialog.ShowToast(this, "获取验证码成功");
			} else {
				if (TextUtils.isEmpty(toastmsg)) {
					ShowDialog.ShowToast(this, "获取验证码失败");
				} else {
					ShowDialog.ShowToast(this, toastmsg);
				}
			}
			break;
		}

	}

	/**
	 * On state "successful" this writes both preference files, rebuilds the permission table and
	 * leaves the screen. Any other state shows the server message, or a default failure text when
	 * that is empty.
	 */
	private void parseLogin(Message msg) {
		int what = msg.what;
		int arg1 = msg.arg1;
		String m = msg.obj.toString();
		switch (what) {
		case Connection.INTEXCEPTION:// 网络异常
			ShowDialog.ShowToast(this, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:// 连接超时
			ShowDialog.ShowToast(this, "连接服务器超时\n请重新连接");
			break;
		case Connection.INTSECUCESS:// 连接成功
			HashMap<String, Object> hashmap = ParseMessage.parseLogin(m);
			String state = hashmap.get("state").toString().trim();
			String toastmsg = hashmap.get("message").toString().trim();
			if (state == null) {
				ShowDialog.ShowToast(this, "连接服务器失败\n请重新连接");
			} else {
				if (state.equals("successful")) {
					ShowDialog.ShowToast(this, "登陆成功");
					editor = share.edit();
					// the password is not kept: only the user name fills the form next time
					editor.remove("password");
					editor.putString("username", urername.getText().toString()
							.trim());
					editor.commit();
					share1 = getSharedPreferences("saveLoginMsg",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor einfo = share1.edit();
					DisplayMetrics dm = getResources().getDisplayMetrics();
					int screenWidth = dm.widthPixels;// 获取屏幕宽度
					int screenHeight = dm.heightPixels;// 获取屏幕高度
					// The user fields are read from the whole response through ParseMsgToMap1,
					// separately from the state map above.
					HashMap<String, Object> map = ParseMessage
							.ParseMsgToMap1(m);
					einfo.putString("userId", map.get("id")
							.toString());
					einfo.putString("userName", map.get(
							"user_name").toString());
					einfo.putString("realName", map.get(
							"real_name").toString().trim());
					String issign = map.get("is_sign").toString().trim();
					// signtime becomes the current day as yyyy-MM-dd only when is_sign is "true".
					// Otherwise any earlier signtime value in the file is left unchanged.
					if ("true".equals(issign)) {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd");
						einfo.putString("signtime",
								format.format(new Date()));
					}
					einfo.putInt("screenWidth", screenWidth);
					einfo.putInt("screenHeight",screenHeight);
					einfo.commit();
					String str_permission = map.get("permission").toString()
							.trim();
					sqlcontroler = new MsgSQLControler(this);
					// 每次登陆时先删除之前的权限信息，统一用新返回的信息
					if (sqlcontroler.getCount("PermissionInfo") > 0) {
						sqlcontroler.deleteTabel("PermissionInfo");
					}
					// The permission field may be empty or the literal text "null". In both cases
					// the table stays empty after the delete above.
					if (!TextUtils.isEmpty(str_permission)
							&& !str_permission.equals("null")) {
						savePermission(str_permission);
					}
					Intent in = getIntent();
					int flag = in.getIntExtra("flag", 0);// 登陆来源标记
					// For flag 222, 333 or 444 the same flag is passed on to HomePageActivity. Any
					// other value, including the default 0 when no extra was given, returns
					// RESULT_OK to the starting activity. In both cases finish() closes the login
					// screen.
					if (flag == 222
							|| flag == 333
							|| flag == 444) {
						startActivity(new Intent(this, HomePageActivity.class)
								.putExtra("flag", flag));
					} else {
						this.setResult(RESULT_OK);
					}
					this.finish();
				} else {
					if (TextUtils.isEmpty(toastmsg)) {
						ShowDialog.ShowToast(this, "登陆失败");
					} else {
						ShowDialog.ShowToast(this, toastmsg);
					}
				}
			}
			break;
		}
	}

	/**
	 * Inserts one row per parsed entry, taking its res_title, res_name and op_name. It uses the
	 * sqlcontroler created in parseLogin, so it must run after that assignment. A null list
	 * inserts nothing.
	 */
	private void savePermission(String str_permission) {
		ArrayList<HashMap<String, Object>> permissionList = ParseMessage
				.ParseMsgToList(str_permission);
		if (permissionList != null) {
			int perListSize = permissionList.size();
			for (int i = 0; i < perListSize; i++) {
				String restitle = permissionList.get(i).get("res_title")
						.toString().trim();
				String resname = permissionList.get(i).get("res_name")
						.toString().trim();
				String opname = permissionList.get(i).get("op_name").toString()
						.trim();
				sqlcontroler.insertPermisson(restitle, resname, opname);
			}
		}
	}

	/**
	 * 获取验证码
	 */
	private void SubmitVerificationCode(String user) {
		// The user name is wrapped as {"parameters": {"user_name": ...}} and sent with id 1, so
		// handler passes the reply to parseGetcode. Unlike SubmitLogin, getMessageFromService is
		// called with false and no dialog texts.
		if (CheckInfo.isConnected(this)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("user_name", user);
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("parameters", map);
			String pars = JSONHelper.toJSON(map1);
			conn.setInfo("SubmitVerificationCode", pars,
					1);
			conn.getMessageFromService(false, null, null);
		}
	}

	/**
	 * 发送登录信息
	 */
	private void SubmitLogin(String user, String password, String code) {
		// The three fields are nested under "parameters" in the same way and sent with
		// Connection.INTLOGIN, so the reply reaches parseLogin.
		if (CheckInfo.isConnected(this)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("username", user);
			map.put("pwd", password);
			map.put("verification_code", code);
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("parameters", map);
			String pars = JSONHelper.toJSON(map1);
			conn
					.setInfo(Connection.LOGIN, pars,
							Connection.INTLOGIN);
			conn.getMessageFromService(true, "请稍等...", "正在连接服务器登陆！");
		}
	}

	private void intiview() {
		// conn is bound to handler here, so intiview must run before either submit method.
		conn = new ConnectionToService(this, handler);
		mbutton = (TextView) findViewById(R.id.activity_login);
		urername = (EditText) findViewById(R.id.activity_username);
		passwodrd = (EditText) findViewById(R.id.activity_password);
		code = (EditText) findViewById(R.id.activity_code);
		getcode = (TextView) findViewById(R.id.login_getcode);

		share = getSharedPreferences("save_ure",
				Context.MODE_PRIVATE);
		getcode.setOnClickListener(this);
		mbutton.setOnClickListener(this);

		// Any edit to the user name clears the password field.
		urername.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				passwodrd.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The form is prefilled only when the preference file has entries. The username is set
		// before the password because setting the username fires the watcher above, which clears
		// the password.
		Map<String, ?> map = share.getAll();
		if (!map.isEmpty()) {
			urername.setText(share.getString("username", null));
			passwodrd.setText(share.getString("password", null));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_getcode:
			// The user-name field doubles as the phone number for the code request.
			String str_user = urername.getText().toString().trim();
			if (TextUtils.isEmpty(str_user)) {
				ShowDialog.ShowToast(getApplicationContext(), "请先输入手机号码");
				break;
			}
			if (!isHandset(str_user)) {
				ShowDialog.ShowToast(getApplicationContext(), "请输入正确的手机号码");
				break;
			}
			// Taps are ignored while a countdown is running.
			if (!canRequestCode)
				break;
			// The flag is cleared before sending. The first countdown tick is posted one second
			// later, starting from time 60.
			canRequestCode = false;
			SubmitVerificationCode(str_user);
			Message message = handler1.obtainMessage(1);
			handler1.sendMessageDelayed(message, 1000);
			break;
		case R.id.activity_login:
			String str_urer = urername.getText().toString().trim();
			String str_pass = passwodrd.getText().toString().trim();
			String str_code = code.getText().toString().trim();
			// All three fields are required after trimming.
			if ("".equals(str_urer) || "".equals(str_pass)
					|| "".equals(str_code)) {
				ShowDialog.ShowToast(this, "登陆信息不能为空！");
			} else {
				SubmitLogin(str_urer, str_pass, str_code);
			}
			break;

		}
	}

	/**
	 * 检测给定字符串是否为手机号码
	 * 
	 * @param handset
	 */
	public boolean isHandset(String handset) {
		// The number must have exactly 11 characters, start with '1', and contain only ASCII
		// digits. For example, "12345678901" passes, "22345678901" fails the first-character test,
		// and "1234567890a" fails the pattern.
		try {
			if (handset == null || handset.length() != 11) {// 不是11位不是手机号
				return false;
			}
			if (!handset.substring(0, 1).equals("1")) {// 手机号第一位都是1
				return false;
			}

			String handsetRegex = "^[0123456789]+$";
			Pattern regex = Pattern.compile(handsetRegex);
			Matcher matcher = regex.matcher(handset);
			return matcher.matches();
		} catch (RuntimeException e) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// the countdown ends with the screen
		handler1.removeMessages(1);
		super.onDestroy();
	}
}

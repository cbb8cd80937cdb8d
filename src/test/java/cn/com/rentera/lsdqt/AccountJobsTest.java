/*
 * Robolectric tests that drive the start, home and account screens against the stub web service
 * and check what each screen opens, shows or stores. Standard output is teed into an in-memory
 * log, so tests can read the SMS code the service prints and the replies it logs. Helpers cover
 * typing, reading text and naming the next started activity. The password test changes a shared
 * user's password and changes it back in a finally block, so other tests can still log in.
 */
package cn.com.rentera.lsdqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.rentera.lsdqt.serviece.NotificationService;
import cn.com.rentera.lsdqt.serviece.UpdateApp;
import cn.com.rentera.lsdqt.sqllite.MsgSQLControler;

/**
 * Start, home and account (issue 7, jobs 1-4 and 6-8): the splash, the home tiles, title buttons
 * and popup, the self-update, login with the SMS code (read from the service's log, where it
 * "sends" it), the password change, the activity rules, the shop identity, traffic and 先锋凉山.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Everything printed since start. It grows for the whole test, so searches pass an offset to
	 * skip earlier output.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	/**
	 * The real standard output, restored after each test.
	 */
	private PrintStream stdout;

	@Before
	public void start() {
		// The service starts before the tee is installed, so what it prints while starting goes
		// only to the console.
		StubService.start();
		stdout = System.out;
		final PrintStream out = stdout;
		// What the service and the app print goes on to the console and into log too.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				// Both write overloads forward to both targets, so bulk writes reach the log as
				// whole chunks.
				out.write(b);
				log.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				log.write(b, off, len);
			}
		}, true));
	}

	@After
	public void restore() {
		// The next start captures whatever System.out holds; without restoring it, tees from
		// earlier tests would chain.
		System.setOut(stdout);
	}

	/** Waits until the log holds a match of regex after its first from characters; its group 1. */
	private String awaitLog(String regex, int from) {
		Pattern pattern = Pattern.compile(regex);
		String[] found = new String[1];
		StubService.await(() -> {
			// The log is decoded again on each check, so output written since the last try is
			// seen.
			Matcher m = pattern.matcher(log.toString(StandardCharsets.UTF_8));
			// Takes group 1 when the pattern has groups, else the whole match; the != null turns
			// the assignment into the boolean the wait needs.
			return m.find(from) && (found[0] = m.groupCount() > 0 ? m.group(1) : m.group()) != null;
		});
		return found[0];
	}

	private static void awaitToast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text does not count
		// once another has appeared.
		StubService.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** What an intent opens: the class's simple name (with its flag), or the action and data. */
	private static String opened(Intent intent) {
		// No started intent reads as null, which tests assert to mean nothing opened.
		if (intent == null)
			return null;
		if (intent.getComponent() == null)
			return intent.getAction() + " " + intent.getData();
		// Drops everything up to the last dot, e.g. "a.b.MainActivity" becomes "MainActivity".
		String name = intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
		// A flag extra is appended, e.g. "MainActivity 333".
		return intent.hasExtra("flag") ? name + " " + intent.getIntExtra("flag", 0) : name;
	}

	private static String next(Activity activity) {
		// Pops the next started activity, so each call sees a later start or null.
		return opened(shadowOf(activity).getNextStartedActivity());
	}

	/** Opens the home page's popup and taps its row id; returns the popup. */
	private static PopupWindow popup(HomePageActivity home, int row) {
		// The title's home button opens the popup; the latest popup window is the one just shown.
		home.findViewById(R.id.titlelayout_layout_home).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(row).performClick();
		return popup;
	}

	/** Asks for a code for phone on the login screen and returns the one the service printed. */
	private String requestCode(MainActivity login, String phone) {
		// The log length before the request, so an older code for the same phone is not matched.
		int from = log.toString(StandardCharsets.UTF_8).length();
		type(login, R.id.activity_username, phone);
		login.findViewById(R.id.login_getcode).performClick();
		String code = awaitLog("SMS to " + phone + ": verification code (\\d{6})", from);
		// The toast shows the app itself handled the reply, not only the service.
		awaitToast("获取验证码成功");
		return code;
	}

	/** Logs in on the login screen with a fresh code; the screen finishes. */
	private void logIn(MainActivity login, String phone, String password) {
		String code = requestCode(login, phone);
		type(login, R.id.activity_password, password);
		type(login, R.id.activity_code, code);
		login.findViewById(R.id.activity_login).performClick();
		// Finishing is the only sign of success checked here; callers check toasts, preferences
		// and intents themselves.
		StubService.await(login::isFinishing);
	}

	@Test
	public void loadingScreenOpensHomeAfterThreeSeconds() {
		LoginLoadingActivity loading = Robolectric.setupActivity(LoginLoadingActivity.class);
		// Nothing is started before the delay.
		assertNull(next(loading));
		// Advances the main looper's clock by three seconds, so the delayed start runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("HomePageActivity", next(loading));
		assertTrue(loading.isFinishing());
	}

	@Test
	public void homeTilesTitleButtonsAndPopup() {
		Context context = RuntimeEnvironment.getApplication();
		// A fixed device id lets the log pattern below match the IMEI the home page submits.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000017");
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// The service stored the device: its reply is the row it keeps, with an id.
		awaitLog("__method:SubmitImei___result:\\{\"state\":\"successful\".*\"data\":\\{\"id\":\\d+,\"imei\":\"860000000000017\"", 0);

		GridView grid = (GridView) home.findViewById(R.id.home_page_draggridView);
		List<String> opened = new ArrayList<String>();
		// Taps every tile in adapter order and records what each one opens.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			grid.performItemClick(null, i, i);
			opened.add(next(home));
		}
		// Logged out, tiles 5 and 8 open the login screen with flags 333 and 222; the logged-in
		// test shows them opening PartyGridActivity and SmsActivity instead.
		assertEquals("[PartyDirectConnectionActivity, CurrentNewsActivity, android.intent.action.VIEW http://203.0.113.25/,"
				+ " MobileSchoolActivity, HandheldHomeActivtiy, MainActivity 333, ConvenienceServieceActivity,"
				+ " WelcomeActivity, MainActivity 222]", opened.toString());

		// Logged out, the title's back button asks for a login with flag 444.
		home.findViewById(R.id.titlelayout_layout_back).performClick();
		assertEquals("MainActivity 444", next(home));
		PopupWindow popup = popup(home, R.id.home_page_popuwindown_text0);
		assertEquals("登录", text(popup.getContentView(), R.id.home_page_popuwindown_text0));
		// The popup's login row opens the login screen with no flag.
		assertEquals("MainActivity", next(home));
		popup(home, R.id.home_page_popuwindown_text1);
		assertEquals("ActiveRuleActivity", next(home));
		popup(home, R.id.home_page_popuwindown_text2);
		assertEquals("UpdatePasswordActivity", next(home));
		// The exit row shows a confirm dialog, and its positive button finishes the home page.
		popup(home, R.id.home_page_popuwindown_text4);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出应用？", shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work before checking that the page is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void homeShowsTheLoginStateAndLogsOutWhenDestroyed() {
		Context context = RuntimeEnvironment.getApplication();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// A stored user id and a sign time of today make the home page show the user as logged in
		// and signed in.
		context.getSharedPreferences("saveLoginMsg", Context.MODE_PRIVATE).edit().putString("userId", "1")
				.putString("signtime", today).commit();
		// One stored permission unlocks the SMS tile.
		new MsgSQLControler(context).insertPermisson("短信平台", "sms_platform", "add");
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
		HomePageActivity home = controller.get();
		assertEquals("已签到", text(home.getWindow().getDecorView(), R.id.sign));
		home.findViewById(R.id.titlelayout_layout_back).performClick();
		assertEquals("SignActivity 555", next(home));
		GridView grid = (GridView) home.findViewById(R.id.home_page_draggridView);
		grid.performItemClick(null, 5, 5);
		assertEquals("PartyGridActivity", next(home));
		grid.performItemClick(null, 8, 8);
		assertEquals("SmsActivity", next(home));
		PopupWindow popup = popup(home, R.id.home_page_popuwindown_text0);
		assertEquals("已登录", text(popup.getContentView(), R.id.home_page_popuwindown_text0));
		// Tapping the logged-in row opens nothing.
		assertNull(next(home));

		// Login from the SMS tile or the title button returns with flag 222 or 444.
		controller.newIntent(new Intent(context, HomePageActivity.class).putExtra("flag", 222));
		assertEquals("SmsActivity", next(home));
		controller.newIntent(new Intent(context, HomePageActivity.class).putExtra("flag", 444));
		assertEquals("SignActivity 555", next(home));
		// A sign-in of another day shows 签到 again (SignActivity returns with flag 555).
		context.getSharedPreferences("saveLoginMsg", Context.MODE_PRIVATE).edit().putString("signtime", "2020-01-01").commit();
		controller.newIntent(new Intent(context, HomePageActivity.class).putExtra("flag", 555));
		assertEquals("签到", text(home.getWindow().getDecorView(), R.id.sign));

		// Destroying the home page clears the login preferences and the permission table.
		controller.destroy();
		assertTrue(context.getSharedPreferences("saveLoginMsg", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(0, new MsgSQLControler(context).getCount("PermissionInfo"));
	}

	@Test
	public void newVersionOnTheServiceIsDownloadedInTheBackground() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Marks external storage mounted, so the update can write its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// another app's broadcast with that action and its own address is not taken
		context.sendBroadcast(new Intent("cn.com.easymam.lsdzt.myaction").putExtra("apkUrl", "http://localhost:9/other.apk")
				.putExtra("versioncode", "9.9").putExtra("content", "其他"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The home page starts the notification service; building it by hand runs the version
		// check against the stub service.
		Intent notification = shadowOf(home).getNextStartedService();
		assertEquals(NotificationService.class.getName(), notification.getComponent().getClassName());
		Robolectric.buildService(NotificationService.class, notification).create().startCommand(0, 1);
		StubService.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's title and message come from the stub's version reply.
		assertEquals("发现新版本1.1", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("新增签到日历"));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = shadowOf(home).getNextStartedService();
		assertEquals(UpdateApp.class.getName(), update.getComponent().getClassName());
		// The download address points at the local stub, on a port chosen at run time.
		assertTrue(update.getStringExtra("apkUrl").matches("http://127\\.0\\.0\\.1:\\d+/files/lsdqt\\.apk"));
		UpdateApp updater = Robolectric.buildService(UpdateApp.class, update).create().startCommand(0, 1).get();
		// The updater stops itself once the download ends.
		StubService.await(() -> shadowOf(updater).isStoppedBySelf());
		Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		// Inflates the notification's remote view to read its progress text.
		View progress = shown.contentView.apply(context, null);
		assertEquals("下载完成，点击安装！", text(progress, R.id.update_notification_progresstext));
		File apk = new File(Environment.getExternalStorageDirectory(), "mnt/sdcard/LSDQT/lsdqt.apk");
		// The saved file must be exactly as long as the file the stub serves.
		assertEquals(new File("stubs/webservice/files/lsdqt.apk").length(), apk.length());
	}

	@Test
	public void loginFromTheGridTileGoesOnToTheGrid() {
		Context context = RuntimeEnvironment.getApplication();
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
		HomePageActivity home = controller.get();
		((GridView) home.findViewById(R.id.home_page_draggridView)).performItemClick(null, 5, 5);
		MainActivity login = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		logIn(login, "13800000001", "123456");

		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		// The phone number is remembered for the login form.
		assertEquals("13800000001", context.getSharedPreferences("save_ure", Context.MODE_PRIVATE).getString("username", null));
		// the password is not kept
		assertNull(context.getSharedPreferences("save_ure", Context.MODE_PRIVATE).getString("password", null));
		android.content.SharedPreferences user = context.getSharedPreferences("saveLoginMsg", Context.MODE_PRIVATE);
		assertEquals("1 13800000001 张明", user.getString("userId", null) + " " + user.getString("userName", null) + " "
				+ user.getString("realName", null));
		MsgSQLControler permissions = new MsgSQLControler(context);
		// The permissions in the login reply are stored in the local table, three rows for this
		// user.
		assertEquals(3, permissions.getCount("PermissionInfo"));
		assertTrue(permissions.Selecremission("sms_platform", "add"));
		assertTrue(permissions.Selecremission("event_list", "view"));

		// Login hands the flag back to the home page, which then opens the tile's screen.
		Intent back = shadowOf(login).getNextStartedActivity();
		assertEquals("HomePageActivity 333", opened(back));
		controller.newIntent(back);
		assertEquals("PartyGridActivity", next(home));
	}

	@Test
	public void loginChecksItsFieldsPhoneCodeAndPassword() {
		MainActivity login = Robolectric.setupActivity(MainActivity.class);
		// The checks run in order: empty phone, malformed phone, unregistered phone, then empty
		// login fields.
		login.findViewById(R.id.login_getcode).performClick();
		assertEquals("请先输入手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.activity_username, "23800000001");
		login.findViewById(R.id.login_getcode).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.activity_username, "13900000009");
		login.findViewById(R.id.login_getcode).performClick();
		awaitToast("该手机号码未注册");
		login.findViewById(R.id.activity_login).performClick();
		assertEquals("登陆信息不能为空！", ShadowToast.getTextOfLatestToast());

		// a new code can be asked for when the countdown is over
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取", ((TextView) login.findViewById(R.id.login_getcode)).getText().toString());
		String code = requestCode(login, "13800000002");
		type(login, R.id.activity_password, "654321");
		// Any code but the real one: 000001 when the real code is 000000, otherwise 000000.
		type(login, R.id.activity_code, code.equals("000000") ? "000001" : "000000");
		login.findViewById(R.id.activity_login).performClick();
		awaitToast("验证码错误");
		// With the right code and a wrong password, the login is refused and nothing is stored.
		type(login, R.id.activity_password, "000000");
		type(login, R.id.activity_code, code);
		login.findViewById(R.id.activity_login).performClick();
		awaitToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("saveLoginMsg", Context.MODE_PRIVATE).getAll().isEmpty());

		// Without a flag (the popup's 登录) the screen returns RESULT_OK and opens nothing.
		type(login, R.id.activity_password, "654321");
		login.findViewById(R.id.activity_login).performClick();
		StubService.await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertNull(next(login));
	}

	@Test
	public void changedPasswordIsTheOneLoginTakes() {
		// The finally block changes the password back, so other tests that log in as this user
		// still succeed.
		changePassword("13800000002", "654321", "246810");
		try {
			MainActivity login = Robolectric.setupActivity(MainActivity.class);
			logIn(login, "13800000002", "246810");
			assertEquals("2", RuntimeEnvironment.getApplication().getSharedPreferences("saveLoginMsg", Context.MODE_PRIVATE)
					.getString("userId", null));
		} finally {
			changePassword("13800000002", "246810", "654321");
		}
	}

	private static void changePassword(String user, String oldPassword, String newPassword) {
		// Fills all four fields, submits and waits for the screen to finish; the success toast
		// must be the latest one.
		UpdatePasswordActivity screen = Robolectric.setupActivity(UpdatePasswordActivity.class);
		type(screen, R.id.user_name, user);
		type(screen, R.id.old_pass, oldPassword);
		type(screen, R.id.new_pass, newPassword);
		type(screen, R.id.new_pass2, newPassword);
		screen.findViewById(R.id.submit).performClick();
		StubService.await(screen::isFinishing);
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordChangeChecksItsFieldsAndTheOldPassword() {
		UpdatePasswordActivity screen = Robolectric.setupActivity(UpdatePasswordActivity.class);
		type(screen, R.id.user_name, "13800000003");
		type(screen, R.id.old_pass, "999999");
		type(screen, R.id.new_pass, "222222");
		screen.findViewById(R.id.submit).performClick();
		// A missing confirmation is reported at once, without waiting.
		assertEquals("请将信息填写完整！", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.new_pass2, "333333");
		screen.findViewById(R.id.submit).performClick();
		assertEquals("两次输入的新密码不一致!", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.new_pass2, "222222");
		screen.findViewById(R.id.submit).performClick();
		// Matching new passwords reach the service, which rejects the wrong old password.
		awaitToast("原密码错误");
		assertFalse(screen.isFinishing());
	}

	@Test
	public void rulesAndShopIdentity() throws Exception {
		ActiveRuleActivity rules = Robolectric.setupActivity(ActiveRuleActivity.class);
		// The refresh button disappears once the rules page has loaded.
		StubService.await(() -> rules.findViewById(R.id.btn_refresh).getVisibility() == View.GONE);
		WebView page = (WebView) rules.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("签到活动规则"));

		// The home page's getTips (for its shop tile ico_homepage_11, not among the nine) asks for
		// the disclaimer and opens the identity check with it.
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// getTips is private, so reflection calls it directly.
		Method getTips = HomePageActivity.class.getDeclaredMethod("getTips");
		getTips.setAccessible(true);
		getTips.invoke(home);
		Intent[] tips = new Intent[1];
		// The tips screen opens only after the disclaimer request returns, hence the wait.
		StubService.await(() -> (tips[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals("TipsAndLoginActivity", opened(tips[0]));
		TipsAndLoginActivity check = Robolectric.buildActivity(TipsAndLoginActivity.class, tips[0]).setup().get();
		assertTrue(shadowOf((WebView) check.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data.contains("免责声明"));
		check.findViewById(R.id.go).performClick();
		// Accepting the disclaimer reveals the identity form.
		assertEquals(View.VISIBLE, check.findViewById(R.id.lay2).getVisibility());
		type(check, R.id.et_name, "王芳");
		type(check, R.id.et_phone, "13800000003");
		check.findViewById(R.id.yanzheng).performClick();
		StubService.await(check::isFinishing);
		// A matching name and phone store the shop id and type in the application object.
		assertEquals("3 2", MyApplication.getInstance().getDs_id() + " " + MyApplication.getInstance().getDs_type());
		assertEquals("DangyuanDianshangActivtiy", next(check));
	}

	@Test
	public void shopIdentityNeedsNameAndMatchingPhone() {
		// Built with a ready-made disclaimer in the msg extra, as the home page would pass it.
		TipsAndLoginActivity check = Robolectric.buildActivity(TipsAndLoginActivity.class,
				new Intent().putExtra("msg", "<p>免责声明</p>")).setup().get();
		check.findViewById(R.id.yanzheng).performClick();
		assertEquals("请输入姓名和手机号!", ShadowToast.getTextOfLatestToast());
		type(check, R.id.et_name, "张明");
		type(check, R.id.et_phone, "13800000003");
		check.findViewById(R.id.yanzheng).performClick();
		awaitToast("验证失败！");
		assertFalse(check.isFinishing());
		// A failed check leaves the shop id empty.
		assertEquals("", MyApplication.getInstance().getDs_id());
	}

	@Test
	public void trafficAndWelcomeScreens() {
		TrafficStatisticsActivity traffic = Robolectric.setupActivity(TrafficStatisticsActivity.class);
		View root = traffic.getWindow().getDecorView();
		// TrafficStats has no counts on this host (-1 bytes each way), which the screen shows as 0 KB.
		assertEquals("本月已用：90% 今日已用：0KB 本月已用：90M 距月结日：4天",
				text(root, R.id.trafficstatistics_text1) + " " + text(root, R.id.trafficstatistics_text2) + " "
						+ text(root, R.id.trafficstatistics_text3) + " " + text(root, R.id.trafficstatistics_text4));
		// The home button inside the title layout goes home and closes the screen.
		traffic.findViewById(R.id.trafficstatistics_titlelayout).findViewById(R.id.titlelayout_layout_home).performClick();
		assertEquals("HomePageActivity", next(traffic));
		assertTrue(traffic.isFinishing());

		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals("先锋凉山", text(welcome.findViewById(R.id.welcome_titleLayout), R.id.titlelayout_tittlename));
		welcome.findViewById(R.id.welcome_openwx).performClick();
		// The target app is absent on the test host, so the screen says it is not installed.
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
	}
}

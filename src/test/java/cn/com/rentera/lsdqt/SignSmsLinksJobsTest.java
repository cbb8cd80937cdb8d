/*
 * Covers sign-in, SMS sending and convenience links by driving their activities in Robolectric
 * against StubService and asserting on views, toasts, preferences and started Intents. Each test
 * fakes a login through saveLoginMsg, waits with StubService.await for the asynchronous load it
 * triggers, and then inspects the result. Helpers search view trees by exact text, read the sign
 * grid's adapter data, and format the current date the way the screens show it. The SMS permission
 * is granted through MsgSQLControler before a send, because without it the send stops at the
 * permission check. Sending is verified by capturing System.out, where the stubbed service logs
 * what it received, and by the toast and cleared fields that follow.
 */
package cn.com.rentera.lsdqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rentera.lsdqt.adapter.SignGridAdapter;
import cn.com.rentera.lsdqt.sqllite.MsgSQLControler;

/**
 * Jobs 5 (sign-in), 9 (SMS platform) and 10 (convenience links) of JOBS.md section 0, run through
 * the app's own activities against the service from stubs/. The store lives as long as the JVM, so
 * only the sign test signs anybody in (user 3, 王芳, once).
 */
@RunWith(RobolectricTestRunner.class)
public class SignSmsLinksJobsTest {

	@Before
	public void startService() {
		StubService.start();
	}

	/** What MainActivity stores in saveLoginMsg on login. */
	private static void loggedIn(String userId, String userName, String realName) {
		// Writing empty strings stands for logged out, as the failing GetSign case below relies
		// on.
		RuntimeEnvironment.getApplication().getSharedPreferences("saveLoginMsg", Context.MODE_PRIVATE).edit()
				.putString("userId", userId).putString("userName", userName).putString("realName", realName).commit();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Uses the device clock and default locale, so the expected month and date follow the day the
	 * test runs.
	 */
	private static String today(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** The views under root of the given type whose text is text. */
	private static <T extends TextView> List<T> views(View root, Class<T> type, String text, List<T> found) {
		if (type.isInstance(root) && text.equals(((TextView) root).getText().toString()))
			found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				views(((ViewGroup) root).getChildAt(i), type, text, found);
		}
		return found;
	}

	private static SignGridAdapter grid(SignActivity sign) {
		// Returns null until the activity has set its adapter, which the arrow test waits on.
		return (SignGridAdapter) ((GridView) sign.findViewById(R.id.gridView1)).getAdapter();
	}

	/** Job 5: the title's sign button opens SignActivity (flag 555); signing today marks the grid. */
	@Test
	public void signingInTodayMarksTheMonthGrid() {
		loggedIn("3", "13800000003", "王芳");
		// The flag 555 must come back out on the HomePageActivity Intent when the back button is
		// pressed.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SignActivity.class).putExtra("flag", 555);
		SignActivity sign = Robolectric.buildActivity(SignActivity.class, start).setup().get();
		// content turns visible only after the sign data has loaded, so the button and month text
		// are read after this wait.
		StubService.await(() -> sign.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		WebView rule = (WebView) sign.findViewById(R.id.active_info);
		StubService.await(() -> shadowOf(rule).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(rule).getLastLoadDataWithBaseURL().data.contains("签到活动规则"));
		assertEquals(today("yyyy-MM"), text(sign, R.id.curmonth));
		assertEquals("今日签到", text(sign, R.id.sign));

		sign.findViewById(R.id.sign).performClick();
		StubService.await(() -> "今日已签到！".equals(text(sign, R.id.sign)));
		assertEquals("签到成功！", ShadowToast.getTextOfLatestToast());
		// The date saved as signtime must be in yyyy-MM-dd form; the second run below removes it
		// to fake a device that has not signed today.
		assertEquals(today("yyyy-MM-dd"), sign.getSharedPreferences("saveLoginMsg", Context.MODE_PRIVATE).getString("signtime", ""));
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// datalist is zero-based by day, so today's day of month d is entry d - 1; on the 15th
		// that is entry 14, and state "1" marks it signed.
		StubService.await(() -> "1".equals(grid(sign).datalist.get(day - 1).get("state")));
		assertTrue(text(sign, R.id.sign_info).startsWith("您本月累计签到次数为：1"));

		sign.findViewById(R.id.titlelayout_layout_back).performClick();
		Intent home = shadowOf(sign).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(555, home.getIntExtra("flag", 0));

		// The same day on another device (no signtime saved): the service refuses a second sign.
		sign.getSharedPreferences("saveLoginMsg", Context.MODE_PRIVATE).edit().remove("signtime").commit();
		SignActivity again = Robolectric.buildActivity(SignActivity.class, start).setup().get();
		StubService.await(() -> again.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.sign).performClick();
		StubService.await(() -> "签到失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("今日签到", text(again, R.id.sign));
	}

	/** Job 5: SignDetailActivity lists the user's sign records, numbered, with their count. */
	@Test
	public void signDetailListsTheRecords() {
		loggedIn("1", "13800000001", "张明");
		SignDetailActivity detail = Robolectric.buildActivity(SignDetailActivity.class).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.list);
		StubService.await(() -> list.getAdapter() != null);
		// The count comes from the seed, so the test checks only a lower bound and that the header
		// repeats the same number.
		int count = list.getAdapter().getCount();
		assertTrue(count >= 5);
		assertEquals("您本月签到次数为：" + count + "次", text(detail, R.id.topinfo));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("1", ((TextView) first.findViewById(R.id.t1)).getText().toString());
		assertEquals("2026-11-03 08:12:40", ((TextView) first.findViewById(R.id.t2)).getText().toString());
	}

	/** The arrows move by month and stop at this month; without a login GetSign fails. */
	@Test
	public void signArrowsAndFailedLoad() {
		loggedIn("1", "13800000001", "张明");
		SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		StubService.await(() -> grid(sign) != null);
		// A move past the current month is refused with a toast, and the month text stays.
		sign.findViewById(R.id.after).performClick();
		assertEquals("不能选择本月之后的时间！", ShadowToast.getTextOfLatestToast());
		assertEquals(today("yyyy-MM"), text(sign, R.id.curmonth));

		Calendar last = Calendar.getInstance();
		// Day 1 is set before going back a month, so the month step never depends on today's day
		// number.
		last.set(Calendar.DAY_OF_MONTH, 1);
		last.add(Calendar.MONTH, -1);
		// The current adapter is kept so the wait below can tell when the previous month's grid
		// has replaced it.
		SignGridAdapter before = grid(sign);
		sign.findViewById(R.id.last).performClick();
		assertEquals(new SimpleDateFormat("yyyy-MM").format(last.getTime()), text(sign, R.id.curmonth));
		StubService.await(() -> grid(sign) != before);
		// The grid has one cell per day of the shown month, for example 28 for a February outside
		// a leap year.
		assertEquals(last.getActualMaximum(Calendar.DAY_OF_MONTH), grid(sign).getCount());
		sign.findViewById(R.id.after).performClick();
		assertEquals(today("yyyy-MM"), text(sign, R.id.curmonth));

		// Blank user fields make GetSign fail, which shows the refresh button and keeps content
		// hidden.
		loggedIn("", "", "");
		SignActivity nobody = Robolectric.buildActivity(SignActivity.class).setup().get();
		StubService.await(() -> "加载失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, nobody.findViewById(R.id.btn_refresh).getVisibility());
		assertEquals(View.GONE, nobody.findViewById(R.id.content).getVisibility());
	}

	/**
	 * Job 9: a 政治问候 (no subject row) to a typed number and a user picked from an org in
	 * SelectPeopleDialogActivity is sent.
	 */
	@Test
	public void greetingToTypedAndPickedNumbersIsSent() {
		loggedIn("1", "13800000001", "张明");
		// Grants the sms_platform add permission that the send checks; without it the send stops
		// at the no-permission toast.
		new MsgSQLControler(RuntimeEnvironment.getApplication()).insertPermisson("短信平台", "sms_platform", "add");
		SmsActivity sms = Robolectric.buildActivity(SmsActivity.class).setup().get();
		sms.findViewById(R.id.layout_sms_type).performClick();
		// Item 1 of the type dialog is 政治问候, which hides the subject row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("政治问候", text(sms, R.id.layout_sms_type));
		assertEquals(View.GONE, sms.findViewById(R.id.layout_sms_them_layout).getVisibility());
		((EditText) sms.findViewById(R.id.layout_sms_msg)).setText("向全体党员致以节日的问候！");
		((EditText) sms.findViewById(R.id.layout_sms_addphone)).setText("13912345678");
		sms.findViewById(R.id.layout_sms_add).performClick();

		sms.findViewById(R.id.layout_sms_select).performClick();
		// The picker is started for a result with request code 88, and it also answers with result
		// code 88.
		ShadowActivity.IntentForResult pick = shadowOf(sms).getNextStartedActivityForResult();
		assertEquals(88, pick.requestCode);
		SelectPeopleDialogActivity people = Robolectric.buildActivity(SelectPeopleDialogActivity.class, pick.intent).setup().get();
		LinearLayout tree = (LinearLayout) people.findViewById(R.id.tree);
		StubService.await(() -> tree.getChildCount() == 1);
		// the retry tip loads the tree again: it is shown once
		View root = tree.getChildAt(0);
		// The retry tip reloads the tree; the new root replaces the old one, so the count stays at
		// 1 instead of growing.
		people.findViewById(R.id.tips).performClick();
		StubService.await(() -> tree.getChildAt(0) != root);
		assertEquals(1, tree.getChildCount());
		List<CheckBox> branches = views(tree, CheckBox.class, "西昌市城东党支部", new ArrayList<CheckBox>());
		assertEquals(1, branches.size());
		branches.get(0).performClick();
		// Loads the users of the checked branch into the list, all of them checked at first.
		people.findViewById(R.id.add).performClick();
		ListView list = (ListView) people.findViewById(R.id.list);
		StubService.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("王芳", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.listcheckbox_item_name)).getText());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // unchecks 王芳
		people.findViewById(R.id.sure).performClick();
		assertEquals(88, shadowOf(people).getResultCode());
		shadowOf(sms).receiveResult(pick.intent, 88, shadowOf(people).getResultIntent());
		// Numbers join with ";", the typed one first and then each picked user who is still
		// checked.
		assertEquals("13912345678;13800000001", text(sms, R.id.layout_sms_selectedphone));

		PrintStream stdout = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The stubbed service logs each call to standard output, so the output is captured here
		// and restored in finally even if the wait fails.
		System.setOut(new PrintStream(log, true));
		try {
			sms.findViewById(R.id.btn_fs).performClick();
			StubService.await(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setOut(stdout);
		}
		// the service keeps the chosen type: 政治问候 is "1"
		assertTrue(log.toString().matches("(?s).*__method:SubmitMessage___result:.*\"type\":\"1\".*"));
		// A successful send clears the chosen numbers and the message.
		assertEquals("", text(sms, R.id.layout_sms_selectedphone));
		assertEquals("", text(sms, R.id.layout_sms_msg));
	}

	/** The send checks: the permission, typed numbers, all fields for 一般短信 (subject shown again). */
	@Test
	public void smsChecksPermissionNumbersAndFields() {
		loggedIn("2", "13800000002", "李华");
		SmsActivity sms = Robolectric.buildActivity(SmsActivity.class).setup().get();
		((EditText) sms.findViewById(R.id.layout_sms_msg)).setText("通知");
		sms.findViewById(R.id.btn_fs).performClick();
		// With no permission recorded yet, the send stops here even though a message is filled in.
		assertEquals("对不起，你暂无该功能权限", ShadowToast.getTextOfLatestToast());

		new MsgSQLControler(RuntimeEnvironment.getApplication()).insertPermisson("短信平台", "sms_platform", "add");
		EditText phone = (EditText) sms.findViewById(R.id.layout_sms_addphone);
		sms.findViewById(R.id.layout_sms_add).performClick();
		assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
		phone.setText("17012345678");
		sms.findViewById(R.id.layout_sms_add).performClick();
		// A rejected number is flagged on the field, left in place and not added to the selection.
		assertEquals("请输入正确的手机号码！", phone.getError().toString());
		assertEquals("17012345678", phone.getText().toString());
		assertEquals("", text(sms, R.id.layout_sms_selectedphone));
		phone.setText("15812345678");
		sms.findViewById(R.id.layout_sms_add).performClick();

		sms.findViewById(R.id.layout_sms_type).performClick();
		// Item 2 also hides the subject row, and item 0 shows it again.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(View.GONE, sms.findViewById(R.id.layout_sms_them_layout).getVisibility());
		sms.findViewById(R.id.layout_sms_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(View.VISIBLE, sms.findViewById(R.id.layout_sms_them_layout).getVisibility());
		sms.findViewById(R.id.btn_fs).performClick();
		// Item 0 needs a subject as well, so the empty subject blocks the send while the numbers
		// already chosen are kept.
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		assertEquals("15812345678", text(sms, R.id.layout_sms_selectedphone));
	}

	/** The picker: no org chosen, an org without users (the service fails), nobody to return. */
	@Test
	public void pickerWithoutOrgOrUsers() {
		SelectPeopleDialogActivity people = Robolectric.buildActivity(SelectPeopleDialogActivity.class).setup().get();
		LinearLayout tree = (LinearLayout) people.findViewById(R.id.tree);
		StubService.await(() -> tree.getChildCount() == 1);
		people.findViewById(R.id.add).performClick();
		// Adding with no org checked only shows a toast and sends no request.
		assertEquals("请选择机构", ShadowToast.getTextOfLatestToast());
		views(tree, CheckBox.class, "会理市古城党支部", new ArrayList<CheckBox>()).get(0).performClick();
		people.findViewById(R.id.add).performClick();
		// For this org the service fails, and the tips view appears as the retry prompt.
		StubService.await(() -> people.findViewById(R.id.tips).getVisibility() == View.VISIBLE);
		people.findViewById(R.id.sure).performClick();
		assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
		// With nobody to return, the picker shows a toast and stays open instead of finishing.
		assertFalse(people.isFinishing());
	}

	/** Job 10: the 便民服务 tile's screen shows a card per group; a link sends the browser intent. */
	@Test
	public void convenienceLinksOpenTheBrowser() {
		ConvenienceServieceActivity links = Robolectric.buildActivity(ConvenienceServieceActivity.class).setup().get();
		LinearLayout cards = (LinearLayout) links.findViewById(R.id.convenience_services_layout);
		// The cards layout turns visible only after the link groups have loaded, one card for each
		// group.
		StubService.await(() -> cards.getVisibility() == View.VISIBLE);
		assertEquals(3, cards.getChildCount());
		assertEquals(1, views(cards.getChildAt(0), TextView.class, "生活缴费", new ArrayList<TextView>()).size());
		views(cards, TextView.class, "电费查询", new ArrayList<TextView>()).get(0).performClick();
		// A link click starts an ACTION_VIEW Intent carrying the link's address as its data.
		Intent browser = shadowOf(links).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/bianmin/dianfei", browser.getDataString());

		// 生活缴费 has three links: the fourth cell of its grid is blank and opens nothing.
		views(cards.getChildAt(0), TextView.class, "", new ArrayList<TextView>()).get(0).performClick();
		assertNull(shadowOf(links).getNextStartedActivity());
	}
}

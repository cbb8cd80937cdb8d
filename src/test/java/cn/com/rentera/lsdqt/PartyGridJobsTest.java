/*
 * Robolectric tests that drive the party grid screens against a stub service started before each
 * test. Each test first stores a login through login, so the user and permission rows are in place
 * before PartyGridActivity or another screen is built. It then reaches content by tapping
 * side-menu rows (menuRow) or by following started intents (open), and open checks each intent's
 * target class before building that screen. Small helpers read row and view texts, replay a
 * pull-up gesture and switch connectivity, and results that arrive later are waited for by handing
 * StubService.await a condition.
 */
package cn.com.rentera.lsdqt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rentera.lsdqt.fragment.EventHandFragment;
import cn.com.rentera.lsdqt.fragment.GridReistrationFragment;
import cn.com.rentera.lsdqt.fragment.PartyGridFirstChild;
import cn.com.rentera.lsdqt.fragment.PartyGridFrirstChild;
import cn.com.rentera.lsdqt.fragment.TongxunluFragment;
import cn.com.rentera.lsdqt.logic.ImgFileListActivity;
import cn.com.rentera.lsdqt.menu.PartyGridMenu;
import cn.com.rentera.lsdqt.other.FileHelper;
import cn.com.rentera.lsdqt.sqllite.MsgSQLControler;

/**
 * The party grid (党建网格): PartyGridActivity after login with its menu, the org screens, the org
 * activities, event registration and handling, the address book, and the two unhosted fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class PartyGridJobsTest {

	/**
	 * Toast text that a refused menu row must show; the permission tests compare against it after
	 * resetting the toast shadow.
	 */
	private static final String NO_PERMISSION = "对不起，你暂无权限查看此模块！";

	@Before
	public void startService() {
		// Runs before every test, so each test starts with the stub service up before any screen
		// is built.
		StubService.start();
	}

	/** What MainActivity stores on login, with the permission rows given as res_name, op_name pairs. */
	private static void login(String id, String phone, String realName, String... permissions) {
		// Two preference files are written: save_ure holds the phone as username with a fixed
		// password, and saveLoginMsg holds the id, names and a 320x470 screen size.
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the values are stored before the next line or any
		// activity reads them.
		app.getSharedPreferences("save_ure", Context.MODE_PRIVATE).edit().putString("username", phone)
				.putString("password", "123456").commit();
		app.getSharedPreferences("saveLoginMsg", Context.MODE_PRIVATE).edit().putString("userId", id)
				.putString("userName", phone).putString("realName", realName).putInt("screenWidth", 320)
				.putInt("screenHeight", 470).commit();
		// Permissions arrive as res_name, op_name pairs and each res_name is passed twice. For
		// ("event_list","view","event_list","add") the loop makes two rows, event_list/view and
		// event_list/add. Because the bound is i + 1 < length, an unpaired trailing name is
		// ignored.
		MsgSQLControler sql = new MsgSQLControler(app);
		for (int i = 0; i + 1 < permissions.length; i += 2)
			sql.insertPermisson(permissions[i], permissions[i], permissions[i + 1]);
	}

	/** 张明 of 西昌市城东党支部 (org 4), who may register and handle events. */
	private static void loginZhang() {
		// User id 1 holds both event_list rows, view and add, so every event menu row is allowed.
		login("1", "13800000001", "张明", "event_list", "view", "event_list", "add");
	}

	private static PartyGridActivity grid() {
		// setup() runs create, start and resume, and visible() attaches the window so clicks and
		// list rows lay out as on a device.
		return Robolectric.buildActivity(PartyGridActivity.class).setup().visible().get();
	}

	/** Taps row position of the grid's side menu and returns the content shown then. */
	private static Fragment menuRow(PartyGridActivity grid, int position) {
		// The side menu is the ListFragment in currentnews_menu_frame. A fresh row view is built
		// only so it can be passed to performItemClick.
		ListView menu = ((ListFragment) grid.getSupportFragmentManager()
				.findFragmentById(R.id.currentnews_menu_frame)).getListView();
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		// Idling lets the fragment swap that the tap queued run, so the content frame is read
		// after the change and not before it.
		ShadowLooper.idleMainLooper();
		return grid.getSupportFragmentManager().findFragmentById(R.id.currentnews_content_frame);
	}

	private static void tapRow(AdapterView<?> list, int position) {
		// Same tap as menuRow but without idling the looper, for lists whose result is read
		// afterwards from a started intent or by awaiting.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The text of view id in each row of list (the row itself when id is 0). */
	private static List<String> rows(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		// Checking for a null adapter in the loop condition returns an empty list for a list that
		// has not loaded yet, so awaits that call rows can poll safely.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// With id 0 the row view itself is cast to TextView, which suits lists whose rows are
			// plain text views.
			texts.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
		}
		return texts;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Looks the id up through the window's decor view, so any view in the activity's layout
		// can be found.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// A wrong navigation fails here with both class names shown, instead of failing later
		// inside a screen of the wrong type.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	/** Pulls the list up past its end, as a finger does, which asks for the next page. */
	private static void pullUp(View pullToRefresh) {
		// All four events share one down time t and are spaced 50 ms apart, forming a single
		// gesture.
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 400, moves to 300 and then 100, and lifts at 100. That is a
		// 300-pixel upward drag at a fixed x of 10.
		float[] ys = { 400, 300, 100, 100 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++)
			pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 10, ys[i], 0));
	}

	/** Takes the device off the network (connected false) or back on it. */
	static void online(boolean connected) {
		// The shadow lets the test set the active network directly instead of toggling real device
		// state.
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Null active network info means offline. Otherwise the active network is a connected
		// Wi-Fi network.
		network.setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static FragmentActivity host(Fragment fragment) {
		// A plain FragmentActivity hosts fragments that normally have no host screen; the fragment
		// is added to android.R.id.content.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Running pending transactions now creates the fragment's view before the test looks for
		// its widgets; idling then runs any work the fragment posted.
		host.getSupportFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
		return host;
	}

	@Test
	public void gridMenuRowsSwitchTheContent() {
		// Every menu row is checked from one logged-in screen, which starts on
		// PartyGridFirstChild.
		loginZhang();
		PartyGridActivity grid = grid();
		assertTrue(grid.getSupportFragmentManager().findFragmentById(R.id.currentnews_content_frame) instanceof PartyGridFirstChild);
		// Each entry holds a menu position, the expected content class and the expected "type"
		// argument, or null. Rows 2, 3 and 4 all show EventHandFragment and differ only by type
		// "3", "1" and "2". The last entry goes back to row 0.
		Object[][] rows = { { 1, GridReistrationFragment.class, null }, { 2, EventHandFragment.class, "3" },
				{ 3, EventHandFragment.class, "1" }, { 4, EventHandFragment.class, "2" },
				{ 5, TongxunluFragment.class, null }, { 0, PartyGridFirstChild.class, null } };
		for (Object[] row : rows) {
			Fragment content = menuRow(grid, (Integer) row[0]);
			assertEquals(row[1], content.getClass());
			if (row[2] != null)
				assertEquals(row[2], content.getArguments().getString("type"));
		}
		// Row 6 has no content and instead finishes the activity.
		menuRow(grid, 6);
		assertTrue(grid.isFinishing());
	}

	@Test
	public void eventRowsNeedTheEventListPermissions() {
		// This user has event_list/view but not event_list/add, plus an unrelated sms_platform
		// row.
		login("3", "13800000003", "王芳", "sms_platform", "add", "event_list", "view");
		PartyGridActivity grid = grid();
		// Row 1 opens, and the refused rows after it leave it as the content, which shows that a
		// refusal keeps the current fragment.
		assertTrue(menuRow(grid, 1) instanceof GridReistrationFragment);
		for (int row = 2; row <= 4; row++) {
			// Resetting first makes the latest toast belong to this tap alone.
			ShadowToast.reset();
			assertTrue(menuRow(grid, row) instanceof GridReistrationFragment);
			assertEquals(NO_PERMISSION, ShadowToast.getTextOfLatestToast());
		}
		// Clearing the whole PermissionInfo table while the screen is open shows that the check is
		// made at tap time: row 0 still opens and row 1 is now refused.
		new MsgSQLControler(grid).deleteTabel("PermissionInfo");
		assertTrue(menuRow(grid, 0) instanceof PartyGridFirstChild);
		ShadowToast.reset();
		assertTrue(menuRow(grid, 1) instanceof PartyGridFirstChild);
		assertEquals(NO_PERMISSION, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gridInfoOpensTheOrgsAndAnOrgBelowTheUsersTakesANewActivity() throws Exception {
		// User 40 sees the org tree from its top level, with two counties in the first list.
		login("40", "13800000040", "赵强", "event_list", "view", "event_list", "add");
		PartyGridActivity grid = grid();
		ListView orgs = (ListView) grid.findViewById(R.id.listView1);
		StubService.await(() -> orgs.getAdapter() != null && orgs.getAdapter().getCount() > 0);
		assertEquals("[西昌市委, 会理市委]", rows(orgs, 0).toString());

		tapRow(orgs, 0);
		PartyGridSecend county = open(PartyGridSecend.class, shadowOf(grid).getNextStartedActivity());
		// info4 starts as the bare label, so a longer text means the org details have arrived.
		StubService.await(() -> text(county, R.id.info4).length() > "党员数量:".length());
		assertEquals("西昌市委", text(county, R.id.partygridsecend_title));
		assertEquals("负  责  人:陈伟", text(county, R.id.info1));
		assertEquals("联系电话:0834-3200002", text(county, R.id.info2));
		assertEquals("单位地址:西昌市胜利路2号", text(county, R.id.info3));
		ListView children = (ListView) county.findViewById(R.id.partygridsecend_listview);
		assertEquals("[西昌市城东党支部, 西昌市城西党支部]", rows(children, 0).toString());

		tapRow(children, 0);
		PartyGridSecend branch = open(PartyGridSecend.class, shadowOf(county).getNextStartedActivity());
		// The branch row (org 4) reports two party members, which tells the branch details have
		// loaded.
		StubService.await(() -> text(branch, R.id.info4).equals("党员数量:2"));
		assertEquals("负  责  人:张明", text(branch, R.id.info1));
		ImageView portrait = (ImageView) branch.findViewById(R.id.partygridsecend_iamge);
		// The portrait starts as icon_empty. Once it changes, the downloaded file is compared byte
		// for byte with the stub's org4.png.
		StubService.await(() -> shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.icon_empty);
		assertArrayEquals(Files.readAllBytes(new File("stubs/webservice/files/org4.png").toPath()),
				Files.readAllBytes(new File(FileHelper.getDownloadFile() + "org4.png").toPath()));

		branch.findViewById(R.id.partygridsecend_huodong).performClick();
		OrgHuodongListActivity list = open(OrgHuodongListActivity.class, shadowOf(branch).getNextStartedActivity());
		ListView rows = (ListView) list.findViewById(R.id.fragment_listview_listview);
		StubService.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 2);
		assertTrue(rows(rows, R.id.cadre_appotion_item_text1).contains("城东党支部主题党日活动"));
		// The add button is shown because the user may add activities in this org.
		assertEquals(View.VISIBLE, list.findViewById(R.id.add).getVisibility());

		list.findViewById(R.id.add).performClick();
		Intent addIntent = shadowOf(list).getNextStartedActivity();
		AddHuodongActivity add = open(AddHuodongActivity.class, addIntent);
		((TextView) add.findViewById(R.id.et1)).setText("东街支部义务植树");
		((TextView) add.findViewById(R.id.et2)).setText("支部党员在东街绿化带补种树苗三十株。");
		// The picture dialog's photos entry must start the album screen ImgFileListActivity.
		add.findViewById(R.id.add_pic).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photos).performClick();
		Intent album = shadowOf(add).getNextStartedActivity();
		assertEquals(ImgFileListActivity.class.getName(), album.getComponent().getClassName());
		// A real 24x16 PNG is written under external storage, and its path is returned as the
		// "files" list, which is the result the album screen would deliver.
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/tree.png");
		picture.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "png", picture);
		ArrayList<String> files = new ArrayList<String>();
		files.add(picture.getPath());
		Bundle chosen = new Bundle();
		chosen.putStringArrayList("files", files);
		shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().putExtras(chosen));
		// The chosen picture is uploaded before submitting; the toast marks the upload as done.
		StubService.await(() -> "上传完成！".equals(ShadowToast.getTextOfLatestToast()));

		add.findViewById(R.id.tijiao).performClick();
		// Submitting opens a confirmation dialog, and its positive button sends the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubService.await(add::isFinishing);
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		// The add screen's result code is handed back to the list as the framework would, which
		// makes the list reload and show the new activity first.
		shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
		StubService.await(() -> rows(rows, R.id.cadre_appotion_item_text1).get(0).equals("东街支部义务植树"));

		tapRow(rows, 0);
		HuodongDetailActivtiy detail = open(HuodongDetailActivtiy.class, shadowOf(list).getNextStartedActivity());
		assertEquals("东街支部义务植树", text(detail, R.id.fragment_detail_msgtittle));
		assertEquals("支部党员在东街绿化带补种树苗三十株。", text(detail, R.id.fragment_detail_msg_textview));
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.contentlay);
		// The picture is the last child of contentlay; it starts as icon_onloading until the image
		// loads.
		ImageView image = (ImageView) content.getChildAt(content.getChildCount() - 1);
		StubService.await(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.icon_onloading);
	}

	@Test
	public void activityRulesAddOnlyInOwnOrgOrBelowAndNeedTitleAndContent() {
		loginZhang();
		OrgHuodongListActivity other = open(OrgHuodongListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrgHuodongListActivity.class).putExtra("id", "5"));
		ListView rows = (ListView) other.findViewById(R.id.fragment_listview_listview);
		StubService.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		assertTrue(rows(rows, R.id.cadre_appotion_item_text1).contains("城西党支部学习交流会"));
		assertEquals(View.GONE, other.findViewById(R.id.add).getVisibility());

		AddHuodongActivity add = open(AddHuodongActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddHuodongActivity.class).putExtra("id", "4"));
		((TextView) add.findViewById(R.id.et1)).setText("只有标题");
		add.findViewById(R.id.tijiao).performClick();
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Taps the event type spinner until the types have come (before that it says 暂无数据). The
	 * latest dialog may be the org list's 加载中 ProgressDialog, which has no list of items.
	 */
	private static AlertDialog eventTypes(View form) {
		// The spinner is tapped again on every check until a dialog with an item list appears.
		// Checking getListView skips the 加载中 ProgressDialog, which has no list.
		StubService.await(() -> {
			form.findViewById(R.id.grid_registration_myspinner).performClick();
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest.getListView() != null;
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void registeredEventIsStoredAndListed() {
		loginZhang();
		PartyGridActivity grid = grid();
		View form = menuRow(grid, 1).getView();
		AlertDialog types = eventTypes(form);
		assertEquals("[治安隐患, 矛盾纠纷, 安全生产, 环境卫生, 民生诉求]",
				Arrays.toString(shadowOf(types).getItems()));
		// Item 2 of the five types is 安全生产.
		shadowOf(types).clickOnItem(2);
		assertEquals("安全生产", text(form, R.id.grid_registration_myspinner));

		form.findViewById(R.id.grid_registration_text3).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so month 6 is July and the field reads 2024-07-01.
		date.updateDate(2024, 6, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the date is confirmed lets the time picker that follows appear as the
		// latest dialog.
		ShadowLooper.idleMainLooper();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2024-07-01 09:30", text(form, R.id.grid_registration_text3));

		((TextView) form.findViewById(R.id.grid_registration_text1)).setText("东街井盖缺失");
		((TextView) form.findViewById(R.id.grid_registration_text2)).setText("东街与胜利路口");
		((TextView) form.findViewById(R.id.grid_registration_text4)).setText("张明");
		((TextView) form.findViewById(R.id.grid_registration_text5)).setText("路口雨水井盖丢失，夜间易发生危险。");
		((CheckBox) form.findViewById(R.id.grid_registration_checkbox)).setChecked(true);
		form.findViewById(R.id.grid_registration_submit).performClick();
		// After a successful submit the form clears its fields, so an empty title means the reply
		// came back.
		StubService.await(() -> text(form, R.id.grid_registration_text1).isEmpty());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// Row 3 lists type "1" events, and the new event comes first with the title as
		// 【type】title.
		View urgent = menuRow(grid, 3).getView();
		ListView list = (ListView) urgent.findViewById(R.id.fragment_listview_listview);
		StubService.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("【安全生产】东街井盖缺失", text(first, R.id.info_listview_item_tittle));
		assertEquals("时间：2024-07-01 09:30", text(first, R.id.info_listview_item_newsmsg));
	}

	@Test
	public void registrationNeedsTypeAndEveryField() {
		loginZhang();
		View form = menuRow(grid(), 1).getView();
		((TextView) form.findViewById(R.id.grid_registration_text1)).setText("东街积水");
		// The type is checked before the other fields: with only a title, the type toast comes
		// first.
		form.findViewById(R.id.grid_registration_submit).performClick();
		assertEquals("请选择建议类型", ShadowToast.getTextOfLatestToast());
		shadowOf(eventTypes(form)).clickOnItem(3);
		form.findViewById(R.id.grid_registration_submit).performClick();
		// Once a type is chosen, the same partial form fails on the missing fields instead.
		assertEquals("请将内容填写完整", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eventListPagesAndAHandlingShowsInTheRecord() {
		loginZhang();
		PartyGridActivity grid = grid();
		// Row 2 lists type "3" events, and the first page holds 15 rows.
		View events = menuRow(grid, 2).getView();
		ListView list = (ListView) events.findViewById(R.id.fragment_listview_listview);
		StubService.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(15, list.getAdapter().getCount());
		// Scrolling to the last row lets the pull-up gesture reach past the end of the list.
		list.setSelection(14);
		ShadowLooper.idleMainLooper();
		// offline the pull ends at once, and the page it missed comes with the next one
		View pull = events.findViewById(R.id.fragment_listview_fragment_pull_refresh_view);
		online(false);
		pullUp(pull);
		ShadowLooper.idleMainLooper();
		online(true);
		// Child 2 of the pull layout is the footer. After the offline pull it must already be
		// gone.
		assertEquals(View.GONE, ((LinearLayout) pull).getChildAt(2).getVisibility());
		pullUp(pull);
		StubService.await(() -> list.getAdapter().getCount() > 15);
		// One more row arrives, 16 in all, and it includes the 矛盾纠纷 record.
		assertEquals(16, list.getAdapter().getCount());
		assertTrue(rows(list, R.id.info_listview_item_tittle).contains("【矛盾纠纷】邻里噪音纠纷"));

		tapRow(list, 0);
		InfoDetailActivity record = open(InfoDetailActivity.class, shadowOf(grid).getNextStartedActivity());
		// infodetail_relative_03 becomes visible once the record has loaded, and the handling
		// section appears because the record belongs to the user's own org.
		StubService.await(() -> record.findViewById(R.id.infodetail_relative_03).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, record.findViewById(R.id.infodetail_layout_chuli).getVisibility());
		record.findViewById(R.id.infodetail_advices_rbutton0).performClick();
		((TextView) record.findViewById(R.id.infodetail_advices_msg)).setText("已派网格员到现场核实");
		record.findViewById(R.id.infodetail_submit).performClick();
		LinearLayout history = (LinearLayout) record.findViewById(R.id.itemlay);
		StubService.await(() -> history.getChildCount() > 0
				&& text(history.getChildAt(history.getChildCount() - 1), R.id.reply_msg).equals("备注：已派网格员到现场核实"));
		assertEquals("处理中", text(history.getChildAt(history.getChildCount() - 1), R.id.reply_state));
		assertEquals("处理中", text(record, R.id.infodetail_msg_style));
	}

	@Test
	public void handlingRulesOneStateOwnOrgAndARemark() {
		loginZhang();
		InfoDetailActivity record = open(InfoDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class).putExtra("ID", "13"));
		StubService.await(() -> record.findViewById(R.id.infodetail_relative_03).getVisibility() == View.VISIBLE);
		// Record 13 offers a fourth state button, rbutton3.
		assertEquals(View.VISIBLE, record.findViewById(R.id.infodetail_advices_rbutton3).getVisibility());
		record.findViewById(R.id.infodetail_submit).performClick();
		// A handling without a remark is refused with a toast.
		assertEquals("回复内容不能为空！", ShadowToast.getTextOfLatestToast());
		record.findViewById(R.id.infodetail_advices_rbutton1).performClick();
		// Clicking two state buttons leaves only the last one chosen, so the record becomes 协调中.
		record.findViewById(R.id.infodetail_advices_rbutton2).performClick();
		((TextView) record.findViewById(R.id.infodetail_advices_msg)).setText("需城管部门协调");
		record.findViewById(R.id.infodetail_submit).performClick();
		StubService.await(() -> text(record, R.id.infodetail_msg_style).equals("协调中"));

		InfoDetailActivity otherOrg = open(InfoDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class).putExtra("ID", "17"));
		StubService.await(() -> otherOrg.findViewById(R.id.infodetail_relative_03).getVisibility() == View.VISIBLE);
		assertEquals("西昌市城西党支部", text(otherOrg, R.id.infodetail_msg_org));
		// Record 17 belongs to another org, so its handling section stays hidden.
		assertEquals(View.GONE, otherOrg.findViewById(R.id.infodetail_layout_chuli).getVisibility());
	}

	@Test
	public void addressBookSearchesAnOrgByKeyword() {
		loginZhang();
		PartyGridActivity grid = grid();
		Fragment book = menuRow(grid, 5);
		View view = book.getView();
		ListView list = (ListView) view.findViewById(R.id.fragment_listview_listview);
		StubService.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Before any search the address book lists people from more than one row, including 张明, 李华
		// and 王芳.
		assertTrue(rows(list, R.id.t1).containsAll(Arrays.asList("张明", "李华", "王芳")));

		view.findViewById(R.id.sel_handorg).performClick();
		Intent select = shadowOf(grid).getNextStartedActivity();
		assertEquals(SelectOrgActivity2.class.getName(), select.getComponent().getClassName());
		// The org picker's result is delivered by hand with the id and name it would return, and
		// the name fills et1.
		shadowOf(grid).receiveResult(select, Activity.RESULT_OK,
				new Intent().putExtra("id", "4").putExtra("name", "西昌市城东党支部"));
		assertEquals("西昌市城东党支部", text(view, R.id.et1));
		((TextView) view.findViewById(R.id.et2)).setText("张");
		view.findViewById(R.id.btn_search).performClick();
		// The keyword 张 within org 4 leaves only 张明, with that person's org and phone.
		StubService.await(() -> rows(list, R.id.t1).equals(Arrays.asList("张明")));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("西昌市城东党支部", text(row, R.id.t2));
		assertEquals("13800000001", text(row, R.id.t3));

		((TextView) view.findViewById(R.id.et2)).setText("李");
		view.findViewById(R.id.btn_search).performClick();
		// A search with no match shows 暂无数据！ and hides the list instead of leaving it empty.
		StubService.await(() -> text(view, R.id.loading_fragment_text).equals("暂无数据！"));
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void unhostedMenuAndFixedCountyListShowTheirRows() {
		loginZhang();
		// PartyGridMenu normally has no host screen, so it is hosted here; its first group fills
		// with the two counties once loaded.
		FragmentActivity menuHost = host(new PartyGridMenu());
		ExpandableListView menu = (ExpandableListView) menuHost
				.findViewById(R.id.partygridmunelayout_expandlistview);
		StubService.await(() -> menu.getExpandableListAdapter().getChildrenCount(0) == 2);
		assertEquals("西昌市委", menu.getExpandableListAdapter().getChild(0, 0));
		assertEquals("会理市委", menu.getExpandableListAdapter().getChild(0, 1));
		// Tapping flattened position 1 is only required not to fail.
		tapRow(menu, 1);

		FragmentActivity listHost = host(new PartyGridFrirstChild());
		ListView list = (ListView) listHost.findViewById(R.id.cadre_appandmiss_listview);
		List<String> counties = rows(list, 0);
		// This list is fixed in code, with 17 county rows from 西昌市委 to 美姑县委, and it needs no wait.
		assertEquals(17, counties.size());
		assertEquals("西昌市委", counties.get(0));
		assertEquals("美姑县委", counties.get(16));
		// its rows carry no org id: the org screen gets a failed reply and offers to retry
		tapRow(list, 0);
		PartyGridSecend org = open(PartyGridSecend.class, shadowOf(listHost).getNextStartedActivity());
		// The tips view appearing is the retry offer that follows the failed reply.
		StubService.await(() -> org.findViewById(R.id.tips).getVisibility() == View.VISIBLE);
	}
}

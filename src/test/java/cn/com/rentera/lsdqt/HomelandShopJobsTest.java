/*
 * Drives the 掌上家园, 基层活动 and 党员电商 screens end to end under Robolectric and checks what each screen
 * shows after the data from StubService arrives. Each test builds its activity, taps views, menu
 * rows and dialog buttons through the small helpers at the top, then passes a condition to
 * StubService.await before asserting, because list and detail data arrive off the main thread.
 * Some state outlives a single screen: verified flags and org ids per home type, and the shop
 * identity, all live in MyApplication, and several tests read or set them. The ShadowToast and
 * started-activity queues are shared too, so the order of reset, tap and read matters.
 */
package cn.com.rentera.lsdqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.rentera.lsdqt.other.PullToRefreshView;

/**
 * 掌上家园 (HandheldHomeActivtiy: 组织关系, 组织生活, 网上登记), 基层活动 (JiChenHuodongActivity) and
 * 党员电商 (DangyuanDianshangActivtiy → ProductDetailActivity), run against the service replacement
 * (stubs/webservice/HomelandMethods.java, seed/homeland.json).
 */
@RunWith(RobolectricTestRunner.class)
public class HomelandShopJobsTest {

	@Before
	public void startService() {
		// Runs before every test so each one starts the service over and sees no toast left by an
		// earlier test.
		StubService.start();
		ShadowToast.reset();
	}

	// ---- helpers ----

	private static String text(Activity a, int id) {
		// The cast throws if the id is not a TextView, so a wrong id fails the test at once rather
		// than returning empty text.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String toast() {
		String t = ShadowToast.getTextOfLatestToast();
		// Maps "no toast yet" to an empty string, so equals checks never hit null and awaitToast
		// can be polled before any toast appears.
		return t == null ? "" : t;
	}

	private static void awaitToast(String text) {
		// The wait only ends when the newest toast equals the text exactly; an older toast with
		// the same text would end it at once, so callers reset ShadowToast first when the same
		// message is expected twice.
		StubService.await(() -> text.equals(toast()));
	}

	/** A tap on row position of the sliding menu (a ListFragment) of a host. */
	private static void menu(FragmentActivity host, int position) {
		// The sliding menu is the ListFragment in currentnews_menu_frame, and both
		// HandheldHomeActivtiy and DangyuanDianshangActivtiy host it there.
		ListFragment menu = (ListFragment) host.getSupportFragmentManager().findFragmentById(R.id.currentnews_menu_frame);
		ListView list = menu.getListView();
		// A row view is built from the adapter with no recycled view and passed as the clicked
		// view; position is also used as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Idling the main looper lets work posted by the click, such as fragment changes and title
		// updates, finish before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/** The titles of the rows a list's adapter holds. */
	private static List<String> rows(ListView list, int textId) {
		List<String> rows = new ArrayList<String>();
		// With no adapter yet the loop ends at once and the result is an empty list, so waits on
		// rows simply keep waiting.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			rows.add(text(list.getAdapter().getView(i, null, list), textId));
		return rows;
	}

	/** A user's drag upwards at the end of the list inside a PullToRefreshView (load the next page). */
	private static void pullUp(PullToRefreshView pull) {
		ListView list = (ListView) pull.findViewById(R.id.fragment_listview_listview);
		// Selecting the last row puts the list at its end, and idling lets that selection settle
		// before the gesture starts.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		// The gesture starts 10 px above the bottom edge and moves up 40 px per step over ten
		// moves, so the ACTION_UP lands 400 px above the start.
		float y = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 10; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, y - 40 * i, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 50, y - 400, 0));
	}

	/** The x offset the underline of LiudongdangyuanFragment's tabs is moved to. */
	private static float underlineX(Activity a) {
		Animation move = a.findViewById(R.id.img1).getAnimation();
		// An Animation must be initialized before getTransformation; the sizes passed do not
		// matter for a translation whose offsets are absolute.
		move.initialize(1, 1, 1, 1);
		Transformation t = new Transformation();
		// Asking for the state one second past now takes the end state of any move shorter than
		// that, so the returned x is where the underline rests.
		move.getTransformation(SystemClock.uptimeMillis() + 1000, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		// MTRANS_X is the horizontal translation in the 3x3 matrix; for tab 2 and tab width w the
		// test expects 2w.
		return m[Matrix.MTRANS_X];
	}

	private static HandheldHomeActivtiy handheldHome() {
		return Robolectric.buildActivity(HandheldHomeActivtiy.class).setup().get();
	}

	/** Taps the tab of LiudongdangyuanFragment at index. */
	private static void tab(Activity a, int index) {
		((ViewGroup) a.findViewById(R.id.hsv_content)).getChildAt(index).performClick();
		// Idling lets the pager switch and the underline animation start before the caller reads
		// them.
		ShadowLooper.idleMainLooper();
	}

	private static void verify(Activity a, String name, String phone) {
		((EditText) a.findViewById(R.id.et_name)).setText(name);
		((EditText) a.findViewById(R.id.et_phone)).setText(phone);
		// The fields are filled before the tap because the yanzheng click handler reads them when
		// it runs.
		a.findViewById(R.id.yanzheng).performClick();
	}

	/** The result SelectOrgActivity2 gives back when the user confirms the org. */
	private static Intent org(String id, String name) {
		// Carries the extras id and name, in the same form the org picker's result is read back by
		// the receiving screen.
		return new Intent().putExtra("id", id).putExtra("name", name);
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so each start can be checked
		// only once; a null intent means nothing was started and the next line fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The new activity is built from the captured intent, so its extras reach the target just
		// as a real start would deliver them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	// ---- jobs ----

	/** Job 1: home tile 掌上家园 → HandheldHomeActivtiy; the menu opens both homes and goes back home. */
	@Test
	public void handheldHomeMenuOpensBothHomesWithTabsAndGoesHome() {
		// Home is built first, so this test also covers the grid tile that opens
		// HandheldHomeActivtiy.
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.home_page_draggridView);
		// Every tile is checked and the one whose label matches is clicked; if none matches,
		// nothing is started and next() fails.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			if ("掌上家园".equals(text(tile, R.id.home_page_draggridview_item_text)))
				grid.performItemClick(tile, i, i);
		}
		HandheldHomeActivtiy a = next(home, HandheldHomeActivtiy.class);
		assertEquals("流动党员之家", text(a, R.id.register_online_tittle));
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.hsv_content);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++)
			names.add(((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getText().toString());
		// Each tab is a ViewGroup whose first child holds the label, so the labels are read in tab
		// order.
		assertEquals(Arrays.asList("组织关系", "组织生活", "网上登记"), names);

		tab(a, 2);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		int width = a.findViewById(R.id.img1).getLayoutParams().width;
		assertTrue(width > 0);
		// Tab index 2 with underline width w must move the underline to x = 2w, allowing half a
		// pixel of error.
		assertEquals(2f * width, underlineX(a), 0.5f);

		menu(a, 1);
		assertEquals("苏施党员之家", text(a, R.id.register_online_tittle));
		// Switching home through the menu resets the pager to its first tab.
		assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		menu(a, 0);
		assertEquals("流动党员之家", text(a, R.id.register_online_tittle));
		menu(a, 2);
		// Menu row 2 leaves by finishing the activity instead of swapping the home.
		assertTrue(a.isFinishing());
	}

	/** Job 2: the first tab, 组织关系, shows ZuzhiguanxiFragment. */
	@Test
	public void firstTabShowsOrgRelationship() {
		HandheldHomeActivtiy a = handheldHome();
		assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		TextView info = (TextView) a.findViewById(R.id.zuzhiguanxi_text);
		assertTrue(info.isShown());
		assertTrue(info.getText().toString().startsWith("组织关系转接"));
	}

	/**
	 * Job 3: 组织生活 verifies the member (PalmHomeLogin), then lists the org's life records page by
	 * page (GetOrgLifeList) → ZuzhishenghuoDetailActivtiy.
	 */
	@Test
	public void orgLifeVerifiesThenListsPagesAndOpensRecord() {
		HandheldHomeActivtiy a = handheldHome();
		tab(a, 1);
		// Before the check the verification form is shown in place of the list.
		assertTrue(a.findViewById(R.id.yz_layout).isShown());
		// a pull before the check asks for nothing
		PullToRefreshView pull = (PullToRefreshView) a.findViewById(R.id.fragment_listview_fragment_pull_refresh_view);
		pullUp(pull);
		// A pull before verification must leave the third child of the pull view hidden, meaning
		// no page load was started.
		assertEquals(View.GONE, pull.getChildAt(2).getVisibility());
		verify(a, "张明", "13800000001");
		ListView list = (ListView) a.findViewById(R.id.fragment_listview_listview);
		// The first page holds 15 rows; the count is awaited because the list is filled only after
		// verification succeeds.
		StubService.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
		assertEquals("验证成功！", toast());
		assertFalse(a.findViewById(R.id.yz_layout).isShown());
		assertEquals("四月党纪学习教育", rows(list, R.id.cadre_appotion_item_text1).get(0));
		// The pass is stored per home type, here type "2", together with the org id the check
		// returned.
		assertTrue(MyApplication.getInstance().isIsyanz("2"));
		assertEquals("4", MyApplication.getInstance().getOrgID("2"));

		pullUp((PullToRefreshView) a.findViewById(R.id.fragment_listview_fragment_pull_refresh_view));
		// The second pull adds one row, 15 to 16, which tells the screen the data has run out.
		StubService.await(() -> list.getAdapter().getCount() == 16);
		assertEquals("一月主题党日：学习党章", rows(list, R.id.cadre_appotion_item_text1).get(15));
		pullUp((PullToRefreshView) a.findViewById(R.id.fragment_listview_fragment_pull_refresh_view));
		// The third pull finds nothing more and shows the all-loaded toast without adding rows.
		assertEquals("已加载完所有数据", toast());

		// The click passes a null view, so the list's item listener must open the record using
		// position 0 alone.
		list.performItemClick(null, 0, 0);
		ZuzhishenghuoDetailActivtiy detail = next(a, ZuzhishenghuoDetailActivtiy.class);
		assertEquals("四月党纪学习教育", text(detail, R.id.fragment_detail_msgtittle));
		// The date line joins author and time with whitespace, so the match allows any run of
		// spaces or a line break between them.
		assertTrue(text(detail, R.id.fragment_detail_data).matches("张明\\s+2025-04-16 09:30:00"));
		assertTrue(text(detail, R.id.fragment_detail_msg_textview).contains("城东党支部开展「四月党纪学习教育」活动"));
	}

	/**
	 * Job 4: 网上登记 (here in 苏施党员之家, type 3): the form with the nation, date, province and city
	 * dialogs and the org from SelectOrgActivity2 (request 7, relayed by LiudongdangyuanFragment)
	 * → SubmitOnlineReg; the member registered can then pass 组织生活's check for that type.
	 */
	@Test
	public void onlineRegistrationSubmitsFormAndMemberCanThenVerify() {
		HandheldHomeActivtiy a = handheldHome();
		// Menu row 1 switches to the second home, so the registration below is stored under that
		// home's type.
		menu(a, 1);
		tab(a, 2);
		((EditText) a.findViewById(R.id.register_online_edit_name)).setText("吴刚");
		((EditText) a.findViewById(R.id.register_online_edit_age)).setText("41");
		((EditText) a.findViewById(R.id.register_online_edit_phone)).setText("13900000021");
		((EditText) a.findViewById(R.id.register_online_edit_love)).setText("核桃种植");

		a.findViewById(R.id.register_online_myspinner1).performClick();
		AlertDialog nations = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> names = Arrays.asList(shadowOf(nations).getItems());
		assertEquals(56, names.size());
		assertTrue(names.containsAll(Arrays.asList("布依族", "傈僳族", "拉祜族")));
		// Choosing a nation writes the chosen item back into the first spinner field.
		shadowOf(nations).clickOnItem(names.indexOf("傈僳族"));
		assertEquals("傈僳族", text(a, R.id.register_online_myspinner1));

		a.findViewById(R.id.register_online_myspinner2).performClick();
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) date.findViewById(R.id.datePicker1)).updateDate(2012, 6, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click handler write the date before the text is read.
		ShadowLooper.idleMainLooper();
		assertEquals("2012-07-01", text(a, R.id.register_online_myspinner2));

		a.findViewById(R.id.register_online_myspinner3).performClick();
		AlertDialog provinces = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(provinces).clickOnItem(Arrays.asList(shadowOf(provinces).getItems()).indexOf("四川省"));
		a.findViewById(R.id.register_online_myspinner4).performClick();
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		// The city dialog is opened after the province click, so its items come from the chosen
		// province.
		shadowOf(cities).clickOnItem(Arrays.asList(shadowOf(cities).getItems()).indexOf("凉山彝族自治州"));
		assertEquals("四川省", text(a, R.id.register_online_myspinner3));
		assertEquals("凉山彝族自治州", text(a, R.id.register_online_myspinner4));

		a.findViewById(R.id.register_online_myspinner5).performClick();
		// The org field starts SelectOrgActivity2 for a result instead of opening a dialog.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SelectOrgActivity2.class.getName(), pick.getComponent().getClassName());
		// receiveResult hands the result back with the request code of the started intent, so the
		// fragment that relays it can fill the org field.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, org("6", "会理市古城党支部"));
		assertEquals("会理市古城党支部", text(a, R.id.register_online_myspinner5));

		a.findViewById(R.id.register_online_submit).performClick();
		awaitToast("登记成功！");
		// After a successful submit the form is cleared, including the org field filled from the
		// result.
		assertEquals("", text(a, R.id.register_online_edit_name));
		assertEquals("", text(a, R.id.register_online_myspinner5));

		tab(a, 1);
		// The person just registered passes the check for this home's type, which shows the
		// submitted form reached the same data the check reads.
		verify(a, "吴刚", "13900000021");
		ListView list = (ListView) a.findViewById(R.id.fragment_listview_listview);
		StubService.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("古城党支部参观红军长征纪念馆", "古城党支部学习新修订的党章"),
				rows(list, R.id.cadre_appotion_item_text1));
		// Type "3" now maps to org "6", the org chosen in the form, not the one held for type "2".
		assertEquals("6", MyApplication.getInstance().getOrgID("3"));
	}

	/** The list of JichenhuodongFragment as it is now. */
	private static List<String> activities(Activity a) {
		// Reads the same list id the other list screens use, taking the first text of each row.
		return rows((ListView) a.findViewById(R.id.fragment_listview_listview), R.id.cadre_appotion_item_text1);
	}

	/**
	 * Job 5: 基层活动 lists GetBasicActivity, filtered by the org from SelectOrgActivity2 (with the
	 * orgs below it) and a title keyword → HuodongDetailActivtiy with the attached pictures.
	 */
	@Test
	public void basicActivitiesFilterByOrgAndKeywordAndOpenDetail() {
		JiChenHuodongActivity a = Robolectric.buildActivity(JiChenHuodongActivity.class).setup().get();
		// The title lives in an included title layout, so the text is looked up inside that
		// layout.
		assertEquals("基层活动", text(a.findViewById(R.id.partygridsecend_titleLayout), R.id.titlelayout_tittlename));
		// With no filter the list shows all four activities.
		StubService.await(() -> activities(a).size() == 4);
		assertEquals("城西党支部开展环境整治", activities(a).get(0));

		a.findViewById(R.id.sel_handorg).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SelectOrgActivity2.class.getName(), pick.getComponent().getClassName());
		// Choosing org "2" writes its name into et1; the search still needs btn_search to run.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, org("2", "西昌市委"));
		assertEquals("西昌市委", text(a, R.id.et1));
		a.findViewById(R.id.btn_search).performClick();
		// Filtering by org "2" keeps three activities, including those of orgs below it.
		StubService.await(() -> activities(a).equals(
				Arrays.asList("城西党支部开展环境整治", "城东党支部开展社区义诊", "城东党支部慰问孤寡老人")));

		((EditText) a.findViewById(R.id.et2)).setText("义诊");
		a.findViewById(R.id.btn_search).performClick();
		// Adding the keyword to the same org filter narrows the three to one title match.
		StubService.await(() -> activities(a).equals(Arrays.asList("城东党支部开展社区义诊")));
		((ListView) a.findViewById(R.id.fragment_listview_listview)).performItemClick(null, 0, 0);
		HuodongDetailActivtiy detail = next(a, HuodongDetailActivtiy.class);
		assertEquals("城东党支部开展社区义诊", text(detail, R.id.fragment_detail_msgtittle));
		assertEquals("2025-03-15 09:00:00", text(detail, R.id.fragment_detail_data));
		assertTrue(text(detail, R.id.fragment_detail_msg_textview).startsWith("城东党支部联合社区卫生服务中心开展义诊"));
		// contentlay ends with two children, one view per attached picture.
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.contentlay)).getChildCount());
	}

	/** The product titles the shop's current ProductListFragment shows. */
	private static List<String> products(Activity a) {
		return rows((ListView) a.findViewById(R.id.fragment_listview_listview), R.id.name);
	}

	private static void search(Activity a, int searchType, String keyword) {
		((Spinner) a.findViewById(R.id.sp)).setSelection(searchType);
		// Idling after setSelection lets the spinner's selection callback run before the search is
		// clicked.
		ShadowLooper.idleMainLooper();
		((EditText) a.findViewById(R.id.et2)).setText(keyword);
		a.findViewById(R.id.btn_search).performClick();
	}

	private static DangyuanDianshangActivtiy shop() {
		// The shop identity is set before the activity is built so it is in place when the screen
		// first loads its list.
		MyApplication.getInstance().setDs_id("1");
		MyApplication.getInstance().setDs_type("1");
		return Robolectric.buildActivity(DangyuanDianshangActivtiy.class).setup().get();
	}

	/**
	 * Job 6, the lists: ProductMenu's 供应信息, 求购信息 and 我的信息 (the shop identity 1/1, 张明)
	 * → ProductListFragment (GetRetailerList), searched by title or content.
	 */
	@Test
	public void shopListsSupplyDemandAndMineWithKeywordSearch() {
		// opened offline, a pull up asks for the first page again once online
		PartyGridJobsTest.online(false);
		// The screen is created while PartyGridJobsTest.online is false, so its first load cannot
		// get any rows.
		DangyuanDianshangActivtiy offline = shop();
		ShadowLooper.idleMainLooper();
		PartyGridJobsTest.online(true);
		// Once online again, a pull at the list's end must fetch the first page, not a next page.
		pullUp((PullToRefreshView) offline.findViewById(R.id.fragment_listview_fragment_pull_refresh_view));
		StubService.await(() -> products(offline).equals(Arrays.asList("盐源苹果", "会理石榴")));

		DangyuanDianshangActivtiy a = shop();
		assertEquals("供应信息", text(a.findViewById(R.id.fragment_listview_titlelayout), R.id.titlelayout_tittlename));
		StubService.await(() -> products(a).equals(Arrays.asList("盐源苹果", "会理石榴")));
		ListView list = (ListView) a.findViewById(R.id.fragment_listview_listview);
		View apple = list.getAdapter().getView(0, null, list);
		// Each row formats price with two decimals, quantity with its unit, the comment count and
		// the place of origin.
		assertEquals(Arrays.asList("￥5.00", "数量：5000斤", "留言：0", "产地：盐源县"), Arrays.asList(text(apple, R.id.price),
				text(apple, R.id.count), text(apple, R.id.comentnumber), text(apple, R.id.address)));

		menu(a, 1);
		StubService.await(() -> products(a).equals(Arrays.asList("求购有机肥", "求购苦荞种子")));
		menu(a, 2);
		assertEquals("我的信息", text(a.findViewById(R.id.fragment_listview_titlelayout), R.id.titlelayout_tittlename));
		// 我的信息 shows the entries of the current shop identity, from both supply and demand.
		StubService.await(() -> products(a).equals(Arrays.asList("求购有机肥", "会理石榴")));

		menu(a, 0);
		// Going back to 供应信息 reloads its two rows before any search is run.
		StubService.await(() -> products(a).size() == 2);
		// Search type 1 matches the content, so a word found only in a description still finds
		// that product.
		search(a, 1, "软籽");
		StubService.await(() -> products(a).equals(Arrays.asList("会理石榴")));
		search(a, 0, "苹果");
		StubService.await(() -> products(a).equals(Arrays.asList("盐源苹果")));
		search(a, 0, "软籽");
		// The same word searched by title (type 0) finds nothing, and the empty-data text is
		// shown.
		StubService.await(() -> "暂无数据！".equals(text(a, R.id.loading_fragment_text)));
		menu(a, 3);
		// Menu row 3 leaves the shop by finishing the activity.
		assertTrue(a.isFinishing());
	}

	/** The comment views under a thread layout (coment_lay or a childlay). */
	private static List<View> comments(View thread) {
		List<View> views = new ArrayList<View>();
		// Only direct children count, so replies under a comment's childlay are not part of this
		// list.
		for (int i = 0; i < ((ViewGroup) thread).getChildCount(); i++)
			views.add(((ViewGroup) thread).getChildAt(i));
		return views;
	}

	private static String who(View comment) {
		// t1 holds the author line, with a reply written as author 回复 target.
		return text(comment, R.id.t1);
	}

	/**
	 * Job 6, a product: ProductDetailActivity (GetRetailerRecord: pictures in the ImagFragment pager
	 * with its dots, the description, click_num counted per view, the call dialog), its comments
	 * (GetRetailerComment with replies), SubmitRetailerComment and SubmitRetCommentDel on one's own.
	 */
	@Test
	public void productDetailShowsPicturesCallAndComments() {
		DangyuanDianshangActivtiy a = shop();
		StubService.await(() -> products(a).contains("会理石榴"));
		((ListView) a.findViewById(R.id.fragment_listview_listview)).performItemClick(null, products(a).indexOf("会理石榴"), 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("id"));
		ProductDetailActivity d = Robolectric.buildActivity(ProductDetailActivity.class, open).setup().get();
		StubService.await(() -> "会理石榴".equals(text(d, R.id.product_name)));
		assertEquals(Arrays.asList("￥8.50", "数量：2000斤", "产地：会理市"),
				Arrays.asList(text(d, R.id.product_price), text(d, R.id.product_count), text(d, R.id.product_address)));
		assertEquals("会理软籽石榴，个大皮薄，籽粒饱满，产地直供。", text(d, R.id.content));
		// The click line starts with 点击：, three characters, so substring(3) leaves the number.
		int clicks = Integer.parseInt(text(d, R.id.product_clickcount).substring(3));

		ViewPager pictures = (ViewPager) d.findViewById(R.id.viewPager);
		// Three pictures give three pager pages and three dots below them.
		assertEquals(3, pictures.getAdapter().getCount());
		assertTrue(((FragmentPagerAdapter) pictures.getAdapter()).getItem(2).getArguments()
				.getString("url").endsWith("/files/image3.png"));
		ViewGroup dots = (ViewGroup) d.findViewById(R.id.dot_lay);
		assertEquals(3, dots.getChildCount());
		pictures.setCurrentItem(2);
		// Moving to page 2 makes its dot red and turns the others white.
		assertEquals(R.drawable.dot_red, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_white, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

		ProductDetailActivity again = Robolectric.buildActivity(ProductDetailActivity.class, open).setup().get();
		// Opening the same product again raises the click count by exactly one.
		StubService.await(() -> ("点击：" + (clicks + 1)).equals(text(again, R.id.product_clickcount)));

		d.findViewById(R.id.product_phone).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(call).getMessage().toString().contains("13800000001"));
		// Confirming the call dialog starts an ACTION_CALL intent to the number shown in its
		// message.
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());

		View thread = d.findViewById(R.id.coment_lay);
		// The comment thread is loaded only after product_coment_page is tapped.
		d.findViewById(R.id.product_coment_page).performClick();
		StubService.await(() -> ((ViewGroup) thread).getChildCount() > 0);
		// Every non-digit is removed, so a line such as 留言：3条 gives 3.
		int count = Integer.parseInt(text(d, R.id.product_comentcount).replaceAll("\\D", ""));
		View first = comments(thread).get(0);
		assertEquals("李华：", who(first));
		// Delete is hidden on a comment by someone else and shown on a reply by the current shop
		// identity.
		assertEquals(View.GONE, first.findViewById(R.id.delete).getVisibility());
		View answer = comments(first.findViewById(R.id.childlay)).get(0);
		assertEquals("张明回复李华：", who(answer));
		assertEquals(View.VISIBLE, answer.findViewById(R.id.delete).getVisibility());

		((EditText) d.findViewById(R.id.et)).setText("请问最少起订多少斤？");
		d.findViewById(R.id.submit).performClick();
		awaitToast("发表成功！");
		// A new top-level comment raises the count by one and is appended last.
		StubService.await(() -> text(d, R.id.product_comentcount).equals("留言：" + (count + 1) + "条"));
		List<View> top = comments(thread);
		View mine = top.get(top.size() - 1);
		assertEquals("张明：", who(mine));
		assertEquals("请问最少起订多少斤？", text(mine, R.id.t2));

		// The new comment is now last, so the one before it is the comment replied to next.
		View wang = top.get(top.size() - 2);
		assertEquals("王芳：", who(wang));
		wang.findViewById(R.id.replay).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.r_et)).setText("可以发货到昭觉县。");
		reply.findViewById(R.id.dialog_submit).performClick();
		// The latest toast is still the success of the previous post; resetting it makes the wait
		// below see only the reply's toast.
		ShadowToast.reset();
		awaitToast("发表成功！");
		StubService.await(() -> text(d, R.id.product_comentcount).equals("留言：" + (count + 2) + "条"));
		// The thread is read again because the views may have been rebuilt after the reply was
		// posted.
		List<View> toWang = comments(comments(thread).get(comments(thread).size() - 2).findViewById(R.id.childlay));
		assertEquals("张明回复王芳：", who(toWang.get(toWang.size() - 1)));
		assertEquals("可以发货到昭觉县。", text(toWang.get(toWang.size() - 1), R.id.t2));

		top = comments(thread);
		top.get(top.size() - 1).findViewById(R.id.delete).performClick();
		// Deleting asks for confirmation first; the positive button sends the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("删除成功！");
		// Removing the comment leaves count + 1, because the reply still counts.
		StubService.await(() -> text(d, R.id.product_comentcount).equals("留言：" + (count + 1) + "条"));
		// texts searches replies too, so the deleted text must be gone at every level.
		assertFalse(texts(thread).contains("请问最少起订多少斤？"));
	}

	/** Every comment text in a thread. */
	private static List<String> texts(View thread) {
		List<String> all = new ArrayList<String>();
		for (View c : comments(thread)) {
			all.add(text(c, R.id.t2));
			// Each comment's childlay is searched in turn, so replies are collected right after
			// the comment they answer.
			all.addAll(texts(c.findViewById(R.id.childlay)));
		}
		return all;
	}

	// ---- rules and error paths ----

	/**
	 * 组织生活's check: an empty field sends nothing; a name and phone of no member fail and keep
	 * the form; a passed check is kept per type (流动 passed, 苏施 still asks).
	 */
	@Test
	public void orgLifeCheckRulesAndVerifiedStatePerType() {
		HandheldHomeActivtiy a = handheldHome();
		tab(a, 1);
		verify(a, "张明", "");
		// An empty phone is refused before any request is sent, so the toast is read at once with
		// no wait.
		assertEquals("请将姓名和电话号码填写完整！", toast());
		verify(a, "张明", "13800000009");
		awaitToast("验证失败！请确认已登记或者信息填写正确！");
		assertTrue(a.findViewById(R.id.yz_layout).isShown());
		// A failed check keeps the form shown and stores no pass for the type.
		assertFalse(MyApplication.getInstance().isIsyanz("2"));

		verify(a, "李华", "13800000002");
		awaitToast("验证成功！");
		menu(a, 1);
		tab(a, 1);
		// A pass under type "2" does not carry over: the other home still shows the form.
		assertTrue(a.findViewById(R.id.yz_layout).isShown());
		menu(a, 0);
		tab(a, 1);
		// Back in the first home, the stored pass skips the form and loads that member's org list.
		assertFalse(a.findViewById(R.id.yz_layout).isShown());
		ListView list = (ListView) a.findViewById(R.id.fragment_listview_listview);
		StubService.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("城西党支部主题党日：垃圾分类进社区", rows(list, R.id.cadre_appotion_item_text1).get(0));
	}

	/** 网上登记 requires name, phone and org; the city needs a province first. */
	@Test
	public void registrationRequiresNamePhoneAndOrg() {
		HandheldHomeActivtiy a = handheldHome();
		tab(a, 2);
		a.findViewById(R.id.register_online_myspinner4).performClick();
		// The city cannot be picked before a province; the toast appears at once and no dialog
		// opens.
		assertEquals("请先选择省或直辖市", toast());
		((EditText) a.findViewById(R.id.register_online_edit_name)).setText("周强");
		((EditText) a.findViewById(R.id.register_online_edit_phone)).setText("13900000031");
		a.findViewById(R.id.register_online_submit).performClick();
		// With name and phone but no org the submit is refused.
		assertEquals("请填写基本信息：姓名、电话、现在单位!", toast());
		ShadowToast.reset();
		a.findViewById(R.id.register_online_myspinner5).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, org("4", "西昌市城东党支部"));
		((EditText) a.findViewById(R.id.register_online_edit_phone)).setText(" ");
		a.findViewById(R.id.register_online_submit).performClick();
		assertEquals("请填写基本信息：姓名、电话、现在单位!", toast());
	}

	/** A product that is not there: 详情获取失败！ and the refresh button. */
	@Test
	public void missingProductShowsFailureAndRefresh() {
		ProductDetailActivity d = Robolectric
				.buildActivity(ProductDetailActivity.class, new Intent().putExtra("id", "999")).setup().get();
		// Id "999" matches no product, so loading fails with a toast and the refresh button is
		// made visible.
		awaitToast("详情获取失败！");
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_refresh).getVisibility());
	}
}

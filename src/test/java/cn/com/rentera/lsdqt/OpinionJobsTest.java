/*
 * Robolectric tests of the 党群直通 screens, against the service StubService starts before each test.
 * They cover the menu, the 全部 and 需我处理 lists, the submit flow from OpinionOfferActivity through
 * AddopinionfOfferActivity, the handling on OpiniontInfoActivity, both org pickers and two
 * fragments hosted alone. The setup derives a canvass page URL from the service address and
 * publishes it as the lsdqt.canvass.url system property, which the menu test expects the web
 * fragment to load. Logins are written straight into saveLoginMsg. Tab pages are found by the
 * pager's fragment tags, and row headers are read through the adapter so that rows off screen
 * count too.
 */
package cn.com.rentera.lsdqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rentera.lsdqt.fragment.CanvassFragment;
import cn.com.rentera.lsdqt.fragment.CanvassWebFragment;
import cn.com.rentera.lsdqt.fragment.CurrenNeswsNoFragment;
import cn.com.rentera.lsdqt.fragment.OpinionOfferFragment;
import cn.com.rentera.lsdqt.fragment.OpinionOfferListFragment;
import cn.com.rentera.lsdqt.fragment.OpinionOfferTabFragment;
import cn.com.rentera.lsdqt.other.TreeItemRbutton;

/**
 * 党群直通: the PartyDirectConnectionActivity menu, the opinion lists (全部 / 需我处理), submitting an
 * opinion, one opinion with its handling, the two org pickers, and the unhosted OpinionOfferFragment
 * and CanvassFragment, against the service replacement (seed/opinion.json, seed/core.json).
 */
@RunWith(RobolectricTestRunner.class)
public class OpinionJobsTest {

	/**
	 * Set in the setup and compared with the URL the CanvassWebFragment loads.
	 */
	private String canvassUrl;

	@Before
	public void startService() {
		String service = StubService.start();
		canvassUrl = service.substring(0, service.indexOf("/", "http://".length())) + "/files/canvass.html";
		// The property is set before any activity is built, so the screens read it when they are
		// created.
		System.setProperty("lsdqt.canvass.url", canvassUrl);
	}

	/** What MainActivity stores on login, for the seed user with that id. */
	private static void login(String id, String phone, String name) {
		// These are the three keys the screens read as the login: userId, userName and realName.
		RuntimeEnvironment.getApplication().getSharedPreferences("saveLoginMsg", Activity.MODE_PRIVATE).edit()
				.putString("userId", id).putString("userName", phone).putString("realName", name).commit();
	}

	private static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** A drag of the finger on view from y to y (a pull down when to > from, up when to < from). */
	private static void drag(View view, float from, float to) {
		// Four evenly spaced moves go from from to to. For 280 to 40 they land at 220, 160, 100
		// and 40, and the up event also lands at to.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		for (int i = 1; i <= 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i,
					MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, to, 0));
		// Idles at the end, so whatever the release started has run before the caller checks.
		ShadowLooper.idleMainLooper();
	}

	/** The "org_name:title" header of each row the list's adapter holds. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// The loop counts the adapter's items, not the laid-out children. With no adapter yet it
		// returns an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.opiniont_list_item_title))
					.getText().toString());
		return rows;
	}

	private static OpinionOfferListFragment page(Fragment tabs, int position) {
		// FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>. The pages
		// live in the tab fragment's child manager.
		return (OpinionOfferListFragment) tabs.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.tablayout_pager + ":" + position);
	}

	private static ListView list(Fragment page) {
		return (ListView) page.getView().findViewById(R.id.currentnews_fragment_listview);
	}

	/** The node of SelectOrgActivity's tree that shows name. */
	private static TreeItemRbutton node(View view, String name) {
		// A depth-first search of the view tree; it returns the first TreeItemRbutton whose name
		// matches, or null.
		if (view instanceof TreeItemRbutton && name.equals(((TreeItemRbutton) view).name))
			return (TreeItemRbutton) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TreeItemRbutton node = node(((ViewGroup) view).getChildAt(i), name);
			if (node != null)
				return node;
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Job 1: the home tile opens 党群直通; its menu switches the content; 回到首页 closes it. */
	@Test
	public void menuSwitchesTheContent() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		GridView tiles = (GridView) home.findViewById(R.id.home_page_draggridView);
		// The first tile of the home grid is the one that starts 党群直通.
		tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		// The activity is built from the intent the home screen started, so it gets any extras
		// that intent carries.
		PartyDirectConnectionActivity activity = Robolectric.buildActivity(PartyDirectConnectionActivity.class, next).setup().get();
		FragmentManager fm = activity.getSupportFragmentManager();
		assertTrue(fm.findFragmentById(R.id.currentnews_content_frame) instanceof OpinionOfferTabFragment);
		ListView menu = ((ListFragment) fm.findFragmentById(R.id.currentnews_menu_frame)).getListView();
		// Four menu rows: the tabs, the zhengcedayi list, the canvass page, and 回到首页 at row 3.
		assertEquals(4, menu.getAdapter().getCount());

		clickRow(menu, 1);
		Fragment content = fm.findFragmentById(R.id.currentnews_content_frame);
		assertTrue(content instanceof CurrenNeswsNoFragment);
		assertEquals("zhengcedayi", content.getArguments().getString("category_code"));

		clickRow(menu, 2);
		content = fm.findFragmentById(R.id.currentnews_content_frame);
		assertTrue(content instanceof CanvassWebFragment);
		WebView web = (WebView) content.getView().findViewById(R.id.layout_canvass_webview);
		assertEquals(canvassUrl, shadowOf(web).getLastLoadedUrl());

		clickRow(menu, 0);
		Fragment tabs = fm.findFragmentById(R.id.currentnews_content_frame);
		assertTrue(tabs instanceof OpinionOfferTabFragment);
		// its view made anew (detached and attached again) shows its two tabs once
		fm.beginTransaction().detach(tabs).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(tabs).commit();
		fm.executePendingTransactions();
		// Exactly two tab headers must exist, so the rebuilt view has not added its tabs a second
		// time.
		assertEquals(2, ((ViewGroup) tabs.getView().findViewById(R.id.tablayout_hsv_content)).getChildCount());
		clickRow(menu, 3);
		assertTrue(activity.isFinishing());
	}

	/** Job 2: 全部 lists the public opinions page by page and searches by phone; 需我处理 asks for a login. */
	@Test
	public void tabsListSearchAndPage() {
		PartyDirectConnectionActivity activity = Robolectric.buildActivity(PartyDirectConnectionActivity.class).setup().get();
		Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.currentnews_content_frame);
		OpinionOfferListFragment all = page(tabs, 0);
		ListView list = list(all);
		// The first page of 全部 holds exactly 15 opinions.
		StubService.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
		// Prints the first page so the order can be read in the test output.
		System.out.println("全部, page 1: " + rows(list));

		list.setSelection(14);
		// Moves the selection to the last row and lets 100 ms of looper time pass, so the list is
		// at its end before the drag up.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// offline the pull ends at once, and the page it missed comes with the next one
		ViewGroup pull = (ViewGroup) all.getView().findViewById(R.id.currentnews_fragment_pull_refresh_view);
		PartyGridJobsTest.online(false);
		// A drag from y 280 to 40 is a pull up. Offline, the footer (child 2) must close at once.
		drag(pull, 280, 40);
		PartyGridJobsTest.online(true);
		assertEquals(View.GONE, pull.getChildAt(2).getVisibility());
		drag(pull, 280, 40);
		// The second pull fetches the page the offline pull missed.
		StubService.await(() -> list.getAdapter().getCount() > 15);
		assertTrue(rows(list).contains("西昌市城东党支部:建议增设社区公交线路"));

		((EditText) all.getView().findViewById(R.id.search_phone)).setText("13900000011");
		all.getView().findViewById(R.id.searchbtn).performClick();
		StubService.await(() -> rows(list).size() == 2);
		// The phone search narrows 全部 to that phone's two opinions, in the order shown.
		assertEquals("[西昌市城东党支部:学校门口交通拥堵, 西昌市城东党支部:建议增设社区公交线路]", rows(list).toString());

		OpinionOfferListFragment mine = page(tabs, 1);
		// A guest sees the login overlay on 需我处理 instead of a list.
		assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.currentnews_fragment_Dialog).getVisibility());
		mine.getView().findViewById(R.id.layout_dialog_login).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Job 3: "+" → OpinionOfferActivity (type, title, content) → AddopinionfOfferActivity (phone,
	 * name, org from SelectOrgActivity2) → SubmitGroupVoice → back on 党群直通, the opinion on top.
	 */
	@Test
	public void submitAnOpinion() {
		PartyDirectConnectionActivity host = Robolectric.buildActivity(PartyDirectConnectionActivity.class).setup().get();
		// The home button of the title bar is the + that opens OpinionOfferActivity.
		host.findViewById(R.id.titlelayout_layout_home).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		OpinionOfferActivity offer = Robolectric.buildActivity(OpinionOfferActivity.class, next).setup().get();
		View type = offer.findViewById(R.id.opinion_offer_myspinner);
		// The click is repeated on every poll until it produces a dialog, so the test does not
		// depend on when the type list arrives.
		StubService.await(() -> {
			type.performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		// Item 2 is the type that later arrives as category_id 13.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		((EditText) offer.findViewById(R.id.opinion_offer_edittext)).setText("申请公租房需要什么条件");
		offer.findViewById(R.id.opinion_offer_submit).performClick();
		// With the content field still empty, submit is refused before anything is sent.
		assertEquals("建议内容或标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) offer.findViewById(R.id.opinion_offer_edittext1)).setText("家中住房困难，想了解公租房的申请条件和办理地点。");
		offer.findViewById(R.id.opinion_offer_submit).performClick();
		next = shadowOf(offer).getNextStartedActivity();
		assertEquals(13, next.getIntExtra("category_id", 0));

		AddopinionfOfferActivity add = Robolectric.buildActivity(AddopinionfOfferActivity.class, next).setup().get();
		((EditText) add.findViewById(R.id.pop_opinion_edittext1)).setText("13912345678");
		((EditText) add.findViewById(R.id.pop_opinion_edittext2)).setText("何小燕");
		add.findViewById(R.id.pop_opinion_edittext3).performClick();
		Intent picker = shadowOf(add).getNextStartedActivity();
		assertEquals(SelectOrgActivity2.class.getName(), picker.getComponent().getClassName());
		// receiveResult plays the picker's reply with the org id and name, as SelectOrgActivity2
		// returns them.
		shadowOf(add).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("id", "5").putExtra("name", "西昌市城西党支部"));
		assertEquals("西昌市城西党支部", text(add, R.id.pop_opinion_edittext3));
		add.findViewById(R.id.pop_opinion_submit).performClick();
		// The activity finishes only after the service has accepted the opinion.
		StubService.await(add::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		next = shadowOf(add).getNextStartedActivity();
		// After the submit the flow goes back to a fresh PartyDirectConnectionActivity.
		assertEquals(PartyDirectConnectionActivity.class.getName(), next.getComponent().getClassName());

		host = Robolectric.buildActivity(PartyDirectConnectionActivity.class, next).setup().get();
		ListView list = list(page(host.getSupportFragmentManager().findFragmentById(R.id.currentnews_content_frame), 0));
		StubService.await(() -> list.getAdapter() != null);
		// The new opinion heads 全部 as org:title, with the org chosen in the picker.
		assertEquals("西昌市城西党支部:申请公租房需要什么条件", rows(list).get(0));
	}

	/**
	 * Job 3, its checks: the empty name, the wrong phone number (the service's message, not the whole
	 * reply), no type chosen.
	 */
	@Test
	public void submitChecksItsFields() {
		OpinionOfferActivity offer = Robolectric.buildActivity(OpinionOfferActivity.class).setup().get();
		offer.findViewById(R.id.opinion_offer_submit).performClick();
		assertEquals("请选择建议类型", ShadowToast.getTextOfLatestToast());

		// The extras are the ones OpinionOfferActivity hands on: title, content and category_id.
		Intent intent = new Intent().putExtra("titlemsg", "道路积水").putExtra("content", "雨后东街积水严重。").putExtra("category_id", 12);
		AddopinionfOfferActivity add = Robolectric.buildActivity(AddopinionfOfferActivity.class, intent).setup().get();
		add.findViewById(R.id.pop_opinion_edittext3).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("id", "4").putExtra("name", "西昌市城东党支部"));
		((EditText) add.findViewById(R.id.pop_opinion_edittext1)).setText("12345");
		add.findViewById(R.id.pop_opinion_submit).performClick();
		// The name is still empty, so the local check fires before the phone number is sent.
		assertEquals("请将内容填写完整", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.pop_opinion_edittext2)).setText("沈洁");
		add.findViewById(R.id.pop_opinion_submit).performClick();
		// Only the service's message is shown, not its whole reply, and the screen stays open.
		StubService.await(() -> "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}

	/**
	 * Job 4: a member of the org the opinion waits at opens it from 需我处理, replies, then reports
	 * it up; the history shows both, and then it is no longer his to handle.
	 */
	@Test
	public void handleAnOpinion() {
		login("1", "13800000001", "张明");
		PartyDirectConnectionActivity host = Robolectric.buildActivity(PartyDirectConnectionActivity.class).setup().get();
		// Page 1 is 需我处理, which lists the opinions waiting at the logged-in member's org.
		OpinionOfferListFragment mine = page(host.getSupportFragmentManager().findFragmentById(R.id.currentnews_content_frame), 1);
		ListView list = list(mine);
		StubService.await(() -> rows(list).contains("西昌市城东党支部:饮用水水质问题"));
		// For a logged-in member the login overlay is hidden.
		assertEquals(View.GONE, mine.getView().findViewById(R.id.currentnews_fragment_Dialog).getVisibility());
		clickRow(list, rows(list).indexOf("西昌市城东党支部:饮用水水质问题"));
		Intent next = shadowOf(host).getNextStartedActivity();
		// Rows opened from 需我处理 pass type 4 to the record screen.
		assertEquals(4, next.getIntExtra("type", 0));

		// The controller is kept, so pause and resume can make the screen load the record again.
		ActivityController<OpiniontInfoActivity> controller = Robolectric.buildActivity(OpiniontInfoActivity.class, next).setup();
		OpiniontInfoActivity info = controller.get();
		View control = info.findViewById(R.id.opiniontinfo_layout_control);
		StubService.await(() -> control.getVisibility() == View.VISIBLE);
		assertEquals("最近自来水有异味，请有关部门检测水质。", text(info, R.id.opiniontinfo_msg_content));
		assertEquals("西昌市城东党支部", text(info, R.id.opiniontinfo_msg_addr));
		// 上报 is offered because this org is not the top one.
		assertEquals(View.VISIBLE, info.findViewById(R.id.opiniontinfo_layout_shangbao).getVisibility());

		((EditText) info.findViewById(R.id.opiniontinfo_layout_controlmsg)).setText("已通知水务公司取样检测。");
		info.findViewById(R.id.opiniontinfo_layout_huifu).performClick();
		// The control block hides while the reply is sent.
		StubService.await(() -> control.getVisibility() == View.GONE);
		controller.pause().resume();
		// After the reload the control comes back, since a reply leaves the opinion with this org.
		StubService.await(() -> control.getVisibility() == View.VISIBLE);
		((EditText) info.findViewById(R.id.opiniontinfo_layout_controlmsg)).setText("涉及全市供水，上报市委协调。");
		info.findViewById(R.id.opiniontinfo_layout_shangbao).performClick();
		StubService.await(() -> control.getVisibility() == View.GONE);
		controller.pause().resume();
		ViewGroup history = (ViewGroup) info.findViewById(R.id.opiniontinfo_layout_hository);
		// After the report the state reads 已上报.
		StubService.await(() -> "已上报".equals(text(info, R.id.opiniontinfo_msg_state)));
		// The history lists the reply at 0 and the report at 1, and the reply names the member who
		// sent it.
		assertEquals(2, history.getChildCount());
		assertEquals("上报", ((TextView) history.getChildAt(1).findViewById(R.id.reply_state)).getText().toString());
		assertTrue(((TextView) history.getChildAt(0).findViewById(R.id.reply_whos)).getText().toString().contains("张明"));
		// Once reported the opinion waits elsewhere, so the control stays hidden.
		assertEquals(View.GONE, control.getVisibility());
	}

	/**
	 * Job 4, its rules: an empty reply is not sent; a guest only reads; at the top org there is no
	 * 上报; an unknown opinion shows the service's message.
	 */
	@Test
	public void opinionRecordRules() {
		// Type 3 opens the record read-only. Id is a String extra here.
		Intent intent = new Intent().putExtra("Id", "2").putExtra("type", 3);
		OpiniontInfoActivity guest = Robolectric.buildActivity(OpiniontInfoActivity.class, intent).setup().get();
		StubService.await(() -> guest.findViewById(R.id.opiniontinfo_relative_03).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, guest.findViewById(R.id.opiniontinfo_layout_control).getVisibility());
		// A guest sees no control, only the opinion's single history entry.
		assertEquals(1, ((ViewGroup) guest.findViewById(R.id.opiniontinfo_layout_hository)).getChildCount());

		login("2", "13800000002", "李华");
		OpiniontInfoActivity member = Robolectric.buildActivity(OpiniontInfoActivity.class,
				new Intent().putExtra("Id", "3").putExtra("type", 4)).setup().get();
		StubService.await(() -> member.findViewById(R.id.opiniontinfo_layout_control).getVisibility() == View.VISIBLE);
		member.findViewById(R.id.opiniontinfo_layout_huifu).performClick();
		// An empty reply is refused locally with a toast.
		assertEquals("提交内容不能为空", ShadowToast.getTextOfLatestToast());

		OpiniontInfoActivity missing = Robolectric.buildActivity(OpiniontInfoActivity.class,
				new Intent().putExtra("Id", "999").putExtra("type", 3)).setup().get();
		// An unknown Id shows the service's message in the loading view.
		StubService.await(() -> "心声不存在".equals(text(missing, R.id.loading_fragment_text)));
	}

	/** Job 5: SelectOrgActivity2 goes down and back up the orgs and returns id and name; SelectOrgActivity returns the ticked org of the tree. */
	@Test
	public void pickAnOrg() {
		SelectOrgActivity2 picker = Robolectric.buildActivity(SelectOrgActivity2.class).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.data_listview);
		picker.findViewById(R.id.btn_sure).performClick();
		// Confirming before any org is chosen only shows a toast.
		assertEquals("你还未选择机构！", ShadowToast.getTextOfLatestToast());
		// The top level holds two orgs.
		StubService.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		clickRow(list, 0);
		// Clicking an org replaces the list with its children, and btn_back returns to the parent
		// level.
		StubService.await(() -> list.getAdapter() != null && "西昌市城东党支部".equals(list.getAdapter().getItem(0)));
		picker.findViewById(R.id.btn_back).performClick();
		StubService.await(() -> list.getAdapter() != null && "西昌市委".equals(list.getAdapter().getItem(0)));
		clickRow(list, 1);
		StubService.await(() -> list.getAdapter() != null && "会理市古城党支部".equals(list.getAdapter().getItem(0)));
		clickRow(list, 0);
		// A leaf reports that it has no children through the text of btn_refresh, and selstr shows
		// the path with arrows.
		StubService.await(() -> "没有下级机构！".equals(text(picker, R.id.btn_refresh)));
		assertEquals("会理市委→会理市古城党支部", text(picker, R.id.selstr));
		picker.findViewById(R.id.btn_sure).performClick();
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// SelectOrgActivity2 returns id and name, while SelectOrgActivity returns orgId and
		// orgName.
		assertEquals("6", result.getStringExtra("id"));
		assertEquals("会理市古城党支部", result.getStringExtra("name"));

		ActivityController<SelectOrgActivity> treeController = Robolectric.buildActivity(SelectOrgActivity.class).setup();
		SelectOrgActivity tree = treeController.get();
		ViewGroup lay = (ViewGroup) tree.findViewById(R.id.selectorg_tree);
		StubService.await(() -> lay.getChildCount() == 1);
		// resumed again (screen off and on) it shows the tree it loads once
		View root = lay.getChildAt(0);
		treeController.pause().resume();
		// A resume builds a new root node; the check for a single child shows the old tree was
		// replaced, not added to.
		StubService.await(() -> lay.getChildAt(0) != root);
		assertEquals(1, lay.getChildCount());
		// The image of a node expands it, and the node's cb checkbox ticks it.
		node(lay, "西昌市委").findViewById(R.id.treeitem_imageveiw).performClick();
		node(lay, "西昌市城西党支部").cb.performClick();
		tree.findViewById(R.id.selectorg_sure).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
		assertEquals("5", shadowOf(tree).getResultIntent().getStringExtra("orgId"));
		assertEquals("西昌市城西党支部", shadowOf(tree).getResultIntent().getStringExtra("orgName"));
	}

	/** Job 6: OpinionOfferFragment submits a member's opinion; CanvassFragment shows its options. */
	@Test
	public void unhostedFragments() {
		login("3", "13800000003", "王芳");
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		OpinionOfferFragment offer = new OpinionOfferFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, offer).commit();
		// Runs the add at once, so getView() is ready.
		activity.getSupportFragmentManager().executePendingTransactions();
		View view = offer.getView();
		view.findViewById(R.id.opinion_offer_submit).performClick();
		assertEquals("请选择建议类型", ShadowToast.getTextOfLatestToast());
		// The same retry as in submitAnOpinion waits until the type dialog can open.
		StubService.await(() -> {
			view.findViewById(R.id.opinion_offer_myspinner).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		((EditText) view.findViewById(R.id.opinion_offer_edittext)).setText("建议党员活动室晚上开放");
		((EditText) view.findViewById(R.id.opinion_offer_edittext1)).setText("上班的党员白天没时间，希望活动室晚上也能开放。");
		view.findViewById(R.id.opinion_offer_submit).performClick();
		StubService.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful submit the title field is cleared.
		assertEquals("", ((EditText) view.findViewById(R.id.opinion_offer_edittext)).getText().toString());

		CanvassFragment canvass = new CanvassFragment();
		// replace removes the offer fragment, so the canvass view alone fills the content.
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, canvass).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		ListView options = (ListView) canvass.getView().findViewById(R.id.canvass_listview);
		assertEquals(3, options.getAdapter().getCount());
		TextView b = (TextView) options.getAdapter().getView(1, null, options).findViewById(R.id.votemsg_item_sort);
		// The option labels are trimmed before comparing, since the row text may carry surrounding
		// spaces.
		assertEquals("B 为民务实清廉", b.getText().toString().trim());
	}
}

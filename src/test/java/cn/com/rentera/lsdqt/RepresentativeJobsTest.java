/*
 * Drives the representative screens end to end through Robolectric against StubService, which a
 * @Before hook starts before every test. Login is faked by writing saveLoginMsg preferences, and
 * navigation is followed by reading each started Intent and building the next activity from it.
 * Each asynchronous load is followed by a StubService.await on a visible result, such as a filled
 * text, a row count or a toast, before anything is asserted. The comment tests depend on the order
 * of their steps, because each add or delete changes the row and total counts that later
 * assertions expect.
 */
package cn.com.rentera.lsdqt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.peldenor.pullrefresh.ui.PullToRefreshGridView;

/**
 * The party representatives: ZhitongdangdaibiaoActivity's counties → DaibiaoListActivity (paged
 * grid) → DaibiaoDetailActivity (record, proposals, comments), against the service replacement
 * (seed/representative.json, seed/core.json).
 */
@RunWith(RobolectricTestRunner.class)
public class RepresentativeJobsTest {

	@Before
	public void startService() {
		// Runs before every test, so the stubbed endpoints are up before any activity starts its
		// first request.
		StubService.start();
	}

	/**
	 * Writes the same keys the detail screen reads to decide who is logged in; commit() rather
	 * than apply() makes the write land before the next activity is built.
	 */
	private static void login(String id, String phone, String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("saveLoginMsg", Activity.MODE_PRIVATE).edit()
				.putString("userId", id).putString("userName", phone).putString("realName", name).commit();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh cell through the adapter instead of using a laid-out child, so the click
	 * works even if the grid has not laid out that position; the position doubles as the row id.
	 */
	private static void clickCell(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** A finger drag on view from y to y. */
	private static void drag(View view, float from, float to) {
		// All five events share the down time t and advance their event time by 10 ms per move,
		// ending with the up at t + 50. With from 490 and to 10, the four moves land at 370, 250,
		// 130 and 10, always at x = 10.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		for (int i = 1; i <= 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, to, 0));
		// Runs the posted callbacks the gesture triggered, for example the pull-to-refresh
		// listener, before the caller waits on the result.
		ShadowLooper.idleMainLooper();
	}

	private static DaibiaoDetailActivity detail(String id) {
		DaibiaoDetailActivity detail = Robolectric.buildActivity(DaibiaoDetailActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		// The 姓名： prefix appears only once the detail request has filled info1, so returning after
		// this wait means the record is shown.
		StubService.await(() -> text(detail.getWindow().getDecorView(), R.id.info1).startsWith("姓名："));
		return detail;
	}

	/** The comment rows (coment_item) directly under layout. */
	private static ViewGroup comments(DaibiaoDetailActivity detail) {
		return (ViewGroup) detail.findViewById(R.id.coment_lay);
	}

	/**
	 * Job 7: the counties grid → a county's representatives, a second page pulled up → one
	 * representative, a proposal, and the comments: a logged-in user comments and deletes it again.
	 */
	@Test
	public void countyRepresentativeProposalAndComments() {
		login("1", "13800000001", "张明");
		ZhitongdangdaibiaoActivity counties = Robolectric.buildActivity(ZhitongdangdaibiaoActivity.class).setup().get();
		GridView grid = (GridView) counties.findViewById(R.id.quxian_list);
		StubService.await(() -> grid.getAdapter() != null);
		// The seed has three counties, and index 1 is the one whose id "2" the started Intent must
		// carry.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("西昌市委", text(grid.getAdapter().getView(1, null, grid), R.id.name));
		clickCell(grid, 1);
		Intent next = shadowOf(counties).getNextStartedActivity();
		assertEquals("2", next.getStringExtra("id"));

		DaibiaoListActivity reps = Robolectric.buildActivity(DaibiaoListActivity.class, next).setup().get();
		PullToRefreshGridView pull = (PullToRefreshGridView) reps.findViewById(R.id.daibiao_list);
		GridView cells = pull.getRefreshableView();
		// The first page holds 15 representatives; the pull-up below must add the second page's
		// rows to these rather than replace them.
		StubService.await(() -> cells.getAdapter().getCount() == 15);
		// Scrolls to the last cell and lets the scroll settle for 100 ms, so the pull view sees
		// the grid at its end and treats the upward drag as a load-more pull.
		cells.setSelection(14);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Drags the finger upward from near the bottom edge to near the top, which is a pull-up;
		// the total rising from 15 to 17 shows that the second page held two records.
		drag(pull, cells.getHeight() - 10, 10);
		StubService.await(() -> cells.getAdapter().getCount() == 17);
		assertEquals("潘建平", text(cells.getAdapter().getView(16, null, cells), R.id.name));
		clickCell(cells, 0);
		next = shadowOf(reps).getNextStartedActivity();
		assertEquals("1", next.getStringExtra("id"));

		DaibiaoDetailActivity detail = detail(next.getStringExtra("id"));
		assertEquals("姓名：马建国", text(detail.getWindow().getDecorView(), R.id.info1));
		assertEquals("所属区县：西昌市委", text(detail.getWindow().getDecorView(), R.id.info2));
		ViewGroup proposals = (ViewGroup) detail.findViewById(R.id.tian_lay);
		// Two proposal rows are expected, and the second is opened to check that its title reaches
		// DaibiaoTianDetailActivity through the Intent.
		assertEquals(2, proposals.getChildCount());
		proposals.getChildAt(1).performClick();
		next = shadowOf(detail).getNextStartedActivity();
		DaibiaoTianDetailActivity proposal = Robolectric.buildActivity(DaibiaoTianDetailActivity.class, next).setup().get();
		assertEquals("关于发展特色农业产业的建议", text(proposal.getWindow().getDecorView(), R.id.info_titile));

		// The comments load only after this tab is clicked, so the row counts are awaited from
		// here on.
		detail.findViewById(R.id.product_coment_page).performClick();
		StubService.await(() -> comments(detail).getChildCount() == 2);
		assertEquals("留言：3条", text(detail.getWindow().getDecorView(), R.id.info4));
		View own = comments(detail).getChildAt(1);
		// The delete button shows only on the logged-in user's own comment (row 1); other users'
		// rows keep it GONE.
		assertEquals(View.VISIBLE, own.findViewById(R.id.delete).getVisibility());
		assertEquals(View.GONE, comments(detail).getChildAt(0).findViewById(R.id.delete).getVisibility());
		assertEquals("李华回复张明：", text(((ViewGroup) own.findViewById(R.id.childlay)).getChildAt(0), R.id.t1));

		((EditText) detail.findViewById(R.id.et)).setText("希望代表多到城东走访。");
		detail.findViewById(R.id.submit).performClick();
		// The new comment is inserted at index 0, above the older rows, which is why it is read
		// from getChildAt(0).
		StubService.await(() -> comments(detail).getChildCount() == 3);
		View mine = comments(detail).getChildAt(0);
		assertEquals("张明：", text(mine, R.id.t1));
		assertEquals("希望代表多到城东走访。", text(mine, R.id.t2));
		mine.findViewById(R.id.delete).performClick();
		// Deletion waits for the confirm dialog; only its positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubService.await(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		StubService.await(() -> comments(detail).getChildCount() == 2);
		// After the add and the delete, the total is back to the 3 it started at.
		assertEquals("留言：3条", text(detail.getWindow().getDecorView(), R.id.info4));
	}

	/**
	 * Job 7, its rules: a guest deletes nothing, an empty comment is not sent, a guest's comment and
	 * reply come back under 游客; the author of a comment deletes it with its replies; an unknown
	 * representative shows the refresh button.
	 */
	@Test
	public void commentRules() {
		// Detail is built without login, so this part runs as a guest.
		DaibiaoDetailActivity guest = detail("2");
		guest.findViewById(R.id.product_coment_page).performClick();
		StubService.await(() -> comments(guest).getChildCount() == 2);
		for (int i = 0; i < 2; i++)
			assertEquals(View.GONE, comments(guest).getChildAt(i).findViewById(R.id.delete).getVisibility());
		guest.findViewById(R.id.submit).performClick();
		// An empty comment returns before any request or toast, so the latest toast is still null
		// in this fresh test.
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		((EditText) guest.findViewById(R.id.et)).setText("饮水工程什么时候开工？");
		guest.findViewById(R.id.submit).performClick();
		StubService.await(() -> comments(guest).getChildCount() == 3);
		assertEquals("游客：", text(comments(guest).getChildAt(0), R.id.t1));
		assertEquals("李华：", text(comments(guest).getChildAt(1), R.id.t1));
		comments(guest).getChildAt(1).findViewById(R.id.replay).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.r_et)).setText("我们村也一样。");
		box.findViewById(R.id.dialog_submit).performClick();
		// The reply shows up as a child row under the comment it answers, not as a new top-level
		// row.
		StubService.await(() -> ((ViewGroup) comments(guest).getChildAt(1).findViewById(R.id.childlay)).getChildCount() == 1);
		View reply = ((ViewGroup) comments(guest).getChildAt(1).findViewById(R.id.childlay)).getChildAt(0);
		assertEquals("游客回复李华：", text(reply, R.id.t1));
		// The total goes from 3 to 4 after the guest's comment and reply, which shows that replies
		// are counted too.
		assertEquals("留言：4条", text(guest.getWindow().getDecorView(), R.id.info4));

		login("2", "13800000002", "李华");
		// Reopens the same representative as user 2, the author of row 1, which now carries the
		// guest's reply.
		DaibiaoDetailActivity author = detail("2");
		author.findViewById(R.id.product_coment_page).performClick();
		StubService.await(() -> comments(author).getChildCount() == 3);
		comments(author).getChildAt(1).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubService.await(() -> comments(author).getChildCount() == 2);
		// Deleting the comment also removes its reply, so the total drops by two, from 4 to 2,
		// while the row count drops from 3 to 2.
		assertEquals("留言：2条", text(author.getWindow().getDecorView(), R.id.info4));

		DaibiaoDetailActivity missing = Robolectric.buildActivity(DaibiaoDetailActivity.class,
				new Intent().putExtra("id", "999")).setup().get();
		// An id with no record ends with the refresh button visible and a failure toast instead of
		// the 姓名： text, so detail() would wait here in vain and the activity is built directly.
		StubService.await(() -> missing.findViewById(R.id.btn_refresh).getVisibility() == View.VISIBLE);
		assertEquals("详情获取失败！", ShadowToast.getTextOfLatestToast());
	}
}

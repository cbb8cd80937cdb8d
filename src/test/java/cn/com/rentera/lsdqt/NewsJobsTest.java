/*
 * Robolectric tests that drive the news, video, party building and mobile school screens through
 * their real views, against the service that StubService starts before every test. Each test
 * builds an activity, clicks rows or buttons or sends touch drags, and then waits with
 * StubService.await for the reply to appear before it asserts. The helpers share two habits. They
 * idle the main looper after each action, so that posted fragment transactions and view updates
 * have run. They find the content and menu fragments by the frame ids that all four hosts share. A
 * login is made by writing the saveLoginMsg preferences directly, and an offline pull switches the
 * network through PartyGridJobsTest.online.
 */
package cn.com.rentera.lsdqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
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
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.rentera.lsdqt.fragment.CurrenNeswsNoFragment;
import cn.com.rentera.lsdqt.fragment.CurrentNewsFragment;
import cn.com.rentera.lsdqt.fragment.TheoryLearnFragment;
import cn.com.rentera.lsdqt.other.PullToRefreshView;

/**
 * News, party building, video and mobile school (JOBS.md section 1): the sliding-menu hosts and
 * their menus, the article lists, the article record with comments and likes, the comment list,
 * the video player and the online reading list, against the service from stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

	@Before
	public void startService() {
		// The returned URL is ignored here; base() calls start again whenever a test needs the
		// service's address.
		StubService.start();
	}

	/** Job 1: the menu button toggles the menu; each row switches the content; 回到首页 closes. */
	@Test
	public void newsMenuSwitchesCategories() {
		// visible() attaches the window so the lists lay out real children; the getChildAt calls
		// in these tests depend on it.
		CurrentNewsActivity news = Robolectric.buildActivity(CurrentNewsActivity.class).setup().visible().get();
		assertEquals("时事新闻", titleOf(content(news)));
		View menu = news.findViewById(R.id.currentnews_menu_frame);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		// The back button in the content's title bar is what toggles the menu open.
		content(news).getView().findViewById(R.id.titlelayout_layout_back).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());

		// rowTexts builds every row through the adapter, so all five labels are read even if some
		// rows are not laid out.
		assertEquals("[时事新闻, 凉山动态, 领导言论, 干部任免, 回到首页]", rowTexts(menuList(news)).toString());
		String[] titles = { "凉山动态", "领导言论", "干部任免" };
		for (int row = 1; row <= 3; row++) {
			clickRow(menuList(news), row);
			assertEquals(View.INVISIBLE, menu.getVisibility());
			assertEquals(titles[row - 1], titleOf(content(news)));
			// Only the third row, 干部任免, is shown by CurrenNeswsNoFragment; the other categories
			// use CurrentNewsFragment, and awaitRows picks the list id to match.
			assertEquals(row == 3 ? CurrenNeswsNoFragment.class : CurrentNewsFragment.class, content(news).getClass());
			assertTrue(awaitRows(content(news)).getCount() >= 2);
		}
		// Row 4 is the last one, 回到首页, and it finishes the host instead of switching content.
		clickRow(menuList(news), 4);
		assertTrue(news.isFinishing());
	}

	/**
	 * Job 2: a full first page of 15, pull up appends the short last page, a further pull up asks
	 * for nothing more, pull down reloads page 1; a like on a row counts at the service.
	 */
	@Test
	public void articleListPagesAndLikes() {
		CurrentNewsActivity news = Robolectric.buildActivity(CurrentNewsActivity.class).setup().visible().get();
		ListView list = awaitRows(content(news));
		// A full first page holds exactly 15 rows.
		assertEquals(15, list.getCount());
		View first = list.getChildAt(0);
		assertEquals("全州经济工作会议召开 部署明年重点任务", text(first, R.id.currentnews_fragment_listview_item_tittle));
		assertEquals("会议总结今年经济工作，安排明年稳增长、促改革、惠民生各项任务。",
				text(first, R.id.currentnews_fragment_listview_item_newsmsg));
		assertEquals(View.VISIBLE, first.findViewById(R.id.currentnews_fragment_listview_item_imag).getVisibility());
		int comments = Integer.parseInt(text(first, R.id.currentnews_fragment_listview_item_msgnum));
		// The check uses at least, not equals, because commentListPagesTakesCommentsAndLikes adds
		// comments to this same article at the same service.
		assertTrue(comments >= 17);

		PullToRefreshView pull = (PullToRefreshView) news.findViewById(R.id.currentnews_fragment_pull_refresh_view);
		// offline the pull ends at once, and the page it missed comes with the next one
		pullUpOffline(pull, list);
		// The offline pull asked for nothing, so this pull is the one that fetches page 2.
		pullUp(pull, list);
		// A count of 17 is page 1 (15 rows) plus a short page 2 of 2 rows.
		StubService.await(() -> list.getCount() == 17);
		assertEquals("我州大力发展清洁能源产业",
				text(list.getAdapter().getView(16, null, list), R.id.currentnews_fragment_listview_item_tittle));
		// A pull past the short last page sends no request; it only shows the toast and leaves the
		// count at 17.
		pullUp(pull, list);
		assertEquals("已加载完所有数据", ShadowToast.getTextOfLatestToast());
		assertEquals(17, list.getCount());
		pullDown(pull, list);
		// The pull down drops the appended page and reloads page 1, so the count falls back from
		// 17 to 15.
		StubService.await(() -> list.getCount() == 15);

		clickRow(list, 1);
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertEquals(CurrentNewsDetail.class.getName(), detail.getComponent().getClassName());
		// Row position 1 carries article ID 2, and the host's category title travels with the
		// intent.
		assertEquals(2, detail.getIntExtra("ID", 0));
		assertEquals("时事新闻", detail.getStringExtra("titleName"));

		// a like on a row without a picture (领导言论), then pull down until page 1 shows it
		clickRow(menuList(news), 2);
		// Row 2 of the menu is 领导言论, whose first row has no picture.
		ListView speeches = awaitRows(content(news));
		PullToRefreshView pullSpeeches = (PullToRefreshView) content(news).getView()
				.findViewById(R.id.currentnews_fragment_pull_refresh_view);
		View row = speeches.getChildAt(0);
		assertEquals(View.GONE, row.findViewById(R.id.currentnews_fragment_listview_item_imag).getVisibility());
		int likes = Integer.parseInt(text(row, R.id.currentnews_fragment_listview_item_tipnum));
		row.findViewById(R.id.currentnews_fragment_listview_item_tipsubmit).performClick();
		// The like is counted at the service, but the number shown comes from a reload of page 1.
		// The test therefore pulls down up to 20 times until the first row shows likes + 1.
		for (int i = 0; i < 20 && likes(speeches) != likes + 1; i++) {
			ListAdapter before = speeches.getAdapter();
			pullDown(pullSpeeches, speeches);
			// Each pull is known to have finished only when the list holds a new adapter with
			// laid-out rows.
			StubService.await(() -> speeches.getAdapter() != before && speeches.getChildCount() > 0);
		}
		assertEquals(likes + 1, likes(speeches));
	}

	/** A category with no articles shows 暂无数据！ in both lists; a failed reply shows its message. */
	@Test
	public void emptyOrFailedListShowsItsText() {
		CurrentNewsActivity news = Robolectric.buildActivity(CurrentNewsActivity.class).setup().visible().get();
		// Three cases: the unknown code weikaishe in both fragment types, then a missing code, for
		// which the service's failure message is expected.
		Fragment[] fragments = { new CurrentNewsFragment(), new CurrenNeswsNoFragment(), new CurrentNewsFragment() };
		String[] codes = { "weikaishe", "weikaishe", null };
		String[] shown = { "暂无数据！", "暂无数据！", "缺少栏目编号" };
		for (int i = 0; i < fragments.length; i++) {
			Bundle arguments = new Bundle();
			arguments.putString("category_code", codes[i]);
			arguments.putString("title", "新栏目");
			// Arguments have to be set before switchContent adds the fragment; Android refuses
			// setArguments once a fragment is added.
			fragments[i].setArguments(arguments);
			news.switchContent(fragments[i]);
			// This makes the committed transaction run, so getView() below is not null.
			ShadowLooper.idleMainLooper();
			TextView loading = (TextView) fragments[i].getView().findViewById(R.id.loading_fragment_text);
			// This copy into a local is effectively final, so the lambda can capture it.
			String expected = shown[i];
			StubService.await(() -> expected.equals(loading.getText().toString()));
			// Once the text is shown the progress indicator is gone, both on an empty result and
			// on a failure.
			assertEquals(View.GONE, fragments[i].getView().findViewById(R.id.loading_fragment_pro).getVisibility());
		}
	}

	/**
	 * Job 3, read: title, author and time, counts, HTML with its picture from the service, the
	 * attachments: the video opens the player, the PDF is downloaded and opened.
	 */
	@Test
	public void articleRecordShowsContentAndOpensAttachments() {
		CurrentNewsDetail detail = openDetail(1);
		assertEquals("时事新闻", text(detail, R.id.titlelayout_tittlename));
		assertEquals("全州经济工作会议召开 部署明年重点任务", text(detail, R.id.currentnews_detail_msgtittle));
		// Author and time are joined by three spaces in this layout; FragmentDetailActivtiy uses
		// one.
		assertEquals("凉山新闻中心   2024-12-17 09:07:00", text(detail, R.id.currentnews_detail_data));
		assertTrue(Integer.parseInt(text(detail, R.id.currentnews_detail_msgnum)) >= 17);
		Spanned html = (Spanned) ((TextView) detail.findViewById(R.id.currentnews_detail_msg)).getText();
		assertTrue(html.toString().startsWith("会议总结今年经济工作"));
		ImageSpan[] pictures = html.getSpans(0, html.length(), ImageSpan.class);
		assertEquals(1, pictures.length);
		// The picture's relative path in the HTML is resolved against the service's base URL.
		assertEquals(base() + "/files/image3.png", pictures[0].getSource());

		ViewGroup attachs = (ViewGroup) detail.findViewById(R.id.content_lin);
		// Each attachment is a TextView child of content_lin, with the PDF first and the video
		// second.
		assertEquals("[会议材料.pdf, 会议视频.mp4]", childTexts(attachs).toString());
		attachs.getChildAt(1).performClick();
		Intent video = shadowOf(detail).getNextStartedActivity();
		// The video is not downloaded; its URL goes straight to the player as the url extra.
		assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(base() + "/files/video1.mp4", video.getStringExtra("url"));

		attachs.getChildAt(0).performClick();
		Intent[] opened = new Intent[1];
		// The PDF first downloads in the background, so the test polls until an activity is
		// started. The one-element array lets the lambda hand that intent out.
		StubService.await(() -> (opened[0] = shadowOf(detail).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
		File pdf = new File(opened[0].getData().getPath());
		assertEquals("attachment.pdf", pdf.getName());
		// A length equal to the source file under stubs/webservice shows that the whole file
		// arrived.
		assertEquals(new File("stubs/webservice/files/attachment.pdf").length(), pdf.length());
	}

	/**
	 * Job 3, take part: not logged in, comment and like show the login prompt; logged in, the
	 * comment is stored and the like counts; 查看评论 opens the comments with the article's data.
	 */
	@Test
	public void articleCommentAndLikeNeedLogin() {
		CurrentNewsDetail guest = openDetail(2);
		// typeComment touches the field before typing; the submit button is expected to be visible
		// only after that.
		EditText edit = typeComment(guest, R.id.currentnews_detail_edit_pinglun, "写得好");
		assertEquals(View.VISIBLE, guest.findViewById(R.id.currentnews_detail_submit).getVisibility());
		guest.findViewById(R.id.currentnews_detail_submit).performClick();
		assertEquals("请先登录后再进行评论！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The positive button of the login prompt leads to MainActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(MainActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		guest.findViewById(R.id.currentnews_detail_tip_layout).performClick();
		assertEquals("登录后才能点赞！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A refused comment keeps its text in the field.
		assertEquals("写得好", edit.getText().toString());

		// logIn only writes preferences, so a fresh detail activity is opened to pick them up.
		logIn();
		CurrentNewsDetail member = openDetail(2);
		int comments = Integer.parseInt(text(member, R.id.currentnews_detail_msgnum));
		int likes = Integer.parseInt(text(member, R.id.currentnews_detail_tipnum));
		// A comment of only spaces counts as empty.
		EditText comment = typeComment(member, R.id.currentnews_detail_edit_pinglun, "   ");
		member.findViewById(R.id.currentnews_detail_submit).performClick();
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		comment.setText("乡村振兴项目让我们村变了样");
		member.findViewById(R.id.currentnews_detail_submit).performClick();
		StubService.await(() -> "评论提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful submit the field is cleared.
		assertEquals("", comment.getText().toString());
		member.findViewById(R.id.currentnews_detail_tip_layout).performClick();
		StubService.await(() -> "点赞成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The like count is raised on screen at once, without a reload.
		assertEquals(String.valueOf(likes + 1), text(member, R.id.currentnews_detail_tipnum));

		CurrentNewsDetail again = openDetail(2);
		// A second detail activity reads both counts from the service again, which shows the
		// comment and the like were stored there.
		assertEquals(String.valueOf(comments + 1), text(again, R.id.currentnews_detail_msgnum));
		assertEquals(String.valueOf(likes + 1), text(again, R.id.currentnews_detail_tipnum));
		again.findViewById(R.id.currentnews_detail_look).performClick();
		Intent look = shadowOf(again).getNextStartedActivity();
		assertEquals(CurrentNewsCommentActivity.class.getName(), look.getComponent().getClassName());
		assertEquals(2, look.getIntExtra("ID", 0));
		assertEquals("凉山州扎实推进乡村振兴项目建设", look.getStringExtra("Tittle"));
		// ChannelId is passed as a String, while ID is an int extra.
		assertEquals("1", look.getStringExtra("ChannelId"));
		assertEquals("时事新闻", look.getStringExtra("categoryTitle"));
		CurrentNewsCommentActivity list = Robolectric.buildActivity(CurrentNewsCommentActivity.class, look).setup().visible().get();
		ListView rows = awaitRows((ListView) list.findViewById(R.id.currentnews_pinglun_listview));
		// The comment list shows the newest comment first.
		assertEquals("乡村振兴项目让我们村变了样", text(rows.getChildAt(0), R.id.currentnews_pinglun_item_text2));
	}

	/**
	 * Job 4: the comments page by 15 with the total; a comment sent here comes first after the
	 * reload; a like on a comment counts at the service; empty text and no login are refused.
	 */
	@Test
	public void commentListPagesTakesCommentsAndLikes() {
		// The extras are built by hand with the same keys the detail screen passes in
		// articleCommentAndLikeNeedLogin.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrentNewsCommentActivity.class)
				.putExtra("ID", 1).putExtra("Tittle", "全州经济工作会议召开 部署明年重点任务")
				.putExtra("Time", "凉山新闻中心   2024-12-17 09:07:00").putExtra("ChannelId", "1")
				.putExtra("categoryTitle", "时事新闻");
		CurrentNewsCommentActivity guest = Robolectric.buildActivity(CurrentNewsCommentActivity.class, intent).setup().visible().get();
		ListView list = awaitRows((ListView) guest.findViewById(R.id.currentnews_pinglun_listview));
		assertEquals("时事新闻评论", text(guest, R.id.titlelayout_tittlename));
		assertEquals("全州经济工作会议召开 部署明年重点任务", text(guest, R.id.currentnews_pinglun_msgtittle));
		// The header reads as a number followed by 评论, so removing the suffix leaves the total.
		int total = Integer.parseInt(text(guest, R.id.currentnews_pinglun_total_records).replace("评论", ""));
		assertTrue(total >= 17);
		assertEquals(15, list.getCount());
		// offline the pull ends at once, and the page it missed comes with the next one
		PullToRefreshView pull = (PullToRefreshView) guest.findViewById(R.id.currentnews_pinglun_pull_refresh_view);
		pullUpOffline(pull, list);
		pullUp(pull, list);
		// After the second pull the list holds every comment; this works only while the total fits
		// in two pages of 15.
		StubService.await(() -> list.getCount() == total);
		// The guest's submit is refused before the empty text is checked, so the login prompt
		// comes first.
		guest.findViewById(R.id.currentnews_pinglun_submit).performClick();
		assertEquals("请先登录后再进行评论！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		logIn();
		// A new activity is needed so the login just written is read.
		CurrentNewsCommentActivity member = Robolectric.buildActivity(CurrentNewsCommentActivity.class, intent).setup().visible().get();
		ListView rows = awaitRows((ListView) member.findViewById(R.id.currentnews_pinglun_listview));
		member.findViewById(R.id.currentnews_pinglun_submit).performClick();
		assertEquals("提交内容不能为空！", ShadowToast.getTextOfLatestToast());
		typeComment(member, R.id.currentnews_pinglun_edit_pinglun, "会议精神要传达到每个村");
		member.findViewById(R.id.currentnews_pinglun_submit).performClick();
		StubService.await(() -> "评论提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The await checks both the toast and that the reloaded list has the new comment in row 0.
		StubService.await(() -> rows.getChildCount() > 0
				&& text(rows.getChildAt(0), R.id.currentnews_pinglun_item_text2).equals("会议精神要传达到每个村"));
		assertEquals((total + 1) + "评论", text(member, R.id.currentnews_pinglun_total_records));
		// The row's author line starts with the userName that logIn stored.
		assertTrue(text(rows.getChildAt(0), R.id.currentnews_pinglun_item_text0).startsWith("13800000001"));

		// A like adds one, once, however often the rows are drawn again: on a row with likes and on
		// the new comment, which has none. The reloaded list shows the same counts.
		int[] likes = new int[2];
		// Row 1 already has likes; row 0 is the new comment, which starts at zero. likes[row]
		// stores the count expected after the click.
		for (int row : new int[] { 1, 0 }) {
			likes[row] = Integer.parseInt(text(rows.getChildAt(row), R.id.currentnews_pinglun_item_text1)) + 1;
			// The toast is reset, or the await would see the earlier 点赞成功 and pass at once.
			ShadowToast.reset();
			rows.getChildAt(row).findViewById(R.id.currentnews_pinglun_item_uplayout).performClick();
			StubService.await(() -> "点赞成功！".equals(ShadowToast.getTextOfLatestToast()));
			// Three redraws call getView again for the same rows; the +1 must stay applied once,
			// not once per draw.
			for (int redraw = 0; redraw < 3; redraw++) {
				((BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
				ShadowLooper.idleMainLooper();
			}
			assertEquals(likes[row], Integer.parseInt(text(rows.getChildAt(row), R.id.currentnews_pinglun_item_text1)));
		}
		// a row liked and scrolled away before its +1 is taken back
		ShadowToast.reset();
		rows.getChildAt(2).findViewById(R.id.currentnews_pinglun_item_uplayout).performClick();
		// The selection moves to the last row right after the click, so row 2 is off screen while
		// its like completes.
		rows.setSelection(rows.getCount() - 1);
		ShadowLooper.idleMainLooper();
		// This advances the main looper's clock by 2 seconds, so delayed posts run while the row
		// is away.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		StubService.await(() -> "点赞成功！".equals(ShadowToast.getTextOfLatestToast()));
		ListAdapter before = rows.getAdapter();
		pullDown((PullToRefreshView) member.findViewById(R.id.currentnews_pinglun_pull_refresh_view), rows);
		// The adapter changes on a reload; a list holding the same adapter has not reloaded yet.
		StubService.await(() -> rows.getAdapter() != before && rows.getChildCount() > 1);
		for (int row = 0; row < 2; row++)
			assertEquals(likes[row], Integer.parseInt(text(rows.getChildAt(row), R.id.currentnews_pinglun_item_text1)));
	}

	/** Job 5: a row of CurrenNeswsNoFragment opens FragmentDetailActivtiy, which shows the article. */
	@Test
	public void listRowOpensFragmentDetail() {
		PartyBuildingActivity party = Robolectric.buildActivity(PartyBuildingActivity.class).setup().visible().get();
		// The first category of PartyBuildingActivity is shown by CurrenNeswsNoFragment, which
		// uses the cadre_appotion row layout.
		assertEquals("组工要闻", titleOf(content(party)));
		ListView list = awaitRows(content(party));
		assertEquals("全州组织部长会议召开", text(list.getChildAt(0), R.id.cadre_appotion_item_text1));
		assertEquals("时间：2024-12-15 10:26:00", text(list.getChildAt(0), R.id.cadre_appotion_item_text2));
		clickRow(list, 0);
		Intent intent = shadowOf(party).getNextStartedActivity();
		assertEquals(FragmentDetailActivtiy.class.getName(), intent.getComponent().getClassName());
		// Here the Tittle extra carries the category title, not the article title.
		assertEquals("组工要闻", intent.getStringExtra("Tittle"));

		FragmentDetailActivtiy detail = Robolectric.buildActivity(FragmentDetailActivtiy.class, intent).setup().visible().get();
		// The content block becomes visible only once the article has loaded.
		StubService.await(() -> detail.findViewById(R.id.fragment_detail_relative_03).getVisibility() == View.VISIBLE);
		assertEquals("组工要闻", text(detail, R.id.titlelayout_tittlename));
		assertEquals("全州组织部长会议召开", text(detail, R.id.fragment_detail_msgtittle));
		// Author and time are joined by a single space on this screen.
		assertEquals("州委组织部 2024-12-15 10:26:00", text(detail, R.id.fragment_detail_data));
		Spanned html = (Spanned) ((TextView) detail.findViewById(R.id.fragment_detail_msg_textview)).getText();
		assertTrue(html.toString().startsWith("会议总结今年组织工作"));
		assertEquals(base() + "/files/image4.png", html.getSpans(0, html.length(), ImageSpan.class)[0].getSource());
	}

	/** Job 6: the player plays the url it is given; Back once warns, twice closes. */
	@Test
	public void playerPlaysGivenUrl() {
		String url = base() + "/files/video1.mp4";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra("url", url);
		// Without visible() the VideoView still receives its URI and starts playing during setup.
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
		// The player adds its VideoView as the first child of the root layout.
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(R.id.root)).getChildAt(0);
		assertEquals(url, shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The same KeyEvent is sent twice: the first press only warns, and the second finishes the
		// activity.
		player.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出播放", ShadowToast.getTextOfLatestToast());
		assertFalse(player.isFinishing());
		player.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(player.isFinishing());
	}

	/**
	 * Job 7: the video, party building and mobile school menus; every category row loads its
	 * list; the browser rows send a view Intent (not followed); the last row closes.
	 */
	@Test
	public void videoPartyBuildingAndSchoolMenus() {
		// An empty URL with row -1 means the video host has no browser row to check.
		checkMenu(VideoActivtiy.class, "主题教育", new String[] { "主题教育", "先锋栏目", "远教课件", "微电影", "公益短片", "时政新闻" },
				"", -1);
		checkMenu(PartyBuildingActivity.class, "组工要闻", new String[] { "组工要闻", "群众路线", "基层动态", "先进典型" },
				"http://203.0.113.25/", 4);
		checkMenu(MobileSchoolActivity.class, "理论学习", new String[] { "理论学习", "党内法规", "重温党史" },
				"http://theory.people.com.cn/GB/68294/index6.html", 3);
	}

	/** A host rebuilt (e.g. on rotation) keeps the category on screen and loads it again. */
	@Test
	public void hostKeepsCategoryWhenRecreated() {
		// All four hosts share the content and menu frame ids that content() and menuList() rely
		// on.
		for (Class<? extends FragmentActivity> host : hosts()) {
			ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(host).setup().visible();
			// Row 1 is chosen so that the category on screen differs from the default one at row
			// 0.
			clickRow(menuList(controller.get()), 1);
			String title = titleOf(content(controller.get()));
			// recreate() destroys the activity and builds a new instance from its saved state, so
			// controller.get() returns that new instance.
			controller.recreate();
			assertEquals(title, titleOf(content(controller.get())));
			assertTrue(awaitRows(content(controller.get())).getCount() >= 2);
		}
	}

	/** Job 8: the online books in a plain host; a tap downloads the book and opens it as a PDF. */
	@Test
	public void onlineBooksDownloadAndOpen() {
		// A plain FragmentActivity has no menu frame, so the book fragment is added to
		// android.R.id.content and read directly, not through content().
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		TheoryLearnFragment books = new TheoryLearnFragment();
		Bundle arguments = new Bundle();
		arguments.putString("category_code", "zaixianyuedu");
		arguments.putString("title", "在线阅读");
		books.setArguments(arguments);
		// commit() is asynchronous; the idle that follows runs the transaction.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, books).commit();
		ShadowLooper.idleMainLooper();
		assertEquals("在线阅读", titleOf(books));
		ListView list = awaitRows(books);
		// The service holds three books in the zaixianyuedu category.
		assertEquals(3, list.getCount());
		assertEquals("基层党组织工作手册", text(list.getChildAt(1), R.id.book_name));
		assertEquals("时间：2024-12-08 09:00:00", text(list.getChildAt(1), R.id.add_time));
		clickRow(list, 1);
		Intent[] opened = new Intent[1];
		StubService.await(() -> (opened[0] = shadowOf(host).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
		assertEquals("application/pdf", opened[0].getType());
		File book = new File(opened[0].getData().getPath());
		// The downloaded file takes the name book2.pdf, and its length is compared with the source
		// file.
		assertEquals("book2.pdf", book.getName());
		assertEquals(new File("stubs/webservice/files/book2.pdf").length(), book.length());

		// with no app for PDF files the screen says so
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		clickRow(list, 1);
		StubService.await(() -> "没有可以打开PDF文件的应用".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A record the service does not have shows its message in place of the article. */
	@Test
	public void missingArticleShowsServiceMessage() {
		// 9999 is an article ID the service does not hold.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrentNewsDetail.class).putExtra("ID", 9999)
				.putExtra("titleName", "时事新闻");
		CurrentNewsDetail detail = Robolectric.buildActivity(CurrentNewsDetail.class, intent).setup().visible().get();
		TextView loading = (TextView) detail.findViewById(R.id.currentnews_detail_loading).findViewById(R.id.loading_fragment_text);
		StubService.await(() -> "文章不存在".equals(loading.getText().toString()));
		// The article block stays hidden, and only the loading view shows the message.
		assertEquals(View.GONE, detail.findViewById(R.id.currentnews_detail_relative_03).getVisibility());

		// FragmentDetailActivtiy takes its ID as a String extra, while CurrentNewsDetail takes an
		// int.
		Intent other = new Intent(RuntimeEnvironment.getApplication(), FragmentDetailActivtiy.class).putExtra("ID", "9999")
				.putExtra("Tittle", "组工要闻");
		FragmentDetailActivtiy fragmentDetail = Robolectric.buildActivity(FragmentDetailActivtiy.class, other).setup().get();
		TextView text = (TextView) fragmentDetail.findViewById(R.id.fragment_detail_loading).findViewById(R.id.loading_fragment_text);
		StubService.await(() -> "文章不存在".equals(text.getText().toString()));
	}

	// --- helpers ---

	private static void checkMenu(Class<? extends FragmentActivity> hostClass, String first, String[] categories,
			String browserUrl, int browserRow) {
		// Checks that every category row loads a list of at least two rows, that the last row is
		// 回到首页, and that the optional browser row opens an Intent but leaves the content
		// unchanged. It then closes the host.
		FragmentActivity host = Robolectric.buildActivity(hostClass).setup().visible().get();
		assertEquals(first, titleOf(content(host)));
		for (int row = 0; row < categories.length; row++) {
			clickRow(menuList(host), row);
			assertEquals(categories[row], titleOf(content(host)));
			// The category name is the assertion message, so a failure names the row that loaded
			// nothing.
			assertTrue(categories[row], awaitRows(content(host)).getCount() >= 2);
		}
		int last = menuList(host).getCount() - 1;
		assertEquals("回到首页", rowTexts(menuList(host)).get(last));
		if (browserRow >= 0) {
			Fragment shown = content(host);
			clickRow(menuList(host), browserRow);
			Intent browser = shadowOf(host).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(browserUrl, browser.getDataString());
			// The very same fragment instance is still shown after the browser row is clicked.
			assertEquals(shown, content(host));
		}
		// The category rows start no activity, and the browser intent was already taken above, so
		// nothing else may be queued.
		assertNull(shadowOf(host).getNextStartedActivity());
		clickRow(menuList(host), last);
		assertTrue(host.isFinishing());
	}

	/**
	 * These are the four sliding-menu hosts exercised by hostKeepsCategoryWhenRecreated.
	 */
	private static List<Class<? extends FragmentActivity>> hosts() {
		List<Class<? extends FragmentActivity>> hosts = new ArrayList<Class<? extends FragmentActivity>>();
		hosts.add(CurrentNewsActivity.class);
		hosts.add(VideoActivtiy.class);
		hosts.add(PartyBuildingActivity.class);
		hosts.add(MobileSchoolActivity.class);
		return hosts;
	}

	private static CurrentNewsDetail openDetail(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrentNewsDetail.class).putExtra("ID", id)
				.putExtra("titleName", "时事新闻");
		CurrentNewsDetail detail = Robolectric.buildActivity(CurrentNewsDetail.class, intent).setup().visible().get();
		// Returns only once the article has loaded, so callers can read every field at once.
		StubService.await(() -> detail.findViewById(R.id.currentnews_detail_relative_03).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** What MainActivity keeps after the login of user 1 (13800000001, 张明). */
	private static void logIn() {
		// Mode 0 is MODE_PRIVATE. commit() writes synchronously, so the next activity to be built
		// sees the login.
		RuntimeEnvironment.getApplication().getSharedPreferences("saveLoginMsg", 0).edit().putString("userId", "1")
				.putString("userName", "13800000001").putString("realName", "张明").commit();
	}

	/** Touches the comment field (as the screen wants), then types text. */
	private static EditText typeComment(Activity activity, int id, String text) {
		EditText edit = (EditText) activity.findViewById(id);
		long now = SystemClock.uptimeMillis();
		// The down and up at point (5, 5) count as a tap on the field, and they come before the
		// text is set.
		edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		edit.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
		edit.setText(text);
		return edit;
	}

	private static Fragment content(FragmentActivity host) {
		// Idling first lets a switch posted by a previous click finish, so the lookup finds the
		// current fragment.
		ShadowLooper.idleMainLooper();
		return host.getSupportFragmentManager().findFragmentById(R.id.currentnews_content_frame);
	}

	private static ListView menuList(FragmentActivity host) {
		// The menu is a ListFragment placed in the menu frame of every host.
		return ((ListFragment) host.getSupportFragmentManager().findFragmentById(R.id.currentnews_menu_frame)).getListView();
	}

	private static String titleOf(Fragment fragment) {
		return text(fragment.getView(), R.id.titlelayout_tittlename);
	}

	/** The list of a content fragment once its first page is shown. */
	private static ListView awaitRows(Fragment fragment) {
		View root = fragment.getView();
		// CurrentNewsFragment uses currentnews_fragment_listview; other content fragments use
		// fragment_listview_listview.
		View list = root.findViewById(R.id.currentnews_fragment_listview);
		return awaitRows((ListView) (list != null ? list : root.findViewById(R.id.fragment_listview_listview)));
	}

	private static ListView awaitRows(ListView list) {
		// All three conditions are needed: an adapter, at least one item, and at least one
		// laid-out child, because callers read getChildAt(0).
		StubService.await(() -> list.getAdapter() != null && list.getCount() > 0 && list.getChildCount() > 0);
		return list;
	}

	/** The like count on the first row of an article list. */
	private static int likes(ListView list) {
		return Integer.parseInt(text(list.getChildAt(0), R.id.currentnews_fragment_listview_item_tipnum));
	}

	private static void clickRow(ListView list, int position) {
		// The row view is built from the adapter, and the position doubles as the id. The idle
		// lets posted navigation or fragment switches run.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}

	private static List<String> rowTexts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			texts.add(text(list.getAdapter().getView(i, null, list), R.id.currentnews_mune_item_text));
		return texts;
	}

	private static List<String> childTexts(ViewGroup group) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++)
			texts.add(((TextView) group.getChildAt(i)).getText().toString());
		return texts;
	}

	/** A finger drag of 300 px down (pull to refresh) or up (load more) on the list. */
	private static void drag(PullToRefreshView view, int dy) {
		// The drag starts at the centre of the view, so a dy of ±300 stays inside the view only if
		// it is more than 600 px tall.
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Two moves to the same end point come before the up event.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Scrolls the list to its top, then pulls down. */
	private static void pullDown(PullToRefreshView view, ListView list) {
		// The list has to sit at its top, and be laid out there, before a pull down is taken as a
		// refresh.
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		drag(view, 300);
	}

	/** Pulls up offline: the footer closes at once. */
	private static void pullUpOffline(PullToRefreshView pull, ListView list) {
		// The network is off only for this single pull; it is switched back on before the assert,
		// so later pulls load.
		PartyGridJobsTest.online(false);
		pullUp(pull, list);
		ShadowLooper.idleMainLooper();
		PartyGridJobsTest.online(true);
		// Child 2 of the PullToRefreshView is the footer, which must be hidden again right away.
		assertEquals(View.GONE, pull.getChildAt(2).getVisibility());
	}

	/** Scrolls the list to its end, then pulls up. */
	private static void pullUp(PullToRefreshView view, ListView list) {
		// The list has to sit at its last row before a pull up is taken as a request for more.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		drag(view, -300);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** http://127.0.0.1:port of the service. */
	private static String base() {
		String url = StubService.start();
		// Keeps everything before /AppDataSource in the service URL. If that segment is missing,
		// indexOf returns -1 and substring throws.
		return url.substring(0, url.indexOf("/AppDataSource"));
	}
}

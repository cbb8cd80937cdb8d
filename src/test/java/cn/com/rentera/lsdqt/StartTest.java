/*
 * Drives the app's launch under Robolectric. The stub service is started first, and the launcher's
 * delayed hand-off is triggered by moving the paused main looper's clock forward. The intent it
 * started is then used to build the home activity, and its grid adapter is asked for each tile's
 * label in adapter order.
 */
package cn.com.rentera.lsdqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

/**
 * The start: the launcher EnterActivity opens HomePageActivity and finishes; the home screen shows
 * its nine tiles. README's start command runs this test and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensHomeWithNineTiles() {
		// This must run before any activity that reaches the network code, because the service
		// address is read once per class loader.
		StubService.start();
		EnterActivity enter = Robolectric.setupActivity(EnterActivity.class);
		// the splash shows for 3 s before home opens
		assertNull(shadowOf(enter).getNextStartedActivity());
		// Moving the main looper's clock forward three seconds runs the delayed task that starts
		// home. Before that, no intent is recorded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(enter).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(enter.isFinishing());

		// The activity is built from the very intent EnterActivity sent, so any extras it carries
		// reach home.
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().visible().get();
		GridView grid = (GridView) home.findViewById(R.id.home_page_draggridView);
		List<String> tiles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each tile is inflated from the adapter with no recycled view. The labels therefore
			// come from the adapter's data, not from what the grid happened to lay out.
			View tile = grid.getAdapter().getView(i, null, grid);
			tiles.add(((TextView) tile.findViewById(R.id.home_page_draggridview_item_text)).getText().toString());
		}
		System.out.println("home screen: " + ((TextView) home.findViewById(R.id.sign)).getText() + " | " + tiles);
		assertEquals("[党群直通, 时事直通, 凉山党建, 移动党校, 掌上家园, 党建网格, 便民服务, 先锋凉山, 短信平台]", tiles.toString());
	}
}

/*
 * Sets up a sliding-menu screen. PartyConnectionMenu sits in the behind view, and one content
 * fragment fills the above view, starting with OpinionOfferTabFragment. The current content is
 * kept in mContent, saved to the instance bundle under "mContent" and read back on recreation, so
 * the screen returns to whatever content was last switched in. switchContent swaps that content
 * and slides the menu shut.
 */
package cn.com.rentera.lsdqt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import cn.com.rentera.lsdqt.fragment.OpinionOfferTabFragment;
import cn.com.rentera.lsdqt.menu.PartyConnectionMenu;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 党群直通: PartyConnectionMenu behind, 群众心声 (OpinionOfferTabFragment, the menu's row 0) as the
 * first content.
 */
public class PartyDirectConnectionActivity extends SlidingFragmentActivity {

	private Fragment mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content view is installed, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager returns the fragment that onSaveInstanceState stored;
		// a first launch has no bundle.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState,
					"mContent");
		}
		// Falls back to the default first content when nothing was restored.
		if (mContent == null) {
			mContent = new OpinionOfferTabFragment();
		}

		// set the Above View
		setContentView(R.layout.currentnews);
		// replace clears whatever the frame held, so only mContent is shown there.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.currentnews_content_frame, mContent).commit();

		// set the Behind View
		setBehindContentView(R.layout.currentnews_menu);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.currentnews_menu_frame, new PartyConnectionMenu())
				.commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setFadeDegree(0.35f);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// The first content pages its tabs with a ViewPager, so only the margin opens the menu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same key that onCreate reads back.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * Replaces the content fragment and slides the menu closed so the new content is visible.
	 */
	public void switchContent(Fragment fragment) {
		// Kept in mContent so that onSaveInstanceState saves the new fragment rather than the
		// first one.
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.currentnews_content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}

}

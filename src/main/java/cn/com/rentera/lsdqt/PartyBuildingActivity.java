/*
 * Hosts a sliding-menu screen with a content fragment in front and a menu fragment behind it on
 * the left. On a fresh start the content is a news-list fragment given a category code and a
 * title. After a configuration change, the fragment saved under "mContent" is restored instead.
 * switchContent swaps the front fragment and records it in mContent, so onSaveInstanceState stores
 * whatever is currently shown.
 */
package cn.com.rentera.lsdqt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import cn.com.rentera.lsdqt.fragment.CurrenNeswsNoFragment;
import cn.com.rentera.lsdqt.menu.PartyBuildingMenu;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class PartyBuildingActivity extends SlidingFragmentActivity{


	private Fragment mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// restore the content fragment after a configuration change
		if (savedInstanceState != null) {

			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");

		}
		// Null on a fresh start or when the bundle held no fragment under the key; only then is
		// the default content built.
		if (mContent == null) {
             mContent = new CurrenNeswsNoFragment();

			
			Bundle b = new Bundle();
			b.putString("category_code", "zugongyaowen");
			b.putString("title", "组工要闻");
			mContent.setArguments(b);
		}
		// set the Above View
		setContentView(R.layout.currentnews);
		
		// The content frame belongs to R.layout.currentnews, so this replace must follow
		// setContentView.
		getSupportFragmentManager().beginTransaction().replace(R.id.currentnews_content_frame, mContent).commit();
		
		
		
		// The menu frame exists only once the behind view is set, so this must come before the
		// menu fragment is added.
		setBehindContentView(R.layout.currentnews_menu);

		Fragment fg = new PartyBuildingMenu();

		getSupportFragmentManager().beginTransaction().replace(R.id.currentnews_menu_frame, fg).commit();
		
		
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setFadeDegree(0.35f);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		

		// A swipe anywhere on the front view can open the menu, not just one from the edge.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * Replaces the front fragment, then closes the menu so the new content is visible.
	 */
	public void switchContent(Fragment fragment) {

		mContent = fragment;

		getSupportFragmentManager().beginTransaction().replace(R.id.currentnews_content_frame, fragment).commit();

		getSlidingMenu().showContent();
	}

}

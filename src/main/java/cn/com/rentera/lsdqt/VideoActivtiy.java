/*
 * Builds a sliding-menu screen with a swappable content fragment in the front pane and a VideoMenu
 * fragment in the behind pane. onCreate first tries to restore the content fragment from saved
 * state under the key "mContent". If there is none, it creates a CurrentNewsFragment whose
 * arguments carry a category code and a title. onSaveInstanceState writes the same key back.
 * switchContent swaps the front pane and closes the menu, keeping mContent in step so the next
 * save stores the fragment on screen.
 */
package cn.com.rentera.lsdqt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import cn.com.rentera.lsdqt.fragment.CurrentNewsFragment;
import cn.com.rentera.lsdqt.menu.VideoMenu;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class VideoActivtiy extends SlidingFragmentActivity {
	private Fragment mContent;
	
	public void onCreate(Bundle savedInstanceState) {
		 // The title bar is dropped before any content is set, since window features cannot be
		 // requested once content has been added.
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// restore or create the Above View content
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		// Null on first launch, and also when the saved bundle held no fragment under the key.
		if (mContent == null)
		    {
			mContent = new CurrentNewsFragment();
			Bundle bundleclass=new Bundle();
			bundleclass.putString("category_code", "zhutijiaoyu");
			bundleclass.putString("title", "主题教育");
			mContent.setArguments(bundleclass);
		    } 
		// set the Above View
		setContentView(R.layout.currentnews);
		getSupportFragmentManager().beginTransaction().replace(R.id.currentnews_content_frame, mContent).commit();

		// set the Behind View
		setBehindContentView(R.layout.currentnews_menu);
		getSupportFragmentManager().beginTransaction().replace(R.id.currentnews_menu_frame,
				new VideoMenu()).commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setFadeDegree(0.35f);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// TOUCHMODE_MARGIN lets the menu be dragged open only from the screen edge, so swipes
		// inside the content are left to the content.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the fragment now in the content frame, which onCreate reads back with getFragment
		// under the same key.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.currentnews_content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}

}

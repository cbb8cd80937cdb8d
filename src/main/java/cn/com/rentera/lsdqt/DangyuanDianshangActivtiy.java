/*
 * Hosts a sliding-menu screen with a product list fragment in front and a ProductMenu behind it.
 * On first creation the front fragment is a ProductListFragment with type "1" and the title "供应信息"
 * (supply information). After recreation it is the fragment restored under the "mContent" key.
 * onSaveInstanceState writes that same key, and switchContent swaps the front fragment and slides
 * the menu closed, keeping mContent in step for the next save.
 */
package cn.com.rentera.lsdqt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import cn.com.rentera.lsdqt.fragment.ProductListFragment;
import cn.com.rentera.lsdqt.menu.ProductMenu;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class DangyuanDianshangActivtiy extends SlidingFragmentActivity {
	private Fragment mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content view is set, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		}
		// This is only null on first launch, or when nothing was saved, so a restored fragment is
		// never replaced by a fresh list.
		if (mContent == null) {

			ProductListFragment ld = new ProductListFragment();
			Bundle b = new Bundle();
			b.putString("type", "1");
			b.putString("title", "供应信息");
			ld.setArguments(b);
			mContent = ld;
		}

		// set the Above View
		setContentView(R.layout.currentnews);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.currentnews_content_frame, mContent).commit();

		// set the Behind View
		setBehindContentView(R.layout.currentnews_menu);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.currentnews_menu_frame, new ProductMenu())
				.commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();

		// The menu sits on the left, and the front view can only be dragged open from its margin,
		// so swipes inside the list are not taken by the menu.
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setFadeDegree(0.35f);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This stores a reference to the current front fragment under the key that onCreate reads
		// back.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * The fragment replaces the front content, and showContent closes the menu. Updating mContent
	 * first makes a later save restore this fragment rather than the initial list.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.currentnews_content_frame, fragment).commit();
		getSlidingMenu().showContent();

	}

}

/*
 * Shows a news-list fragment in a sliding-menu activity, with CurrentNewsMenu in the menu behind
 * it. When no saved fragment exists, the content frame gets a CurrentNewsFragment for category
 * "shishixinwen". onSaveInstanceState stores the current content under "mContent" so onCreate can
 * restore it. switchContent replaces the content, updates mContent and slides the menu closed, so
 * recreation brings back the fragment last shown.
 */
package cn.com.rentera.lsdqt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import cn.com.rentera.lsdqt.fragment.CurrentNewsFragment;
import cn.com.rentera.lsdqt.menu.CurrentNewsMenu;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class CurrentNewsActivity extends SlidingFragmentActivity {

	private Fragment mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// set the Above View
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// A fragment saved by onSaveInstanceState is restored so recreation keeps the last
		// content.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState,
					"mContent");
		}
		// Arguments are set only on a newly created fragment; a restored one keeps its own.
		if (mContent == null) {
			mContent = new CurrentNewsFragment();

			// 传递类型
			Bundle b0 = new Bundle();
			b0.putString("category_code", "shishixinwen");
			b0.putString("title", "时事新闻");
			mContent.setArguments(b0);
		}

		setContentView(R.layout.currentnews);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.currentnews_content_frame, mContent).commit();

		// set the Behind View
		setBehindContentView(R.layout.currentnews_menu);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.currentnews_menu_frame, new CurrentNewsMenu())
				.commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);//设置左边滑出
		sm.setShadowDrawable(R.drawable.shadow);
		//设置渐入渐出效果的值
		sm.setFadeDegree(0.35f);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Full-screen touch mode lets a swipe anywhere on the content open the menu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This uses the same key that onCreate reads back.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.currentnews_content_frame, fragment).commit();
		// showContent slides the menu closed after the content is replaced.
		getSlidingMenu().showContent();
	}

}

/*
 * Shows a sliding-menu screen. The content frame holds a CurrenNeswsNoFragment for category
 * "lilunxuexi" unless a fragment was restored from saved state, and the menu frame holds
 * MobileSchoolMenu. switchContent swaps the content fragment and closes the menu. The current
 * fragment is saved under "mContent" so it survives recreation.
 */
package cn.com.rentera.lsdqt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import cn.com.rentera.lsdqt.fragment.CurrenNeswsNoFragment;
import cn.com.rentera.lsdqt.menu.MobileSchoolMenu;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class MobileSchoolActivity extends SlidingFragmentActivity {
	private Fragment mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// A restored fragment takes the place of the default one, which is built only when nothing
		// was restored.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		}
		if (mContent == null) {
			mContent = new CurrenNeswsNoFragment();
			Bundle b0 = new Bundle();
			b0.putString("category_code", "lilunxuexi");
			b0.putString("title", "理论学习");
			mContent.setArguments(b0);
		}
		// set the Above View 设置页面内容区域
		setContentView(R.layout.currentnews);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.currentnews_content_frame, mContent).commit();
		// set the Behind View 设置页面菜单区域
		setBehindContentView(R.layout.currentnews_menu);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.currentnews_menu_frame,
						new MobileSchoolMenu()).commit();
			// customize the SlidingMenu 侧拉菜单的一些设置
		SlidingMenu sm = getSlidingMenu();// 获取滑动菜单对象
		sm.setMode(SlidingMenu.LEFT);  //设置模式（左或者右）
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setFadeDegree(0.35f);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);//设置内容区域的触摸模式
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	public void switchContent(Fragment fragment) {
		// mContent is updated as well, so onSaveInstanceState saves the newly shown fragment.
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.currentnews_content_frame, fragment).commit();
		// Slides the menu closed so the new content is visible.
		getSlidingMenu().showContent();
	}

}

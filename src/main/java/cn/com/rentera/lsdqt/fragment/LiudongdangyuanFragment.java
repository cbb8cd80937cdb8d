/*
 * Hosts three tabbed pages in a ViewPager under a scrollable tab row, with a sliding bar under the
 * selected tab that follows the swipe. The tab row, the bar width and the pages are built once,
 * when the layout is first inflated, and a tab click moves the pager to that tab's index. The
 * page-change listener tracks the bar through beginPosition and endPosition, and a result with
 * request code 7 is passed on to the third page. The "type" argument picks the title and is handed
 * to the second and third pages.
 */
package cn.com.rentera.lsdqt.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class LiudongdangyuanFragment extends Fragment implements View.OnClickListener{

	/** 被选中标题 */
	private int currentFragmentIndex;
	/** ViewPager */
	private ViewPager pager;
	/** pager的适配器 */
	MyFragmentPagerAdapter fragmentPagerAdapter;
	private String[] tabs = { "组织关系", "组织生活", "网上登记" };
	private Fragment[] fragments;

	Activity ac;
	View view;
	private HorizontalScrollView mHorizontalScrollView;// 上部导航栏
	private LinearLayout mLinearLayout;// 上部导航栏的线性布局layout
	private int mScreenWidth;// 设备分辨率
	private ImageView mImageView;// 横线
	private int beginPosition;// 横线开始的位置
	private int endPosition;// 横线结束的位置
	private int item_width;// 每个item的宽度
	float pages = 3.f;// 页数
	/**
	 * False while the user drags, so onPageScrolled moves the bar; set true once the pager
	 * settles, which stops that tracking until the next drag.
	 */
	private boolean isEnd;
	
	String type = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		ac = getActivity();
		type = getArguments().getString("type");
		// A reused layout is detached from its old parent before being returned, since a view with
		// a parent cannot be added to another; the tabs and pages are then not rebuilt.
		if (view != null) {
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg != null) {
				vg.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.liudongdangyuanfragment, null);
			view.findViewById(R.id.register_online_imagebutton_menu).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((SlidingFragmentActivity)getActivity()).getSlidingMenu().toggle();
				}
			});
			// Type "2" picks one title; any other value, including a missing argument, picks the
			// other.
			if("2".equals(type)){
				((TextView) view.findViewById(R.id.register_online_tittle)).setText("流动党员之家");
			}else{
				((TextView) view.findViewById(R.id.register_online_tittle)).setText("苏施党员之家");
			}
			DisplayMetrics dm = new DisplayMetrics();
			ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
			mScreenWidth = dm.widthPixels;
			mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_view);
			mLinearLayout = (LinearLayout) view.findViewById(R.id.hsv_content);
			mImageView = (ImageView) view.findViewById(R.id.img1);

			// Each tab gets a third of the screen width rounded to the nearest pixel, e.g. 1000 px
			// gives 333.33 + 0.5, cut to 333; the bar image takes the same width.
			item_width = (int) (mScreenWidth / pages + 0.5f);

			mImageView.getLayoutParams().width = item_width;
			pager = (ViewPager) view.findViewById(R.id.pager);
			initNav();
			initViewPager();
		}
		return view;
	}
	
	private void initViewPager() {
		ZuzhiguanxiFragment zzf = new ZuzhiguanxiFragment();
		
		ZuzhishenghuoFragment fo = new ZuzhishenghuoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fo.setArguments(bundle);
		
		RegisterOnlineFragment fof = new RegisterOnlineFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putString("type", type);
		fof.setArguments(bundle2);
		// Page order must match the tab labels and the tag indexes set in initNav, and
		// onActivityResult expects the RegisterOnlineFragment at index 2.
		fragments = new Fragment[] { zzf, fo,fof};
		fragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
		// The constructor already stored this array, so this call removes those same fragments
		// from the child manager before storing them again and notifying the pager.
		fragmentPagerAdapter.setFragments(fragments);
		pager.setAdapter(fragmentPagerAdapter);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		pager.setCurrentItem(0);
	}

	private void initNav() {
		for (int i = 0; i < tabs.length; i++) {
			RelativeLayout layout = new RelativeLayout(ac);
			TextView view = new TextView(ac);
			view.setText(tabs[i]);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(view, params);
			// Tabs are 50 px tall; the tag holds the index that onClick turns into a page.
			mLinearLayout.addView(layout, (int) (mScreenWidth / pages + 0.5f), 50);
			layout.setOnClickListener(this);
			layout.setTag(i);
		}
	}
	/**
	 * 通过上部导航栏Tab适配器更新下层ViewPager的Fragment
	 */
	@Override
	public void onClick(View v) {
		pager.setCurrentItem(Integer.parseInt(v.getTag().toString()));
	}
	
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private Fragment[] fragments;
		private FragmentManager fm;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		public MyFragmentPagerAdapter(FragmentManager fm, Fragment[] fragments) {
			super(fm);
			this.fm = fm;
			this.fragments = fragments;

		}

		public int getCount() {
			return fragments.length;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments[arg0];
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so pages are rebuilt rather than kept.
			return POSITION_NONE;
		}

		public void setFragments(Fragment[] fragments) {
			// Removals are committed allowing state loss and executed at once, so the manager has
			// finished removing the old fragments before the new array is stored.
			if (this.fragments != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : this.fragments) {
					ft.remove(f);
				}
				ft.commitAllowingStateLoss();
				fm.executePendingTransactions();
			}
			this.fragments = fragments;
			notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			return obj;
		}

	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * arg0 ==1的时候表示正在滑动，arg0==2的时候表示滑动完毕了，arg0==0的时候表示什么都没做就是停在那
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
			if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
				isEnd = false;
			} else if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
				isEnd = true;
				// Settling makes the next scroll start from the left edge of the current tab.
				beginPosition = currentFragmentIndex*item_width;
				// The page has not changed, so the bar springs back from where the drag left it to
				// the tab's start, over one millisecond.
				if (pager.getCurrentItem() == currentFragmentIndex) {
					mImageView.clearAnimation();
			        Animation animation = new TranslateAnimation(endPosition,currentFragmentIndex * item_width, 0, 0);
					animation.setFillAfter(true);// True:图片停在动画结束位置
					animation.setDuration(1);
					mImageView.startAnimation(animation);
					/** 刷新 */
					mHorizontalScrollView.invalidate();
		
					endPosition = currentFragmentIndex * item_width;
				}
			}
		}

		/**
		 * arg0上一页面的位置
		 * arg1：上一页面偏移的百分比
		 * arg2：上一页面偏移的像素数
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1,int arg2) {
			if (!isEnd) {
				// Dragging toward the next page moves the bar right by the offset, e.g. width 360,
				// tab 0 and offset 0.25 give 90.
				if (currentFragmentIndex == arg0) {
					endPosition = item_width *currentFragmentIndex + (int) (item_width * arg1);
				}
				// Dragging toward the previous page gives an arg0 one less, with the offset
				// counted from it, so tab 1 with offset 0.75 gives 360 - 90 = 270.
				if (currentFragmentIndex == arg0 + 1) {
					endPosition = item_width *currentFragmentIndex - (int) (item_width * (1 - arg1));
				}
				Animation mAnimation = new TranslateAnimation(beginPosition,endPosition, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				mImageView.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				// Each zero-length animation runs from the last end point, so the bar moves in
				// small steps that follow the finger.
				beginPosition = endPosition;
			}
		}

		@Override
		public void onPageSelected(int arg0) {
	        // Moves the bar at once from its last position to the new tab and records that tab as
	        // the current one for the next drag.
	        Animation animation = new TranslateAnimation(endPosition,item_width *arg0, 0, 0);
			beginPosition = item_width*arg0;
			currentFragmentIndex = arg0;
			if (animation != null) {
				animation.setFillAfter(true);/// True:图片停在动画结束位置
				animation.setDuration(0);
				mImageView.startAnimation(animation);
				// Scrolls the tab row so the tab before the selected one sits at the left edge,
				// e.g. index 2 with width 360 scrolls to 360.
				mHorizontalScrollView.smoothScrollTo((currentFragmentIndex-1) * item_width, 0);
			}
	}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 7 carries an id and a name for the third page, which is taken from the
		// adapter's array by its position.
		if(requestCode==7&&resultCode==Activity.RESULT_OK){
			((RegisterOnlineFragment)fragmentPagerAdapter.getItem(2)).setResultData(data.getStringExtra("id"),data.getStringExtra("name"));
			
			
		}
	}
	
}

/*
 * Shows a two-tab pager whose tab strip sits above a sliding indicator line, and opens a form
 * activity from the title bar's add button. The inflated view is kept in a field and handed back
 * on later onCreateView calls. onActivityCreated then sizes each tab and the indicator to half the
 * screen width, builds the tab headers in initNav, and fills the pager with two list fragments in
 * initViewPager. The page-change listener moves the indicator with zero-length translate
 * animations, sharing beginPosition, endPosition, currentFragmentIndex and isEnd across its
 * callbacks.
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

import cn.com.rentera.lsdqt.OpinionOfferActivity;
import cn.com.rentera.lsdqt.R;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 民意征集
 */
public class OpinionOfferTabFragment extends Fragment implements View.OnClickListener{
	
	private HorizontalScrollView mHorizontalScrollView; 
	private LinearLayout mLinearLayout; //ScrollView 中放的LinearLayout
	private ImageView mImageView;//引导线
	private int item_width;	//每个item 的宽度
	Activity ac;//activity 对象
	private int currentFragmentIndex;
	private int beginPosition;
	private int endPosition;
	private boolean isEnd;
	private int mScreenWidth;
	private ViewPager pager;//需要进行界面切换的viewPager
	private Fragment[] fragments;//ViewPager对应的Fragments
	MyFragmentPagerAdapter fragmentPagerAdapter;//ViewPager的适配器
	private String[] tabs = {"全部","需我处理"};//显示的item内容
	View view;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A view can have only one parent, so the cached view is detached from its old container
		// before being returned; otherwise adding it again would throw IllegalStateException.
		if(view!=null){
			ViewGroup vg = (ViewGroup) view.getParent();
			if(vg!=null){
				vg.removeView(view);
			}
			return view;
		}
		// With a null root, the layout params declared on the layout's root element are not
		// applied.
		view = inflater.inflate(R.layout.layout_tab, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ac = getActivity();
		view.findViewById(R.id.titlelayout_imageview_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((SlidingFragmentActivity)getActivity()).getSlidingMenu().toggle();
			}
		});
		((TextView)view.findViewById(R.id.titlelayout_tittlename)).setText("群众心声");
		DisplayMetrics dm = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels; 
        
        
		mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.tablayout_hsv_view);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.tablayout_hsv_content);
		mImageView = (ImageView) view.findViewById(R.id.tablayout_img1);
		// Rounds half the screen width to the nearest pixel, e.g. 1081 / 2 = 540.5, plus 0.5
		// truncates to 541; pages is an instance field, so it already holds 2 when this runs.
		item_width = (int) (mScreenWidth/(float)pages + 0.5f); 
		
		mImageView.getLayoutParams().width= item_width;
		
		pager  =(ViewPager) view.findViewById(R.id.tablayout_pager);
		
		LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.titlelayout_layout_home);
		ImageView image = (ImageView) view.findViewById(R.id.titlelayout_iamgeview_home);
		((ImageView) view.findViewById(R.id.titlelayout_imageview_back)).setImageResource(R.drawable.ico_mune);
		layout1.setVisibility(View.VISIBLE);
		image.setImageResource(R.drawable.add);
		layout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(getActivity(),OpinionOfferActivity.class);
				startActivity(intent1);
				
			}
		});
		initNav();
		initViewPager();
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	float pages = 2;
	/**
	 * 初始化viewpager
	 */
	private void initViewPager() {
		
		Fragment frg1  = new OpinionOfferListFragment();
		Bundle bb1 = new Bundle();
		// Each list fragment gets a distinct "type" argument, 3 for the first tab and 4 for the
		// second, in the same order as tabs.
		bb1.putInt("type",3);
		frg1.setArguments(bb1);
		Fragment frg2  = new OpinionOfferListFragment();
		Bundle bb2 = new Bundle();
		bb2.putInt("type",4);
		frg2.setArguments(bb2);
		// The constructor already stores this array, so setFragments removes these same fragments
		// from the child manager before storing them again and refreshing.
		fragments =new Fragment[]{frg1,frg2};
		fragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(),fragments);
		fragmentPagerAdapter.setFragments(fragments);
		pager.setAdapter(fragmentPagerAdapter);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		pager.setCurrentItem(0);

	}

	/**
	 * 初始化头标签
	 */
	private void initNav() {
		// a view made anew keeps the tabs it has: they are made again
		mLinearLayout.removeAllViews();
		for(int i = 0;i < tabs.length;i++){
			RelativeLayout layout = new RelativeLayout(ac);
			TextView view = new TextView(ac);
			view.setText(tabs[i]);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(view,params);
	        // Each header gets the same rounded width as item_width and a height of 50 pixels, so
	        // headers line up with the indicator slots.
	        mLinearLayout.addView(layout, (int)(mScreenWidth/(float)pages + 0.5f), 50);
			layout.setOnClickListener(this);
			layout.setTag(i);
		}
	}

	@Override
	public void onClick(View arg0) {
		// Only the tab headers register this listener, so the tag is always an Integer page index.
		pager.setCurrentItem((Integer)arg0.getTag());
		
	}
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private Fragment[] fragments;
		private FragmentManager fm;
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}
		public MyFragmentPagerAdapter(FragmentManager fm,Fragment[] fragments){
			super(fm);
			this.fm = fm;
			this.fragments = fragments;
		}
		@Override
		public int getCount() {
			return fragments.length;
		}
	
		@Override
		public Fragment getItem(int position)  {
			return fragments[position];
		}
		@Override
		public int getItemPosition(Object object) {
			// Together with notifyDataSetChanged in setFragments, this makes the pager destroy and
			// rebuild every page.
			return POSITION_NONE; //数据变化时重新加载页面
		}
		/**
		 * FragmentPagerAdapter reuses fragments it finds under its tags, so the old ones are
		 * removed and the removal is executed at once; the adapter then builds pages from the new
		 * array.
		 */
		public void setFragments(Fragment[] fragments) {
			if(this.fragments != null){
				FragmentTransaction ft = fm.beginTransaction();
				for(Fragment f:this.fragments){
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

	/**
	 * 
	 * 功能：ViewPager 切换监听 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageSelected(int position) {
			// TranslateAnimation does not move the view itself; fill-after with zero duration
			// makes the indicator jump from where dragging left it to the selected slot, e.g. page
			// 1 with width 540 lands at x = 540.
			Animation animation = new TranslateAnimation(endPosition,item_width*position,0,0);
			beginPosition = item_width*position;
			currentFragmentIndex = position;
			if(animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(0);
				mImageView.startAnimation(animation);
				// Scrolls so the tab left of the selected one sits at the left edge, e.g. index 1
				// scrolls to x = 0.
				mHorizontalScrollView.smoothScrollTo((currentFragmentIndex-1) * item_width , 0);
			}
		
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
			// While isEnd is set by settling, scroll callbacks stop moving the indicator so the
			// snap in onPageScrollStateChanged is not overwritten.
			if(!isEnd){
				if(currentFragmentIndex == position){
					// Dragging forward from the current page: with width 540 and offset 0.5,
					// endPosition = 0 + 270 = 270.
					endPosition = item_width*currentFragmentIndex+ (int)(item_width * (arg1));
				}
				if(currentFragmentIndex == position+1){
					// Dragging back toward the previous page: current 1, position 0, offset 0.25
					// gives 540 - (int)(540 * 0.75) = 540 - 405 = 135.
					endPosition = item_width*currentFragmentIndex- (int)(item_width * (1-arg1));
				}
				Animation mAnimation = new TranslateAnimation(beginPosition, endPosition, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				mImageView.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				// The next frame animates from where this one ended, which keeps the indicator's
				// motion continuous.
				beginPosition = endPosition;
			}
		
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Finger-driven updates stop once the pager settles.
			if(arg0 == ViewPager.SCROLL_STATE_DRAGGING){
				isEnd = false;
			}else if(arg0 == ViewPager.SCROLL_STATE_SETTLING){
				isEnd = true;
				// When settling, the indicator snaps to the selected slot only if the pager still
				// shows the page last recorded by onPageSelected.
				beginPosition = currentFragmentIndex*item_width;
				if(pager.getCurrentItem() == currentFragmentIndex){
					mImageView.clearAnimation();
					Animation animation = new TranslateAnimation(endPosition,currentFragmentIndex*item_width,0,0);
					animation.setFillAfter(true);
					animation.setDuration(1);
					mImageView.startAnimation(animation);
					mHorizontalScrollView.invalidate();
					endPosition = currentFragmentIndex * item_width;
					}
				}
		}	
	}
}

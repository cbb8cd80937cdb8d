/*
 * Stand-in for the pull-to-refresh library: a vertical LinearLayout holding a header, the
 * refreshable view and a footer. Dragging down while the view shows its start, or up while it
 * shows its end and pull-load is enabled, shows the header or footer; releasing after a
 * threshold calls the listener and keeps it shown until the matching ...RefreshComplete().
 */
package com.peldenor.pullrefresh.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * How far a pull must go before releasing it refreshes, in dp.
	 */
	private static final int THRESHOLD_DP = 60;

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private final T mRefreshableView;
	private final LinearLayout mHeader;
	private final TextView mHeaderText;
	private final TextView mHeaderLabel;
	private final TextView mFooterText;

	private OnRefreshListener<T> mListener;
	private boolean mPullLoadEnabled;
	private boolean mScrollLoadEnabled;
	private boolean mPullingDown;
	private boolean mPullingUp;

	private final int mTouchSlop;
	private final int mThreshold;
	private float mDownY;
	private int mPull = PULL_NONE;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (THRESHOLD_DP * getResources().getDisplayMetrics().density);

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, mThreshold / 6, 0, mThreshold / 6);
		mHeaderText = new TextView(context);
		mHeaderLabel = new TextView(context);
		mHeaderLabel.setVisibility(View.GONE);
		mHeader.addView(mHeaderText);
		mHeader.addView(mHeaderLabel);
		mHeader.setVisibility(View.GONE);

		mRefreshableView = createRefreshableView(context);

		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(0, mThreshold / 6, 0, mThreshold / 6);
		mFooterText.setVisibility(View.GONE);

		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Creates the view this layout wraps.
	 */
	protected abstract T createRefreshableView(Context context);

	/**
	 * Whether the refreshable view shows its very start, so a pull down can begin.
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * Whether the refreshable view shows its very end, so a pull up can begin.
	 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	/**
	 * Whether pulling up past the end loads more.
	 */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/**
	 * Whether scrolling to the end loads more by itself.
	 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	protected boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	/**
	 * Shown under the header's text, e.g. the time of the last refresh.
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLabel.setText(label);
		mHeaderLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	public void onPullDownRefreshComplete() {
		mPullingDown = false;
		mHeader.setVisibility(View.GONE);
	}

	public void onPullUpRefreshComplete() {
		mPullingUp = false;
		mFooterText.setVisibility(View.GONE);
	}

	private boolean isRefreshing() {
		return mPullingDown || mPullingUp;
	}

	/**
	 * Starts loading more, as a released pull up does.
	 */
	protected void startPullUp() {
		if (mListener == null || isRefreshing())
			return;
		mPullingUp = true;
		mFooterText.setText("正在加载...");
		mFooterText.setVisibility(View.VISIBLE);
		mListener.onPullUpToRefresh(this);
	}

	private void startPullDown() {
		mPullingDown = true;
		mHeaderText.setText("正在刷新...");
		mHeader.setVisibility(View.VISIBLE);
		mListener.onPullDownToRefresh(this);
	}

	/**
	 * Takes up a drag of dy from the touch-down point when it goes the way the view is ready
	 * for.
	 */
	private void beginPull(float dy) {
		if (mListener == null || isRefreshing() || Math.abs(dy) <= mTouchSlop)
			return;
		if (dy > 0 && isReadyForPullDown())
			mPull = PULL_DOWN;
		else if (dy < 0 && mPullLoadEnabled && isReadyForPullUp())
			mPull = PULL_UP;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPull == PULL_NONE)
				beginPull(ev.getY() - mDownY);
			break;
		}
		return mPull != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPull == PULL_NONE)
				beginPull(dy);
			if (mPull == PULL_DOWN) {
				mHeaderText.setText(dy >= mThreshold ? "松开后刷新" : "下拉可以刷新");
				mHeader.setVisibility(View.VISIBLE);
			} else if (mPull == PULL_UP) {
				mFooterText.setText(-dy >= mThreshold ? "松开后加载" : "上拉加载更多");
				mFooterText.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean released = ev.getAction() == MotionEvent.ACTION_UP;
			if (mPull == PULL_DOWN) {
				if (released && dy >= mThreshold)
					startPullDown();
				else
					mHeader.setVisibility(View.GONE);
			} else if (mPull == PULL_UP) {
				mFooterText.setVisibility(View.GONE);
				if (released && -dy >= mThreshold)
					startPullUp();
			}
			mPull = PULL_NONE;
			break;
		}
		return true;
	}
}

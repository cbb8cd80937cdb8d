/*
 * Stand-in for the pull-to-refresh library: PullToRefreshBase around a GridView it creates. With
 * scroll-load enabled, scrolling to the last row loads more.
 */
package com.peldenor.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && isScrollLoadEnabled() && isReadyForPullUp())
					startPullUp();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	@Override
	protected GridView createRefreshableView(Context context) {
		return new GridView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		GridView grid = getRefreshableView();
		Adapter adapter = grid.getAdapter();
		if (adapter == null || adapter.isEmpty() || grid.getChildCount() == 0)
			return true;
		return grid.getFirstVisiblePosition() == 0
				&& grid.getChildAt(0).getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		GridView grid = getRefreshableView();
		Adapter adapter = grid.getAdapter();
		if (adapter == null || adapter.isEmpty() || grid.getChildCount() == 0)
			return true;
		View last = grid.getChildAt(grid.getChildCount() - 1);
		return grid.getLastVisiblePosition() == adapter.getCount() - 1
				&& last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}
}

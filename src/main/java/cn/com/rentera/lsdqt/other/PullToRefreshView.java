/*
 * A vertical wrapper that puts a hidden header label above the inflated ListView or ScrollView and
 * a hidden footer label below it, and turns drags into refresh requests. onInterceptTouchEvent
 * claims a gesture only when a downward drag starts with the list at its top, or an upward drag
 * starts with it at its end. onTouchEvent then grows the matching label to half the finger travel.
 * A release past refreshHeight calls the listener and holds the label in its busy state. The
 * caller must end that state with onHeaderRefreshComplete or onFooterRefreshComplete, because
 * while either flag is set no new pull is intercepted.
 */
package cn.com.rentera.lsdqt.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 包住布局中声明的ListView或ScrollView：列表在顶部时下拉刷新，在底部时上拉加载更多。
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * The label the current gesture drives; reset to PULL_NONE on each down and after each
	 * release.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	// 拉过这个高度松开才刷新
	private int refreshHeight;
	/**
	 * The platform's minimum drag in pixels before a move counts as a pull rather than a tap.
	 */
	private int touchSlop;
	/**
	 * Y of the last ACTION_DOWN seen by the intercept; every pull distance is measured from it.
	 */
	private float downY;
	private int pullMode = PULL_NONE;
	private boolean headerRefreshing = false;
	private boolean footerRefreshing = false;

	private View listChild;
	private TextView header;
	private TextView footer;
	/**
	 * Shown under the header text once a refresh completes; when empty, the header shows the
	 * prompt alone.
	 */
	private CharSequence lastUpdated = "";

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp in pixels, e.g. 120 px at density 2.0.
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = createLabel(context);
		footer = createLabel(context);
	}

	private TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setVisibility(View.GONE);
		return label;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after inflation, so the layout's own children are present. If several list or
		// scroll children exist, the last one found wins.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView || child instanceof ScrollView) {
				listChild = child;
				// 列表占去头尾之外的全部高度，头尾显示时列表让出位置
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				lp.height = 0;
				lp.weight = 1;
				child.setLayoutParams(lp);
			}
		}
		// The header goes in front at index 0 and the footer at the end. Both start with zero
		// height, so they take no space until a pull.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private boolean isListAtTop() {
		if (listChild instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) listChild;
			// An empty adapter view counts as both at its top and at its end, so either pull is
			// allowed.
			if (list.getChildCount() == 0) {
				return true;
			}
			// The first row must be position 0 and fully shown, with its top not above the padding
			// edge.
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		// Other child types fall back to a scroll offset of zero; with no list child found, the
		// list is never at its top.
		return listChild != null && listChild.getScrollY() == 0;
	}

	private boolean isListAtEnd() {
		if (listChild instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) listChild;
			int count = list.getChildCount();
			if (count == 0) {
				return true;
			}
			// The last adapter item must be visible, with its bottom no lower than the inner
			// bottom edge.
			return list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(count - 1).getBottom() <= list.getHeight()
							- list.getPaddingBottom();
		}
		if (listChild instanceof ScrollView) {
			ScrollView scroll = (ScrollView) listChild;
			// At the end when the content's height fits within the visible height plus the scroll
			// offset, e.g. content 1000, view 600 and scrollY 400 give 1000 ≤ 1000.
			return scroll.getChildCount() == 0
					|| scroll.getChildAt(0).getHeight() <= scroll.getHeight()
							+ scroll.getScrollY();
		}
		// A child that is neither an AdapterView nor a ScrollView, or no child at all, never
		// allows a pull-up.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a refresh runs, no gesture is taken from the child, so the list keeps scrolling
		// normally.
		if (headerRefreshing || footerRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullMode = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// Returning true takes the rest of the gesture from the child, so later moves and the
			// up go to onTouchEvent.
			if (dy > touchSlop && isListAtTop()) {
				pullMode = PULL_DOWN;
				return true;
			}
			if (dy < -touchSlop && isListAtEnd()) {
				pullMode = PULL_UP;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pullMode == PULL_NONE) {
			return false;
		}
		// Half the finger travel, so the label grows at half speed. The cast applies before the
		// integer division, e.g. a 301 px drag gives 150.
		int distance = (int) Math.abs(event.getY() - downY) / 2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (pullMode == PULL_DOWN) {
				// Dragging back past the start point collapses the label to zero height instead of
				// a negative size.
				showLabel(header, event.getY() > downY ? distance : 0,
						distance >= refreshHeight ? "松开刷新" : "下拉刷新");
			} else {
				showLabel(footer, event.getY() < downY ? distance : 0,
						distance >= refreshHeight ? "松开加载" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The release decision uses the label's last shown height, not the position of the up
			// event.
			int height = pullMode == PULL_DOWN ? header.getLayoutParams().height
					: footer.getLayoutParams().height;
			// A cancel never starts a refresh, even past the threshold.
			boolean release = event.getAction() == MotionEvent.ACTION_UP
					&& height >= refreshHeight;
			if (pullMode == PULL_DOWN) {
				// With no listener set, a full pull just collapses the label.
				if (release && mOnHeaderRefreshListener != null) {
					headerRefreshing = true;
					// Held at refreshHeight with the busy text until the matching complete call
					// hides it.
					showLabel(header, refreshHeight, "正在刷新...");
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				} else {
					hideLabel(header);
				}
			} else {
				if (release && mOnFooterRefreshListener != null) {
					footerRefreshing = true;
					showLabel(footer, refreshHeight, "正在加载...");
					mOnFooterRefreshListener.onFooterRefresh(this);
				} else {
					hideLabel(footer);
				}
			}
			pullMode = PULL_NONE;
			break;
		}
		// Once a pull is claimed, every later event of the gesture is consumed here.
		return true;
	}

	private void showLabel(TextView label, int height, String state) {
		// Only the header carries the last-updated line, on a second line under the state text.
		if (label == header && lastUpdated.length() > 0) {
			label.setText(state + "\n" + lastUpdated);
		} else {
			label.setText(state);
		}
		label.getLayoutParams().height = height;
		// A zero height also hides the view, so it leaves no gap.
		label.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		label.requestLayout();
	}

	private void hideLabel(TextView label) {
		label.getLayoutParams().height = 0;
		label.setVisibility(View.GONE);
		label.requestLayout();
	}

	/**
	 * 下拉刷新完成，lastUpdated显示在下次下拉的提示下面
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// A null argument clears the line instead of storing null, so the length check in
		// showLabel always has a value.
		this.lastUpdated = lastUpdated == null ? "" : lastUpdated;
		headerRefreshing = false;
		hideLabel(header);
	}

	public void onFooterRefreshComplete() {
		footerRefreshing = false;
		hideLabel(footer);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}

/*
 * Stand-in for the SlidingMenu library: a FrameLayout holding the menu (the behind view) under
 * the content (the above view). Showing the menu moves the content aside by the behind width
 * (the layout's width less the behind offset) and uncovers the menu; showing the content moves
 * it back and hides the menu. A horizontal drag on the content opens or closes the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/**
	 * The menu is on the left of the content.
	 */
	public static final int LEFT = 0;

	/**
	 * A drag starting near the left edge of the content opens the menu.
	 */
	public static final int TOUCHMODE_MARGIN = 0;

	/**
	 * A drag starting anywhere on the content opens the menu.
	 */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/**
	 * Width of the edge that TOUCHMODE_MARGIN listens to, in dp.
	 */
	private static final int MARGIN_DP = 48;

	private View mBehind;
	private View mContent;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private Drawable mShadow;
	private int mShadowWidth;
	private float mFadeDegree;
	private int mBehindOffset;
	private boolean mMenuShowing;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mDownOffset;
	private boolean mDragging;
	private boolean mDragAllowed;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// the shadow and the fade are drawn over the children
		setWillNotDraw(false);
	}

	/**
	 * Puts view behind the content, as wide as this layout less the behind offset.
	 */
	public void setMenu(View view) {
		if (mBehind != null)
			removeView(mBehind);
		mBehind = view;
		addView(mBehind, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyBehindOffset();
	}

	/**
	 * Puts view above the menu, filling this layout.
	 */
	public void setContent(View view) {
		if (mContent != null)
			removeView(mContent);
		mContent = view;
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Any mode other than LEFT puts the menu on the right here. The library also has LEFT_RIGHT,
	 * with a menu on each side, and throws IllegalStateException for any other value.
	 */
	public void setMode(int mode) {
		mMode = mode;
		applyBehindOffset();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/**
	 * How dark the menu is while it is still covered: 0 none, 1 black when fully covered.
	 */
	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
		invalidate();
	}

	/**
	 * The part of the content that stays in sight while the menu shows.
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		applyBehindOffset();
	}

	/**
	 * Keeps the behind offset free on the side away from the menu's edge.
	 */
	private void applyBehindOffset() {
		if (mBehind != null) {
			LayoutParams params = (LayoutParams) mBehind.getLayoutParams();
			params.leftMargin = mMode == LEFT ? 0 : mBehindOffset;
			params.rightMargin = mMode == LEFT ? mBehindOffset : 0;
			mBehind.requestLayout();
		}
		setOffset(mMenuShowing ? getOpenOffset() : 0);
	}

	/**
	 * Any value other than TOUCHMODE_FULLSCREEN acts as TOUCHMODE_MARGIN here. The library also
	 * has TOUCHMODE_NONE, which turns off dragging, and throws IllegalStateException for unknown
	 * values.
	 */
	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void toggle() {
		if (mMenuShowing)
			showContent();
		else
			showMenu();
	}

	/**
	 * The content jumps to the open offset at once. The library's showMenu scrolls it there with
	 * an animation, and showContent does the same on the way back.
	 */
	public void showMenu() {
		mMenuShowing = true;
		setOffset(getOpenOffset());
	}

	public void showContent() {
		mMenuShowing = false;
		setOffset(0);
	}

	/**
	 * How far the content moves to uncover the whole menu: rightwards for a menu on the left.
	 */
	private int getOpenOffset() {
		int width = Math.max(getWidth() - mBehindOffset, 0);
		return mMode == LEFT ? width : -width;
	}

	private void setOffset(float offset) {
		if (mContent != null)
			mContent.setTranslationX(offset);
		if (mBehind != null)
			mBehind.setVisibility(offset != 0 || mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// the open offset depends on the width, known only now
		if (!mDragging)
			setOffset(mMenuShowing ? getOpenOffset() : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mContent == null || mBehind == null)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mContent.getTranslationX();
			mDragging = false;
			// Over the content only: while the menu shows, the menu's own part takes its touches.
			float onContent = mDownX - mDownOffset;
			mDragAllowed = onContent >= 0 && onContent <= getWidth()
					&& (mMenuShowing || mTouchModeAbove == TOUCHMODE_FULLSCREEN
							|| isInMargin(onContent));
			break;
		case MotionEvent.ACTION_MOVE:
			beginDrag(ev);
			break;
		}
		return mDragging;
	}

	/**
	 * Takes up a drag once it goes sideways further than the touch slop.
	 */
	private void beginDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (mDragAllowed && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy))
			mDragging = true;
	}

	private boolean isInMargin(float x) {
		int margin = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
		return mMode == LEFT ? x <= margin : x >= getWidth() - margin;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// a touch down that no child took: follow it if a drag may start from there
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			return mDragAllowed;
		if (!mDragging)
			beginDrag(ev);
		if (!mDragging)
			return true;
		int open = getOpenOffset();
		float offset = mDownOffset + ev.getX() - mDownX;
		offset = open > 0 ? Math.max(0, Math.min(open, offset)) : Math.min(0, Math.max(open, offset));
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setOffset(offset);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// past half way the menu opens, else it closes
			if (open != 0 && offset / open > 0.5f)
				showMenu();
			else
				showContent();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mContent == null || mBehind == null || mBehind.getVisibility() != View.VISIBLE)
			return;
		int open = getOpenOffset();
		float offset = mContent.getTranslationX();
		if (open != 0 && mFadeDegree > 0) {
			// darken the uncovered part of the menu, the more the less of it is uncovered
			int alpha = (int) (255 * mFadeDegree * (1 - offset / open));
			canvas.save();
			canvas.clipRect(mBehind.getLeft(), mBehind.getTop(), mBehind.getRight(), mBehind.getBottom());
			if (mMode == LEFT)
				canvas.clipRect(0, 0, mContent.getLeft() + offset, getHeight());
			else
				canvas.clipRect(mContent.getRight() + offset, 0, getWidth(), getHeight());
			canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			canvas.restore();
		}
		if (mShadow != null && mShadowWidth > 0) {
			// the shadow hangs from the content's edge over the menu
			int edge = (int) (mMode == LEFT ? mContent.getLeft() + offset : mContent.getRight() + offset);
			if (mMode == LEFT)
				mShadow.setBounds(edge - mShadowWidth, mContent.getTop(), edge, mContent.getBottom());
			else
				mShadow.setBounds(edge, mContent.getTop(), edge + mShadowWidth, mContent.getBottom());
			mShadow.draw(canvas);
		}
	}
}

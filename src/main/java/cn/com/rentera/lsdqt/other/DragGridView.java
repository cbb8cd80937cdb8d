/*
 * A GridView that lets the user drag a snapshot of a long-pressed cell. onInterceptTouchEvent
 * records the down point. A long press draws the cell into dragBitmap and calls
 * setItemHide(position) on the adapter. While dragBitmap is non-null, onTouchEvent moves the
 * snapshot and dispatchDraw paints it over the children. Release or cancel clears the bitmap and
 * calls setItemHide(-1). The adapter must be a Home_page_adapter, or the casts throw.
 */
package cn.com.rentera.lsdqt.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.rentera.lsdqt.adapter.Home_page_adapter;

/**
 * 首页的GridView：长按一项后可以拖动，拖动时原位置隐藏，手指下显示它的图像，松开后恢复显示
 */
public class DragGridView extends GridView {
	// 拖动中的项的图像，为null时没有拖动
	private Bitmap dragBitmap;
	// 手指在被拖动项里的位置
	private int offsetX, offsetY;
	/**
	 * The current finger position in grid coordinates; until a drag starts, it holds the
	 * ACTION_DOWN point.
	 */
	private int dragX, dragY;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press.
				startDrag(view, position);
				return true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Intercept sees every down event before the children do, so the start point is known
			// even when a cell takes the touch.
			dragX = (int) ev.getX();
			dragY = (int) ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void startDrag(View view, int position) {
		// A snapshot the size of the cell; ARGB_8888 keeps transparency.
		dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(dragBitmap));
		// The finger's offset inside the cell. E.g. a down point of (150, 220) on a cell at left
		// 100, top 200 gives (50, 20), so the snapshot stays under the same spot of the finger.
		offsetX = dragX - view.getLeft();
		offsetY = dragY - view.getTop();
		((Home_page_adapter) getAdapter()).setItemHide(position);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag in progress, touch handling is the GridView's normal handling.
		if (dragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragX = (int) ev.getX();
			dragY = (int) ev.getY();
			// The redraw reaches dispatchDraw with the new position.
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragBitmap = null;
			((Home_page_adapter) getAdapter()).setItemHide(-1);
			// 让GridView结束这次触摸，松开时不再当作点击
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			invalidate();
			break;
		}
		// While dragging, every event is consumed, so the grid does not scroll under the finger.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children draw first, so the snapshot lies on top of them.
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, dragX - offsetX, dragY - offsetY, null);
		}
	}
}

/*
 * Draws a full ring in cricleColor, a progress-colored arc over it in proportion to progress, and
 * the percent text centered inside. Each setter stores its value and calls invalidate, so onDraw
 * repaints from the fields. One Paint and one RectF are reused across draws and restyled between
 * the three passes.
 */
package cn.com.rentera.lsdqt.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，环中间显示百分比
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	/**
	 * Progress is read against MAX. setProgress does no clamping, so the arc and the text follow
	 * whatever value is stored.
	 */
	private static final int MAX = 100;
	private int progress;
	// 圆环的颜色
	private int cricleColor = Color.LTGRAY;
	// 圆环进度的颜色
	private int cricleProgressColor = Color.GREEN;
	private int textColor = Color.GREEN;
	private float textSize = 15;
	// 圆环的宽度
	private float roundWidth = 5;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Inset by half the stroke so the ring's outer edge touches the shorter side, e.g. a
		// 100×80 view with width 5 gives 40 − 2.5 = 37.5.
		float radius = Math.min(centerX, centerY) - roundWidth / 2;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(cricleColor);
		canvas.drawCircle(centerX, centerY, radius, paint);

		paint.setColor(cricleProgressColor);
		oval.set(centerX - radius, centerY - radius, centerX + radius, centerY
				+ radius);
		// Starts at −90°, the top, and sweeps clockwise, e.g. progress 25 sweeps 90°.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

		paint.setStyle(Paint.Style.FILL);
		// Text is drawn with fill style; the next onDraw sets stroke style and width again before
		// drawing the ring.
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		// With MAX 100 this equals progress, e.g. 37 gives "37%".
		String percent = progress * 100 / MAX + "%";
		// Horizontally centered by measured width. The baseline sits at the center plus half the
		// text size, which only approximates vertical centering.
		canvas.drawText(percent, centerX - paint.measureText(percent) / 2,
				centerY + textSize / 2, paint);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setCricleColor(int cricleColor) {
		this.cricleColor = cricleColor;
		invalidate();
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.cricleProgressColor = cricleProgressColor;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		invalidate();
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
		invalidate();
	}
}

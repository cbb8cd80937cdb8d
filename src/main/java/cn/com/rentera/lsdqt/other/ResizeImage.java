/*
 * Scales a bitmap uniformly to fit a box.
 */
package cn.com.rentera.lsdqt.other;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片缩放
 */
public class ResizeImage {

	/**
	 * 按原比例缩放到宽w、高h以内，且至少一边等于w或h
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The smaller ratio keeps both sides within bounds, e.g. 800×400 into 200×200 gives
		// min(0.25, 0.5) = 0.25 and 200×100. Ratios above 1 enlarge the image.
		float scale = Math.min((float) w / width, (float) h / height);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
}

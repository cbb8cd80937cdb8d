/*
 * Converts pixels to dip for the current screen density, rounding to the nearest value, e.g. 45 px
 * at density 2.0 gives 22.5 + 0.5 = 23.
 */
package cn.com.rentera.lsdqt.other;

import android.content.Context;

/**
 * 尺寸换算
 */
public class PxUtil {

	/**
	 * px换算为dip，四舍五入
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}

/*
 * Hides the soft keyboard through the token of the activity's decor view, so no focused view is
 * needed.
 */
package cn.com.rentera.lsdqt.other;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入法工具
 */
public class IMEUtil {

	/**
	 * 隐藏该Activity窗口的输入法
	 */
	public static void hideInputWindow(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With flag 0, the keyboard is hidden however it was shown.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
				.getWindowToken(), 0);
	}
}

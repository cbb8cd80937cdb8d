/*
 * Shows or hides the soft keyboard through the system InputMethodManager.
 */
package cn.com.rentera.lsdqt.other;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示与隐藏
 */
public class Keyboard {

	/**
	 * 隐藏软键盘，没有获得焦点的控件时不做处理
	 */
	public static void HideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves a keyboard that was force-shown open.
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 软键盘显示时隐藏，隐藏时显示
	 */
	public static void ToggleSoft(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard with flag 0 or hides it with HIDE_NOT_ALWAYS, depending on its
		// current state.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}

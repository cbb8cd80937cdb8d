/*
 * A clickable text view drawn as a dropdown, with a down arrow at its right. It only shows text;
 * the caller handles clicks and sets the chosen value.
 */
package cn.com.rentera.lsdqt.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 像下拉框一样的文本，点击由调用者弹出选择对话框，选中的文字显示在这里
 */
public class MySpinner extends TextView {

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setGravity(Gravity.CENTER_VERTICAL);
		// 右边的小箭头
		setCompoundDrawablesWithIntrinsicBounds(0, 0,
				android.R.drawable.arrow_down_float, 0);
	}

	public void setTextViewText(String text) {
		setText(text);
	}

	public String getTextViewText() {
		return getText().toString();
	}
}

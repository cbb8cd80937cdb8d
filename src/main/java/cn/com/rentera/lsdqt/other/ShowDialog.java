/*
 * Shows a short toast with the given message.
 */
package cn.com.rentera.lsdqt.other;

import android.content.Context;
import android.widget.Toast;

public class ShowDialog {

	/** 短暂显示一条提示。 */
	public static void ShowToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}

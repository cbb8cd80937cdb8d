/*
 * Builds a view intent for a local file path, taking the MIME type from the extension so the
 * system can offer a matching app.
 */
package cn.com.rentera.lsdqt.other;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 打开文件的Intent
 */
public class MyIntent {

	/**
	 * 按文件扩展名得到类型的查看Intent，如 a.pdf 为 application/pdf；未知的扩展名用任意类型
	 */
	public static Intent openFile(String path) {
		String type = null;
		// Example: "/x/report.PDF" yields "pdf" after lowercasing. A path with no dot keeps type
		// null and falls back to the wildcard.
		int dot = path.lastIndexOf(".");
		if (dot != -1) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					path.substring(dot + 1).toLowerCase());
		}
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		return intent;
	}
}

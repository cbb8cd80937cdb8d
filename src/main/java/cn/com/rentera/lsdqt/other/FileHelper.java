/*
 * Builds the download folder path on external storage and creates the folder when it is missing.
 */
package cn.com.rentera.lsdqt.other;

import android.os.Environment;

import java.io.File;

/**
 * 文件目录
 */
public class FileHelper {

	/**
	 * 下载文件存放的目录（SD卡/lsdqt/download/），不存在时创建，以"/"结尾
	 */
	public static String getDownloadFile() {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/lsdqt/download/";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The trailing slash lets callers append a file name directly.
		return path;
	}
}

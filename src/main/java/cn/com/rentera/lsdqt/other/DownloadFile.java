/*
 * Downloads a URL into the folder given by FileHelper and returns the saved file's path, or "" on
 * failure. It blocks on the network, so it must be called off the main thread.
 */
package cn.com.rentera.lsdqt.other;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件
 */
public class DownloadFile {

	/**
	 * 把url的内容下载到下载目录下的文件（文件名取url的最后一段），返回该文件的路径；失败时返回""。
	 * 需在子线程中调用
	 */
	public static String downloadFile(String url) {
		// The file name is the text after the last '/', e.g. ".../docs/a.pdf" is saved as a.pdf;
		// an existing file of that name is overwritten.
		File file = new File(FileHelper.getDownloadFile()
				+ url.substring(url.lastIndexOf("/") + 1));
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// A non-200 reply returns before any file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(file, false);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
			// The path is returned only after the read loop hits the end of the stream; finally
			// still closes the streams afterwards.
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// The connection and streams are released on every path, including the early non-200
			// return.
			if (conn != null) {
				conn.disconnect();
			}
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

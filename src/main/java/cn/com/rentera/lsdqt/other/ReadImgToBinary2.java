/*
 * Reads a whole file into memory and returns it as one-line Base64 text.
 */
package cn.com.rentera.lsdqt.other;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 图片文件转为Base64文字，用于上传
 */
public class ReadImgToBinary2 {

	/**
	 * 读出path处文件的全部字节并Base64编码（不换行）；读取失败时为""
	 */
	public static String imgToBase64(String path) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at end of file, which stops the loop; each pass copies up to 4 KB.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			// Any read error yields the empty string instead of an exception, and the finally
			// block closes the stream either way.
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

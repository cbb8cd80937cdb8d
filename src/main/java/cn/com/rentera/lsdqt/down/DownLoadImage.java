/*
 * Caches remote images on disk. A path maps to a file name in cacheDir; if that file exists it is
 * returned at once, otherwise the image is fetched over HTTP and written there first.
 */
package cn.com.rentera.lsdqt.down;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片到缓存目录
 */
public class DownLoadImage {

	/**
	 * 返回path在cacheDir中缓存的文件的Uri，没有缓存时先下载。缓存文件名为path的哈希值加原扩展名，
	 * 如 http://host/a/1.jpg 缓存为 "哈希.jpg"。下载失败时抛出异常，不留下文件
	 */
	public Uri downloadImage(String path, File cacheDir) throws Exception {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		String name = path.substring(path.lastIndexOf("/") + 1);
		int dot = name.lastIndexOf(".");
		File file = new File(cacheDir, Integer.toHexString(path.hashCode())
				+ (dot == -1 ? "" : name.substring(dot)));
		// Any existing file counts as cached, whatever its age.
		if (file.exists()) {
			return Uri.fromFile(file);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// Only a 200 reply is accepted, and any other status throws before the file is
			// created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("图片下载失败：" + conn.getResponseCode());
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
		} catch (Exception e) {
			// The stream is closed before the delete and fos is set to null, so finally does not
			// close it a second time.
			if (fos != null) {
				fos.close();
				fos = null;
			}
			// Removes the partial file so that a later call does not treat it as cached.
			file.delete();
			throw e;
		} finally {
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
			conn.disconnect();
		}
		return Uri.fromFile(file);
	}
}

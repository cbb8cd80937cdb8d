/*
 * Turns a Uri into a filesystem path: directly for file Uris, and through a MediaStore query for
 * all others.
 */
package cn.com.rentera.lsdqt.other;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri与文件路径
 */
public class FileUtils {

	/**
	 * Uri对应的文件路径：file的Uri取其路径，content的Uri从媒体库查询；查不到时为null
	 */
	public static String getPath(Context context, Uri uri) {
		// equalsIgnoreCase called on the literal returns false for a null scheme instead of
		// throwing.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);
		if (cursor != null) {
			// Only the first row is read; an empty cursor leaves path null.
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}

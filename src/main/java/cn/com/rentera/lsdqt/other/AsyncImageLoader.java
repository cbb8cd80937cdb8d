/*
 * Loads network bitmaps and keeps an in-memory cache of soft references keyed by URL. loadBitmap
 * returns a cached bitmap at once. Otherwise it starts a plain thread that downloads through
 * loadImageFromUrl, stores the result and posts the callback to the main looper. imageCache is
 * shared between the calling thread and the download threads, so every access locks on it.
 */
package cn.com.rentera.lsdqt.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片，已加载的图片以软引用缓存在内存中
 */
public class AsyncImageLoader {

	/**
	 * Soft references let the system reclaim bitmaps under memory pressure; a cleared reference
	 * counts as a miss.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Bound to the main looper, so callbacks reach the UI thread whichever thread created the
	 * loader.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 内存中有imageUrl的图片时直接返回它；否则返回null，在子线程中下载，
	 * 完成后在主线程调用callback.imageLoaded(图片, imageUrl, imageView)，下载失败时图片为null
	 */
	public Bitmap loadBitmap(Context context, final String imageUrl,
			final ImageCallback callback, final ImageView imageView) {
		synchronized (imageCache) {
			SoftReference<Bitmap> reference = imageCache.get(imageUrl);
			if (reference != null && reference.get() != null) {
				return reference.get();
			}
		}
		// Runs synchronously on the calling thread before the download thread starts.
		callback.download();
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				// Failed loads are not cached, so the next call for the same URL tries again.
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
				}
				// Posted even when the load failed, in which case the bitmap is null.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(bitmap, imageUrl, imageView);
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * 下载并解码url处的图片，失败时返回null。需在子线程中调用
	 */
	static Bitmap loadImageFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, which reaches the caller the
			// same way as a network failure.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 图片加载的回调
	 */
	public interface ImageCallback {
		/**
		 * 在主线程调用；imageUrl与imageView为loadBitmap收到的值
		 */
		void imageLoaded(Bitmap imageBitmap, String imageUrl, ImageView imageView);

		/**
		 * 内存中没有该图片、开始下载时调用
		 */
		void download();
	}
}

/*
 * Supplies images for Html.fromHtml text. Each img source gets a placeholder wrapper at once,
 * holding the loading icon. A background thread fetches the bitmap through AsyncImageLoader, and a
 * post to the main thread swaps the scaled image into that same wrapper. It then re-sets the
 * TextView's text, so the span the text already holds draws and measures whichever image is
 * current.
 */
package cn.com.rentera.lsdqt.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;

/**
 * Html中的图片：先显示加载中的图标，在子线程中下载图片，下载完成后按宽度缩放并刷新TextView
 */
public class MyImageGetter implements Html.ImageGetter {

	private Context context;
	private TextView textView;
	private int width;
	/**
	 * Bound to the main looper, so the swap and the TextView calls run on the UI thread and not on
	 * the download thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public MyImageGetter(Context context, TextView textView, int width) {
		this.context = context;
		this.textView = textView;
		this.width = width;
	}

	@Override
	public Drawable getDrawable(final String source) {
		final UrlDrawable urlDrawable = new UrlDrawable();
		Drawable loading = context.getResources().getDrawable(R.drawable.icon_onloading);
		// The wrapper takes the icon's bounds as its first size, and the text lays out around that
		// size until the download lands.
		loading.setBounds(0, 0, loading.getIntrinsicWidth(), loading.getIntrinsicHeight());
		urlDrawable.drawable = loading;
		urlDrawable.setBounds(loading.getBounds());
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = AsyncImageLoader.loadImageFromUrl(source);
				// A failed download leaves the loading icon showing; nothing retries.
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 宽度等于给定的宽度，高度按原比例
						Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
						// Example: a 400×300 bitmap with width 200 gives 300*200/400 = 150. The
						// multiply comes first, so the integer division does not cut the ratio to
						// zero.
						int height = bitmap.getHeight() * width / bitmap.getWidth();
						drawable.setBounds(0, 0, width, height);
						urlDrawable.drawable = drawable;
						urlDrawable.setBounds(0, 0, width, height);
						// 重新设置文字，使TextView按图片的新大小重新排版
						textView.setText(textView.getText());
						textView.invalidate();
					}
				});
			}
		}.start();
		return urlDrawable;
	}

	/**
	 * 画出当前的图片：先是加载中的图标，下载完成后是下载的图片
	 */
	class UrlDrawable extends Drawable {
		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			// drawable is assigned before the wrapper is handed out, so there is always something
			// to delegate to.
			drawable.draw(canvas);
		}

		@Override
		public void setAlpha(int alpha) {
			drawable.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			drawable.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}

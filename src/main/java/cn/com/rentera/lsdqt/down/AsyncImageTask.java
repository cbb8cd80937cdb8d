/*
 * Downloads an image with DownLoadImage on a background thread, then decodes the saved file on the
 * UI thread and shows it scaled in an ImageView. asyncloadImage is the entry point: it builds the
 * downloader and a task with a fixed cache directory, then runs the task with the image path as
 * its only parameter. If the download throws, the view is left as it was; if the file is missing
 * or decoding fails, the view is hidden.
 */
package cn.com.rentera.lsdqt.down;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import cn.com.rentera.lsdqt.other.ResizeImage;

import java.io.File;

public class AsyncImageTask extends AsyncTask<String, Integer, Uri>
{
	private static Context context;
	private DownLoadImage load;
	private ImageView imageview;
	private File cache;
	private int width;
	private int height;

	public AsyncImageTask(DownLoadImage load, ImageView imageview, File cache, int width, int height)
	{
		super();
		this.load = load;
		this.imageview = imageview;
		this.cache = cache;
		this.width = width;
		this.height = height;
	}

	@Override
	protected Uri doInBackground(String... params)
	{
		Uri uri = null;
		try
		{
			// Only the first parameter is used; an exception is printed and the null Uri is
			// returned instead.
			uri = load.downloadImage(params[0], cache);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return uri;
	}

	@Override
	protected void onPostExecute(Uri result)
	{
		super.onPostExecute(result);
		// A null result means the download threw, so nothing is shown and the view keeps its
		// visibility.
		if (imageview != null && result != null)
		{
			try
			{
				imageview.setScaleType(ScaleType.FIT_XY);
				File f = new File(result.getPath());
				if (f.exists())
				{
					Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
					imageview.setImageBitmap(bm);
					// Replaces the bitmap from the previous line with the result of
					// ResizeImage.zoomBitmap for the width and height given to the constructor.
					imageview.setImageBitmap(ResizeImage.zoomBitmap(bm, width, height));
					if (! bm.isRecycled())
					{
						System.gc();
					}
				}
				else
				{
					System.out.println("图片文件下载失败！");
					imageview.setVisibility(View.GONE);
				}

			}
			catch (Exception e)
			{

				e.printStackTrace();
				imageview.setVisibility(View.GONE);
			}
		}
	}

	public static void asyncloadImage(ImageView iv_header, String path, Context context, int width, int heigth)
	{
		// Stored in a static field, so each call overwrites the context for all tasks.
		AsyncImageTask.context = context;
		DownLoadImage service = new DownLoadImage();
		AsyncImageTask task = new AsyncImageTask(service, iv_header, new File("mnt/sdcard/LSDQT/cache"), width, heigth);
		task.execute(path);
	}

}

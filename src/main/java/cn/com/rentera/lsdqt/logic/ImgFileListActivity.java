/*
 * Lets the user pick pictures from external storage. FindImgTask scans the storage tree off the
 * main thread, then on the main thread replaces paths and a matching checked array. ImgListAdapter
 * reads both to draw the rows, and each thumbnail is decoded by its own loadImg task. Row clicks
 * flip entries of checked, and 确定 collects the paths whose entries are true, in list order. paths
 * and checked must always have the same length; onPostExecute keeps this by creating them
 * together.
 */
package cn.com.rentera.lsdqt.logic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rentera.lsdqt.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片: lists the jpg and png files on external storage with a check box each. 确定 returns
 * RESULT_OK with the checked paths as the "files" string list of the extras bundle.
 */
public class ImgFileListActivity extends Activity {
	private ListView listview;
	private TextView tips;
	private ImgListAdapter adapter;
	/**
	 * Empty until the scan ends, so the list first shows no rows.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Index i holds the check state of paths.get(i); the zero length before the scan matches the
	 * empty paths.
	 */
	private boolean[] checked = new boolean[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imgfilelist);
		((TextView) findViewById(R.id.imgfilelist_titleLayout).findViewById(
				R.id.titlelayout_tittlename)).setText("选择图片");
		findViewById(R.id.imgfilelist_titleLayout).findViewById(
				R.id.titlelayout_layout_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		tips = (TextView) findViewById(R.id.imgfilelist_tips);
		listview = (ListView) findViewById(R.id.imgfilelist_listview);
		adapter = new ImgListAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked row position, used directly as the index into checked.
				checked[arg2] = !checked[arg2];
				// Only the clicked row changes, so its box is set in place rather than redrawing
				// every row and decoding their thumbnails again.
				((CheckBox) arg1.findViewById(R.id.imgfilelist_item_check))
						.setChecked(checked[arg2]);
			}
		});
		findViewById(R.id.imgfilelist_sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<String> files = new ArrayList<String>();
						// Walks in scan order, so the result keeps the order shown on screen.
						for (int i = 0; i < paths.size(); i++) {
							if (checked[i]) {
								files.add(paths.get(i));
							}
						}
						// With nothing checked, the screen stays open with a hint instead of
						// returning an empty list.
						if (files.isEmpty()) {
							Toast.makeText(ImgFileListActivity.this, "请选择图片",
									Toast.LENGTH_SHORT).show();
						} else {
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("files", files);
							Intent intent = new Intent();
							intent.putExtras(bundle);
							// The caller receives the list in onActivityResult under the "files"
							// key.
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
		// Started last, so the list, tips and listeners exist before onPostExecute uses them.
		new FindImgTask().execute();
	}

	/**
	 * Walks external storage for pictures off the main thread, then shows them.
	 */
	private class FindImgTask extends AsyncTask<Void, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			ArrayList<String> list = new ArrayList<String>();
			// Starts at the storage root, so the whole card is scanned before anything is shown.
			findImg(Environment.getExternalStorageDirectory(), list);
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			// Runs on the main thread, so swapping paths and checked here cannot overlap a getView
			// call.
			paths = result;
			// A fresh array of false values, one per path, so every earlier check is cleared.
			checked = new boolean[result.size()];
			if (result.isEmpty()) {
				tips.setText("没有找到图片");
			} else {
				tips.setVisibility(View.GONE);
			}
			// Redraws the list with the new paths.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adds every jpg, jpeg or png file under dir. Hidden files and folders (thumbnail caches) are
	 * skipped.
	 */
	private void findImg(File dir, ArrayList<String> list) {
		File[] files = dir.listFiles();
		// listFiles is null for a folder that is missing or cannot be read.
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Lower-cased so that names ending in .JPG or .PNG also match.
			String name = f.getName().toLowerCase();
			// Skipping a dot-named folder also skips everything beneath it.
			if (name.startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				// The recursion goes as deep as the folder nesting.
				findImg(f, list);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg")
					|| name.endsWith(".png")) {
				list.add(f.getAbsolutePath());
			}
		}
	}

	/**
	 * Decodes a small thumbnail of path off the main thread and hands it to the callback.
	 */
	private void loadImg(final ImageView imageView, final String path,
			final ImgCallBack callBack) {
		// Each call starts its own task, and with AsyncTask's default executor these tasks run one
		// after another.
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				BitmapFactory.Options o = new BitmapFactory.Options();
				// This first pass reads only width and height and allocates no pixels.
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, o);
				// Halves the size while both sides stay at least 128px.
				int scale = 1;
				// E.g. a 1000x600 image: 500x300 passes (scale 2), 250x150 passes (scale 4),
				// 125x75 fails, so the scale is 4 and the bitmap is about 250x150. A file that
				// cannot be decoded fails the test at once, and the second decodeFile returns
				// null.
				while (o.outWidth / (scale * 2) >= 128
						&& o.outHeight / (scale * 2) >= 128) {
					scale *= 2;
				}
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				// Because the scale only ever doubles, inSampleSize is always a power of two.
				o2.inSampleSize = scale;
				return BitmapFactory.decodeFile(path, o2);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// Runs on the main thread, so the callback may update the ImageView.
				callBack.resultImgCall(imageView, result);
			}
		}.execute();
	}

	private class ImgListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity's paths on every call, so notifyDataSetChanged after the scan
			// shows the new list.
			return paths.size();
		}

		@Override
		public Object getItem(int arg0) {
			return paths.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(ImgFileListActivity.this).inflate(
						R.layout.imgfilelist_item, arg2, false);
				holder = new ViewHolder();
				holder.img = (ImageView) view.findViewById(R.id.imgfilelist_item_img);
				holder.name = (TextView) view.findViewById(R.id.imgfilelist_item_name);
				holder.check = (CheckBox) view.findViewById(R.id.imgfilelist_item_check);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final String path = paths.get(position);
			holder.name.setText(new File(path).getName());
			// Restores the stored state, because a recycled row still shows the previous row's
			// box.
			holder.check.setChecked(checked[position]);
			// A recycled row may still be waiting for an older thumbnail: the tag tells which path
			// the row shows now, and a late result for another path is dropped.
			holder.img.setTag(path);
			// Clears the old picture so that a recycled row shows no thumbnail from another file
			// while loading.
			holder.img.setImageBitmap(null);
			loadImg(holder.img, path, new ImgCallBack() {

				@Override
				public void resultImgCall(ImageView mImageView, Bitmap value) {
					if (path.equals(mImageView.getTag())) {
						mImageView.setImageBitmap(value);
					}
				}
			});
			return view;
		}

		class ViewHolder {

			ImageView img;
			TextView name;
			CheckBox check;

		}

	}

}

/*
 * Shows a product list read from the shared ClassBin instance, one HashMap per row, with views
 * reused through a holder kept in the view tag. Each bind passes the row map through
 * HashmapHelper.doHashMap, asks the application-wide image loader for the product image and fills
 * six text fields. The loader may answer later, so the callback finds the image view by tag in the
 * stored ListView rather than keeping a row that may have been reused. updateData reloads the list
 * and redraws, and the constructor calls it once.
 */
package cn.com.rentera.lsdqt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rentera.lsdqt.MyApplication;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.bin.ClassBin;
import cn.com.rentera.lsdqt.other.AsyncImageLoader;
import cn.com.rentera.lsdqt.other.HashmapHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> arraylist;
	private ClassBin classbinList = ClassBin.getInstance();
	/**
	 * Searched by tag when an image arrives, so it must be the list this adapter is attached to.
	 */
	ListView listview;

	public ProductListAdapter(Context context, ListView listview) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listview = listview;
		updateData();
	}

	@Override
	public int getCount() {
		return arraylist == null ? 0 : arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		return arraylist == null ? null : arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return arraylist == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewholder holder;
		if (convertView == null) {
			holder = new viewholder();
			convertView = inflater
					.inflate(R.layout.item_product, parent, false);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.t1 = (TextView) convertView.findViewById(R.id.name);
			holder.t2 = (TextView) convertView.findViewById(R.id.price);
			holder.t3 = (TextView) convertView.findViewById(R.id.count);
			holder.t4 = (TextView) convertView.findViewById(R.id.clicknumber);
			holder.t5 = (TextView) convertView.findViewById(R.id.comentnumber);
			holder.t6 = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}

		HashMap<String, Object> hashmap = arraylist.get(position);
		hashmap = HashmapHelper.doHashMap(hashmap);
		String img_url = hashmap.get("product_img").toString().trim();
		try {

			// 以图片地址加位置作为Tag，回调时据此找到对应的ImageView
			holder.img.setTag(img_url + position);
			Bitmap bitmap = MyApplication.getInstance().getImageloader()
					.loadBitmap(context, img_url, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl, ImageView image) {
							// Example: url a.jpg at position 3 gives tag a.jpg3. If that view has
							// since been reused for another position, its tag differs, so
							// findViewWithTag returns null and the bitmap is dropped.
							ImageView imageView = (ImageView) listview
									.findViewWithTag(imageUrl + position);
							if (imageBitmap != null) {
								if (imageView != null) {
									imageView.setImageBitmap(imageBitmap);
								}

							}
						}

						@Override
						public void download() {

						}
					}, holder.img);

			// A non-null result means the image is ready and is shown at once. Null means it will
			// arrive through the callback, so the placeholder is shown meanwhile.
			if (bitmap == null) {
				holder.img.setImageResource(R.drawable.icon_onloading);
			} else {
				holder.img.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			// Any failure while starting the load leaves the placeholder rather than breaking the
			// row.
			holder.img.setImageResource(R.drawable.icon_onloading);
		}
		// Each of these keys must hold a non-null value after doHashMap, because toString is
		// called on it directly.
		holder.t1.setText(hashmap.get("product_title").toString().trim());
		holder.t2.setText("￥" + hashmap.get("product_price").toString().trim());
		holder.t3.setText("数量：" + hashmap.get("product_number").toString().trim());
		holder.t4.setText("点击："+hashmap.get("click_num").toString().trim());
		holder.t5.setText("留言："+hashmap.get("comment_count").toString().trim());
		holder.t6.setText("产地："+hashmap.get("product_address").toString().trim());
		

		return convertView;
	}

	/**
	 * Replaces the list reference with the current getCadreList result. Both notifications make
	 * the view drop its rows and rebuild them.
	 */
	public void updateData() {
		arraylist = classbinList.getCadreList();
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

	class viewholder {
		ImageView img;
		TextView t1, t2, t3, t4, t5, t6;
	}

}

/*
 * Binds the book list from ClassBin to rows with a cover image, an HTML title and a grey add time
 * behind a fixed label. The constructor calls updateData, so rows are ready as soon as the adapter
 * exists. Later calls re-read the list and notify. Each cover goes through the supplied
 * ImageLoader with the supplied options and listener.
 */
package cn.com.rentera.lsdqt.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.bin.ClassBin;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *在线读书的listview的适配器
 *
 */
public class OnlineBookListAdapter extends BaseAdapter{
	private LayoutInflater inflater; //用于将XML文件转换成对应的View
	private ClassBin classbinList = ClassBin.getInstance();
	private ArrayList<HashMap<String, Object>> arraylist;
	private Context context;
	/**
	 * Field overwritten on every bind with the map of the row being drawn.
	 */
	private HashMap<String, Object> hashmap;
	private ImageLoadingListener animateFirstListener;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public OnlineBookListAdapter(Context context,ImageLoadingListener animateFirstListener,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.animateFirstListener = animateFirstListener;
		this.imageLoader = imageLoader;
		this.options = options;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		updateData();
	}

	@Override
	public int getCount() {
		// A null list from ClassBin gives zero rows.
		return (arraylist == null) ? 0 : arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the book map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and then reused from the tag on recycled
		// rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.onlinebook_listview_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.book_icon);
			holder.value1 = (TextView) convertView.findViewById(R.id.book_name);
			holder.value2 = (TextView) convertView.findViewById(R.id.add_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		hashmap = arraylist.get(position);
		holder.value2.setText(Html.fromHtml("<font color='#BEBEBE'>时间："
				+hashmap.get("add_time").toString()+"</font>"));
		// The title is rendered as HTML, so markup in it takes effect.
		holder.value1.setText(Html.fromHtml(hashmap.get("title").toString()));
		// The path goes to displayImage on every bind, including when it is empty or the text
		// "null". A recycled row then relies on the image loader to replace its old cover.
		String path = hashmap.get("img_url").toString().trim();

		if (!TextUtils.isEmpty(path)) {
			path.equals("null");
		}
		imageLoader.displayImage(path, holder.image, options,
				animateFirstListener);
		return convertView;
		
	}
	
	/**
	 * Re-reads the book list from ClassBin and signals both invalidation and change so every row
	 * is rebound.
	 */
	public void updateData() {
		arraylist = classbinList.getBooklist();
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView image;
		TextView value1;
		TextView value2;
	}

}

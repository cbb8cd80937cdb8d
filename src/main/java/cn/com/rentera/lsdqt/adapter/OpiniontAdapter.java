/*
 * Shows opinion records from a caller-supplied list. Each row gives "org_name:title" as its
 * heading and the content below it, both in black HTML. The list is a public field held by
 * reference and no update method exists here, so a caller that changes it has to notify the
 * adapter itself.
 */
package cn.com.rentera.lsdqt.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.bin.ClassBin;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的意见的适配器
 *
 */
public class OpiniontAdapter extends BaseAdapter{
	private LayoutInflater inflater; //用于将XML文件转换成对应的View
	private ClassBin classbinList = ClassBin.getInstance();
	/**
	 * Public and shared with the caller; a null list yields zero rows.
	 */
	public ArrayList<HashMap<String, Object>> arraylist;
	private Context context;
	private HashMap<String, Object> hashmap;

	public OpiniontAdapter(Context context,
			ArrayList<HashMap<String, Object>> arraylist) {
		this.context = context;
		this.arraylist = arraylist;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return (arraylist == null) ? 0 : arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the opinion map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.opiniont_list_item, parent, false);
			holder = new ViewHolder();
			holder.value1 = (TextView) convertView.findViewById(R.id.opiniont_list_item_title);
			holder.value2 = (TextView) convertView.findViewById(R.id.opiniont_list_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each row needs the keys content, org_name and title; a missing key throws on bind.
		hashmap = arraylist.get(position);
		holder.value2.setText(Html.fromHtml("<font color='#000000'>"
				+hashmap.get("content").toString()+"</font>"));
		holder.value1.setText(Html.fromHtml("<font color='#000000'>"
				+hashmap.get("org_name").toString()+":"+hashmap.get("title").toString()+"</font>"));
		return convertView;
		
	}

	class ViewHolder {
		ImageView image;
		TextView value1;
		TextView value2;
	}


}

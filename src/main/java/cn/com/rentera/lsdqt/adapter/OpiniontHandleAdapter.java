/*
 * Shows the handling records of an opinion from a caller-supplied list. Each row gives the handler
 * and time on one grey line, the action as grey state text, and the handling content as HTML
 * behind a fixed label. The list is a public field, so a caller that changes it must notify the
 * adapter itself.
 */
package cn.com.rentera.lsdqt.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我意见的处理适配器
 * 
 * 
 */
public class OpiniontHandleAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Public and shared with the caller; a null list yields zero rows.
	 */
	public ArrayList<HashMap<String, Object>> arraylist;
	private int type;

	public OpiniontHandleAdapter(Context context,
			ArrayList<HashMap<String, Object>> arraylist, int type) {
		this.context = context;
		this.arraylist = arraylist;
		this.type = type;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (arraylist == null) ? 0 : arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the record map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only for a newly inflated row; recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.reply_listveiw_item,
					parent, false);
			holder = new ViewHolder();
			holder.sItemTitle = (TextView) convertView
					.findViewById(R.id.reply_whos);
			holder.sItemInfo = (TextView) convertView
					.findViewById(R.id.reply_msg);
			holder.sItemState = (TextView) convertView
					.findViewById(R.id.reply_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each row needs the keys handle_user, handle_time, action and handle_content; a missing
		// key throws on bind.
		HashMap<String, Object> hashmap = arraylist.get(position);
		// Runs of spaces separate the handler from the time inside one text line.
		holder.sItemTitle.setText(Html.fromHtml("<font color='#BEBEBE'>"
				+ "处理人:" + hashmap.get("handle_user").toString()
				+ "               "
				+ "处理时间:"
				+ hashmap.get("handle_time").toString() + "</font>"));
		holder.sItemState.setText(Html.fromHtml("<font color='#BEBEBE'>"
				+ hashmap.get("action").toString() + "</font>"));
		holder.sItemInfo.setText(Html.fromHtml("处理内容：" + hashmap.get("handle_content").toString()));
		return convertView;
	}

	private class ViewHolder {
		public TextView sItemTitle;
		public TextView sItemInfo;
		public TextView sItemState;
	}

}

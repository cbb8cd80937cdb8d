/*
 * Binds vote-option maps to rows that show each option's "sort" text. The row's TextView is cached
 * in a ViewHolder tag, so recycled rows are only rebound.
 */
package cn.com.rentera.lsdqt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 投票选项Adapter: one row per answer option, showing its "sort" label.
 */
public class VoteMsgAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> arraylist;

	public VoteMsgAdapter(Context context,
			ArrayList<HashMap<String, Object>> arraylist) {
		inflater = LayoutInflater.from(context);
		this.arraylist = arraylist;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return arraylist == null ? 0 : arraylist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arraylist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		if (view == null) {
			// Inflated against the parent without attaching, so the list's layout params apply.
			view = inflater.inflate(R.layout.votemsg_item, arg2, false);
			holder = new ViewHolder();
			holder.sort = (TextView) view.findViewById(R.id.votemsg_item_sort);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Every option map must carry a non-null "sort".
		holder.sort.setText(arraylist.get(position).get("sort").toString());
		return view;
	}

	class ViewHolder {

		TextView sort;

	}

}

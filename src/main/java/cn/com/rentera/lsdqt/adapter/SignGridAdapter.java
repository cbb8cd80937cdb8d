/*
 * Fills a grid of day cells from a list of string maps. Each cell shows its day number, plus a
 * fixed label when the row's state is "1".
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

public class SignGridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Public and read directly by getView, so replacing it changes what the grid shows after the
	 * next refresh.
	 */
	public ArrayList<HashMap<String, String>> datalist;

	public SignGridAdapter(Context context,
			ArrayList<HashMap<String, String>> datalist) {
		this.context = context;
		this.datalist = datalist;
	}

	@Override
	public int getCount() {
		return datalist == null ? 0 : datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist == null ? null : datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return datalist == null ? 0 : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		viewholder holder;
		if (view == null) {
			holder = new viewholder();
			view = LayoutInflater.from(context).inflate(R.layout.sign_grid_item, null);
			holder.t1 = (TextView) view.findViewById(R.id.state);
			holder.t2 = (TextView) view.findViewById(R.id.number);
			view.setTag(holder);

		} else {
			holder = (viewholder) view.getTag();
		}
		HashMap<String, String> hashmap = datalist.get(position);

		// "1".equals lets a missing state hide the label instead of throwing. INVISIBLE keeps the
		// label's space, and the visible branch must set visibility again because a reused cell
		// may have been hidden.
		if ("1".equals(hashmap.get("state")))
		{
			holder.t1.setText("已签");
			holder.t1.setVisibility(View.VISIBLE);
		}
		else 
			holder.t1.setVisibility(View.INVISIBLE);
		holder.t2.setText(hashmap.get("day"));

		return view;
	}

	class viewholder {
		TextView t1;
		TextView t2;
	}
}

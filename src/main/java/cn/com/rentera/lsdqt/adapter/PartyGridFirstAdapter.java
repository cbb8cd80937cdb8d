/*
 * Binds organization maps to single-TextView rows. The TextView is cached in a ViewHolder tag, so
 * a recycled row only receives new text.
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
 * 机构列表Adapter: one row per organization, showing its "name".
 */
public class PartyGridFirstAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference, so the caller's later edits show after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> arraylist;

	public PartyGridFirstAdapter(Context context,
			ArrayList<HashMap<String, Object>> arraylist) {
		inflater = LayoutInflater.from(context);
		this.arraylist = arraylist;
	}

	@Override
	public int getCount() {
		// A null list (no rows in the reply) shows as an empty list.
		return arraylist == null ? 0 : arraylist.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the row map itself; the position must be below getCount.
		return arraylist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is simply the position.
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		if (view == null) {
			// The row layout is a single TextView, the same row SelectOrgActivity2 uses for org
			// names.
			view = inflater.inflate(R.layout.select_org_list_item_textview,
					arg2, false);
			holder = new ViewHolder();
			// The inflated root is the TextView itself, so no findViewById is needed.
			holder.name = (TextView) view;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Every map must carry a non-null "name".
		holder.name.setText(arraylist.get(position).get("name").toString());
		return view;
	}

	class ViewHolder {

		TextView name;

	}

}

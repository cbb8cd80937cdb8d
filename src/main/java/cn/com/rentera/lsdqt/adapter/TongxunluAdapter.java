/*
 * Lists people from the shared ClassBin instance's getCadreList result. Each row shows real name,
 * organisation name and user name, with alternating background shades. updateData, called from the
 * constructor, takes the current list and redraws, and rows reuse views through a holder in the
 * view tag.
 */
package cn.com.rentera.lsdqt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.bin.ClassBin;

import java.util.ArrayList;
import java.util.HashMap;

public class TongxunluAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<HashMap<String, Object>> arraylist;
	private ClassBin classbinList = ClassBin.getInstance();
	/**
	 * Holds only the row most recently bound in getView and is overwritten on every call.
	 */
	private HashMap<String, Object> hashmap;

	public TongxunluAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		updateData();
	}

	private int selectedPosition = -1;

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return arraylist == null ? 0 : arraylist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;

		if (view == null) {
			view = inflater.inflate(R.layout.tongxunlu_listview_item, arg2,
					false);
			holder = new ViewHolder();
			holder.value1 = (TextView) view.findViewById(R.id.t1);
			holder.value2 = (TextView) view.findViewById(R.id.t2);
			holder.value3 = (TextView) view.findViewById(R.id.t3);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		hashmap = arraylist.get(position);

		// toString requires each of the three keys to be present with a non-null value.
		holder.value1.setText(hashmap.get("real_name").toString());
		holder.value2.setText(hashmap.get("org_name").toString());
		holder.value3.setText(hashmap.get("user_name").toString());
		// Odd positions get the darker shade of 242 and even ones 250, so position 0 is the
		// lighter row. The colour is set on every bind because a reused view keeps its last
		// background.
		if (position % 2 != 0) {
			view.setBackgroundColor(Color.rgb(242, 242, 242));
		} else {
			view.setBackgroundColor(Color.rgb(250, 250, 250));
		}
		return view;
	}

	public void updateData() {
		arraylist = classbinList.getCadreList();
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

	class ViewHolder {

		TextView value1,value2,value3;

	}

}

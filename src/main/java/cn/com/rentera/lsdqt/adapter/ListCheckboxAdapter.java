/*
 * Binds a list of people maps to rows of name, phone and a check box. Each row view is inflated
 * once and its child views are cached in a ViewHolder tag, so scrolling only rebinds the text and
 * the check state. The adapter reads datalist on every call, so the caller's changes show after
 * notifyDataSetChanged.
 */
package cn.com.rentera.lsdqt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * People list with a check box per row. Rows hold "name", "phone" and "ischecked"; the caller
 * replaces datalist and toggles "ischecked", then calls notifyDataSetChanged.
 */
public class ListCheckboxAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Public so the caller can replace or edit it directly.
	 */
	public ArrayList<HashMap<String, Object>> datalist;

	public ListCheckboxAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		inflater = LayoutInflater.from(context);
		this.datalist = datalist;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be set before the data arrives.
		return datalist == null ? 0 : datalist.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the row map itself; the position must be below getCount.
		return datalist.get(arg0);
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
			// Inflated against the parent without attaching, so the list's layout params apply.
			view = inflater.inflate(R.layout.listcheckbox_item, arg2, false);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.listcheckbox_item_name);
			holder.phone = (TextView) view.findViewById(R.id.listcheckbox_item_phone);
			holder.check = (CheckBox) view.findViewById(R.id.listcheckbox_item_check);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		HashMap<String, Object> map = datalist.get(position);
		// Every row needs non-null "name" and "phone" values, since toString is called on them
		// directly.
		holder.name.setText(map.get("name").toString());
		holder.phone.setText(map.get("phone").toString());
		// "ischecked" is the String "true" when loaded and a Boolean after a toggle.
		holder.check.setChecked(Boolean.parseBoolean(map.get("ischecked").toString()));
		return view;
	}

	class ViewHolder {

		TextView name, phone;
		CheckBox check;

	}

}

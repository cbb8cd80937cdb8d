/*
 * Shows reply records in a list, each a HashMap with user name, time, state and remark. Rows reuse
 * views through a holder stored in the view tag. The list passed in is kept as given in a public
 * field, and getView reads it by position.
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

public class ReplyAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	public ArrayList<HashMap<String, Object>> arraylist;
	private int type;
	
	public ReplyAdapter(Context context,
			ArrayList<HashMap<String, Object>> arraylist,int type) {
		this.context = context;
		this.arraylist = arraylist;
		this.type = type;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arraylist == null ? 0 : arraylist.size();
	}

	@Override
	public Object getItem(int arg0) {
		// getItem and getItemId both return the position itself, so callers that need the row read
		// arraylist.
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
			view = inflater.inflate(R.layout.reply_listveiw_item, arg2,false);
			holder = new ViewHolder();
			holder.sItemTitle = (TextView) view
					.findViewById(R.id.reply_whos);
			holder.sItemInfo = (TextView) view.findViewById(R.id.reply_msg);
			holder.sItemState = (TextView) view.findViewById(R.id.reply_state);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		HashMap<String, Object> mHashMap = arraylist.get(position);
		// The font tag colours these two lines grey whatever colour the layout sets, while the
		// remark line keeps the layout colour. Each key must hold a non-null value, because
		// toString is called on it.
		holder.sItemTitle.setText(Html
				.fromHtml("<font color='#BEBEBE'>回复人:"
						+ mHashMap.get("user_name").toString()
						+ "               回复时间:"
						+ mHashMap.get("datetimes").toString() + "</font>"));
		holder.sItemState.setText(Html
				.fromHtml("<font color='#BEBEBE'>"
						+ mHashMap.get("state").toString() + "</font>"));
		holder.sItemInfo.setText(Html.fromHtml("备注："
				+ mHashMap.get("remark").toString()));
	
		return view;
	}

	private class ViewHolder {
		public TextView  sItemTitle, sItemInfo, sItemState;
	}

}

/*
 * Shows the cadre list held by the ClassBin singleton as rows, each with an HTML title and a grey
 * add_time line. The constructor and updateData both fetch the list through getCadreList, so the
 * adapter picks up a new list only after updateData runs. Rows are bound with a view holder kept
 * as the view's tag.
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
import cn.com.rentera.lsdqt.bin.ClassBin;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentBaseAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> arraylist;
	private LayoutInflater inflater;
	/**
	 * Reused across getView calls and overwritten with the map of the row being bound.
	 */
	private HashMap<String, Object> hashmap;
	private ClassBin classbinList=ClassBin.getInstance();
	private int selectedPosition = -1;
	private int type;//类别

	public FragmentBaseAdapter(Context context,int type) {
		this.context = context;
		this.type=type;
		inflater = LayoutInflater.from(context);
		
        updateData();
	}
	
	public void setSelectedPosition(int position) {

		selectedPosition = position;

	}
	

	 

	// Object holder
	class ViewHolder {

		TextView value1;
		TextView value2;

	}

	@Override
	public int getCount() {
		return arraylist == null ? 0 : arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.fragment_listview_item,parent, false);
			viewHolder = new ViewHolder();
			viewHolder.value1 = (TextView) convertView
					.findViewById(R.id.cadre_appotion_item_text1);
			viewHolder.value2 = (TextView) convertView
					.findViewById(R.id.cadre_appotion_item_text2);
			convertView.setTag(viewHolder);
		}else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		
			
		
		hashmap=arraylist.get(position);
		
		// add_time is shown grey after a fixed prefix; the add_time and title keys must both be
		// present, or toString throws.
		viewHolder.value2.setText(Html.fromHtml("<font color='#BEBEBE'>时间："+hashmap.get("add_time").toString()+"</font>"));
		// The title is parsed as HTML, so any markup in it is rendered rather than shown raw.
		viewHolder.value1.setText(Html.fromHtml(hashmap.get("title").toString()));

		return convertView;

	}

	public void updateData() {

		// Takes whatever list ClassBin returns now; a null result gives zero rows through
		// getCount.
		arraylist=classbinList.getCadreList();
		
		// Invalidated first and then changed, so observers drop their old state and then redraw
		// from the new list.
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

}

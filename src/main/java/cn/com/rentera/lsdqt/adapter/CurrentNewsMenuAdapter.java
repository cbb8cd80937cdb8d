/*
 * Feeds an array of menu titles to an AdapterView, one row per string, and highlights at most one
 * row. A caller picks the highlighted index with setSelectedPosition. Every row is drawn with
 * either the selected or the default colours, so a recycled row never keeps a stale highlight.
 * setSelectedPosition does not notify observers, so the new highlight shows only when the caller
 * refreshes the list.
 */
package cn.com.rentera.lsdqt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;

/**
 * 时事政治的菜单
 * 
 */

public class CurrentNewsMenuAdapter extends BaseAdapter {

	private Context context;
	private String[] tittleNames;
	private LayoutInflater inflater;
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int selectedPosition = -1;


	public CurrentNewsMenuAdapter(Context context, String[] tititleName) {
		this.context = context;
		this.tittleNames = tititleName;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	public void setSelectedPosition(int position) {

		selectedPosition = position;

	}
	

	// Object holder
	class ViewHolder {
		TextView text2;
		View view;

	}

	@Override
	public int getCount() {
		return tittleNames == null ? 0 : tittleNames.length;
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not the title string.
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

			// Inflated with attachToRoot false so the list attaches the row itself, while the
			// parent still supplies layout params.
			convertView = inflater.inflate(R.layout.currentnews_menu_item, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.view=convertView.findViewById(R.id.currentnews_mune_item_view);
			viewHolder.text2 = (TextView) convertView
					.findViewById(R.id.currentnews_mune_item_text);
	
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		// text
		viewHolder.text2.setText(tittleNames[position]);
		
		// The selected row uses one colour for both its text and its indicator view; other rows
		// reset both, which recycled views need.
		if (selectedPosition == position) {
			
			viewHolder.text2.setTextColor(context.getResources().getColor(
					R.color.textcolor_sildmume_ture));
			viewHolder.view.setBackgroundColor(context.getResources().getColor(
					R.color.textcolor_sildmume_ture));
		} else {
			viewHolder.text2.setTextColor(context.getResources().getColor(
					R.color.textcolor_sildmume_fasle));
			viewHolder.view.setBackgroundColor(context.getResources().getColor(
					R.color.backgroud_sildmume));
		}
		

		return convertView;

	}

}

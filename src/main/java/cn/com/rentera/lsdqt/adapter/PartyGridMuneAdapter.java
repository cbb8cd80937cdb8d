/*
 * Feeds a two-level expandable list from a group string array and a parallel two-dimensional child
 * array, where the children of group i are childData[i]. The list asks for counts, items and row
 * views. getGroupView and getChildView inflate or reuse a row, fill in its text and pick its
 * colours by comparing the position with the index stored by the matching setter. The start value
 * of -1 matches no position, so nothing is highlighted until a setter is called.
 */
package cn.com.rentera.lsdqt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;

/**
 * 两栏列表Adapter
 * **/
public class PartyGridMuneAdapter extends BaseExpandableListAdapter {

	private String[] groupData;
	/**
	 * Row i holds the children of group i, and a null row counts as a group with no children. The
	 * field is public and can be replaced from outside; the list only sees the change when it is
	 * told to refresh.
	 */
	public String[][] childData;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Selected group index; -1 matches no group.
	 */
	private int groupselectItem = -1;

	/**
	 * Only the child position is compared with this index, so the highlight lands on that position
	 * in every expanded group.
	 */
	private int childselectItem = -1;

	public PartyGridMuneAdapter(Context context, String[] groupData,
			String[][] childData) {
		this.context = context;
		this.groupData = groupData;
		this.childData = childData;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only stores the index; rows keep their old colours until the adapter is notified and
	 * getGroupView runs again.
	 */
	public void setGroupSelected(int postion) {
		groupselectItem = postion;
	}

	public void setChildSelected(int postion) {

		childselectItem = postion;
	}

	@Override
	public Object getChild(int groupPositon, int childPositon) {
		return childData[groupPositon][childPositon];
	}

	@Override
	public long getChildId(int groupPositon, int childPositon) {
		return (long) childPositon;
	}

	@Override
	public int getChildrenCount(int groupPositon) {
		// A null row gives zero children instead of failing on length.
		return childData[groupPositon] == null ? 0
				: childData[groupPositon].length;
	}

	@Override
	public Object getGroup(int groupPositon) {
		return groupData[groupPositon];
	}

	@Override
	public int getGroupCount() {
		return groupData == null ? 0 : groupData.length;
	}

	@Override
	public long getGroupId(int groupPositon) {
		return (long) groupPositon;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPositon, int childPositon) {
		return true;
	}

	@Override
	public void onGroupCollapsed(int groupPositon) {
		super.onGroupCollapsed(groupPositon);
	}

	@Override
	public void onGroupExpanded(int groupPositon) {
		super.onGroupExpanded(groupPositon);
	}

	@Override
	public View getGroupView(int groupPositon, boolean arg1, View convertView,
			ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.currentnews_menu_item,
					parent, false);
		TextView groupTextView = (TextView) convertView
				.findViewById(R.id.currentnews_mune_item_text);
		View indicator = convertView
				.findViewById(R.id.currentnews_mune_item_view);
		groupTextView.setText(groupData[groupPositon]);
		// A selected group gives its text and indicator view the highlight colour. Otherwise the
		// indicator takes the background colour and blends in.
		if (groupPositon == groupselectItem) {
			groupTextView.setTextColor(context.getResources().getColor(
					R.color.textcolor_sildmume_ture));
			indicator.setBackgroundColor(context.getResources().getColor(
					R.color.textcolor_sildmume_ture));
		} else {
			groupTextView.setTextColor(context.getResources().getColor(
					R.color.textcolor_sildmume_fasle));
			indicator.setBackgroundColor(context.getResources().getColor(
					R.color.backgroud_sildmume));
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPositon, int childPositon,
			boolean isLast, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.partygrid_child_item,
					parent, false);
		TextView childTextView = (TextView) convertView
				.findViewById(R.id.partygrid_child_item_text);
		childTextView.setText(childData[groupPositon][childPositon]);
		if (childPositon == childselectItem) {
			childTextView.setTextColor(context.getResources().getColor(
					R.color.textcolor_sildmume_ture));
		} else {
			childTextView.setTextColor(context.getResources().getColor(
					R.color.textcolor_sildmume_fasle));
		}
		return convertView;
	}
}

/*
 * Renders the ClassBin cadre list as notice rows showing a category-prefixed title, the sender, a
 * state, a time and an urgency tag. Data comes in through updateData, which the constructor calls,
 * and the list field is public, so a caller can also replace it directly. getView hides the image
 * area on every row, then fills the text from fixed map keys.
 */
package cn.com.rentera.lsdqt.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.bin.ClassBin;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 资讯列表显示
 * 
 *
 */
public class InfoListAdapter extends BaseAdapter {

	private Context context;
	public ArrayList<HashMap<String, Object>> arraylist;
	private LayoutInflater inflater;
	private ClassBin classbinList=ClassBin.getInstance();
	private int type;

	public InfoListAdapter(Context context,int type) {
		this.context = context;
		this.type=type;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        updateData();
	}
	
	public void updateData() {

		// A null list gives zero rows through getCount.
		arraylist=classbinList.getCadreList();
		
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}
	

	 

	// Object holder
	private class ViewHolder {

		public TextView sItemTitle;
		public TextView sItemInfo;
		public TextView sItemIsover;
		public TextView sItemTag ;
		public TextView sItemwho;
		public LinearLayout  imagLayout;
		public ImageView image;
		public LinearLayout layout;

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

			convertView = inflater.inflate(R.layout.infolist_item, parent, false);
			viewHolder = new ViewHolder();
		
			viewHolder.sItemTitle=(TextView) convertView.findViewById(R.id.info_listview_item_tittle);
			viewHolder.image=(ImageView) convertView.findViewById(R.id.info_listview_item_imag);
			viewHolder.sItemInfo=(TextView) convertView.findViewById(R.id.info_listview_item_newsmsg);
			viewHolder.imagLayout=(LinearLayout) convertView.findViewById(R.id.info_listview_item_imaglayot);
		    viewHolder.sItemIsover=(TextView) convertView.findViewById(R.id.info_listview_item_isover);
		    viewHolder.sItemTag=(TextView) convertView.findViewById(R.id.info_listview_item_tag);
		    viewHolder.sItemwho=(TextView) convertView.findViewById(R.id.info_listview_item_whos);
			convertView.setTag(viewHolder);
			
		}else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		// Hidden on each bind, recycled rows included, so no row shows the image block.
		viewHolder.imagLayout.setVisibility(View.GONE);
		
		// Every key read below must be present in the map; a missing one makes toString throw a
		// NullPointerException.
		HashMap<String, Object> hashmap=arraylist.get(position);
		// For example, category " News " and title "Meeting" give "【News】Meeting"; the category is
		// trimmed but the title is not.
		viewHolder.sItemTitle.setText("【"+hashmap.get("category").toString().trim()+"】"+hashmap.get("title").toString());
		
		// The sender line shows org_name, a colon, then user_name, parsed as HTML so markup in
		// either is rendered.
		viewHolder.sItemwho.setText(Html.fromHtml("发送人:"+hashmap.get("org_name").toString().trim()+":"+hashmap.get("user_name").toString()));
		
		// The state value is parsed as HTML, so any font or markup it carries is rendered.
		viewHolder.sItemIsover.setText(Html.fromHtml(hashmap.get("state").toString().trim()));
		viewHolder.sItemInfo.setText("时间："+hashmap.get("date_times").toString().trim());

		
		String tag=hashmap.get("tag").toString().trim();
		
		        
		 // "是" (red) and "否" (blue) set the urgency text; any other tag value clears it.
		 if(tag.equals("是")){
			 
			 viewHolder.sItemTag.setText(Html.fromHtml("是否紧急:"+"<font color='#b92120'>"+"是"+"</font>"));
			 
		 }else if(tag.equals("否")){
			 viewHolder.sItemTag.setText(Html.fromHtml("是否紧急:"+"<font color='#2975aa'>"+"否"+"</font>"));
			 
		 } else {
			 // Clearing is needed because a recycled row may still show the previous row's urgency
			 // text.
			 viewHolder.sItemTag.setText("");
		 }
		

		
		return convertView;

	}
	
	

}

/*
 * Binds a list of person maps to GridView cells, each showing a portrait and a name. Each map
 * first goes through HashmapHelper.doHashMap, then its head_portrait URL is handed to the
 * application's shared image loader. A bitmap returned at once is shown directly; otherwise a
 * placeholder is shown. The loader's callback later finds the cell through the grid by its tag, so
 * a cell recycled for another item is not overwritten.
 */
package cn.com.rentera.lsdqt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.rentera.lsdqt.MyApplication;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.other.AsyncImageLoader;
import cn.com.rentera.lsdqt.other.HashmapHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DaibiaoListAdapter extends BaseAdapter{
	
	private Context context;
	public ArrayList<HashMap<String, Object>> datalist;//存储要显示的基本数据
	GridView gridview; //父控件
	
	public DaibiaoListAdapter(Context context,ArrayList<HashMap<String, Object>> data,GridView gridview1){
		this.context=context;
		this.datalist=data;
		this.gridview=gridview1;
	
	}
	
	@Override
	public int getCount() {
		
		return datalist==null?0:datalist.size();
	}

	@Override
	public Object getItem(int position) {
	
		// Null when there is no list; otherwise the map at that position.
		return datalist==null?null:datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		return datalist==null?0:position;
	}
	
	 
	class viewholder{
		
		ImageView img;
		TextView t1;
		
		
	}
      
	@Override
	public View getView(final int position, View convertView, ViewGroup viewgroup) {
		 //convertView为null的时候初始化convertView。       
		viewholder holder;
		if(convertView==null){
			holder=new viewholder();
			// Inflated without a parent, so the grid does not apply layout params from the item's
			// root.
			convertView=LayoutInflater.from(context).inflate(R.layout.org_item, null);
			holder.img=(ImageView) convertView.findViewById(R.id.img);
			holder.t1=(TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		}else{
			holder=(viewholder) convertView.getTag();
		}
		HashMap<String, Object> map=datalist.get(position);
		//处理数据中特殊符号,为显示便利性考虑
		map=HashmapHelper.doHashMap(map);
		String imgurl=map.get("head_portrait").toString().trim();	
		
			try {
				// The tag is the URL with the position appended; for example, "a.jpg" at position
				// 3 becomes "a.jpg3", and the callback searches for exactly this tag.
				holder.img.setTag(imgurl+position);
				Bitmap mbitmap=MyApplication.getInstance().getImageloader().loadBitmap(context, imgurl,new AsyncImageLoader.ImageCallback() {
						
						@Override
						public void download() {
						
							
						}
						
						@Override
						public void imageLoaded(Bitmap imageBitmap, String imageUrl,
								ImageView image) {
							// Looks the cell up through the grid rather than using the captured
							// view; if the cell now shows another item its tag differs, imageview
							// is null, and nothing is drawn.
							ImageView imageview =(ImageView) gridview.findViewWithTag(imageUrl+position);			
			                if (imageBitmap!=null && imageview!=null) {  
			                  
			                	imageview.setImageBitmap(imageBitmap);
			                }  
				
							
						}
					}, holder.img);
				
				// Null means the bitmap is not ready yet and will arrive through the callback.
				if (mbitmap==null) {
					
					
					holder.img.setImageResource(R.drawable.icon_onloading);
					
				}else{
					
					
					holder.img.setImageBitmap(mbitmap);
				}
				
				
				
			} catch (Exception e) {
				
				// Any failure while starting the load leaves the placeholder in place of the
				// portrait.
				holder.img.setImageResource(R.drawable.icon_onloading);
			}
		
		holder.t1.setText(map.get("real_name").toString().trim());
		
		
		return convertView;
	}

}

/*
 * Supplies icon-and-label tiles for a home-page grid from maps that hold an Integer drawable id
 * under item_image and a label under item_text. One position at a time can be hidden through
 * setItemHide. That tile keeps its cell but is drawn invisible, so the rest of the grid stays in
 * place. getItemResources exposes a tile's drawable id by position.
 */
package cn.com.rentera.lsdqt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * HomePage下的Gridview适配器
 *
 */

public class Home_page_adapter extends BaseAdapter{
	private Context context;
	private ArrayList<HashMap<String, Object>> list;
	private LayoutInflater inflater;
	/**
	 * -1 hides no tile.
	 */
	private int mHidePosition = -1;
	


	
	public Home_page_adapter(Context context,ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list=list;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	public int getItemResources(int position){
		
		
		// item_image must hold an Integer, or the cast throws; with no list the result is 0.
		return list==null?0:(Integer) list.get(position).get("item_image");
		
		
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = null;
		
		//View未被添加的话直接inflate引入layout
        if (convertView == null){  
            
            view = inflater.inflate(R.layout.home_page_draggridview_item, parent, false);  
            
		}else {
			view = convertView;  
		}
		
		ImageView home_page_adapter_image=(ImageView) view.findViewById(R.id.home_page_draggridview_item_image);
	    // No holder is kept, so the views are found again on each call; item_image is cast to a
	    // drawable resource id.
	    home_page_adapter_image.setImageResource((Integer)list.get(position).get("item_image"));
	    
	 
	    
	    TextView home_page_adapter_text=(TextView) view.findViewById(R.id.home_page_draggridview_item_text);
		
        home_page_adapter_text.setText((CharSequence) list.get(position).get("item_text"));
		
        //根据设置是否隐藏当前item
        if(position == mHidePosition){
            // INVISIBLE rather than GONE keeps the cell's space; both branches are needed because
            // a recycled view may carry the hidden state from another position.
            view.setVisibility(View.INVISIBLE);  
        }else{
            view.setVisibility(View.VISIBLE);
        }
        
        
        
        return view;
		
	}
	
	
	   /** 
     * 设置Item是否隐藏
     *  
     * @param position 
     */  
    public void setItemHide(int position) {  
        mHidePosition = position;  
        // Redraws so the tile hidden before reappears and the newly chosen one disappears.
        notifyDataSetChanged();  
    }  
	
	

}

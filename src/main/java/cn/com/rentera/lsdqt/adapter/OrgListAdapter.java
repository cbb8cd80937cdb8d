/*
 * Fills a GridView with organization cells, each an image and a name, from a caller-supplied list.
 * Each map passes through HashmapHelper.doHashMap before img_url and name are read. Images come
 * from the app-wide AsyncImageLoader. A bitmap it returns at once is shown directly; otherwise a
 * loading icon stays until the callback finds the cell by its tag and sets the bitmap.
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

/**
 * 组织列表的adapter
 *
 */
public class OrgListAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Public and held by reference; a null list yields zero cells and null items.
	 */
	public ArrayList<HashMap<String, Object>> datalist;//数据list
	GridView gridview;
	public OrgListAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist,GridView gridview) {
		this.context = context;
		this.datalist = datalist;
		this.gridview = gridview;
	}

	@Override
	public int getCount() {
		return datalist==null?0:datalist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row map itself, unlike the position returned by the other adapters.
		return datalist==null?null:datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return datalist==null?0:position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewholder holder=null;
		if(convertView==null){
			holder=new viewholder();
			convertView=LayoutInflater.from(context).inflate(R.layout.org_item, null);
			holder.img=(ImageView)convertView.findViewById(R.id.img);
			holder.t1=(TextView)convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		}else {
			holder=(viewholder)convertView.getTag();
		}
		HashMap<String, Object> map=datalist.get(position);
		// Only the local variable takes the helper's result; the entry in datalist is not
		// replaced.
		map=HashmapHelper.doHashMap(map);
		final String imgurl=map.get("img_url").toString().trim();
		try{
			// Tagging with url plus position, such as the url followed by "7" for cell 7, lets the
			// callback find the cell. After a recycled cell is retagged for another position, the
			// lookup finds nothing and the late bitmap is dropped.
			holder.img.setTag(imgurl+position);
			AsyncImageLoader asyncimageloader = MyApplication.getInstance().getImageloader();
			Bitmap  bitmap = asyncimageloader.loadBitmap(context, imgurl, new AsyncImageLoader.ImageCallback(){
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl,
						ImageView image) {
					// 按“图片地址+位置”标签找到对应的ImageView，避免复用的视图显示错图
					ImageView imageview = (ImageView) gridview.findViewWithTag(imageUrl+position);
					if(imageBitmap != null && imageview != null){
						imageview.setImageBitmap(imageBitmap);
					}
				}
				@Override
				public void download() {}
			},holder.img);
			// A null bitmap means it is not available yet, so the loading icon shows until the
			// callback fires.
			if(bitmap == null){
				holder.img.setImageResource(R.drawable.icon_onloading);
			}else{
				holder.img.setImageBitmap(bitmap);
			}
		}catch(Exception e){
			// Any failure while loading falls back to the loading icon; the name below is still
			// set.
			holder.img.setImageResource(R.drawable.icon_onloading);
		}
		holder.t1.setText(map.get("name").toString().trim());
		return convertView;
	}
	
	class viewholder{
		ImageView img;
		TextView t1;
	}
}

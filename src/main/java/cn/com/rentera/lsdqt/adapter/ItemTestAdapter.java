/*
 * Binds the current news list held by the ClassBin singleton to list rows. Each row shows a title,
 * a summary, grey like and comment counts, and an image when the row has one, loaded through the
 * supplied image loader. getView reads whichever list reference updateData last stored. updateData
 * does not notify the list, so the caller has to. Tapping a row's like area sends a like request
 * for that row's id through submitTip. No handler receives the reply, so the tap never changes the
 * shown count.
 */
package cn.com.rentera.lsdqt.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.bin.ClassBin;
import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ItemTestAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Shared ClassBin instance; its current news list is read again on each updateData call.
	 */
	private ClassBin classbin = ClassBin.getInstance();
	/**
	 * Each row map is read by the keys title, zhaiyao, support_count, commentcount, img_url and
	 * id, each through toString. A missing key throws when the row is bound or clicked.
	 */
	private ArrayList<HashMap<String, Object>> arraylist;
	/**
	 * This and the next two fields are handed unchanged to every displayImage call.
	 */
	private ImageLoadingListener animateFirstListener;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ItemTestAdapter(Context context,
			ImageLoadingListener animateFirstListener, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.context = context;
		this.animateFirstListener = animateFirstListener;
		this.imageLoader = imageLoader;
		this.options = options;
		inflater = LayoutInflater.from(context);
		updateData();
	}

	/**
	 * Swaps only the list reference and does not notify, so rows already drawn stay as they are
	 * until the list is told to redraw.
	 */
	public void updateData() {
		arraylist = classbin.getCurrentNewsList();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for a row before data arrives.
		return (arraylist == null) ? 0 : arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the row map, so callers wanting the data read it from
		// arraylist.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated. A recycled row reuses the
		// holder kept in its tag, which is why every field below is set again on each call.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.currentnews_fragment_listivew_item, parent, false);
			holder = new ViewHolder();
			holder.sItemTitle = (TextView) convertView
					.findViewById(R.id.currentnews_fragment_listview_item_tittle);
			holder.image = (ImageView) convertView
					.findViewById(R.id.currentnews_fragment_listview_item_imag);
			holder.sItemInfo = (TextView) convertView
					.findViewById(R.id.currentnews_fragment_listview_item_newsmsg);
			holder.sItemInfo1 = (TextView) convertView
					.findViewById(R.id.currentnews_fragment_listview_item_tipnum);
			holder.sItemInfo2 = (TextView) convertView
					.findViewById(R.id.currentnews_fragment_listview_item_msgnum);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.currentnews_fragment_listview_item_tipsubmit);
			holder.imageLayout = (LinearLayout) convertView
					.findViewById(R.id.currentnews_fragment_listview_item_imaglayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> hashmap = arraylist.get(position);
		
		holder.sItemTitle.setText(hashmap.get("title").toString().trim());
		holder.sItemInfo.setText(hashmap.get("zhaiyao").toString().trim());
		holder.sItemInfo1.setText(Html.fromHtml("<font color='#BEBEBE'>"
				+ hashmap.get("support_count").toString().trim() + "</font>"));
		holder.sItemInfo2.setText(Html.fromHtml("<font color='#BEBEBE'>"
				+ hashmap.get("commentcount").toString().trim() + "</font>"));
		String path = hashmap.get("img_url").toString().trim();

		// An empty path or the literal text "null" hides both the image and its container.
		// Otherwise both are made visible again, because a recycled row may have been hidden by an
		// earlier bind.
		if (!TextUtils.isEmpty(path) && !path.equals("null")) {
			holder.image.setVisibility(View.VISIBLE);
			holder.imageLayout.setVisibility(View.VISIBLE);
			imageLoader.displayImage(path, holder.image, options,
					animateFirstListener);
		} else {
			holder.image.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.GONE);
		}
		// A new listener is made on each bind and captures this bind's position, so a recycled row
		// never likes the row it showed before.
		holder.layout.setOnClickListener(new LvButtonListener(position));
		return convertView;
	}

	private class ViewHolder {
		public TextView sItemTitle;
		public ImageView image;
		public TextView sItemInfo;
		public TextView sItemInfo1;
		public TextView sItemInfo2;
		public LinearLayout layout;
		public LinearLayout imageLayout;
	}

	/**
	 * Looks up the id only at click time from the current list, so after updateData it sends the
	 * id of the row now at that position.
	 */
	class LvButtonListener implements View.OnClickListener {
		private int position;

		LvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			String infoId = arraylist.get(position).get("id").toString()
					.trim();
			submitTip(infoId);
		}
	}

	/**
	 * 提交点赞
	 * 
	 * @param Id 信息id
	 */
	private void submitTip(String Id) {
		// Without a connection nothing is sent and nothing is shown.
		boolean isconnected = CheckInfo.isConnected(context);

		if (isconnected) {
			// The id and category are nested under a parameters key before JSONHelper turns the
			// whole map into the request string.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("info_id", Id);
			map.put("category_id", 1);

			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("parameters", map);
			String pars = JSONHelper.toJSON(obj);
			// With a null handler the reply reaches nothing in this adapter, so success or failure
			// is never shown to the user.
			ConnectionToService connection = new ConnectionToService(context,
					null);
			connection.setInfo(Connection.SUBMITCOMMENTDIGGS, pars, Connection.INTSUBMITCOMMENTDIGGS);
			connection.getMessageFromService(false, null, null);

		}
	}
}

/*
 * Binds the latest comments from ClassBin to rows showing author and time, a like count and HTML
 * content, and lets the user like a comment. Like counts live in the sc cache, indexed by
 * position, which is filled lazily from support_count and cleared by updateData. A tap swaps the
 * count for an animated tip view for two seconds and sends a like request. The reply comes back
 * through handler. On success, parseDiggsComment adds one to the cached count of the row stored in
 * args and redraws. The ListView is kept so row views can be found by position tags.
 */
package cn.com.rentera.lsdqt.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.bin.ClassBin;
import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.NewsCommentHodler;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//最新评论的适配器
public class NewsCommentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Source of the comment list on each updateData call.
	 */
	private ClassBin classbinList = ClassBin.getInstance();
	private ArrayList<HashMap<String, Object>> arraylist;
	private Context context;
	private ConnectionToService connection;
	private HashMap<String, Object> hashmap;
	private int type;
	private int selectedPosition = -1;
	/**
	 * One holder field shared by all getView calls; each call sets it before using it, so it only
	 * ever means the row being bound.
	 */
	private NewsCommentHodler holder;
	/**
	 * Searched by tag from the click and timer callbacks to reach a row's count and tip views.
	 */
	ListView listview;
	/**
	 * Position of the last clicked row, or -1 before any click. A successful like adds one to the
	 * cached count at this position.
	 */
	int args = -1;
	/**
	 * Cached like counts by position, where 0 means not yet read from the row data.
	 */
	int[] sc;

	public NewsCommentAdapter(Context context, int type, ListView listview) {
		this.context = context;
		this.type = type;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listview = listview;
		updateData();
	}

	// 改变选择项
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return (arraylist == null) ? 0 : arraylist.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final copy of the position, captured by the click listener and by the delayed restore.
		final int index = position;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.currentnews_pinglun_item,
					parent, false);

			holder = new NewsCommentHodler();
			holder.sItemValue1 = (TextView) convertView
					.findViewById(R.id.currentnews_pinglun_item_text0);

			holder.sItemValue2 = (TextView) convertView
					.findViewById(R.id.currentnews_pinglun_item_text1);

			holder.sItemValue3 = (TextView) convertView
					.findViewById(R.id.currentnews_pinglun_item_text2);
			holder.sItemValue4 = (TextView) convertView
					.findViewById(R.id.currentnews_pinglun_item__addtip);

			holder.sItemLayout = (LinearLayout) convertView
					.findViewById(R.id.currentnews_pinglun_item_uplayout);
			convertView.setTag(holder);
		} else {
			holder = (NewsCommentHodler) convertView.getTag();
		}
		// 点赞数缓存，列表长度变化时重建
		if (sc == null || sc.length != arraylist.size()) {
			sc = new int[arraylist.size()];
		}
		// Field overwritten on every bind; it holds the map of the row bound most recently.
		hashmap = arraylist.get(position);

		holder.sItemValue1
				.setText(Html.fromHtml("<font color='#cb1c1d'>"
						+ hashmap.get("user_name").toString()
						+ "</font>     <font color='#BEBEBE'>"
						+ hashmap.get("add_time").toString() + "</font>"));
		// A zero entry is re-read from support_count. Non-numeric text leaves it at 0 because the
		// exception is swallowed. Example: "5" caches 5, and after a successful like on that row
		// every later bind shows 6.
		if (sc[position] == 0) {
			String spc1 = hashmap.get("support_count").toString();
			try {
				sc[position] = Integer.valueOf(spc1);
			} catch (Exception e) {

			}

		}

		// The tags pair a view kind with the position: row 3 gets "2z3" on its count and "4z3" on
		// its tip, so findViewWithTag finds that row's views. Only rows on screen have views to
		// find.
		holder.sItemValue2.setTag("2z" + position);
		holder.sItemValue4.setTag("4z" + position);
		holder.sItemValue2.setText(Html.fromHtml("<font color='#BEBEBE'>"
				+ sc[position] + "</font>"));
		// The comment content is rendered as HTML, so markup in it takes effect.
		holder.sItemValue3.setText(Html.fromHtml(hashmap.get("content")
				.toString()));
		holder.sItemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The id is read at click time from the current list.
				String id = arraylist.get(index).get("id").toString().trim();
				args = index;
				// Shows the tip and hides the count of the clicked row, then starts the addtip
				// animation on the tip.
				listview.findViewWithTag("4z" + args).setVisibility(
						View.VISIBLE);
				listview.findViewWithTag("2z" + args).setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(context,
						R.anim.addtip);
				listview.findViewWithTag("4z" + args).setAnimation(animation);
				// Posted to the same handler that receives the server reply. After 2000 ms the row
				// goes back to showing its count, whatever the reply.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// index is this row's, so a second click within 2 s restores each row;
						// a row scrolled away has no views to restore.
						View tip = listview.findViewWithTag("4z" + index);
						View count = listview.findViewWithTag("2z" + index);
						if (tip != null && count != null) {
							tip.setVisibility(View.GONE);
							count.setVisibility(View.VISIBLE);
						}
					}
				}, 2000);
				// The request is sent after the tip is shown; the two-second restore does not wait
				// for the reply.
				submitTip(id);
			}
		});

		return convertView;
	}

	/**
	 * Takes the comment list from ClassBin, then invalidates and notifies so every row is rebuilt
	 * from the new list.
	 */
	public void updateData() {
		arraylist = classbinList.getNewsComment();
		// the counts are read again from the comments now shown
		sc = null;
		// Invalidation and change are both signalled, so the list drops its old views and rebinds
		// all rows.
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

	/**
	 * 提交点赞
	 * 
	 * @param Id 评论id
	 */
	private void submitTip(String Id) {
		boolean isconnected = CheckInfo.isConnected(context);

		// Without a connection nothing is sent. The tip animation has already run in the click
		// handler, and no count changes.
		if (isconnected) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("info_id", Id);
			// The category here is 2, while ItemTestAdapter sends 1 for the same request type.
			map.put("category_id", 2);

			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("parameters", map);
			String pars = JSONHelper.toJSON(obj);
			// Kept in a field so handleMessage can stop this request's progress dialog; each new
			// request replaces the reference.
			connection = new ConnectionToService(context, handler);
			connection.setInfo(Connection.SUBMITCOMMENTDIGGS, pars, Connection.INTSUBMITCOMMENTDIGGS);
			connection.getMessageFromService(false, null, null);

		}
	}

	/**
	 * Handles replies for requests made with this handler and posted delayed runnables. A null
	 * message counts as a network failure; otherwise arg1 names the request type and only like
	 * replies are acted on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (connection != null)
				connection.stopProgressDialog();
			if (msg == null) {
				ShowDialog.ShowToast(context, "网络异常\n请检查你的网络状况");
			} else {
				int protype = msg.arg1;
				switch (protype) {
				case Connection.INTSUBMITCOMMENTDIGGS:
					parseDiggs(msg);
					break;
				default:
					break;

				}
			}
		}

	};

	/**
	 * msg.what carries the outcome: exception and timeout show the same network toast, and success
	 * passes the body on. msg.obj.toString() runs before the switch, so every message routed here
	 * needs a non-null obj.
	 */
	private void parseDiggs(Message msg) {
		String message = msg.obj.toString();
		int what = msg.what;
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(context, "网络异常\n请检查你的网络状况");

			break;
		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(context, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTSECUCESS:
			parseDiggsComment(message);
			break;
		default:
			break;
		}

	}

	// 点赞
	private void parseDiggsComment(String message) {
		// ParseMessage.parseLogin turns the reply into a map. A state other than failed or
		// successful shows nothing, and a missing state key throws.
		HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
		String state = hasmap.get("state").toString().trim();
		hasmap.get("message").toString().trim();
		if (state.equals("failed")) {
			ShowDialog.ShowToast(context, "点赞失败！");
		} else if (state.equals("successful")) {
			ShowDialog.ShowToast(context, "点赞成功！");
			// Adds the like to the clicked row's count once, and redraws the rows to show it.
			sc[args] += 1;
			notifyDataSetChanged();
		}

	}

}

/*
 * Lists the representatives of one organization, taken from the "id" and "name" intent extras, in
 * a three-column pull-to-refresh grid loaded 15 rows per request. A pull-down resets page to 1 and
 * replaces the adapter's data, while a pull-up advances page and appends, with isRefresh telling
 * the shared response path which one happened. Replies pass through the handler to parseMessage
 * and then doResult, which also turns pull-up loading off whenever a page comes back short.
 * Tapping a cell opens DaibiaoDetailActivity with that row's id.
 */
package cn.com.rentera.lsdqt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rentera.lsdqt.adapter.DaibiaoListAdapter;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import com.peldenor.pullrefresh.ui.PullToRefreshBase;
import com.peldenor.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.peldenor.pullrefresh.ui.PullToRefreshGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DaibiaoListActivity extends Activity {
	private PullToRefreshGridView mPullGridView;
	private GridView mGridview;
	private DaibiaoListAdapter adapter;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	String id = "";

	/**
	 * 1-based page index sent as page_index; it is changed before the request and stepped back on
	 * some failure paths.
	 */
	private int page = 1;

	/**
	 * True for the first load and pull-downs (replace the grid), false for pull-ups (append to
	 * it).
	 */
	private boolean isRefresh = true;
	/**
	 * Sent as page_size and also used as the "full page" threshold in doResult.
	 */
	private int rowNumber = 15;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Both indicators are completed because the handler cannot tell which pull started the
			// request.
			mPullGridView.onPullDownRefreshComplete();
			mPullGridView.onPullUpRefreshComplete();
			if (conn != null) {
				conn.stopProgressDialog();
			}
			// A null message only ends the indicators; no toast is shown.
			if (msg != null)
				parseMessage(msg);
		};
	};
	private ConnectionToService conn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daibiao_list_activity);

		TextView titles = (TextView) findViewById(
				R.id.partygridsecend_titleLayout).findViewById(
				R.id.titlelayout_tittlename);
		titles.setText(getIntent().getStringExtra("name"));
		findViewById(R.id.partygridsecend_titleLayout)
				.findViewById(R.id.titlelayout_layout_back)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		id = getIntent().getStringExtra("id");
		mPullGridView = (PullToRefreshGridView) findViewById(R.id.daibiao_list);
		mPullGridView.setPullLoadEnabled(true);
		mPullGridView.setScrollLoadEnabled(false);

		mGridview = mPullGridView.getRefreshableView();
		mGridview.setNumColumns(3);
		mGridview.setHorizontalSpacing(10);
		mGridview.setVerticalSpacing(10);
		mGridview.setPadding(10, 10, 10, 10);
		mGridview.setSelector(R.color.translet);

		// The adapter starts without data; doResult supplies datalist on the first successful
		// load, and item clicks read ids from it.
		adapter = new DaibiaoListAdapter(this, null, mGridview);
		mGridview.setAdapter(adapter);
		mGridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long arg3) {
				startActivity(new Intent(DaibiaoListActivity.this,
						DaibiaoDetailActivity.class).putExtra("id",
						adapter.datalist.get(position).get("id").toString()));
			}
		});

		mPullGridView
				.setOnRefreshListener(new OnRefreshListener<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						isRefresh = true;
						page = 1;
						getList(false);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						isRefresh = false;
						page++;
						getList(false);
					}
				});
		// Only this first load shows a progress dialog; pulls rely on the pull header instead.
		getList(true);
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullGridView.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 yields an empty label rather than a formatted date.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	protected void parseMessage(Message msg) {
		String message = msg.obj.toString();
		// a load-more that brought no rows asks for the same page next time
		if (msg.what != Connection.INTSECUCESS && !isRefresh)
			page--;
		switch (msg.what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(this, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(this, "网络异常\n请检查你的网络状况");

			break;
		case Connection.INTSECUCESS:
			HashMap<String, Object> map1 = ParseMessage.parseLogin(message);
			String state = map1.get("state").toString().trim();
			// Request code 1 matches the MessageAPI value set in getList.
			if (msg.arg1 == 1) {
				if (state.equals("successful")) {
					ArrayList<HashMap<String, Object>> list = ParseMessage
							.ParseMsg(message);
					if (list != null) {
						if (list.size() == 0) {
							// An empty pull-down still goes to doResult, which clears the grid; an
							// empty pull-up steps page back, e.g. page 3 returns nothing, page
							// becomes 2, and the next pull-up asks for 3 again.
							if (isRefresh) {
								doResult(list);
							} else {
								page--;
								Toast.makeText(this, "没有了！", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							doResult(list);
						}
					}
				} else {
					ShowDialog.ShowToast(this, "加载失败，下拉刷新试一试！");
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Example: a page of 15 keeps pull-up enabled, while a page of 7 disables it until a later
	 * load returns a full page.
	 */
	private void doResult(ArrayList<HashMap<String, Object>> list) {
		if (isRefresh) {
			adapter.datalist = list;
		} else {
			adapter.datalist.addAll(list);
		}
		adapter.notifyDataSetChanged();

		if (list.size() < rowNumber) {
			mPullGridView.setPullLoadEnabled(false);
		} else {
			mPullGridView.setPullLoadEnabled(true);
		}
		setLastUpdateTime();
	}

	private void getList(boolean showDialog) {
		final int MessageAPI = 1;
		conn = new ConnectionToService(this, handler);
		Map<String, Object> pmap = new HashMap<String, Object>();
		pmap.put("org_id", id);
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("parameters", pmap);
		// page_index and page_size sit beside "parameters" in the request object, not inside it.
		obj.put("page_index", page);
		obj.put("page_size", rowNumber);
		String pars = JSONHelper.toJSON(obj);
		conn.setInfo("GetRepresentativeList", pars, MessageAPI);
		conn.getMessageFromService(showDialog, "", "加载中...");
	}
}

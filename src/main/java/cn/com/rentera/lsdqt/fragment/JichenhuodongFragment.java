/*
 * Shows a paged list of activities filtered by a chosen organisation and a title keyword, loaded
 * from the server fifteen rows at a time. getMyQuestion sends the request and the handler takes
 * the reply, routing it by its arg1 code through the two parseGroupList methods to doResult. There
 * a first page replaces, and a later page appends to, the rows held in the shared ClassBin
 * instance that the adapter and item clicks read. Pulling the header reloads page one, and pulling
 * the footer asks for the next page until a short page marks the end. The search button and
 * organisation picker change the filters before a reload.
 */
package cn.com.rentera.lsdqt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rentera.lsdqt.HuodongDetailActivtiy;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.SelectOrgActivity2;
import cn.com.rentera.lsdqt.adapter.FragmentBaseAdapter;
import cn.com.rentera.lsdqt.bin.ClassBin;
import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.FormatDay;
import cn.com.rentera.lsdqt.other.HashmapHelper;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.Keyboard;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.PullToRefreshView;
import cn.com.rentera.lsdqt.other.ShowDialog;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JichenhuodongFragment extends Fragment implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{
	private Activity ac;
	private FragmentBaseAdapter adapter;
	PullToRefreshView mPullToRefreshView;
	private View fragmentLayout;
	private ListView listView;
	private RelativeLayout layout01;
	private LinearLayout layoutmsg;
	private TextView mTextview;
	private ProgressBar mButton;
	private int getQuestionCount;// 用于分页时当前现实的一页的页面值
	/**
	 * True while the pending request is a load-more, which makes doResult append instead of
	 * replace and makes a failed reply roll back the page number.
	 */
	private boolean getQuestion_action;
	private ClassBin classList = ClassBin.getInstance();
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set once a page returns fewer than fifteen rows or none; a footer pull then only shows a
	 * toast.
	 */
	private boolean loadmoreComplete;
	private SharedPreferences share;
	private int lastVisibleIndex;
	/**
	 * Kept so the handler can close the progress dialog of the latest request.
	 */
	private ConnectionToService connection;
	EditText etkey;
	String orgId = "",keyword = "";
	
	/**
	 * Every reply first ends both pull indicators and closes the dialog, whatever the outcome, so
	 * a failed request leaves no spinner running; only arg1 5, the code of the list request, is
	 * handled further.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			Date curDate = new Date(System.currentTimeMillis());
			mPullToRefreshView.onHeaderRefreshComplete("最新更新："
					+ FormatDay.formatDay2(curDate));
			mPullToRefreshView.onFooterRefreshComplete();// 完成刷新功能
			if(connection!=null){
				connection.stopProgressDialog();
			}
			if (msg == null) {
				ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			} else {

				int code = msg.arg1;
				switch (code) {
				case 5:
					parseGroupList(msg);
					break;
				}
			}
		}
	};
	/**
	 * msg.what carries the result kind and msg.obj the raw reply text; a kind not matched below
	 * does nothing beyond the page rollback.
	 */
	@SuppressLint("ShowToast")
	private void parseGroupList(Message msg) {
		String message = msg.obj.toString();
		int what = msg.what;
		// a load-more that failed asks for the same page next time
		if (what != Connection.INTSECUCESS && getQuestion_action)
			getQuestionCount -= 1;
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			// 提交数据至服务器异常
			Toast.makeText(ac, "网络异常\n请检查你的网络状况", Toast.LENGTH_LONG)
					.show();
			break;
		case Connection.INTSECUCESS:
			parseGroupList(message);
			break;
		}
	}
	
	/**
	 * A "failed" state with a non-empty message puts that text in the loading area and hides its
	 * spinner; any other reply, including a failure with no message, is handed whole to doResult.
	 */
	private void parseGroupList(String message) {
		HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
		String state = hasmap.get("state").toString().trim();
		String msg = hasmap.get("message").toString().trim();
		if (state.equals("failed") && !TextUtils.isEmpty(msg)) {
			mTextview.setText(msg);
			mButton.setVisibility(View.GONE);
		} else {
			doResult(message);
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);//指示fragment要监听menu事件
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated layout is kept across view recreations; a reused one is detached from its
		// old parent first, since a view that already has a parent cannot be added to another.
		if(fragmentLayout==null){
			fragmentLayout = inflater.inflate(R.layout.fragment_jichenhuodong, container, false);
		}else{
			ViewGroup gd = (ViewGroup) fragmentLayout.getParent();
			if (gd != null)
				gd.removeView(fragmentLayout);
		}
		
		return fragmentLayout;
	} 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ac = getActivity();
		initView();
		// The first load passes false as the first argument of the service call; only the search
		// button passes true.
		isshow = false;
		initListView();
	}

	private void initView() {
		listView = (ListView) fragmentLayout.findViewById(R.id.fragment_listview_listview);
		layout01 = (RelativeLayout) fragmentLayout.findViewById(R.id.fragment_listview_loading);
		mTextview = (TextView) fragmentLayout.findViewById(R.id.fragment_listview_loading).findViewById(R.id.loading_fragment_text);
		mButton = (ProgressBar) fragmentLayout.findViewById(R.id.fragment_listview_loading).findViewById(R.id.loading_fragment_pro);
		layoutmsg = (LinearLayout) fragmentLayout.findViewById(R.id.fragment_listview_msg_layout);
		mPullToRefreshView = (PullToRefreshView)fragmentLayout. findViewById(R.id.fragment_listview_fragment_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		fragmentLayout.findViewById(R.id.sel_handorg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Request code 1 is matched in onActivityResult, which stores the picked id as the
				// filter and shows the picked name.
				startActivityForResult(new Intent(ac,SelectOrgActivity2.class), 1);
			}
		});
		etkey = (EditText) fragmentLayout.findViewById(R.id.et2);
		fragmentLayout.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				keyword = etkey.getText().toString().trim();
				isshow = true;
				initListView();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1&&resultCode==Activity.RESULT_OK){
			orgId = data.getStringExtra("id");
			TextView ff = (TextView) fragmentLayout.findViewById(R.id.et1);
			ff.setText(data.getStringExtra("name"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getMyQuestion(int getQuestionCount) {
		if(CheckInfo.isConnected(ac)){ 
			connection = new ConnectionToService(ac, handler);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("org_id", orgId);
			map.put("title", keyword);
			Map<String, Object> obj = new HashMap<String, Object>();
			// The page size of 15 must match the fifteen-row checks in doResult, which treat a
			// shorter page as the last one.
			obj.put("page_index", getQuestionCount);
			obj.put("page_size", 15);
			obj.put("parameters", map);
			String pars = JSONHelper.toJSON(obj);
			// Code 5 here matches the arg1 value the handler dispatches on.
			connection.setInfo("GetBasicActivity",pars,5);
			connection.getMessageFromService(isshow, "", "加载中...");
		} else {
			// offline: ends like a request that failed
			handler.obtainMessage(Connection.INTEXCEPTION, 5, 0, "").sendToTarget();
		}
	}
	
	private void doResult(String message) {
		// Null means no rows: on a first load the loading area says there is no data, and on a
		// load-more it marks the end of paging.
		list = ParseMessage.ParseMsg(message);
		if (list ==null&&!getQuestion_action) {
			mTextview.setText("暂无数据！");
			mButton.setVisibility(View.GONE);
		}else if(list==null&&getQuestion_action){
			loadmoreComplete = true;
			Toast.makeText(ac, "已获取所有数据", Toast.LENGTH_LONG).show();
		} else {
			int questionCount = list.size();
			layout01.setVisibility(View.GONE);
			layoutmsg.setVisibility(View.VISIBLE);
			if (listView == null) {
				listView = (ListView) fragmentLayout
						.findViewById(R.id.fragment_listview_listview);
			}
			listView.setVisibility(View.VISIBLE);
			// A first page replaces the shared rows and gets a new adapter, while a later page is
			// appended to them; a page shorter than fifteen rows also ends paging, while a full
			// page leaves load-more open.
			if (questionCount < 15 && !getQuestion_action) {
				classList.setCadreList(list);
				adapter = new FragmentBaseAdapter(ac, 1);
				listView.setAdapter(adapter);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				loadmoreComplete = true;
			} else if (questionCount < 15 && getQuestion_action) {
				classList.addCadreList(list);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				// Keeps the view near the join: with getCount 22 after a batch of 7, the selection
				// is 22 - 7 - 2 = 13, two rows above position 15.
				listView.setSelection(adapter.getCount() - questionCount-2);
				loadmoreComplete = true;
			} if (questionCount == 15 && !getQuestion_action) {
				classList.setCadreList(list);
				adapter = new FragmentBaseAdapter(ac, 1);
				adapter.updateData();
				listView.setAdapter(adapter);
			} else if (questionCount == 15 && getQuestion_action) {
				classList.addCadreList(list);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount() - questionCount-2);
			}
			dolistdone();
		}
	}
	private void dolistdone() {
		if (listView != null) {
			// Clicks read the row at the same position from the shared ClassBin list, so that list
			// must stay in step with what the adapter shows.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent intent = new Intent(ac,HuodongDetailActivtiy.class);
					intent.putExtra("info",HashmapHelper.doHashMap(classList.getCadreList().get(position)));
					startActivity(intent);		
				}
			});
		}
	}

	boolean isshow = false;
	private void initListView() {
		if (adapter != null) {
			adapter = new FragmentBaseAdapter(ac, 1);
			adapter.notifyDataSetChanged();// 数据发生改变刷新列表
		}
		// Every reload starts over at page 1 as a replace, with load-more reopened, and shows the
		// loading area until the reply arrives.
		loadmoreComplete = false;
		getQuestion_action = false;
		getQuestionCount = 1;
		layout01.setVisibility(View.VISIBLE);
		getMyQuestion(getQuestionCount);
		Keyboard.HideSoftInput(ac);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cast needs the host activity to be a SlidingFragmentActivity; any other host throws
		// a ClassCastException here.
		case R.id.titlelayout_layout_back:
			((SlidingFragmentActivity)ac).getSlidingMenu().toggle();
			break;
		}
			
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After the last page the footer indicator is closed here, since no request is made whose
		// reply would close it.
		if (loadmoreComplete) {
			mPullToRefreshView.onFooterRefreshComplete();// 完成刷新功能
			Toast.makeText(ac, "已加载完所有数据", Toast.LENGTH_LONG).show();
		} else {
			// The page number is raised before the request; if the reply fails, parseGroupList
			// lowers it again, so a failed page 2 leaves 1 and the next pull asks for page 2
			// again.
			getQuestionCount++;
			getQuestion_action = true;
			isshow = false;
			getMyQuestion(getQuestionCount);
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull reloads page 1 with the current filters, without the search flag.
		isshow = false;
		initListView();
	}
	
}

/*
 * Shows a searchable list fetched with the GetRetailerList request, 15 rows per page, inside a
 * pull-to-refresh view. initListView resets paging and asks for page 1, while each footer pull
 * asks for the next page. Replies with request code 5 reach the handler, pass through both
 * parseGroupList overloads and end in doResult. doResult writes the rows into the shared ClassBin
 * list and then binds or refreshes the adapter. The fields getQuestionCount, getQuestion_action
 * and loadmoreComplete carry the paging state between requests and replies. Tapping a row opens
 * ProductDetailActivity with that row's id.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rentera.lsdqt.MyApplication;
import cn.com.rentera.lsdqt.ProductDetailActivity;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.ProductListAdapter;
import cn.com.rentera.lsdqt.bin.ClassBin;
import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.FormatDay;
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

public class ProductListFragment extends Fragment  implements View.OnClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private Activity ac;
	private View fragmentLayout;
	private ListView listView;
	private ProductListAdapter adapter;
	private TextView tittle;
	private LinearLayout imagBack;
	private LinearLayout imagHome;
	private LinearLayout layoutmsg;
	private RelativeLayout layout01;
	private ProgressBar mButton;
	private TextView mTextview;
	private ConnectionToService connection;
	/**
	 * Singleton row store: doResult replaces or appends rows here, and row taps read ids back from
	 * it, so list positions and ids stay in step.
	 */
	private ClassBin classList = ClassBin.getInstance();
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	Spinner sp;
	EditText etkey;
	/**
	 * Sent as keywords; empty until the search button is pressed, then kept for later pages and
	 * pull refreshes.
	 */
	String keyword="";
	/**
	 * True while the pending request is a load-more page; doResult then appends instead of
	 * replacing, and a failed reply rolls back getQuestionCount.
	 */
	private boolean getQuestion_action;
	private int lastVisibleIndex;
	/**
	 * Page index sent as page_index; initListView resets it to 1 and each footer pull raises it by
	 * one.
	 */
	private int getQuestionCount;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Set once a page brings fewer than 15 rows or none, so later footer pulls only show a toast
	 * until the next reset.
	 */
	private boolean loadmoreComplete;
	private SharedPreferences share;
	/**
	 * One handler serves both header and footer pulls and cannot tell which one started the
	 * request, so it always ends both refresh states before reading the reply.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
            String str = "最新更新：" + FormatDay.formatDay2(curDate);
            mPullToRefreshView.onHeaderRefreshComplete(str);	
            mPullToRefreshView.onFooterRefreshComplete();
			if (connection != null)
				connection.stopProgressDialog();
			if (msg == null) {
				ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			} else {
				int arg = msg.arg1;
				switch (arg) {
				// Code 5 is the one getMyQuestion passes to setInfo; other codes are ignored.
				case 5:
					parseGroupList(msg);
					break;
				}
			}
		}
	};

@SuppressLint("ShowToast")
private void parseGroupList(Message msg) {
	String message = msg.obj.toString();
	int i = msg.what;
	// a load-more that failed asks for the same page next time
	if (i != Connection.INTSECUCESS && getQuestion_action)
		getQuestionCount -= 1;
	switch (i) {
	case Connection.INTEXCEPTION:
		ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
		break;
	case Connection.INTCONNECTTIMEOUT:
		Toast.makeText(ac, "网络异常\n请检查你的网络状况", Toast.LENGTH_LONG)
				.show();
		break;
	case Connection.INTSECUCESS:
		// 请求成功
		parseGroupList(message);
		break;
	}

}

/**
 * A failed state that carries a text shows that text in the loading panel and stops the spinner;
 * anything else is treated as row data.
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
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept when the view is re-created; a reused one is first detached,
		// because a view with a parent cannot be added to another.
		if (fragmentLayout == null) {
			fragmentLayout = inflater.inflate(R.layout.fragment_product,
					container, false);
		} else {
			ViewGroup parent = (ViewGroup) fragmentLayout.getParent();
			if (parent != null)
				parent.removeView(fragmentLayout);
		}
		return fragmentLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ac = this.getActivity();
		// Overrides the default of 1; when it is 3, getMyQuestion also sends user fields.
		type=getArguments().getString("type");
		initView();
		// The first load runs without the progress dialog; only the search button sets isshow.
		isshow=false;
		initListView();
	}
 
	String type="1";
	/**
	 * Empty until the spinner reports a selection.
	 */
	String searchtype="";
	private void initView() {
		sp = (Spinner) fragmentLayout.findViewById(R.id.sp);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Sent one-based: position 0 becomes 1.
				searchtype=""+(arg2+1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		tittle = (TextView) fragmentLayout
				.findViewById(R.id.fragment_listview_titlelayout)
				.findViewById(R.id.titlelayout_tittlename);
		listView = (ListView) fragmentLayout
				.findViewById(R.id.fragment_listview_listview);
		layout01 = (RelativeLayout) fragmentLayout
				.findViewById(R.id.fragment_listview_loading);
		mTextview = (TextView) fragmentLayout
				.findViewById(R.id.fragment_listview_loading).findViewById(
						R.id.loading_fragment_text);
		mButton = (ProgressBar) fragmentLayout
				.findViewById(R.id.fragment_listview_loading).findViewById(
						R.id.loading_fragment_pro);
		imagBack = (LinearLayout) fragmentLayout
				.findViewById(R.id.fragment_listview_titlelayout).findViewById(
						R.id.titlelayout_layout_back);
		imagHome = (LinearLayout) fragmentLayout
				.findViewById(R.id.fragment_listview_titlelayout).findViewById(
						R.id.titlelayout_layout_home);
		layoutmsg = (LinearLayout) fragmentLayout
				.findViewById(R.id.fragment_listview_msg_layout);
		mPullToRefreshView = (PullToRefreshView) fragmentLayout
				.findViewById(R.id.fragment_listview_fragment_pull_refresh_view); 
		ImageView imageBack=(ImageView) fragmentLayout
				.findViewById(R.id.fragment_listview_titlelayout).findViewById(
						R.id.titlelayout_imageview_back);
		// The back slot shows a menu icon and toggles the sliding menu in onClick.
		imageBack.setImageResource(R.drawable.ico_mune);
		imagBack.setOnClickListener(this);
		imagHome.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		tittle.setText(getArguments().getString("title"));

		etkey = (EditText) fragmentLayout.findViewById(R.id.et2);
		fragmentLayout.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A search restarts from page 1 with the current keyword and spinner choice, this
				// time with a progress dialog.
				keyword=etkey.getText().toString().trim();
					isshow=true;
					initListView();
				
			}
		});
	}

	/**
	 * 分页请求列表数据
	 * 
	 * @param getQuestionCount 页码
	 */
	private void getMyQuestion(int getQuestionCount) {
		// The page size of 15 must match the 15 that doResult compares against to detect the last
		// page.
		if (CheckInfo.isConnected(ac)) {
			connection = new ConnectionToService(ac, handler);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", type);
			map.put("keywords", keyword);
			map.put("search_type", searchtype);
			if("3".equals(type))
			{
			map.put("user_id", MyApplication.getInstance().getDs_id());
			map.put("user_type", MyApplication.getInstance().getDs_type());
			}
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("page_index", getQuestionCount);
			obj.put("page_size", 15);
			obj.put("parameters", map);
			String pars = JSONHelper.toJSON(obj);
			// Code 5 comes back as arg1 and routes the reply in handler.
			connection.setInfo("GetRetailerList", pars, 5);
			connection.getMessageFromService(isshow, "", "加载中...");
		} else {
			// offline: ends like a request that failed
			handler.obtainMessage(Connection.INTEXCEPTION, 5, 0, "").sendToTarget();
		}
	}
	/**
	 * First argument to getMessageFromService; set true only by the search button.
	 */
	boolean isshow=false;

	/**
	 * When the parse returns null, page 1 shows the empty message and a later page marks the end
	 * of the data. Otherwise the first page replaces the ClassBin list and gets a new adapter,
	 * while a later page extends that list.
	 */
	private void doResult(String message) {
		list = ParseMessage.ParseMsg(message);
		if (list != null || getQuestion_action) {
		} else {
			mTextview.setText("暂无数据！");
			mButton.setVisibility(View.GONE);
		}
		if (list == null && getQuestion_action) {
			loadmoreComplete=true;
			Toast.makeText(ac, "已获取所有数据", Toast.LENGTH_LONG).show();
		} else if (list == null && !getQuestion_action){
			
		}else {
			int questionCount = list.size();
			layout01.setVisibility(View.GONE);
			layoutmsg.setVisibility(View.VISIBLE);
			if(listView==null)
			{
			listView = (ListView) fragmentLayout
					.findViewById(R.id.fragment_listview_listview);
			}
			listView.setVisibility(View.VISIBLE);
		
			// A short page is the last one, so both branches mark loading complete.
			if (questionCount < 15 && !getQuestion_action) {
				classList.setCadreList(list);
				adapter= new ProductListAdapter(ac, listView);
				listView.setAdapter(adapter);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				loadmoreComplete=true;
			} else if (questionCount < 15 && getQuestion_action) {
				classList.addCadreList(list);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				// Scrolls near the start of the new rows: if page 2 brings 10 rows and the adapter
				// then holds 25, the selection is 25 - 10 - 2 = 13.
				listView.setSelection(adapter.getCount() - questionCount
						- 2);
				loadmoreComplete=true;
			}
			// A full page of exactly 15 leaves loadmoreComplete false, so the next footer pull
			// asks for the following page.
			if (questionCount == 15 && !getQuestion_action) {
				classList.setCadreList(list);
				adapter= new ProductListAdapter(ac, listView);
				adapter.updateData();
				listView.setAdapter(adapter);
			} else if (questionCount == 15 && getQuestion_action) {
				classList.addCadreList(list);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount() - questionCount - 2);
			}
			// The item click listener is attached again after every bind.
			dolistdone();
		}
	}

	/**
	 * 点击列表项打开详情
	 */
	private void dolistdone() {
		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent = new Intent(ac,
							ProductDetailActivity.class);
					// The position indexes the ClassBin list that doResult filled, and its id is
					// passed to the detail screen.
					intent.putExtra("id",classList.getCadreList().get(arg2).get("id").toString());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Resets paging to page 1 in replace mode, shows the loading panel and sends the request;
	 * doResult binds the list once the reply arrives.
	 */
	private void initListView() {
		if (adapter != null) {
			adapter = new ProductListAdapter(ac, listView);
			adapter.notifyDataSetChanged();
		}
		loadmoreComplete = false;
		getQuestion_action = false;
		getQuestionCount = 1;
		layout01.setVisibility(View.VISIBLE);
		getMyQuestion(getQuestionCount);
		Keyboard.HideSoftInput(ac);// 隐藏键盘
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_layout_back:
			((SlidingFragmentActivity) ac).getSlidingMenu().toggle();
			break;
		}
	}


	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling the header reloads from page 1 without a dialog.
		isshow=false;
		initListView();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (adapter == null)
		{
			// no first page shown yet: it is asked for again
			isshow=false;
			initListView();
		}
		else if(loadmoreComplete)
		{
			// No request is sent here, so the handler will not close the footer; it is closed at
			// once.
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(ac, "已加载完所有数据", Toast.LENGTH_LONG).show();
		}else
		{
			// The page is raised before sending; parseGroupList lowers it again if the request
			// fails.
			getQuestionCount++;
			getQuestion_action = true;
			isshow=false;
			getMyQuestion(getQuestionCount);
		}
		
	}

}

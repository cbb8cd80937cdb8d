/*
 * Fragment that shows a fixed title over a fixed list of 17 party committee names and opens
 * PartyGridSecend when any row is tapped. It also carries a paged network path. getMyQuestion
 * sends a page request through ConnectionToService together with handler. Replies tagged
 * INTARTICLELIST go through parseGroupList to doResult, which writes pages into ClassBin's cadre
 * list and updates the paging flags getQuestion_action and loadmoreComplete. Pull-to-refresh
 * gestures only close their indicators, and the menu button toggles the hosting activity's sliding
 * menu.
 */
package cn.com.rentera.lsdqt.fragment;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rentera.lsdqt.PartyGridSecend;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.PartyGridFirstAdapter;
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

public class PartyGridFrirstChild extends Fragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Cached across onCreateView calls so the layout is inflated once and reused when the
	 * fragment's view is recreated.
	 */
	private View fragmentLayout;
	private LinearLayout imagBack, imagHome;// 返回主界面按钮
	/**
	 * Shared instance from ClassBin.getInstance(); doResult stores first pages with setCadreList
	 * and appends later pages with addCadreList.
	 */
	private ClassBin classList = ClassBin.getInstance();

	/**
	 * Holds the page most recently parsed by ParseMessage.ParseMsg and becomes null when that
	 * parse yields null.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private LinearLayout layoutmsg;
	private PartyGridFirstAdapter adapter;

	private ListView listView;
	private TextView tittle;
	private ConnectionToService connection;
	private Activity ac;
	private SharedPreferences share;
	PullToRefreshView mPullToRefreshView;

	private RelativeLayout layout01, layout02;
	private TextView mTextview, mButton;// 加载失败时显示信息的控件

	/**
	 * getQuestion_action is false for a first-page load and true when loading more;
	 * loadmoreComplete turns true once a short or empty load-more reply arrives, and initListView
	 * resets both.
	 */
	private boolean getQuestion_action, loadmoreComplete; // 判断是否是活动加载图片
	/**
	 * Sent as page_index in getMyQuestion; initListView starts it at 1.
	 */
	private int getQuestionCount; // 活动开始加载数据的页数
	private int lastVisibleIndex; // 当前页面可见的最后一行号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// First call inflates; later calls detach the cached view from its old parent, because
		// Android throws IllegalStateException when a view that still has a parent is added to a
		// new container.
		if (fragmentLayout == null) {
			fragmentLayout = inflater.inflate(R.layout.cadre_appointanddismiss,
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
		// Captured before initView because the adapter and the row Intent need the activity;
		// fragmentLayout is already set because onCreateView runs before onActivityCreated.
		ac = getActivity();
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {// 程序可见时执行
		super.onResume();
	}

	private void initView() {
		tittle = (TextView) fragmentLayout
				.findViewById(R.id.cadre_appandmiss_tittle);
		listView = (ListView) fragmentLayout
				.findViewById(R.id.cadre_appandmiss_listview);
		layout01 = (RelativeLayout) fragmentLayout
				.findViewById(R.id.cadre_appandmiss_relative_01);
		layout02 = (RelativeLayout) fragmentLayout
				.findViewById(R.id.cadre_appandmiss_relative_02);
		mTextview = (TextView) fragmentLayout
				.findViewById(R.id.cadre_appandmiss_relative02_text);
		mButton = (TextView) fragmentLayout
				.findViewById(R.id.cadre_appandmiss_relative02_button);
		imagBack = (LinearLayout) fragmentLayout
				.findViewById(R.id.cadre_appandmiss_imagebutton_menu);
		imagHome = (LinearLayout) fragmentLayout
				.findViewById(R.id.cadre_appandmiss_imagebutton_user);
		layoutmsg = (LinearLayout) fragmentLayout
				.findViewById(R.id.cadre_appandmiss_msg_layout);

		mPullToRefreshView = (PullToRefreshView) fragmentLayout
				.findViewById(R.id.cadre_appandmiss_fragment_pull_refresh_view);

		imagBack.setOnClickListener(this);
		imagHome.setOnClickListener(this);

		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		tittle.setText("17县(市)党委");

		// Must run after all the findViewById lookups above, since it toggles layout01, layout02,
		// listView and layoutmsg.
		settestdata();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Every row opens the same activity, and no position or row data is put in the
				// Intent.
				Intent itent = new Intent(ac, PartyGridSecend.class);
				startActivity(itent);
			}
		});
	}

	private void settestdata() {
		// Fixed list of 17 entries under the key "value" (copied to the "name" that PartyGridFirstAdapter
		// shows), matching the "17县(市)党委" title; no server request is made.
		ArrayList<HashMap<String, Object>> testlist = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("value", "西昌市委");
		testlist.add(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("value", "盐源县委");
		testlist.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("value", "德昌县委");
		testlist.add(map2);
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("value", "会理县委");
		testlist.add(map3);
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("value", "会东县委");
		testlist.add(map4);
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("value", "宁南县委");
		testlist.add(map5);
		HashMap<String, Object> map6 = new HashMap<String, Object>();
		map6.put("value", "普格县委");
		testlist.add(map6);
		HashMap<String, Object> map7 = new HashMap<String, Object>();
		map7.put("value", "布拖县委");
		testlist.add(map7);
		HashMap<String, Object> map8 = new HashMap<String, Object>();
		map8.put("value", "金阳县委");
		testlist.add(map8);
		HashMap<String, Object> map9 = new HashMap<String, Object>();
		map9.put("value", "昭觉县委");
		testlist.add(map9);
		HashMap<String, Object> map10 = new HashMap<String, Object>();
		map10.put("value", "喜德县委");
		testlist.add(map10);
		HashMap<String, Object> map11 = new HashMap<String, Object>();
		map11.put("value", "冕宁县委");
		testlist.add(map11);
		HashMap<String, Object> map12 = new HashMap<String, Object>();
		map12.put("value", "越西县委");
		testlist.add(map12);
		HashMap<String, Object> map13 = new HashMap<String, Object>();
		map13.put("value", "甘洛县委");
		testlist.add(map13);
		HashMap<String, Object> map14 = new HashMap<String, Object>();
		map14.put("value", "雷波县委");
		testlist.add(map14);
		HashMap<String, Object> map15 = new HashMap<String, Object>();
		map15.put("value", "木里藏族自治县委");
		testlist.add(map15);
		HashMap<String, Object> map16 = new HashMap<String, Object>();
		map16.put("value", "美姑县委");
		testlist.add(map16);
		// Each entry gets a "name" key with the same value as "value".
		for (HashMap<String, Object> m : testlist)
			m.put("name", m.get("value"));
		// Hides both status layouts so only the list is shown.
		layout02.setVisibility(View.GONE);
		layout01.setVisibility(View.GONE);

		if (listView == null) {
			listView = (ListView) fragmentLayout
					.findViewById(R.id.cadre_appandmiss_listview);
		}
		listView.setVisibility(View.VISIBLE);
		layoutmsg.setVisibility(View.VISIBLE);

		// The adapter is built on the local testlist, so neither the list field nor ClassBin feeds
		// this display.
		adapter = new PartyGridFirstAdapter(ac, testlist);
		listView.setAdapter(adapter);
	}

	// 用handler来处理子线程获得的信息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both refresh indicators are closed on every message before it is inspected, so a
			// pull gesture stops spinning whatever the outcome; the header shows the current time
			// formatted by FormatDay.formatDay2.
			Date curDate = new Date(System.currentTimeMillis());
			mPullToRefreshView.onHeaderRefreshComplete("最新更新："
					+ FormatDay.formatDay2(curDate));
			mPullToRefreshView.onFooterRefreshComplete();
			if (msg == null) {
				ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			} else {
				int arg = msg.arg1;
				// Only arg1 equal to INTARTICLELIST is handled; other request codes are ignored.
				switch (arg) {
				// 群众路线相关信息列表
				case Connection.INTARTICLELIST:
					parseGroupList(msg);
					break;
				}
			}
		}

	};

	private void parseGroupList(Message msg) {
		// obj must be non-null for every outcome, including exception and timeout, because it is
		// converted to a string before what is examined.
		String message = msg.obj.toString();
		int what = msg.what;
		// Exception and timeout show the same toast, success is parsed, and any other what value
		// is ignored.
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTSECUCESS:
			parseGroupList(message);
			break;
		}
	}

	// 解析返回的列表数据
	private void parseGroupList(String message) {
		// The map from parseLogin must hold non-null "state" and "message" entries, since both are
		// converted with toString.
		HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
		String state = hasmap.get("state").toString().trim();
		String msg = hasmap.get("message").toString().trim();
		// 请求失败且有提示信息时，显示该信息
		if (state.equals("failed") && !TextUtils.isEmpty(msg)) {
			// On failure with text, the error layout shows the server's message and hides its
			// button; a failure with empty text falls through to doResult like a success.
			layout02.setVisibility(View.VISIBLE);
			layout01.setVisibility(View.GONE);
			mTextview.setText(msg);
			mButton.setVisibility(View.GONE);
		} else {
			doResult(message);
		}
	}

	// 获取问题列表
	private void getMyQuestion(int getQuestionCount) {
		// When offline nothing is sent and nothing is shown.
		if (CheckInfo.isConnected(ac)) {
			connection = new ConnectionToService(ac, handler);
			Map<String, Object> map = new HashMap<String, Object>();
			// Request body holds page_index, page_size, the category filter under "parameters" and
			// add_time "desc" under "orders".
			map.put("category_code", "qunzhongluxian");
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("add_time", "desc");
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("page_index", getQuestionCount);
			// Page size 15 matches the thresholds doResult uses to decide whether more pages
			// exist.
			obj.put("page_size", 15);
			obj.put("parameters", map);
			obj.put("orders", map1);
			String pars = JSONHelper.toJSON(obj);
			// INTARTICLELIST is passed as the request code that handleMessage later matches in
			// arg1.
			connection.setInfo(Connection.GETARTICLELIST, pars, Connection.INTARTICLELIST);
			connection.getMessageFromService(false, null, null);

		}
	}

	private void doResult(String message) {
		list = ParseMessage.ParseMsg(message);
		// A null result on a first load shows the "no data" message; on a load-more it stops
		// further loading and toasts that everything has been fetched.
		if (list == null && !getQuestion_action) {
			layout02.setVisibility(View.VISIBLE);
			layout01.setVisibility(View.GONE);
			mTextview.setText("暂无数据！");
			mButton.setVisibility(View.GONE);
		} else if (list == null && getQuestion_action) {
			loadmoreComplete = true;
			Toast.makeText(ac, "已获取所有数据", Toast.LENGTH_LONG).show();
		} else {
			int questionCount = list.size();
			layout02.setVisibility(View.GONE);
			layout01.setVisibility(View.GONE);
			if (listView == null) {
				listView = (ListView) fragmentLayout
						.findViewById(R.id.cadre_appandmiss_listview);
			}
			listView.setVisibility(View.VISIBLE);
			layoutmsg.setVisibility(View.VISIBLE);
			// A page shorter than 15 is taken as the last one and sets loadmoreComplete, while
			// exactly 15 leaves it false so another page can be asked for. A page larger than 15
			// matches neither chain, so only the visibility changes and dolistdone run. Example:
			// if a load-more adds 7 rows and the adapter then reports 22, the selection is 22 - 7
			// - 2 = 13, two rows above the first new row at index 15.
			if (questionCount < 15 && !getQuestion_action) {
				// 第一次获取时条数少于15，代表已经加载了所有的数据
				classList.setCadreList(list);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				loadmoreComplete = true;
			} else if (questionCount < 15 && getQuestion_action) {
				// 加载更多时条数少于15，关闭加载更多动作
				classList.addCadreList(list);
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount() - questionCount - 2);
				loadmoreComplete = true;
			}

			if (questionCount == 15 && !getQuestion_action) {
				classList.setCadreList(list);
				listView.setAdapter(adapter);
			} else if (questionCount == 15 && getQuestion_action) {
				classList.addCadreList(list);
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount() - questionCount - 2);
			}
			// Replaces the click listener set in initView with one that does nothing, so after any
			// non-null result rows no longer open PartyGridSecend.
			dolistdone();
		}
	}

	// 处理列表点击操作
	private void dolistdone() {
		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
				}
			});
		}
	}

	// 初始化问题列表
	private void initListView() {
		// Resets the paging flags, starts at page 1, shows the loading layout and requests that
		// page, then hides the soft keyboard.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		loadmoreComplete = false;
		getQuestion_action = false;
		// 加载第一页数据，加载方式为活动加载
		getQuestionCount = 1;
		layout02.setVisibility(View.GONE);
		// layout01 stays visible until doResult or an error reply hides it.
		layout01.setVisibility(View.VISIBLE);
		getMyQuestion(getQuestionCount);
		Keyboard.HideSoftInput(ac);
	}

	@Override
	public void onClick(View v) {
		// Only the menu button is handled; taps on imagHome reach this method but match no case.
		// The cast requires the hosting activity to be a SlidingFragmentActivity, otherwise it
		// throws ClassCastException.
		switch (v.getId()) {
		// 打开侧滑菜单
		case R.id.cadre_appandmiss_imagebutton_menu:
			((SlidingFragmentActivity) ac).getSlidingMenu().toggle();
			break;

		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A footer pull only closes its indicator and loads nothing.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull only stamps the current time and closes the indicator, without reloading.
		Date curDate = new Date(System.currentTimeMillis());
		mPullToRefreshView.onHeaderRefreshComplete("最新更新："
				+ FormatDay.formatDay2(curDate));
	}
}

/*
 * Shows a paged list of events of one type, fetched from the service as request code 5 in pages of
 * 15 rows. onActivityCreated reads the arguments, binds the views and calls initListView, which
 * requests page 1; a header pull repeats that request and a footer pull asks for the next page.
 * Every reply reaches handler, which closes both pull indicators and passes the message through
 * parseGroupList to doResult. Rows are stored in the shared ClassBin cadre list, which the item
 * click reads by position, while getQuestionCount, getQuestion_action and loadmoreComplete carry
 * paging state between requests.
 */
package cn.com.rentera.lsdqt.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rentera.lsdqt.InfoDetailActivity;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.InfoListAdapter;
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

public class EventHandFragment extends Fragment implements View.OnClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	private View fragmentLayout;
	private Activity ac;
	/**
	 * Shared singleton: page 1 replaces its cadre list, and later pages append to it.
	 */
	private ClassBin classList = ClassBin.getInstance();
	private String userId;
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private InfoListAdapter adapter;

	private int lastVisibleIndex;

	private RelativeLayout layout01;
	private ListView listView;
	private ProgressBar mButton;
	private TextView tittle, mTextview;
	private String titleName, type;
	private LinearLayout imagBack, imagHome, layoutmsg;
	private ConnectionToService connection;
	/**
	 * 1-based page sent as page_index; initListView resets it to 1 and each footer pull adds one.
	 */
	private int getQuestionCount;
	/**
	 * getQuestion_action is true while the latest request is a load-more, so doResult appends
	 * instead of replacing. loadmoreComplete is set by a short or empty page and stops footer
	 * requests until a header pull clears it.
	 */
	private boolean getQuestion_action, loadmoreComplete;
	PullToRefreshView mPullToRefreshView;
	private SharedPreferences share;

	/**
	 * arg1 carries the request code given to setInfo, and only code 5 is handled. The indicators
	 * close first so that an error or empty reply never leaves the pull view spinning.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 刷新时间到顶部/底部
			Date curDate = new Date(System.currentTimeMillis());
			mPullToRefreshView.onHeaderRefreshComplete("最新更新："
					+ FormatDay.formatDay2(curDate));
			mPullToRefreshView.onFooterRefreshComplete();
			// 网络错误异常判断
			if (msg == null) {
				ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
				return;
			}
			// 网络请求结果解析
			int arg = msg.arg1;
			switch (arg) {
			case 5:
				parseGroupList(msg);
				break;
			}
		}

	};

	/**
	 * 活动信息解析
	 * 
	 * @param msg
	 */
	private void parseGroupList(Message msg) {
		// obj is read for every status, so the offline path in getMyQuestion must send a non-null
		// obj, here an empty string.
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
			Toast.makeText(ac, "网络异常\n请检查你的网络状况",
					Toast.LENGTH_LONG).show();
			break;
		case Connection.INTSECUCESS:
			parseGroupList(message);
			break;

		default:
			break;
		}
	}

	/**
	 * Only a "failed" state with non-empty text counts as an error and replaces the spinner with
	 * that text; a "failed" state with no text still goes on to doResult.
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
		// The inflated view is reused on later calls and is first detached from its old parent,
		// since Android refuses to add a view that already has a parent.
		if (fragmentLayout == null) {
			fragmentLayout = inflater.inflate(R.layout.fragment_listview,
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
		ac = getActivity();
		// The fragment needs an arguments Bundle with "title" for the header and "type" for the
		// request filter; without one, b is null and this line throws.
		Bundle b = getArguments();
		titleName = b.getString("title");
		type = b.getString("type");
		initView();
		initListView();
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
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		tittle = (TextView) fragmentLayout.findViewById(
				R.id.fragment_listview_titlelayout).findViewById(
				R.id.titlelayout_tittlename);// 标题
		listView = (ListView) fragmentLayout
				.findViewById(R.id.fragment_listview_listview);

		layout01 = (RelativeLayout) fragmentLayout
				.findViewById(R.id.fragment_listview_loading);
		mTextview = (TextView) fragmentLayout.findViewById(
				R.id.fragment_listview_loading).findViewById(
				R.id.loading_fragment_text);
		mButton = (ProgressBar) fragmentLayout.findViewById(
				R.id.fragment_listview_loading).findViewById(
				R.id.loading_fragment_pro);

		imagBack = (LinearLayout) fragmentLayout.findViewById(
				R.id.fragment_listview_titlelayout).findViewById(
				R.id.titlelayout_layout_back);// 返回
		imagHome = (LinearLayout) fragmentLayout.findViewById(
				R.id.fragment_listview_titlelayout).findViewById(
				R.id.titlelayout_layout_home);// 返回home
		layoutmsg = (LinearLayout) fragmentLayout
				.findViewById(R.id.fragment_listview_msg_layout);// 消息布局

		mPullToRefreshView = (PullToRefreshView) fragmentLayout
				.findViewById(R.id.fragment_listview_fragment_pull_refresh_view);
		ImageView imag = (ImageView) fragmentLayout.findViewById(
				R.id.fragment_listview_titlelayout).findViewById(
				R.id.titlelayout_imageview_back);
		imag.setImageResource(R.drawable.ico_mune);

		imagBack.setOnClickListener(this);
		imagHome.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		tittle.setText(titleName);

		// userId stays null when no login was saved, and it is then put into each request as a
		// null user_id.
		SharedPreferences shared = getActivity().getSharedPreferences(
				"saveLoginMsg", Context.MODE_PRIVATE);
		if (!shared.getAll().isEmpty()) {
			userId = shared.getString("userId", null);
		}
	}

	/**
	 * 获取数据
	 * 
	 */
	private void getMyQuestion(int getQuestionCount) {
		if (CheckInfo.isConnected(ac)) {
			connection = new ConnectionToService(ac, handler);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", type);
			map.put("user_id", userId);

			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("page_index", getQuestionCount);
			// This 15 must match the size doResult compares against, where a page of exactly 15
			// means more may follow.
			obj.put("page_size", 15);
			obj.put("parameters", map);
			String pars = JSONHelper.toJSON(obj);
			connection.setInfo("GetEventList", pars, 5);// 5活动列表
			connection.getMessageFromService(false, null, null);
		} else {
			// offline: ends like a request that failed
			handler.obtainMessage(Connection.INTEXCEPTION, 5, 0, "").sendToTarget();
		}
	}

	/**
	 * 处理数据
	 * 
	 * @param message
	 */
	private void doResult(String message) {
		list = ParseMessage.ParseMsg(message);

		// A null page shows the empty text on first load, and on load-more it means every row has
		// been fetched.
		if (list == null && !getQuestion_action) {
			mTextview.setText("暂无数据！");
			mButton.setVisibility(View.GONE);
		} else if (list == null && getQuestion_action) {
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

			if (questionCount < 15 && !getQuestion_action) {// 首次进入，总数不足15
				classList.setCadreList(list);
				adapter = new InfoListAdapter(ac, 1);
				listView.setAdapter(adapter);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				loadmoreComplete = true;
			} else if (questionCount < 15 && getQuestion_action) {// 加载更多后，总数不足15
				classList.addCadreList(list);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				// Scrolls so the new rows follow what was already seen: if the adapter counts 25
				// rows after a 10-row page, row 13 is selected.
				listView.setSelection(adapter.getCount() - questionCount - 2);
				loadmoreComplete = true;
			}

			// A full page may have more rows behind it, so loadmoreComplete stays false; if the
			// next page is empty, the null branch above ends paging.
			if (questionCount == 15 && !getQuestion_action) {// 首次进入，总数等于15
				classList.setCadreList(list);
				adapter = new InfoListAdapter(ac, 1);
				adapter.updateData();
				listView.setAdapter(adapter);
			} else if (questionCount == 15 && getQuestion_action) {// 加载更多后，总数等于15
				classList.addCadreList(list);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount() - questionCount - 2);
			}
			dolistdone();
		}
	}

	private void dolistdone() {
		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent = new Intent(ac, InfoDetailActivity.class);
					// The clicked position indexes the shared cadre list, and that row's "id" goes
					// to InfoDetailActivity as the "ID" extra.
					intent.putExtra(
							"ID",
							classList.getCadreList().get(arg2)
									.get("id").toString().trim());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 初始化数据
	 */
	private void initListView() {

		if (adapter != null) {
			adapter = new InfoListAdapter(ac, 1);
			adapter.notifyDataSetChanged();
		}
		// With getQuestion_action false, the reply to this page-1 request replaces the list
		// instead of appending to it.
		loadmoreComplete = false;
		getQuestion_action = false;
		getQuestionCount = 1;

		layout01.setVisibility(View.VISIBLE);
		getMyQuestion(getQuestionCount);
		Keyboard.HideSoftInput(ac);
	}

	@Override
	public void onClick(View v) {
		// Only the back area acts, so the host must be a SlidingFragmentActivity for this cast;
		// clicks on the home area match no case.
		switch (v.getId()) {
		case R.id.titlelayout_layout_back:
			((SlidingFragmentActivity) ac).getSlidingMenu().toggle();
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		initListView();

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// No request runs here, so the indicator is closed directly, because the handler would not
		// close it otherwise.
		if (loadmoreComplete) {
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(ac, "已加载完所有数据", Toast.LENGTH_LONG).show();
		} else {
			// The page number advances before the request is made; a failure takes it back.
			getQuestionCount += 1;
			getQuestion_action = true;
			getMyQuestion(getQuestionCount);
		}

	}
}

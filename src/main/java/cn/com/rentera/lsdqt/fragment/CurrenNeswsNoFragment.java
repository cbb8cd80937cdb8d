/*
 * Shows a paged article list for the category named in the fragment arguments. Pulling down
 * reloads the list and pulling up loads the next page. Each request goes through
 * ConnectionToService, whose reply comes back to the handler. The handler ends both refresh
 * indicators, checks the request type and outcome, and on success passes the text to doResult.
 * doResult stores the parsed rows in ClassBin's cadre list, which item clicks read by position.
 * Paging state is the page index, a flag marking the current request as a load-more, and a flag
 * set once a page of fewer than 15 rows or no rows arrives.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rentera.lsdqt.FragmentDetailActivtiy;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.FragmentBaseAdapter;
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

public class CurrenNeswsNoFragment extends Fragment implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener
{
	private View fragmentLayout;
	private RelativeLayout layout01;
	private ProgressBar mButton;
	private TextView mTextview;
	private ListView listView;
	private LinearLayout imagBack;
	private LinearLayout imagHome;
	private TextView tittle;
	private String titleName;
	private String category_code;
	/**
	 * Page index sent to the server; it starts at 1 and grows by one for each load-more.
	 */
	private int getQuestionCount;
	private ConnectionToService connection;
	private SharedPreferences share;
	private ClassBin classList = ClassBin.getInstance(); // 类管理
	/**
	 * True while the pending request is a load-more rather than a first-page load.
	 */
	private boolean getQuestion_action;
	/**
	 * Once true, footer pulls stop sending requests until a header refresh resets it.
	 */
	private boolean loadmoreComplete;
	private Activity ac;
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private FragmentBaseAdapter adapter;
	private int lastVisibleIndex;
	private LinearLayout layoutmsg;
	PullToRefreshView mPullToRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is kept across calls. On reuse it is first removed from its old
		// parent, because adding a view that already has a parent throws IllegalStateException.
		if (fragmentLayout == null)
		{
			fragmentLayout = inflater.inflate(R.layout.fragment_listview, container, false);
		}
		else
		{
			if (fragmentLayout.getParent() != null)
				((ViewGroup) fragmentLayout.getParent()).removeView(fragmentLayout);
		}

		return fragmentLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		ac = getActivity();
		// The arguments must be set before the fragment is attached, and they must hold
		// category_code and title.
		Bundle b = getArguments();
		category_code = b.getString("category_code");
		titleName = b.getString("title");
		initView();
		initListView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	private void initView()
	{
		tittle = (TextView) fragmentLayout.findViewById(R.id.fragment_listview_titlelayout).findViewById(R.id.titlelayout_tittlename);
		listView = (ListView) fragmentLayout.findViewById(R.id.fragment_listview_listview);
		layout01 = (RelativeLayout) fragmentLayout.findViewById(R.id.fragment_listview_loading);
		mTextview = (TextView) fragmentLayout.findViewById(R.id.fragment_listview_loading).findViewById(R.id.loading_fragment_text);
		mButton = (ProgressBar) fragmentLayout.findViewById(R.id.fragment_listview_loading).findViewById(R.id.loading_fragment_pro);
		imagBack = (LinearLayout) fragmentLayout.findViewById(R.id.fragment_listview_titlelayout).findViewById(R.id.titlelayout_layout_back);
		imagHome = (LinearLayout) fragmentLayout.findViewById(R.id.fragment_listview_titlelayout).findViewById(R.id.titlelayout_layout_home);
		layoutmsg = (LinearLayout) fragmentLayout.findViewById(R.id.fragment_listview_msg_layout);
		mPullToRefreshView = (PullToRefreshView) fragmentLayout.findViewById(R.id.fragment_listview_fragment_pull_refresh_view);
		((ImageView) fragmentLayout.findViewById(R.id.fragment_listview_titlelayout).findViewById(R.id.titlelayout_imageview_back)).setImageResource(R.drawable.ico_mune);
		imagBack.setOnClickListener(this);
		imagHome.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(CurrenNeswsNoFragment.this);
		mPullToRefreshView.setOnFooterRefreshListener(CurrenNeswsNoFragment.this);
		tittle.setText(titleName);
	}

	/**
	 * Sends page_index, page_size 15, the category under parameters and add_time desc under
	 * orders. For the second page, the body carries page_index 2.
	 */
	private void getMyQuestion(int getQuestionCount)
	{
		if (CheckInfo.isConnected(ac))
		{
			connection = new ConnectionToService(ac, handler);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("category_code", category_code);
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("add_time", "desc");
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("page_index", getQuestionCount);
			// The 15 here must match the page-size checks in doResult, which decide whether more
			// pages exist.
			obj.put("page_size", 15);
			obj.put("parameters", map);
			obj.put("orders", map1);

			String pars = JSONHelper.toJSON(obj);
			connection.setInfo(Connection.GETARTICLELIST, pars, Connection.INTARTICLELIST);
			connection.getMessageFromService(false, null, null);
		}
		else
		{
			// offline: ends like a request that failed
			handler.obtainMessage(Connection.INTEXCEPTION, Connection.INTARTICLELIST, 0, "").sendToTarget();
		}
	}

	/**
	 * 在handler中处理服务器的返回信息
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			// Both indicators are ended on every reply, including failures, so neither spinner is
			// left running.
			mPullToRefreshView.onHeaderRefreshComplete("最新更新：" + FormatDay.formatDay2(curDate));
			mPullToRefreshView.onFooterRefreshComplete();
			if (msg == null)
			{
				ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			}
			else
			{
				// arg1 carries the request type, and only the article-list reply is handled here.
				int arg = msg.arg1;
				switch (arg)
				{
					case Connection.INTARTICLELIST:
						parseGroupList(msg);
						break;

					default:
						break;
				}
			}
		}

		/**
		 * 按返回状态处理服务器消息
		 */
		private void parseGroupList(Message msg)
		{
			String message;
			message = msg.obj.toString();
			// what carries the outcome. For example, if a load-more for page 3 fails, the count
			// drops back to 2, so the next pull asks for page 3 again.
			int what = msg.what;
			// a load-more that failed asks for the same page next time
			if (what != Connection.INTSECUCESS && getQuestion_action)
				getQuestionCount -= 1;
			// A connection error and a timeout show the same text, once through ShowDialog and
			// once as a long Toast; other codes are ignored.
			switch (what)
			{
				case Connection.INTEXCEPTION:
					ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
					break;
				case Connection.INTCONNECTTIMEOUT:
					Toast.makeText(ac, "网络异常\n请检查你的网络状况", Toast.LENGTH_LONG).show();
					break;
				case Connection.INTSECUCESS:
					parseGroupList(message);
					break;
				default:
					break;
			}

		}

		/**
		 * 从json字符串中解析出返回结果
		 */
		private void parseGroupList(String message)
		{
			// The parsed map is expected to hold "state" and "message"; if either is missing,
			// toString throws NullPointerException.
			HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
			String state = hasmap.get("state").toString().trim();// 从json字符串中获取返回状态。失败或者成功
			String msg = hasmap.get("message").toString().trim();
			// 查询失败
			if (state.equals("failed") && !TextUtils.isEmpty(msg))
			{
				// The server's message replaces the loading text and the progress bar is hidden,
				// while the loading area stays visible.
				mTextview.setText(msg);
				mButton.setVisibility(View.GONE);
			}
			else
			{
				// Every other reply, including a failed state with an empty message, is parsed as
				// list data.
				doResult(message);
			}

		}

	};

	private void doResult(String message)
	{
		int questionCount;
		// A null result means the page held no rows.
		list = ParseMessage.ParseMsg(message);
		// No rows on a first load shows the empty text; no rows on a load-more only marks the list
		// complete.
		if (list == null && !getQuestion_action)
		{
			mTextview.setText("暂无数据！");
			mButton.setVisibility(View.GONE);
		}
		else if (list == null && getQuestion_action)
		{
			loadmoreComplete = true;
			Toast.makeText(ac, "已获取所有数据", Toast.LENGTH_LONG).show();
		}
		else
		{
			questionCount = list.size();
			layout01.setVisibility(View.GONE);
			layoutmsg.setVisibility(View.VISIBLE);
			if (listView == null)
			{
				listView = (ListView) fragmentLayout.findViewById(R.id.fragment_listview_listview);
			}
			listView.setVisibility(View.VISIBLE);
			// A first page shorter than 15 rows replaces the stored rows, builds a new adapter and
			// marks the list complete.
			if (questionCount < 15 && !getQuestion_action)
			{
				classList.setCadreList(list);
				adapter = new FragmentBaseAdapter(ac, 1);
				listView.setAdapter(adapter);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				loadmoreComplete = true;
			}
			else if (questionCount < 15 && getQuestion_action)
			{
				// A short load-more page is appended to the stored rows and marks the end of the
				// data.
				classList.addCadreList(list);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				// If the adapter reports 20 rows after 5 arrive, position 20 - 5 - 2 = 13 is
				// selected, two rows above the first new one.
				listView.setSelection((adapter.getCount() - questionCount) - 2);
				loadmoreComplete = true;
			}

			// A full page of 15 leaves loadmoreComplete false, so a later footer pull requests the
			// next page.
			if (questionCount == 15 && !getQuestion_action)
			{
				classList.setCadreList(list);
				adapter = new FragmentBaseAdapter(ac, 1);
				adapter.updateData();
				listView.setAdapter(adapter);
			}
			else if (questionCount == 15 && getQuestion_action)
			{
				classList.addCadreList(list);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				listView.setSelection((adapter.getCount() - questionCount) - 2);
			}
			// The click listener is set again after each page that has rows.
			dolistdone();
		}
	}

	private void dolistdone()
	{
		if (listView != null)
		{
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					Intent intent = new Intent(ac, FragmentDetailActivtiy.class);
					// Position arg2 indexes straight into the cadre list; the row must hold "id"
					// and "category_title".
					intent.putExtra("ID", classList.getCadreList().get(arg2).get("id").toString().trim());
					intent.putExtra("Tittle", classList.getCadreList().get(arg2).get("category_title").toString().trim());
					startActivity(intent);
				}

			});
		}
	}

	/**
	 * Resets paging to page 1, shows the loading area and requests the first page; it runs on
	 * start and on every header refresh.
	 */
	private void initListView()
	{
		if (adapter != null)
		{
			adapter = new FragmentBaseAdapter(ac, 1);
			adapter.notifyDataSetChanged();
		}
		loadmoreComplete = false;
		getQuestion_action = false;
		getQuestionCount = 1;
		layout01.setVisibility(View.VISIBLE);
		getMyQuestion(getQuestionCount);
		// Hides the soft keyboard once the first-page request has been sent.
		Keyboard.HideSoftInput(ac);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The cast requires the host activity to be a SlidingFragmentActivity, or it throws
			// ClassCastException.
			case R.id.titlelayout_layout_back:
				((SlidingFragmentActivity) ac).getSlidingMenu().toggle();
				break;

			default:
				break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		initListView();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		// After the last page, a footer pull only stops the indicator and shows a toast, without
		// sending a request.
		if (loadmoreComplete)
		{
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(ac, "已加载完所有数据", Toast.LENGTH_LONG).show();
		}
		else
		{
			// The page index is raised before the request; if the request fails, the handler
			// lowers it again.
			getQuestionCount++;
			getQuestion_action = true;
			getMyQuestion(getQuestionCount);
		}
	}
}

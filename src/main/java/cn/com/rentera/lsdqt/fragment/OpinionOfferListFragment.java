/*
 * Shows a paged list of entries from the server, with pull-down to reload from page one and
 * pull-up to append the next page of fifteen. Each load goes through getMyQuestion, which posts a
 * JSON request via ConnectionToService. The reply comes back to handler, parseGroupList checks its
 * status and state, and doResult fills or extends the adapter. The fields getQuestionCount,
 * getQuestion_action and loadmoreComplete carry the paging state between these calls, and
 * initListView resets them before each fresh load. The type argument picks the request parameters:
 * type 4 needs a saved userId and otherwise shows a login prompt layout, and type 3 can be
 * narrowed by a searched phone number.
 */
package cn.com.rentera.lsdqt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rentera.lsdqt.MainActivity;
import cn.com.rentera.lsdqt.OpinionOfferActivity;
import cn.com.rentera.lsdqt.OpiniontInfoActivity;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.OpiniontAdapter;
import cn.com.rentera.lsdqt.bin.ClassBin;
import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.FormatDay;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.PullToRefreshView;
import cn.com.rentera.lsdqt.other.ShowDialog;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OpinionOfferListFragment extends Fragment implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{
	private Activity ac;
	private ImageView imageView;// 无数据或者网络异常显示图片
	private LinearLayout menuImage;// 跳转菜单
	private TextView tittle;
	private ListView listView;
	private ClassBin classList = ClassBin.getInstance();
	private ConnectionToService connection;
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private RelativeLayout loadingLayout;
	private LinearLayout msgLayout;// 加载的进度条，和网络异常显示图片布局
	private TextView mTextview; // 显示文本框，在无网络情况下，无网络连接
	private ProgressBar mProgressbar;// 进度条
	// 下拉刷新类
	PullToRefreshView mPullToRefreshView;
	private View fragmentLayout;
	/**
	 * Set once a page returns fewer than 15 rows or nothing; while true, a pull-up only shows a
	 * toast instead of sending a request.
	 */
	private boolean loadmoreComplete;
	/**
	 * Read from the fragment arguments in onCreateView; it selects the request parameters in
	 * getMyQuestion and hides the search bar when 4.
	 */
	private int type = 0;
	/**
	 * Page number sent as page_index, starting at 1; it is incremented before each load-more and
	 * decremented again when that load fails.
	 */
	private int getQuestionCount;
	/**
	 * True from the first pull-up until the next reload; tells doResult to append rather than
	 * replace, and parseGroupList to roll back the page on failure.
	 */
	private boolean getQuestion_action;
	private OpiniontAdapter adapter;
	// 屏幕宽度
		private int screenWidth;
		// 屏幕高度
		private int screenHeight;
		private SharedPreferences share;
		private String userId;
		private String username;
		private String password;
		private RelativeLayout dialogLayout;
		/**
		 * Phone number from the search box; when non-empty under type 3, the request filters by
		 * it.
		 */
		private String phone = "";
	/**
	 * Receives every server reply, with arg1 naming the request kind and what holding the status.
	 * It first ends both the header and footer refresh animations, whichever one started the load,
	 * and stamps the header with the current time.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Date curDate = new Date(System.currentTimeMillis());
			mPullToRefreshView.onHeaderRefreshComplete("最新更新：" + FormatDay.formatDay2(curDate));
			mPullToRefreshView.onFooterRefreshComplete();
			if (msg == null)// 发送空消息，返回固定信息
			{
				ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
				return;
			} else {// 返回服务器发送得消息
				int arg = msg.arg1;
				switch (arg) {
				// Only replies tagged with the list request are parsed; any other reply just ends
				// the refresh.
				case Connection.INTGetGroupVoice:
					parseGroupList(msg);
					break;
				default:
					break;

				}
			}
		}

	};
	private  void parseGroupList(Message msg) {
		String message = msg.obj.toString(); // 返回的信息
		int what = msg.what; // 0代表网络连接错误，1代表网络异常，2代表数据解析正常
		// a load-more that failed asks for the same page next time
		if (what != Connection.INTSECUCESS && getQuestion_action)
			getQuestionCount -= 1;
		// For example, a failed pull-up for page 3 leaves getQuestionCount at 2, so the next
		// pull-up asks for page 3 again; a failed first load needs no rollback because
		// initListView sets page 1 anyway.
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

	/**
	 * A reply whose state is failed and whose message is non-empty shows that message in place of
	 * the loading text and stops the spinner, leaving the loading layout up. Any other reply is
	 * parsed as list data.
	 */
	private void parseGroupList(String message) {
		// 解析返回信息
		HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
		// 判断请求是否失败
		String state = hasmap.get("state").toString().trim();
		String msg = hasmap.get("message").toString().trim();
		if (state.equals("failed") && !TextUtils.isEmpty(msg)) {
			mTextview.setText(msg);
			mProgressbar.setVisibility(View.GONE);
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
		// The inflated layout is kept across view re-creation, so a cached view still attached to
		// an old parent is detached first; a view can have only one parent, and the container
		// could not add it otherwise.
		if (fragmentLayout == null) {
			fragmentLayout = inflater.inflate(R.layout.currentnews_fragment,
					container, false);
		} else {
			if (fragmentLayout.getParent() != null)
				((ViewGroup) fragmentLayout.getParent()).removeView(fragmentLayout);
		}
		ac = getActivity();
		// The arguments must carry a type int. Every time the view is created, the views are wired
		// again and the list reloads from page 1.
		type = this.getArguments().getInt("type");
		initView();
		initListView();
		return fragmentLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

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

	/**
	 * Binds views and listeners inside fragmentLayout and reads the saved userId; it must run
	 * before initListView, which uses msgLayout and loadingLayout.
	 */
	private  void initView() {
		// 条布局
		LinearLayout titleLayout = (LinearLayout) fragmentLayout
				.findViewById(R.id.currentnews_fragment_titlelayout);
		// The title bar is hidden, though its child views below are still bound and given
		// listeners.
		titleLayout.setVisibility(View.GONE);
		mPullToRefreshView = (PullToRefreshView) fragmentLayout
				.findViewById(R.id.currentnews_fragment_pull_refresh_view);
		// 下拉刷新加载
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// 标题
		tittle = (TextView) fragmentLayout.findViewById(
				R.id.currentnews_fragment_titlelayout).findViewById(
				R.id.titlelayout_tittlename);

		listView = (ListView) fragmentLayout
				.findViewById(R.id.currentnews_fragment_listview);

		menuImage = (LinearLayout) fragmentLayout.findViewById(
				R.id.currentnews_fragment_titlelayout).findViewById(
				R.id.titlelayout_layout_back);
		LinearLayout homeLayout = (LinearLayout) fragmentLayout
				.findViewById(R.id.currentnews_fragment_titlelayout)
				.findViewById(R.id.titlelayout_layout_home);
		ImageView imageAdd = (ImageView) fragmentLayout
				.findViewById(R.id.currentnews_fragment_titlelayout)
				.findViewById(R.id.titlelayout_iamgeview_home);
		homeLayout.setVisibility(View.VISIBLE);
		imageAdd.setImageResource(R.drawable.add);
		imageAdd.setOnClickListener(this);
		// 加载的进度条
		loadingLayout = (RelativeLayout) fragmentLayout
				.findViewById(R.id.currentnews_fragment_loadinglayout);
		mTextview = (TextView) fragmentLayout.findViewById(
				R.id.currentnews_fragment_loadinglayout).findViewById(
				R.id.loading_fragment_text);
		mProgressbar = (ProgressBar) fragmentLayout.findViewById(
				R.id.currentnews_fragment_loadinglayout).findViewById(
				R.id.loading_fragment_pro);

		// 无数据，或者网络连接不好的情况
		msgLayout = (LinearLayout) fragmentLayout
				.findViewById(R.id.currentnews_fragment_msg_layout);
		imageView = (ImageView) fragmentLayout
				.findViewById(R.id.currentnews_fragment_imageview);
		tittle.setText("群众心声");
		((ImageView) fragmentLayout.findViewById(
				R.id.currentnews_fragment_titlelayout).findViewById(
				R.id.titlelayout_imageview_back))
				.setImageResource(R.drawable.ico_mune);
		menuImage.setOnClickListener(this);
		LinearLayout searchLayout=(LinearLayout) fragmentLayout.findViewById(R.id.search_layout);
		dialogLayout=(RelativeLayout) fragmentLayout.findViewById(R.id.currentnews_fragment_Dialog);
		LinearLayout gotoLogin=(LinearLayout) fragmentLayout.findViewById(R.id.layout_dialog_login);
		LinearLayout concel=(LinearLayout) fragmentLayout.findViewById(R.id.layout_dialog_cancel);
		gotoLogin.setOnClickListener(this);
		concel.setOnClickListener(this);
		// Type 4 shows the login prompt layout instead of the search bar; getMyQuestion hides the
		// prompt again once a userId is present.
		if(type==4){
			searchLayout.setVisibility(View.GONE);
			dialogLayout.setVisibility(View.VISIBLE);
		}else{
			searchLayout.setVisibility(View.VISIBLE);
			dialogLayout.setVisibility(View.GONE);
		}
		share = this.getActivity().getSharedPreferences("saveLoginMsg",
		Activity.MODE_PRIVATE); // 登陆信息
		// A search hides the keyboard and restarts paging from page 1 with the typed phone; an
		// empty box drops the filter.
		fragmentLayout.findViewById(R.id.searchbtn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				KeyBoardCancle();//隐藏软键盘
				phone=((EditText)fragmentLayout.findViewById(R.id.search_phone)).getText().toString().trim();
				initListView();
			}
			
		});
		// userId stays empty when no login was saved, which makes type 4 loads stop before any
		// request.
		if (share.getAll().isEmpty()) {
			userId = "";
		} else {
			userId = share.getString("userId", "");
		}

	}
	/**
	 * Sends one page request whose result arrives later in handler, tagged INTGetGroupVoice. The
	 * body holds page_index, a fixed page_size of 15, and a parameters map built per type.
	 */
	private void getMyQuestion(int getQuestionCount) {
		if (CheckInfo.isConnected(ac)) {
			connection = new ConnectionToService(ac, handler);
			Map<String, Object> map = new HashMap<String, Object>();
			switch (type) {
			case 4:
				// Returns before any request, so the handler never runs for this call: a pull ends
				// here.
				if(TextUtils.isEmpty(userId)){
					mPullToRefreshView.onHeaderRefreshComplete(null);
					mPullToRefreshView.onFooterRefreshComplete();
					loadingLayout.setVisibility(View.GONE);
					dialogLayout.setVisibility(View.VISIBLE);
					return;
				}
				loadingLayout.setVisibility(View.VISIBLE);
				dialogLayout.setVisibility(View.GONE);
				map.put("user_id", userId);
				map.put("type", 4);
				
				break;
			// Type 3 with a searched phone sends type 1 plus user_tel instead; any other type
			// sends empty parameters.
			case 3:
				if(TextUtils.isEmpty(phone)){//没有查询，查询所有
					map.put("type", 3);
				}else{
					map.put("type", 1);
					map.put("user_tel", phone);
				}
				break;

			default:
				break;
			}
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("page_index", getQuestionCount);
			// The 15 here must match the page size doResult tests to decide whether more pages
			// exist.
			obj.put("page_size", 15);
			obj.put("parameters", map);
			String pars = JSONHelper.toJSON(obj);
			connection.setInfo(Connection.GetGroupVoice, pars, Connection.INTGetGroupVoice);
			connection.getMessageFromService(false, null, null);
		} else {
			// offline: ends like a request that failed
			handler.obtainMessage(Connection.INTEXCEPTION, Connection.INTGetGroupVoice, 0, "").sendToTarget();
		}
	}

	/**
	 * 解析列表数据
	 * 
	 * @param result
	 */
	private void doResult(String result) {
		// ParseMsg yields null when there are no rows, and list holds only this page rather than
		// everything shown.
		list = ParseMessage.ParseMsg(result);
		if (list == null && !getQuestion_action)// 第一次获取
		{
			mTextview.setText("暂无数据！");
			mProgressbar.setVisibility(View.GONE);
		} else if (list == null && getQuestion_action)
		// 已经无数据了
		{
			// An empty load-more leaves getQuestionCount pointing at the empty page and marks
			// paging done, so no later pull-up asks for it.
			loadmoreComplete = true;
			Toast.makeText(ac, "已获取所有数据", Toast.LENGTH_LONG).show();
		} else {
			int questionCount = list.size();
			loadingLayout.setVisibility(View.GONE);
			if (listView == null) {
				listView = (ListView) fragmentLayout
						.findViewById(R.id.currentnews_fragment_listview);
			}

			listView.setVisibility(View.VISIBLE);
			msgLayout.setVisibility(View.VISIBLE);
			// Fewer than 15 rows means this was the last page, so paging is marked done; exactly
			// 15 leaves it open for another pull-up.
			if (questionCount < 15 && !getQuestion_action) {// 少于每页15条
				// 第一次获取
				adapter = new OpiniontAdapter(ac, list);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				loadmoreComplete = true;
			} else if (questionCount < 15 && getQuestion_action) {
				adapter.arraylist.addAll(list);
				adapter.notifyDataSetChanged();
				// Keeps earlier rows in view: appending 15 rows to 15 gives a count of 30, and 30
				// - 15 - 2 = 13 selects the second-to-last row of the earlier page.
				listView.setSelection(adapter.getCount() - questionCount - 2);
				loadmoreComplete = true;
			}
			if (questionCount == 15 && !getQuestion_action)
			// 等于15条，第一次获取
			{
				adapter = new OpiniontAdapter(ac, list);
				listView.setAdapter(adapter);
			} else if (questionCount == 15 && getQuestion_action) {
				adapter.arraylist.addAll(list);
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount() - questionCount - 2);
			}
			// The click listener is set again after every successful load, and it reads rows from
			// the adapter, so it follows the data shown.
			dolistdone();
		}
	}

	private void dolistdone() {
		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Opens the detail screen with the tapped row's id and the current type.
					Intent intent = new Intent(ac, OpiniontInfoActivity.class);
					intent.putExtra("Id",
							adapter.arraylist.get(position).get("id").toString()
									.trim());
					intent.putExtra("type", type);
					startActivity(intent);

				}

			});
		}
	}

	/**
	 * Resets paging for a fresh first-page load: it clears the done flag and append mode, sets
	 * page 1, hides the message layout and shows the loading layout before requesting.
	 */
	private void initListView() {
		if (adapter != null) {
			adapter = new OpiniontAdapter(ac, list);
			adapter.notifyDataSetChanged();
		}
		loadmoreComplete = false;
		getQuestion_action = false;
		getQuestionCount = 1;
		msgLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		getMyQuestion(getQuestionCount);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_layout_back:
			((SlidingFragmentActivity) ac).getSlidingMenu().toggle();
			break;

		case R.id.titlelayout_iamgeview_home:
			Intent intent1 = new Intent(ac, OpinionOfferActivity.class);
			startActivity(intent1);
			break;
		case R.id.layout_dialog_login:
			 intent1 = new Intent(ac, MainActivity.class);
			startActivity(intent1);
			break;
		case R.id.layout_dialog_cancel:
			// Only hides the prompt; userId is read again only when the view is re-created, so
			// type 4 loads keep stopping early until then.
			dialogLayout.setVisibility(View.GONE);
			break;
			
		}
	}

	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down always reloads from page 1 and replaces any appended pages.
		initListView();

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// When paging is done, the footer animation must be ended here, because no request runs
		// and the handler will not be called.
		if (loadmoreComplete) {
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(ac, "已加载完所有数据", Toast.LENGTH_LONG).show();

		} else {
			// A pull-up asks for the next page in append mode; if it fails, parseGroupList rolls
			// the page number back.
			getQuestionCount++;
			getQuestion_action = true;
			getMyQuestion(getQuestionCount);
		}

	}

	public void KeyBoardCancle() {
		// 隐藏软键盘
		View view = ac.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) ac
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	/**
	 * 提示
	 * 
	 * @param title
	 *            提示标题
	 * @param message
	 *            提示信息内容
	 * @param type
	 */
	private void showDialog(String title, String message, final int type) {

		// Builds a login prompt: the positive button opens MainActivity, and the negative one only
		// lets the dialog close.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// 设置Title的内容
		builder.setTitle(title);

		// 设置Content来显示一个信息
		builder.setMessage(message);

		// 设置一个PositiveButton
		builder.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				startActivity(intent);
			}
		});
		// 设置一个NegativeButton
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.show();
	}
}

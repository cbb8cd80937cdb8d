/*
 * Shows a paged, pull-to-refresh list of articles for one category, whose code and title come from
 * the fragment arguments, inside a sliding-menu activity. onActivityCreated builds the views, then
 * initListView requests page 1. A footer pull asks for the next page and a header pull starts
 * again from page 1. Each request is built with the handler, which ends both refresh indicators
 * and passes replies through the two parseGroupList methods to doResult. doResult replaces or
 * appends rows in the shared ClassBin list that the adapter and item clicks read, steered by
 * getQuestionCount, getQuestion_action and loadmoreComplete.
 */
package cn.com.rentera.lsdqt.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import cn.com.rentera.lsdqt.CurrentNewsDetail;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.ItemTestAdapter;
import cn.com.rentera.lsdqt.bin.ClassBin;
import cn.com.rentera.lsdqt.down.AsyncImageTask;
import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.BaseListViewFragment;
import cn.com.rentera.lsdqt.other.FormatDay;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.PullToRefreshView;
import cn.com.rentera.lsdqt.other.ShowDialog;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CurrentNewsFragment extends BaseListViewFragment implements View.OnClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	private Activity ac;
	private View fragmentLayout;

	private String username;
	private String password;
	private SharedPreferences share;
	private TextView mTextview;
	private ProgressBar mProgressbar;
	private ConnectionToService connection;
	private String category_code;
	private String titleName;

	/**
	 * Page index of the latest request, starting at 1; a footer pull raises it before sending, and
	 * a failed load-more lowers it back.
	 */
	private int getQuestionCount;

	/**
	 * Set once a page shorter than 15 rows or an empty load-more reply arrives; from then on
	 * footer pulls only show a toast until initListView clears it.
	 */
	private boolean loadmoreComplete;
	/**
	 * True while the latest request was a footer load-more and false after initListView; doResult
	 * uses it to choose between replacing the rows and appending to them.
	 */
	private boolean getQuestion_action;

	private ItemTestAdapter adapter;
	private TextView tittle;
	private int screenWidth;
	private int screenHeight;
	private LinearLayout menuImage;
	PullToRefreshView mPullToRefreshView;
	private RelativeLayout loadingLayout;

	/**
	 * Singleton holding every row shown so far; the adapter is refreshed with updateData after
	 * each change, and item clicks index into it by list position.
	 */
	private ClassBin classList = ClassBin.getInstance();

	/**
	 * Holds only the rows of the last parsed page, not the whole list.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private LinearLayout msgLayout;
	private ImageView imageView;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation; it must be detached from its old
		// parent first, because Android throws when a view that already has a parent is added to
		// another container.
		if (fragmentLayout == null) {
			fragmentLayout = inflater.inflate(R.layout.currentnews_fragment, container, false);
		} else {
			if (fragmentLayout.getParent() != null)
				((ViewGroup) fragmentLayout.getParent()).removeView(fragmentLayout);
		}
		return fragmentLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ac = this.getActivity();
		// / 获取手机分辨率
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels; // 获取Width
		screenHeight = dm.heightPixels;
		// Arguments are required: with none, b is null and reading category_code throws.
		Bundle b = getArguments();
		category_code = b.getString("category_code");
		titleName = b.getString("title");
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
		// Shows a stub while loading and the empty icon for an empty URI or a failure, caches in
		// memory and on disc, and rounds corners with radius 5.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_onloading)
				.showImageForEmptyUri(R.drawable.icon_empty).showImageOnFail(R.drawable.icon_empty).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(5)).build();

		mPullToRefreshView = (PullToRefreshView) fragmentLayout
				.findViewById(R.id.currentnews_fragment_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		tittle = (TextView) fragmentLayout.findViewById(R.id.currentnews_fragment_titlelayout).findViewById(
				R.id.titlelayout_tittlename);
		listView = (ListView) fragmentLayout.findViewById(R.id.currentnews_fragment_listview);
		menuImage = (LinearLayout) fragmentLayout.findViewById(R.id.currentnews_fragment_titlelayout).findViewById(
				R.id.titlelayout_layout_back);
		loadingLayout = (RelativeLayout) fragmentLayout.findViewById(R.id.currentnews_fragment_loadinglayout);
		mTextview = (TextView) fragmentLayout.findViewById(R.id.currentnews_fragment_loadinglayout).findViewById(
				R.id.loading_fragment_text);
		mProgressbar = (ProgressBar) fragmentLayout.findViewById(R.id.currentnews_fragment_loadinglayout).findViewById(
				R.id.loading_fragment_pro);
		msgLayout = (LinearLayout) fragmentLayout.findViewById(R.id.currentnews_fragment_msg_layout);
		imageView = (ImageView) fragmentLayout.findViewById(R.id.currentnews_fragment_imageview);
		tittle.setText(titleName);
		((ImageView) fragmentLayout.findViewById(R.id.currentnews_fragment_titlelayout).findViewById(
				R.id.titlelayout_imageview_back)).setImageResource(R.drawable.ico_mune);
		menuImage.setOnClickListener(this);

	}

	/**
	 * page_index starts at 1, and rows come newest first by add_time. When there is no connection,
	 * no request is sent and the handler gets a failed reply.
	 */
	private void getMyQuestion(int getQuestionCount) {
		if (CheckInfo.isConnected(ac)) {
			connection = new ConnectionToService(ac, handler);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("category_code", category_code);

			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("add_time", "desc");

			// For page 2 the JSON body carries page_index 2, page_size 15, parameters
			// {category_code} and orders {add_time: desc}.
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("page_index", getQuestionCount);
			obj.put("page_size", 15);
			obj.put("parameters", map);
			obj.put("orders", map1);

			String pars = JSONHelper.toJSON(obj);
			connection.setInfo(Connection.GETARTICLELIST, pars, Connection.INTARTICLELIST);
			connection.getMessageFromService(false, null, null);
		} else {
			// offline: ends like a request that failed
			handler.obtainMessage(Connection.INTEXCEPTION, Connection.INTARTICLELIST, 0, "").sendToTarget();

		}
	}

	private void doResult(String message) {
		// A null result means the reply held no rows.
		list = ParseMessage.ParseMsg(message);

		if (list == null && !getQuestion_action) {
			mTextview.setText("暂无数据！");
			mProgressbar.setVisibility(View.GONE);

		} else if (list == null && getQuestion_action) {
			loadmoreComplete = true;
			Toast.makeText(ac, "已获取所有数据", Toast.LENGTH_LONG).show();
		} else {
			// The 15 below must match page_size in getMyQuestion: a full page means more may
			// follow, and a shorter one is the last.
			int questionCount = list.size();
			loadingLayout.setVisibility(View.GONE);
			if (listView == null) {
				listView = (ListView) fragmentLayout.findViewById(R.id.currentnews_fragment_listview);
			}
			listView.setVisibility(View.VISIBLE);
			msgLayout.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);

			// First load with under 15 rows: a new adapter replaces the old one and paging ends at
			// once.
			if (questionCount < 15 && getQuestion_action == false) { // 只有一页
				classList.setCurrentNewsList(list);
				adapter = new ItemTestAdapter(ac, animateFirstListener, imageLoader, options);
				listView.setAdapter(adapter);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				loadmoreComplete = true;
			} else if (questionCount < 15 && getQuestion_action == true) { // 最后一页
				classList.addCurrentNewsList(list);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				// Keeps the view near the old end: with getCount 22 after 7 new rows, position 13
				// is selected, two above the first appended row at 15.
				listView.setSelection(adapter.getCount() - questionCount - 2);
				loadmoreComplete = true;
			}
			// A full first page builds a new adapter but leaves loadmoreComplete false, so the
			// next footer pull asks for page 2.
			if (questionCount == 15 && getQuestion_action == false) { // 还有下一页

				classList.setCurrentNewsList(list);
				adapter = new ItemTestAdapter(ac, animateFirstListener, imageLoader, options);
				adapter.updateData();
				listView.setAdapter(adapter);

			} else if (questionCount == 15 && getQuestion_action == true) { // 还有下一页
				classList.addCurrentNewsList(list);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount() - questionCount - 2);
			}
			// The click listener is set again after every successful load, so it always reads the
			// current ClassBin list.
			dolistdone();
		}

	}

	private void showImagView(String url) {
		// Treats both an empty URL and the literal text "null" as no image, and hides the view;
		// otherwise the image is loaded scaled to the screen size.
		if (!TextUtils.isEmpty(url) && !url.equals("null")) {
			AsyncImageTask.asyncloadImage(imageView, url, ac, screenWidth, screenHeight);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	private void dolistdone() {
		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(ac, CurrentNewsDetail.class);
					// The clicked position indexes the ClassBin list directly; its "id" value is
					// trimmed and parsed, so a non-numeric id throws NumberFormatException.
					int ID = Integer.parseInt(classList.getCurrentNewsList().get(position).get("id").toString().trim());
					intent.putExtra("ID", ID);
					intent.putExtra("titleName", titleName);
					startActivity(intent);
				}
			});
		}

	}

	private void initListView() {

		if (adapter != null) {
			adapter = new ItemTestAdapter(ac, animateFirstListener, imageLoader, options);
			adapter.notifyDataSetChanged(); // 刷新ListView
		}

		// Resets paging to a fresh first-page load, so a header pull discards any load-more state.
		loadmoreComplete = false;
		getQuestion_action = false;
		getQuestionCount = 1;
		loadingLayout.setVisibility(View.VISIBLE);
		getMyQuestion(getQuestionCount);
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's menu area toggles the sliding menu, and the cast requires the host
		// activity to be a SlidingFragmentActivity.
		switch (v.getId()) {
		case R.id.titlelayout_layout_back:
			((SlidingFragmentActivity) ac).getSlidingMenu().toggle();
			break;

		default:
			break;
		}
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the fragment. Both
	 * refresh indicators are ended on every message whatever the result, so neither spinner stays
	 * open. Only replies tagged with arg1 INTARTICLELIST reach parsing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Date curDate = new Date(System.currentTimeMillis());
			mPullToRefreshView.onHeaderRefreshComplete("最新更新：" + FormatDay.formatDay2(curDate));
			mPullToRefreshView.onFooterRefreshComplete();
			if (msg == null) {
				ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			} else {
				int arg = msg.arg1;
				switch (arg) {
				case Connection.INTARTICLELIST:
					parseGroupList(msg);
					break;

				default:
					break;
				}
			}

		};
	};

	private void parseGroupList(Message msg) {
		// obj must be non-null; the offline path in getMyQuestion sends an empty string for this
		// reason, with what INTEXCEPTION.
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
			ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTSECUCESS:
			parseGroupList(message);
			break;

		default:
			break;
		}

	}

	private void parseGroupList(String message) {
		// The reply must carry both state and message keys, or the toString calls throw.
		HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
		String state = hasmap.get("state").toString().trim();
		String msg = hasmap.get("message").toString().trim();
		// A "failed" state with a non-empty message shows the server text in the loading area; a
		// failure with no message still goes on to doResult as a list.
		if (state.equals("failed") && !TextUtils.isEmpty(msg)) {
			mTextview.setText(msg);
			mProgressbar.setVisibility(View.GONE);
		} else {
			doResult(message);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		initListView();

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// Once the last page has arrived, no request is sent and the footer indicator is ended
		// here rather than by the handler.
		if (loadmoreComplete) {
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(ac, "已加载完所有数据", Toast.LENGTH_LONG).show();
		} else {
			// Sets the page and the append flag before sending, so a reply for this request is
			// appended and a failed one is undone in parseGroupList.
			getQuestionCount++;
			getQuestion_action = true;
			getMyQuestion(getQuestionCount);
		}

	}

	/**
	 * Fades an image in over 500 ms only the first time its URI is shown. The seen-URI list is
	 * static, so it is shared by every list using this listener and is only ever added to.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

	}
}

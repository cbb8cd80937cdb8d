/*
 * Shows a paged list of online reading items for one category and opens a tapped item as a PDF
 * once it is downloaded. onActivityCreated reads the category code and title from the arguments,
 * builds the views, and initListView requests page 1. getMyQuestion sends a JSON request through
 * ConnectionToService; the reply returns to the handler with arg1 5 and flows through
 * parseGroupList into doResult. doResult either replaces or appends to the shared ClassBin book
 * list, depending on getQuestion_action, getQuestionCount and loadmoreComplete, which the
 * pull-to-refresh callbacks set. An item tap downloads the file on a worker thread, and the
 * handler then opens it.
 */
package cn.com.rentera.lsdqt.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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

import cn.com.rentera.lsdqt.HomePageActivity;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.OnlineBookListAdapter;
import cn.com.rentera.lsdqt.bin.ClassBin;
import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.BaseListViewFragment;
import cn.com.rentera.lsdqt.other.FileHelper;
import cn.com.rentera.lsdqt.other.FormatDay;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.Keyboard;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.PullToRefreshView;
import cn.com.rentera.lsdqt.other.ShowDialog;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 初始化在线阅读列表
 * 
 */
public class TheoryLearnFragment extends BaseListViewFragment implements
		View.OnClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Host activity, captured in onActivityCreated and used as the context for requests, toasts,
	 * dialogs and navigation.
	 */
	private Activity ac;
	private TextView tittle;
	private View fragmentLayout;
	private LinearLayout imagBack, imagHome;
	private RelativeLayout layout01;
	private LinearLayout layoutmsg;
	private ProgressBar mButton;
	private TextView mTextview;
	private String titleName;
	private SharedPreferences share;
	private OnlineBookListAdapter adapter;
	/**
	 * Item clicks read file_path from this singleton's book list by row position, so the list must
	 * stay in the same order as the rows shown.
	 */
	private ClassBin classList = ClassBin.getInstance();
	/**
	 * Holds only the most recent page parsed by doResult; it is replaced on each response and is
	 * null when parsing yields nothing.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	PullToRefreshView mPullToRefreshView;
	private int lastVisibleIndex;
	private String category_code;// 课程列表分类号码
	/**
	 * True while the pending request is a footer load-more; doResult then appends instead of
	 * replacing.
	 */
	private boolean getQuestion_action;
	/**
	 * Page index last requested, starting at 1; a footer pull raises it before sending, and a
	 * failed load-more lowers it again, so a failed page 3 leaves it at 2.
	 */
	private int getQuestionCount;
	/**
	 * Set once a short or empty page arrives; after that, footer pulls only show a toast.
	 */
	private boolean loadmoreComplete;
	/**
	 * Created on the first item tap and reused; the handler cancels it when a download message
	 * arrives.
	 */
	private ProgressDialog pd;
	private ConnectionToService connection;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, which
	 * lets the download thread hand its result back for UI work.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 99 comes only from the download thread; what 1 means the file was written, and
			// obj then holds its name.
			if (msg != null && msg.arg1 == 99) {
				pd.cancel();
				if (msg.what == 1) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.fromFile(new File(FileHelper
							.getDownloadFile() + msg.obj.toString()));
					intent.setDataAndType(uri, "application/pdf");
					// Without an app that views PDFs, startActivity throws; a toast is shown
					// instead.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						ShowDialog.ShowToast(ac, "没有可以打开PDF文件的应用");
					}
				}
			} else {
				// Every list response, including failures, stops both refresh animations before
				// its result is examined and stamps the header with the current time.
				Date curDate = new Date(System.currentTimeMillis());
				mPullToRefreshView
						.onHeaderRefreshComplete("最新更新："
								+ FormatDay.formatDay2(curDate));
				mPullToRefreshView.onFooterRefreshComplete();

				if (msg == null)
					ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
				else {
					int arg = msg.arg1;
					// 5 is the tag getMyQuestion passes to setInfo and to the offline message.
					switch (arg) {
					case 5:
						parseGroupList(msg);
						break;
					default:
						break;
					}
				}
			}
		}

	};

	/**
	 * what carries the connection status and obj carries the response body.
	 */
	private void parseGroupList(Message msg) {
		String message = msg.obj.toString();
		int what = msg.what;
		// a load-more that failed asks for the same page next time
		if (what != Connection.INTSECUCESS && getQuestion_action)
			getQuestionCount -= 1;
		// Any other status code gets no toast and no list update; only the page rollback above
		// applies.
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
	 * The parsed map must contain both state and message; a failed state with text shows that text
	 * in the loading panel and hides the spinner.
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

	public void onCreate(Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept across view recreation; a view can have only one parent, so
		// it is detached from the old one before being returned.
		if (fragmentLayout == null) {
			fragmentLayout = inflater.inflate(R.layout.fragment_listview,
					container, false);
		} else {
			ViewGroup parent = (ViewGroup) fragmentLayout.getParent();
			if (parent != null) {
				parent.removeView(fragmentLayout);
			}
		}
		return fragmentLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Requires an arguments bundle; category_code and title are read before initView, which
		// sets the title text.
		super.onActivityCreated(savedInstanceState);
		ac = getActivity();
		Bundle b = getArguments();
		category_code = b.getString("category_code");// 获取课程列表标题code编号
		titleName = b.getString("title");
		initView();
		// 初始化list列表
		initListView();

	}

	public void onDestroy() {
		super.onDestroy();

	}

	public void onStop() {
		super.onStop();

	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Must run before initListView, which shows layout01 and relies on the listeners set here.
	 */
	private void initView() {
		// 设置图片加载显示
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_onloading)
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_empty).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();

		tittle = (TextView) fragmentLayout.findViewById(
				R.id.fragment_listview_titlelayout).findViewById(
				R.id.titlelayout_tittlename);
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
				R.id.titlelayout_layout_back);
		imagHome = (LinearLayout) fragmentLayout.findViewById(
				R.id.fragment_listview_titlelayout).findViewById(
				R.id.titlelayout_layout_home);
		layoutmsg = (LinearLayout) fragmentLayout
				.findViewById(R.id.fragment_listview_msg_layout);
		mPullToRefreshView = (PullToRefreshView) fragmentLayout
				.findViewById(R.id.fragment_listview_fragment_pull_refresh_view);
		// The back slot shows a menu icon because onClick toggles the sliding menu for it.
		View view = fragmentLayout.findViewById(
				R.id.fragment_listview_titlelayout).findViewById(
				R.id.titlelayout_imageview_back);
		((ImageView) view).setImageResource(R.drawable.ico_mune);

		imagBack.setOnClickListener(this);
		imagHome.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		tittle.setText(titleName);
	}

	/**
	 * Builds a body with page_index, page_size 15 and a nested parameters map holding
	 * category_code; doResult uses the same size 15 to decide whether more pages remain.
	 */
	private void getMyQuestion(int current_page) {
		if (CheckInfo.isConnected(ac)) {
			connection = new ConnectionToService(ac, handler);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("category_code", category_code);

			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("page_index", current_page);
			obj.put("page_size", 15);
			obj.put("parameters", map);

			String pars = JSONHelper.toJSON(obj);
			connection.setInfo(Connection.GETONLINEREAD, pars, 5);
			connection.getMessageFromService(false, null, null);
		} else {
			// offline: ends like a request that failed
			handler.obtainMessage(Connection.INTEXCEPTION, 5, 0, "").sendToTarget();
		}

	}

	/**
	 * A null page means "no data" on the first load and "all loaded" on a load-more; otherwise the
	 * loading panel is hidden and the page is placed according to its size and the request kind.
	 */
	private void doResult(String message) {
		list = ParseMessage.ParseMsg(message);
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
			// A short first page replaces the list with a new adapter and ends paging.
			if (questionCount < 15 && !getQuestion_action) {
				classList.setBooklist(list);
				adapter = new OnlineBookListAdapter(ac, animateFirstListener, imageLoader,
						options);
				listView.setAdapter(adapter);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				loadmoreComplete = true;
			} else if (questionCount < 15 && getQuestion_action) {
				classList.addBooklist(list);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				// For example, with 30 rows already shown and 15 appended, the count is 45 and the
				// list selects index 28, near the end of the earlier rows.
				listView.setSelection(adapter.getCount() - questionCount - 2);
				loadmoreComplete = true;
			}
			// A full page of 15 leaves loadmoreComplete false, so the next footer pull asks for
			// another page. A page longer than 15 matches no branch, so only the visibility
			// changes apply.
			if (questionCount == 15 && !getQuestion_action) {
				classList.setBooklist(list);
				adapter = new OnlineBookListAdapter(ac, animateFirstListener, imageLoader,
						options);
				adapter.updateData();
				listView.setAdapter(adapter);

			} else if (questionCount == 15 && getQuestion_action) {
				classList.addBooklist(list);
				adapter.updateData();
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount() - questionCount - 2);
			}
			// The click listener is attached again after each result.
			dolistdone();
		}
	}

	private void dolistdone() {
		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(
						AdapterView<?> parent,
						View view,
						int position, long id) {

					final String url = classList.getBooklist()
							.get(position).get("file_path").toString().trim();
					// The file name is the text after the last separator, for example "a.pdf" from
					// ".../docs/a.pdf".
					final String filename = url.substring(url.lastIndexOf(File.separator) + 1);

					if (pd == null) {
						pd = new ProgressDialog(ac);
						pd.setMessage("加载中...");
					}
					pd.show();

					// Network I/O runs off the main thread; the result goes back through the
					// handler with arg1 99.
					new Thread(new Runnable() {
						boolean isSuccess;

						public void run() {
							isSuccess = download(url);

							Message msg = handler.obtainMessage();
							msg.arg1 = 99;
							if (isSuccess == true) {
								msg.what = 1;
								msg.obj = filename;
							} else {
								msg.what = 0;
							}
							handler.sendMessage(msg);

						}
					}).start();
				}
			});
		}
	}

	/**
	 * 下载
	 */

	public boolean download(String urlstr) {
		boolean isSuccess = true;
		File file = null;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			file = new File(FileHelper.getDownloadFile()
					+ urlstr.substring(urlstr.lastIndexOf(File.separator)));

			urlstr = URLEncoder.encode(urlstr, "utf-8");
			urlstr = urlstr.replaceAll("\\+", "%20");
			urlstr = urlstr.replaceAll("%3A", ":");
			urlstr = urlstr.replaceAll("%2F", "/");

			Log.i("下载地址", "下载地址 ：" + urlstr);

			URL url = new URL(urlstr);
			httpConnection = (HttpURLConnection) url.openConnection();
			// Waits 10 seconds to connect and up to 200 seconds for each read.
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(200000);

			// Only 404 is checked here; other error codes surface as an IOException from
			// getInputStream.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				isSuccess = false;
				return isSuccess;
			}

			is = httpConnection.getInputStream();
			// false overwrites any earlier file with the same name.
			fos = new FileOutputStream(file, false);
			byte[] buffer = new byte[4096];
			int readsize = 0;
			// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
			}

		} catch (MalformedURLException e) {
			isSuccess = false;
			Log.i("下载", "url解析错误");
			e.printStackTrace();
		} catch (IOException e) {
			isSuccess = false;
			Log.i("下载", "IOException");
			e.printStackTrace();
		} finally {
			// This also runs after the early 404 return, so the connection and streams are closed
			// on every path.
			if (httpConnection != null) {
				// 关闭连接
				httpConnection.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}

	// 初始化列表
	private void initListView() {
		// Resets paging to a fresh page-1 load with the loading panel shown; it is used on start
		// and on a header pull.
		if (adapter != null) {
			adapter = new OnlineBookListAdapter(ac, animateFirstListener, imageLoader,
					options);
			adapter.notifyDataSetChanged();
		}
		loadmoreComplete = false;
		getQuestion_action = false;
		getQuestionCount = 1;
		layout01.setVisibility(View.VISIBLE);
		getMyQuestion(getQuestionCount);
		Keyboard.HideSoftInput(ac);
	}

	/**
	 * Back requires the host to be a SlidingFragmentActivity; home starts HomePageActivity and
	 * finishes the current activity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_layout_back:
			((SlidingFragmentActivity) ac).getSlidingMenu().toggle();
			break;
		case R.id.titlelayout_layout_home:
			Intent intent = new Intent(ac, HomePageActivity.class);
			startActivity(intent);
			ac.finish();
			break;
		}
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI loads; the static list is shared
	 * by every instance for the life of the process and grows by one entry per distinct URI.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		initListView();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Once paging has ended, the footer spinner is stopped at once, because no request is sent
		// and so no handler message will arrive to stop it.
		if (loadmoreComplete) {
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(ac, "已加载完所有数据", Toast.LENGTH_LONG).show();
		} else {
			getQuestionCount++;
			getQuestion_action = true;
			getMyQuestion(getQuestionCount);
		}
	}
}

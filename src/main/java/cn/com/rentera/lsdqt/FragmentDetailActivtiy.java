/*
 * Shows one article fetched from the server by the ID passed in the intent, with the intent's
 * "Tittle" extra as the header text. onCreate reads the extras, builds the views, and, if the
 * device is online, sends a JSON request tagged INTARTICLERECORD. The reply comes back to the
 * handler, which routes it by arg1 and then by what. A success passes through a state check before
 * the title, author, time and HTML body are shown. Until then the loading layout stays visible,
 * and its text shows failure or empty results.
 */
package cn.com.rentera.lsdqt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.MyImageGetter;
import cn.com.rentera.lsdqt.other.MyTagHandler;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class FragmentDetailActivtiy extends Activity implements View.OnClickListener {
	private LinearLayout imageBack, imageHome;
	private TextView tittle;
	private RelativeLayout layout01;
	private LinearLayout layout03;
	private ProgressBar mButton;
	private TextView mTextview, newsMsg, msgTittle, msgData;
	private ConnectionToService connection;
	private String tittleName, article_id;
	private int screenWidth;
	@SuppressWarnings("unused")
	private int screenHeight;

	/**
	 * A null message gets a network toast. Otherwise only replies whose arg1 is INTARTICLERECORD
	 * are handled, and other arg1 values are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				ShowDialog.ShowToast(getApplicationContext(),
						"网络异常\n请检查你的网络状况");
			} else {
				int arg = msg.arg1;
				switch (arg) {
				case Connection.INTARTICLERECORD:
					parseArticlereCode(msg);
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	private void parseArticlereCode(Message msg) {
		// msg.obj is converted before the switch, so every reply routed here, including timeouts
		// and exceptions, must carry a non-null obj.
		String message = msg.obj.toString();
		int what = msg.what;
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(getApplicationContext(), "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(getApplicationContext(), "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTSECUCESS:
			parseArticlere(message);
			break;
		}
	}

	private void parseArticlere(String message) {
		HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);

		String state = hasmap.get("state").toString().trim();
		String msg = hasmap.get("message").toString().trim();
		// The server's message is shown only when state is "failed" and the message is non-empty.
		// A "failed" reply with an empty message still goes on to showArticlereCode.
		if (state.equals("failed") && !TextUtils.isEmpty(msg)) {
			mTextview.setText(msg);
			mButton.setVisibility(View.GONE);
		} else {
			showArticlereCode(message);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The extras are read before initView, because initView puts tittleName into the header.
		getData();
		setContentView(R.layout.fragment_detail);
		initView();
		getMyQuestion();

	}

	/**
	 * 获取数据
	 */
	private void getData() {
		Intent intent = getIntent();
		article_id = intent.getStringExtra("ID");
		tittleName = intent.getStringExtra("Tittle");
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		layout01 = (RelativeLayout) findViewById(R.id.fragment_detail_loading);
		layout03 = (LinearLayout) findViewById(R.id.fragment_detail_relative_03);
		mTextview = (TextView) findViewById(R.id.fragment_detail_loading)
				.findViewById(R.id.loading_fragment_text);
		mButton = (ProgressBar) findViewById(R.id.fragment_detail_loading)
				.findViewById(R.id.loading_fragment_pro);
		tittle = (TextView) findViewById(R.id.fragment_detail_title)
				.findViewById(R.id.titlelayout_tittlename);
		imageBack = (LinearLayout) findViewById(R.id.fragment_detail_title)
				.findViewById(R.id.titlelayout_layout_back);
		imageHome = (LinearLayout) findViewById(R.id.fragment_detail_title)
				.findViewById(R.id.titlelayout_layout_home);
		newsMsg = (TextView) findViewById(R.id.fragment_detail_msg_textview);
		msgTittle = (TextView) findViewById(R.id.fragment_detail_msgtittle);
		msgData = (TextView) findViewById(R.id.fragment_detail_data);
		imageBack.setOnClickListener(this);
		imageHome.setOnClickListener(this);
		tittle.setText(tittleName);
		// screenWidth is later handed to MyImageGetter when the HTML body's images are built.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_layout_back:
			finish();
			break;
		// Home opens HomePageActivity and also finishes this screen, so Back from home does not
		// return here.
		case R.id.titlelayout_layout_home:
			Intent intent = new Intent(FragmentDetailActivtiy.this,
					HomePageActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	private void getMyQuestion() {
		// When offline, nothing is sent and the loading layout stays on screen.
		if (CheckInfo.isConnected(FragmentDetailActivtiy.this)) {
			connection = new ConnectionToService(getApplicationContext(),
					handler);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", article_id);
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("parameters", map);
			// For article_id "12", this produces {"parameters":{"id":"12"}}.
			String pars = JSONHelper.toJSON(map1);
			connection.setInfo(Connection.GETARTICLERECORD, pars, Connection.INTARTICLERECORD);
			connection.getMessageFromService(false, null, null);
		}
	}

	/**
	 * 解析数据
	 */
	private void showArticlereCode(String message) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = ParseMessage.ParseMsgToMap(message);
		// An empty result keeps the loading layout, shows "暂无数据" (no data) and hides the spinner.
		if (map.isEmpty()) {
			mTextview.setText("暂无数据");
			mButton.setVisibility(View.GONE);
			return;
		}
		layout01.setVisibility(View.GONE);
		layout03.setVisibility(View.VISIBLE);
		msgTittle.setText(map.get("title").toString());
		// The author and time appear on one line in grey, separated by five spaces.
		msgData.setText(Html.fromHtml("<font color='#BEBEBE'>"
				+ map.get("user_name").toString() + "     "
				+ map.get("add_time").toString() + "</font>"));

		String str = map.get("content").toString().trim();
		// A blank body leaves newsMsg untouched, while the title and date are still shown.
		if (!TextUtils.isEmpty(str)) {

			Spanned htmlSpan = Html.fromHtml(str, new MyImageGetter(this,
					newsMsg, screenWidth), new MyTagHandler(this));
			newsMsg.setText(htmlSpan);
			// The movement method is needed for links in the rendered HTML to respond to taps.
			newsMsg.setMovementMethod(LinkMovementMethod.getInstance());

		}

	}
}

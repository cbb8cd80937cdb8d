/*
 * Loads one event record by the "ID" extra and lets the user post a handling reply to it. onCreate
 * binds the views, reads the user id from the "saveLoginMsg" preferences, then calls connection()
 * to send a GetEventRecord request. Both that request and the SubmitEventHandle request from
 * submitComment go through one ConnectionToService, which reports back to the shared handler. The
 * handler routes on arg1: 1 leads through parseArticlereCode and parseArticlere to
 * showArticlereCode, and 2 leads through parseSubmit to parseSubmitComment. A successful submit
 * calls connection() again, so the record and its reply history are reloaded. The radio group
 * keeps four flags that go out with every submit.
 */
package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.Keyboard;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InfoDetailActivity extends Activity implements OnClickListener, OnTouchListener,
		OnCheckedChangeListener {
	private LinearLayout imageBack;
	private TextView tittle;
	private EditText submitEdit;
	private TextView newsMsg, textComment, textCommentmsg;
	private TextView submit;
	private TextView filename;
	private MediaPlayer mPlayer;
	private RelativeLayout layout01, layout03;
	private TextView mTextview;
	private ProgressBar mProgressbar;
	private TextView msgTittle, msgAddr, msgOrg, msgTag, msgTime, msgStyle, msgWho, msgpeop;
	private RadioGroup radioGroup;
	private RadioButton rButton1, rButton2, rButton3, rButton4;
	private ImageView imageLeft, palyImge, msgImage;
	private LinearLayout historysLayout, imageRight, layotuChange;
	private String userId, userName, article_id, channel_id;
	/**
	 * Mirrors the radio selection: after any handled check change exactly one of the four is true.
	 * All are false until the user picks an option, and they are sent that way if nothing is
	 * picked.
	 */
	private boolean isHandler = false, isHandled = false, isCoordination = false, isReport = false;
	private ConnectionToService connection;
	private SharedPreferences shared;
	@SuppressWarnings("unused")
	private int intIsrepley;

	/**
	 * Every message first stops the progress dialog; a null message is treated as a network
	 * failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (connection != null) {
				connection.stopProgressDialog();
			}
			if (msg == null) {
				ShowDialog.ShowToast(InfoDetailActivity.this, "网络异常\n请检查你的网络状况");
			} else {
				// arg1 tells the two requests apart: 1 is the record load started by connection()
				// and 2 is the reply submit started by submitComment().
				int arg1 = msg.arg1;
				switch (arg1) {
				case 1:
					parseArticlereCode(msg);
					break;

				case 2:
					parseSubmit(msg);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	private void parseSubmit(Message msg) {
		// obj is dereferenced before what is checked, so even failure messages must carry a
		// non-null obj.
		String message = msg.obj.toString();
		int what = msg.what;
		// what is the transport outcome: an exception and a timeout both show the same network
		// toast, and only success parses the body.
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(getApplicationContext(), "网络异常\n请检查你的网络状况");
			break;

		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(getApplicationContext(), "网络异常\n请检查你的网络状况");
			break;

		case Connection.INTSECUCESS:
			parseSubmitComment(message);
			break;

		default:
			break;
		}
	}

	private void parseSubmitComment(String message) {
		// The reply must contain "state" and "message"; a state other than "failed" or
		// "successful" is ignored silently.
		HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
		String state = hasmap.get("state").toString().trim();
		String msg = hasmap.get("message").toString().trim();
		if (state.equals("failed")) {
			ShowDialog.ShowToast(getApplicationContext(), msg);
		} else if (state.equals("successful")) {
			ShowDialog.ShowToast(getApplicationContext(), msg);
			submitEdit.setText("");
			// Reloads the record after a successful reply so that the new entry shows up in the
			// history list.
			connection();
		}
	}

	private void parseArticlereCode(Message msg) {
		String message = msg.obj.toString();
		int what = msg.what;
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(InfoDetailActivity.this, "网络异常\n请检查你的网络状况");
			break;

		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(InfoDetailActivity.this, "网络异常\n请检查你的网络状况");
			break;

		case Connection.INTSECUCESS:
			parseArticlere(message);
			break;
		default:
			break;
		}
	}

	private void parseArticlere(String message) {
		HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
		String state = hasmap.get("state").toString().trim();
		String msg = hasmap.get("message").toString().trim();

		// Only a "failed" state with a non-empty message takes this branch. Any other case,
		// including "failed" with an empty message, goes on to read the Boolean flags.
		if (state.equals("failed") && !TextUtils.isEmpty(msg)) {
			// 返回失败
			// 隐藏进度条,设置提示信息
			mProgressbar.setVisibility(View.GONE);
			// The loading layout stays visible, with its text replaced by the server message and
			// the spinner hidden.
			mTextview.setText(msg);
		} else {
			// Auto-unboxing casts: "is_handle" and "is_report" must be present as Booleans, or
			// this throws.
			boolean ishandle = (Boolean) hasmap.get("is_handle");
			boolean isreprot = (Boolean) hasmap.get("is_report");
			showArticlereCode(message, ishandle, isreprot);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds content to the
		// window.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.infodetail);
		// The same id is sent by both the load request and the submit request.
		article_id = this.getIntent().getStringExtra("ID");
		initView();
		// Must come after initView, which creates the connection object and reads userId.
		connection();
	}

	private void initView() {

		tittle = (TextView) findViewById(R.id.infodetail_title).findViewById(
				R.id.titlelayout_tittlename);
		imageBack = (LinearLayout) findViewById(R.id.infodetail_title).findViewById(
				R.id.titlelayout_layout_back);
		imageRight = (LinearLayout) findViewById(R.id.infodetail_title).findViewById(
				R.id.titlelayout_layout_home);

		submitEdit = (EditText) findViewById(R.id.infodetail_advices_msg);
		newsMsg = (TextView) findViewById(R.id.infodetail_msg_info2);
		submit = (TextView) findViewById(R.id.infodetail_submit);

		msgTittle = (TextView) findViewById(R.id.infodetail_msg_title);
		msgWho = (TextView) findViewById(R.id.infodetail_msg_whos);
		msgStyle = (TextView) findViewById(R.id.infodetail_msg_style);
		msgOrg = (TextView) findViewById(R.id.infodetail_msg_org);
		msgTime = (TextView) findViewById(R.id.infodetail_msg_datatime);
		msgTag = (TextView) findViewById(R.id.infodetail_msg_istag);
		msgAddr = (TextView) findViewById(R.id.infodetail_msg_addr);
		msgpeop = (TextView) findViewById(R.id.infodetail_msg_peop);
		historysLayout = (LinearLayout) findViewById(R.id.infodetail_layout_hository);
		rButton1 = (RadioButton) findViewById(R.id.infodetail_advices_rbutton0);
		rButton2 = (RadioButton) findViewById(R.id.infodetail_advices_rbutton1);
		rButton3 = (RadioButton) findViewById(R.id.infodetail_advices_rbutton2);
		rButton4 = (RadioButton) findViewById(R.id.infodetail_advices_rbutton3);
		radioGroup = (RadioGroup) findViewById(R.id.infodetail_advices_radiogroup);
		layotuChange = (LinearLayout) findViewById(R.id.infodetail_layout_chuli);
		imageLeft = (ImageView) findViewById(R.id.infodetail_title).findViewById(
				R.id.titlelayout_imageview_back);

		// The connection posts its results to this activity's handler, so all network replies end
		// up in handleMessage.
		connection = new ConnectionToService(InfoDetailActivity.this, handler);
		radioGroup.setOnCheckedChangeListener(this);

		layout01 = (RelativeLayout) findViewById(R.id.infodetail_loading);
		layout03 = (RelativeLayout) findViewById(R.id.infodetail_relative_03);
		mTextview = (TextView) findViewById(R.id.infodetail_loading).findViewById(
				R.id.loading_fragment_text);
		mProgressbar = (ProgressBar) findViewById(R.id.infodetail_loading).findViewById(
				R.id.loading_fragment_pro);

		shared = getSharedPreferences("saveLoginMsg", Context.MODE_PRIVATE);

		imageBack.setOnClickListener(this);
		submit.setOnClickListener(this);
		tittle.setText("详情");

		imageLeft.setImageResource(R.drawable.ico_back);
		imageRight.setVisibility(View.INVISIBLE);

		// If the preferences are empty, userId stays null and is sent as a null user_id.
		if (!shared.getAll().isEmpty()) {
			userId = shared.getString("userId", null);
			userName = shared.getString("realName", null);
		}

	}

	private void showArticlereCode(String msg, boolean ishandle, boolean isreprot) {
		// The full response is parsed again here; an empty map keeps the loading view and shows a
		// no-data text instead.
		HashMap<String, Object> map = ParseMessage.ParseMsgToMap(msg);
		if (map.isEmpty()) {
			mProgressbar.setVisibility(View.GONE);
			mTextview.setText("暂无数据");
		} else {
			// Swaps the loading layout for the content layout only when data exists.
			layout01.setVisibility(View.GONE);
			layout03.setVisibility(View.VISIBLE);

			// The category goes in square brackets before the title: category "A" and title "B"
			// give "【A】B".
			msgTittle.setText("【" + map.get("category").toString() + "】" + map.get("title").toString());
			msgWho.setText(map.get("user_name").toString());
			msgStyle.setText(map.get("state").toString());
			msgTime.setText(map.get("datetime").toString());
			newsMsg.setText(Html.fromHtml(map.get("content").toString()));
			msgOrg.setText(map.get("org_name").toString());
			msgTag.setText(map.get("tags").toString());
			msgAddr.setText(map.get("place").toString());
			msgpeop.setText(map.get("charge").toString());

			// ishandle shows or hides the whole handling panel, and isreprot shows or hides the
			// option that sets isReport.
			if (ishandle) {
				layotuChange.setVisibility(View.VISIBLE);
			} else {
				layotuChange.setVisibility(View.GONE);
			}
			if (isreprot) {
				rButton4.setVisibility(View.VISIBLE);
			} else {
				rButton4.setVisibility(View.GONE);
			}

			// Hidden when the history string is blank or ParseMsgToList returns null.
			String historys = map.get("event_handles").toString().trim();
			if (TextUtils.isEmpty(historys)) {
				historysLayout.setVisibility(View.GONE);
			} else {
				ArrayList<HashMap<String, Object>> historyList = ParseMessage.ParseMsgToList(historys);
				if (historyList == null) {
					historysLayout.setVisibility(View.GONE);
				} else {
					historysLayout.setVisibility(View.VISIBLE);
					LinearLayout itemlay = (LinearLayout) findViewById(R.id.itemlay);
					// Clearing the rows first keeps a reload after a submit from duplicating
					// history entries.
					itemlay.removeAllViews();
					for (HashMap<String, Object> hashmap : historyList) {
						View itemview = getLayoutInflater().inflate(R.layout.reply_listveiw_item, null);
						TextView sItemTitle = (TextView) itemview.findViewById(R.id.reply_whos);
						TextView sItemInfo = (TextView) itemview.findViewById(R.id.reply_msg);
						TextView sItemState = (TextView) itemview.findViewById(R.id.reply_state);
						/* 标题 */
						sItemTitle.setText(Html.fromHtml("<font color='#BEBEBE'>回复人:"
								+ hashmap.get("user_name").toString()
								+ "               回复时间:" + hashmap.get("datetimes").toString()
								+ "</font>"));
						/* 状态 */
						sItemState.setText(Html.fromHtml("<font color='#BEBEBE'>"
								+ hashmap.get("state").toString() + "</font>"));
						/* 内容 */
						sItemInfo.setText(Html.fromHtml("备注：" + hashmap.get("remark").toString()));
						itemlay.addView(itemview);
					}
				}
			}

		}

	}

	/**
	 * Does nothing when offline, so the loading view stays as it is. The body sent is a JSON
	 * object with "parameters" wrapping "id" and "user_id".
	 */
	private void connection() {
		if (CheckInfo.isConnected(InfoDetailActivity.this)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", article_id);
			map.put("user_id", userId);
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("parameters", map);
			String pars = JSONHelper.toJSON(map1);
			connection.setInfo("GetEventRecord", pars, 1);
			// false means no progress dialog for the initial load; the layout's own loading view
			// serves instead.
			connection.getMessageFromService(false, null, null);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_layout_back:
			finish();
			break;
		case R.id.infodetail_submit:
			// The keyboard is hidden before validation; text that is blank after trimming is
			// rejected with a toast and nothing is sent.
			Keyboard.HideSoftInput(InfoDetailActivity.this);
			String str = submitEdit.getText().toString().trim();
			if (TextUtils.isEmpty(str)) {
				ShowDialog.ShowToast(getApplicationContext(), "回复内容不能为空！");
			} else {
				submitComment(str);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch event delivered to a view this listener is set on.
		return true;
	}

	private void submitComment(String str) {
		// Offline submits are dropped without any message. When online, the trimmed text is sent
		// with the id, the four flags and the user id under "parameters", and a "submitting"
		// dialog is shown.
		if (CheckInfo.isConnected(getApplicationContext())) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("remark", str);
			map.put("id", article_id);
			map.put("is_handing", isHandler);
			map.put("is_handled", isHandled);
			map.put("is_coordination", isCoordination);
			map.put("is_report", isReport);
			map.put("user_id", userId);
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("parameters", map);
			String pars = JSONHelper.toJSON(obj);
			connection.setInfo("SubmitEventHandle", pars, 2);
			connection.getMessageFromService(true, "提示", "正在提交评论...");
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.infodetail_advices_rbutton0:
			isHandler = true;
			isHandled = false;
			isCoordination = false;
			isReport = false;
			break;
		case R.id.infodetail_advices_rbutton1:
			isHandled = true;
			isHandler = false;
			isCoordination = false;
			isReport = false;
			break;
		case R.id.infodetail_advices_rbutton2:
			isCoordination = true;
			isHandled = false;
			isHandler = false;
			isReport = false;
			break;
		case R.id.infodetail_advices_rbutton3:
			isReport = true;
			isCoordination = false;
			isHandled = false;
			isHandler = false;
			break;
		}
	}

}

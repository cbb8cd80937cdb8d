/*
 * Loads one record by the id passed in the "Id" extra, shows its details and handling history, and
 * lets the user submit a reply or report text about it. onCreate reads the extras and calls
 * initView, which binds the views, reads the saved userId and creates the single
 * ConnectionToService wired to handler. Each onResume calls connection(), which sends a load
 * request tagged 1. Button clicks send a submit request tagged 3 through connectionHandler. The
 * handler routes each reply by that tag: loads go to parseArticlere, which fills the screen, and
 * submits go to parseSubmitComment.
 */
package cn.com.rentera.lsdqt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OpiniontInfoActivity extends Activity implements OnClickListener {

	/**
	 * Created once in initView and shared by the load request (tag 1) and the submit request (tag
	 * 3); each use calls setInfo first to choose the method, parameters and tag, then
	 * getMessageFromService.
	 */
	private ConnectionToService connection;

	private TextView tv_title;
	private TextView tv_tiem;
	private TextView tv_content;
	private TextView tv_state;
	private TextView tv_addr;
	private TextView tv_whos;
	private RelativeLayout loadLayout;
	private RelativeLayout msgLayout;
	private LinearLayout handleLayout;
	private ProgressBar progressbar;
	private TextView mTextview;
	/**
	 * Comes from the "Id" intent extra and is sent as feel_id in both the load and the submit
	 * request.
	 */
	private String article_id;
	private EditText contromsg;
	private TextView huifu, shangbao;
	/**
	 * Filled in initView from the "saveLoginMsg" preferences, falling back to an empty string when
	 * no userId was saved; sent as user_id in both requests.
	 */
	private String userId = "";
	private ListView handListview;
	private LinearLayout controLayout;
	private int type;
	/**
	 * Set in onClick to the label of whichever button was pressed, just before it is passed to
	 * connectionHandler.
	 */
	private String action;

	/**
	 * arg1 carries the tag given to setInfo and what carries the outcome code from Connection; a
	 * null message is treated as a network failure and only shows a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Done before anything else so the submit progress dialog closes on every outcome,
			// including a null message.
			if (connection != null) {
				connection.stopProgressDialog();
			}
			if (msg == null) {
				ShowDialog.ShowToast(OpiniontInfoActivity.this, "网络异常\n请检查你的网络状况");
			} else {
				int arg = msg.arg1;
				// Tag 1 comes from connection() and tag 3 from connectionHandler; any other tag is
				// ignored.
				switch (arg) {
				case 1: // 心声详情
					parseArticlereMsg(msg);
					break;
				case 3: // 提交数据
					parseSubmit(msg);
					break;
				default:
					break;
				}

				super.handleMessage(msg);
			}
		}

	};

	/**
	 * Reads msg.obj before looking at the outcome, so obj must be non-null for every outcome;
	 * exception and timeout both show the same network toast, and only success reaches
	 * parseArticlere.
	 */
	private void parseArticlereMsg(Message msg) {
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

		default:
			break;
		}
	}

	private void parseSubmit(Message msg) {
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
			parseSubmitComment(message);
			break;

		default:
			break;
		}
	}

	/**
	 * Only the envelope's state is checked: "failed" shows a failure toast, "successful" clears
	 * the input and hides the control panel until the next parseArticlere shows it again, and any
	 * other state does nothing.
	 */
	private void parseSubmitComment(String message) {
		HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
		String state = hasmap.get("state").toString().trim();
		String msg = hasmap.get("message").toString().trim();
		if (state.equals("failed")) {
			ShowDialog.ShowToast(getApplicationContext(), "提交数据失败！");
		} else if (state.equals("successful")) {
			ShowDialog.ShowToast(getApplicationContext(), "提交数据成功！");
			contromsg.setText("");
			controLayout.setVisibility(View.GONE);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or Android refuses the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_opiniontinfo);
		Intent intent = getIntent();
		article_id = intent.getStringExtra("Id");
		type = intent.getIntExtra("type", 0);
		initView();

	}

	@Override
	protected void onResume() {
		// The record is fetched again each time the activity returns to the foreground, so the
		// details and handling history reflect any submit made meanwhile.
		connection();
		super.onResume();
	}

	private void initView() {
		TextView titleContent = (TextView) findViewById(R.id.titlelayout_tittlename);
		titleContent.setText("群众心声");

		loadLayout = (RelativeLayout) findViewById(R.id.opiniontinfo_loading);
		progressbar = (ProgressBar) findViewById(R.id.loading_fragment_pro);
		mTextview = (TextView) findViewById(R.id.loading_fragment_text);

		tv_title = (TextView) findViewById(R.id.opiniontinfo_msg_title);
		tv_tiem = (TextView) findViewById(R.id.opiniontinfo_msg_time);
		tv_content = (TextView) findViewById(R.id.opiniontinfo_msg_content);
		tv_state = (TextView) findViewById(R.id.opiniontinfo_msg_state);
		tv_addr = (TextView) findViewById(R.id.opiniontinfo_msg_addr);
		tv_whos = (TextView) findViewById(R.id.opiniontinfo_msg_whos);

		// Built here because onCreate runs before the first onResume, which needs connection to
		// exist.
		connection = new ConnectionToService(this, handler);
		handleLayout = (LinearLayout) findViewById(R.id.opiniontinfo_layout_hository);
		handListview = (ListView) findViewById(R.id.opiniontinfo_hository_listview);
		msgLayout = (RelativeLayout) findViewById(R.id.opiniontinfo_relative_03);
		controLayout = (LinearLayout) findViewById(R.id.opiniontinfo_layout_control);
		huifu = (TextView) findViewById(R.id.opiniontinfo_layout_huifu);
		shangbao = (TextView) findViewById(R.id.opiniontinfo_layout_shangbao);
		contromsg = (EditText) findViewById(R.id.opiniontinfo_layout_controlmsg);

		LinearLayout backLayout = (LinearLayout) findViewById(R.id.titlelayout_layout_back);
		huifu.setOnClickListener(this);
		shangbao.setOnClickListener(this);
		SharedPreferences mShare = getSharedPreferences("saveLoginMsg", MODE_PRIVATE);
		userId = mShare.getString("userId", "");

		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sends {"parameters":{"feel_id":…,"user_id":…}} to GetGroupVoiceRecord with tag 1 and no
	 * progress dialog; when offline nothing is sent and the loading view stays as it is.
	 */
	private void connection() {
		if (CheckInfo.isConnected(this)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("feel_id", article_id);
			map.put("user_id", userId);

			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("parameters", map);
			String pars = JSONHelper.toJSON(map1);
			connection.setInfo("GetGroupVoiceRecord", pars, 1);
			connection.getMessageFromService(false, null, null);
		}
	}

	@SuppressLint("InflateParams")
	private void parseArticlere(String message) {
		HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
		String state = hasmap.get("state").toString().trim();
		String msg = hasmap.get("message").toString().trim();
		// Both flags are unboxed before the state is checked, so the reply must carry them even
		// when state is "failed".
		boolean isReport = (Boolean) hasmap.get("is_report");
		boolean isHandle = (Boolean) hasmap.get("is_handle");
		if (state.equals("failed") && !TextUtils.isEmpty(msg)) {
			mTextview.setText(msg);
			progressbar.setVisibility(View.GONE);
		} else {

			HashMap<String, Object> map = ParseMessage.ParseMsgToMap(message);

			if (map.isEmpty()) {
				mTextview.setText("暂无数据");
				progressbar.setVisibility(View.GONE);
			} else {
				loadLayout.setVisibility(View.GONE);
				msgLayout.setVisibility(View.VISIBLE);

				tv_title.setText(map.get("title").toString());
				tv_tiem.setText(map.get("add_time").toString());
				tv_content.setText(map.get("content").toString());
				tv_state.setText(map.get("state").toString());
				tv_addr.setText(map.get("add_org").toString());
				tv_whos.setText(map.get("user_name").toString());

				// feel_handle holds the handling history as a nested string; when it is non-empty
				// it is parsed into rows, and a null result hides the history section.
				String str_handle = map.get("feel_handle").toString().trim();

				if (!TextUtils.isEmpty(str_handle)) {

					ArrayList<HashMap<String, Object>> handlist = ParseMessage
							.ParseMsgToList(str_handle);
					if (handlist == null) {
						handleLayout.setVisibility(View.GONE);
					} else {
						handleLayout.setVisibility(View.VISIBLE);
						// Cleared before rows are added because onResume reloads the record, and
						// without this every return to the screen would append the history again.
						handleLayout.removeAllViews();
						for (HashMap<String, Object> handleMap : handlist) {
							// One row layout is inflated per history entry and filled from its
							// handle_user, handle_time, action and handle_content values.
							LinearLayout handleItemLayout = (LinearLayout) getLayoutInflater()
									.inflate(R.layout.reply_listveiw_item, null);
							TextView sItemTitle = (TextView) handleItemLayout
									.findViewById(R.id.reply_whos);
							TextView sItemInfo = (TextView) handleItemLayout
									.findViewById(R.id.reply_msg);
							TextView sItemState = (TextView) handleItemLayout
									.findViewById(R.id.reply_state);
							sItemTitle
									.setText(Html
											.fromHtml("<font color='#BEBEBE'>【处理人】:"
													+ handleMap
															.get("handle_user")
															.toString()
													+ "               【处理时间】:"
													+ handleMap.get(
															"handle_time")
															.toString()
													+ "</font>"));

							sItemState.setText(Html
									.fromHtml("<font color='#BEBEBE'>"
											+ handleMap.get("action").toString()
											+ "</font>"));
							sItemInfo
									.setText(Html
											.fromHtml("【处理内容】："
													+ handleMap.get(
															"handle_content")
															.toString()));
							handleLayout.addView(handleItemLayout);
						}
					}
				} else {
					handleLayout.setVisibility(View.GONE);
				}
				// is_handle decides whether the reply/report panel is shown at all, and is_report
				// only toggles the report button inside it; for example is_handle true with
				// is_report false shows the panel with just the reply button.
				if (isHandle) {
					controLayout.setVisibility(View.VISIBLE);
					if (isReport) {
						shangbao.setVisibility(View.VISIBLE);
					} else {
						shangbao.setVisibility(View.GONE);
					}
				} else {
					controLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.opiniontinfo_layout_huifu:
			// Trimmed first, so input made only of spaces counts as empty and is rejected with a
			// toast instead of being sent.
			String msg = contromsg.getText().toString().trim();
			action = "回复";
			if (TextUtils.isEmpty(msg)) {
				Toast.makeText(OpiniontInfoActivity.this, "提交内容不能为空", Toast.LENGTH_LONG).show();
			} else {
				connectionHandler(msg,action);
			}
			break;
		case R.id.opiniontinfo_layout_shangbao:
			String msg1 = contromsg.getText().toString().trim();
			action = "上报";
			if (TextUtils.isEmpty(msg1)) {
				Toast.makeText(OpiniontInfoActivity.this, "提交内容不能为空", Toast.LENGTH_LONG).show();
			}else {
				connectionHandler(msg1,action);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the load parameters plus action and handle_content to SubmitGroupVoiceHandle with tag
	 * 3, showing a progress dialog that the handler closes; when offline nothing is sent and no
	 * message is shown.
	 */
	private void connectionHandler(String str,String action) {
		if (CheckInfo.isConnected(this)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("feel_id", article_id);
			map.put("user_id", userId);
			map.put("action", action);
			map.put("handle_content", str);
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("parameters", map);
			String pars = JSONHelper.toJSON(map1);
			connection.setInfo("SubmitGroupVoiceHandle", pars, 3);
			connection.getMessageFromService(true, "请稍等...", "正在提交数据中....");
		}

	}

}

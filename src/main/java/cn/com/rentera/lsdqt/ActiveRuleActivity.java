/*
 * Loads the activity rules from the service and shows them as HTML in a WebView. onCreate wires
 * the back and refresh buttons and calls getRule, which opens a connection that reports back
 * through handler. The handler closes the connection's progress dialog and passes the reply to
 * parseMsg, which either renders the "activity_rule" field or shows the refresh button with a
 * toast.
 */
package cn.com.rentera.lsdqt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.HashMap;

/**
 * 活动规则
 */
public class ActiveRuleActivity extends Activity {
	WebView webview;
	/**
	 * Replaced on every getRule call; the handler uses it only to stop that connection's progress
	 * dialog.
	 */
	ConnectionToService con;
	TextView btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rule_detail);
		((TextView)findViewById(R.id.partygridsecend_titleLayout).findViewById(R.id.titlelayout_tittlename)).setText("活动规则");
		findViewById(R.id.partygridsecend_titleLayout).findViewById(R.id.titlelayout_layout_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The refresh button is hidden after a successful load and shown again on any failure, so
		// the user can retry.
		btn = (TextView) findViewById(R.id.btn_refresh);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getRule();
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		getRule();
	}
	
	@SuppressLint({ "ShowToast", "SimpleDateFormat", "SetJavaScriptEnabled" })
	protected void parseMsg(Message msg) {
		// The reply text is read before the switch, so every case expects msg.obj to be set.
		String message = msg.obj.toString();
		switch (msg.what) {
		case Connection.INTEXCEPTION:
			btn.setVisibility(View.VISIBLE);
			ShowDialog.ShowToast(this, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			btn.setVisibility(View.VISIBLE);
			ShowDialog.ShowToast(this, "网络异常\n请检查你的网络状况");
			break;

		case Connection.INTSECUCESS:
			HashMap<String, Object> hashMap = ParseMessage.parseLogin(message);
			// Only a "successful" state renders the page; any other state counts as a failed load.
			if("successful".equals(hashMap.get("state").toString())){
				btn.setVisibility(View.GONE);
				HashMap<String, Object> map = ParseMessage.ParseMsgToMap(message);
				WebSettings ws = webview.getSettings();
				ws.setJavaScriptEnabled(true);
				ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				// The rule field holds an HTML fragment, loaded with a blank base URL.
				webview.loadDataWithBaseURL("about:blank", map.get("activity_rule").toString(), "text/html", "utf-8", "");
			}else {
				ShowDialog.ShowToast(this, "加载失败，请重试！");
				btn.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (con != null) {
				con.stopProgressDialog();
			}
			// A null message is handled like a network failure.
			if (msg != null)
				parseMsg(msg);
			else {
				btn.setVisibility(View.VISIBLE);
				ShowDialog.ShowToast(ActiveRuleActivity.this, "网络异常\n请检查你的网络状况");
				
			}
		}
	};
	protected void getRule() {
		// A new connection is made on each request, so a refresh replaces the previous one held in
		// con.
		con = new ConnectionToService(this, handler);
		con.setInfo("GetUserConfig", "", 2);
		con.getMessageFromService(true, "请稍等...", "连接中...");
	}
	
	

}

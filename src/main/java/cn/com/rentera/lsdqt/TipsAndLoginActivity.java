/*
 * Shows an HTML notice passed in by the caller, followed by a name and phone form that verifies
 * the user with the server. The notice and the form sit in two layouts, and the go button swaps
 * from the first to the second. login sends the two fields as JSON through a ConnectionToService,
 * whose reply reaches handler and then parseMsg. On success the returned ids are stored on the
 * MyApplication instance before the next screen opens.
 */
package cn.com.rentera.lsdqt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.HashMap;
import java.util.Map;

public class TipsAndLoginActivity extends Activity {
	/**
	 * Set in login and read by the handler to stop the progress dialog; it is null until the first
	 * request.
	 */
	ConnectionToService con;
	/**
	 * et1 holds the name and et2 the phone number.
	 */
	EditText et1,et2;
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature still runs before setContentView, which is the order it requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tipslogin_activity);
		findViewById(R.id.register_online_imagebutton_menu).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.register_online_tittle)).setText("身份验证");
		WebView	webview=(WebView) findViewById(R.id.webView1);
		WebSettings  ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		// The HTML comes from the 'msg' extra of the launching intent. about:blank is the base for
		// any relative links, and scripts run because of the setting above.
		webview.loadDataWithBaseURL(
				"about:blank", 
				getIntent().getStringExtra("msg"), 
				"text/html","utf-8", "");
		findViewById(R.id.out).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		findViewById(R.id.go).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the notice and reveals the form; no handler here shows the notice again.
				findViewById(R.id.lay1).setVisibility(View.GONE);
				findViewById(R.id.lay2).setVisibility(View.VISIBLE);
				
			}
		});
		//登录
		findViewById(R.id.yanzheng).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		et1= (EditText) findViewById(R.id.et_name);
		et2= (EditText) findViewById(R.id.et_phone);
	}
	//判断网络端口的收发及判断
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (con != null) {
				con.stopProgressDialog();
			}
			if(msg == null){
				ShowDialog.ShowToast(TipsAndLoginActivity.this,"连接出错，请重试!");
			}else{
				parseMsg(msg);
			}
		}
	};
	protected void parseMsg(Message msg) {
		String message = msg.obj.toString();
		int  what = msg.what;
		// Any other what value passes through the switch with no feedback.
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(TipsAndLoginActivity.this,"网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(TipsAndLoginActivity.this,"网络异常\n请检查你的网络状况");
			break;
		case Connection.INTSECUCESS:
			// The state is read with parseLogin, while the ids come from a second parse with
			// ParseMsgToMap. Each key must be present, or its toString call throws a
			// NullPointerException.
			HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
			String state = hasmap.get("state").toString().trim();
			if(state.equals("successful")){
				ShowDialog.ShowToast(TipsAndLoginActivity.this, "验证成功！");
				HashMap<String, Object> map = ParseMessage.ParseMsgToMap(message);
				MyApplication app=MyApplication.getInstance();
				// user_id and user_type are stored on the application instance before the next
				// screen starts.
				app.setDs_id(map.get("user_id").toString());
				app.setDs_type(map.get("user_type").toString());
				startActivity(new Intent(this, DangyuanDianshangActivtiy.class));
				// finish removes this screen, so pressing back does not return to the form.
				finish();
			}else {
				ShowDialog.ShowToast(TipsAndLoginActivity.this, "验证失败！");
			}
			break;
		}
	}
	//登录
	void login(){
		String name = et1.getText().toString().trim();
		String phone = et2.getText().toString().trim();
		// Both trimmed fields must be non-empty; the phone number's format is not checked here.
		if("".equals(name) ||"".equals(phone) ){
			ShowDialog.ShowToast(TipsAndLoginActivity.this, "请输入姓名和手机号!");
		}else{
			con = new ConnectionToService(this, handler);
			// Payload shape is {"parameters": {"user_tel", "real_name"}}, sent to
			// GetRetailerLogin.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("user_tel", phone);
			map.put("real_name", name);
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("parameters", map);
			String pars = JSONHelper.toJSON(map1);
			con.setInfo("GetRetailerLogin", pars, 1);
			con.getMessageFromService(true, "", "正在验证身份...");
		}
	}
}

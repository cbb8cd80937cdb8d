/*
 * Lets a user change a password by entering a user name, the old password and the new one twice.
 * subMit checks the fields locally and, when a network connection is reported, posts them as JSON
 * through a ConnectionToService. The reply comes back on handler, which stops the progress and
 * passes the message to parseSubmit. Success closes the screen; failure shows the server's own
 * message.
 */
package cn.com.rentera.lsdqt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.HashMap;
import java.util.Map;

public class UpdatePasswordActivity extends Activity {

	/**
	 * Created in subMit for each request and read by the handler; it is null before the first
	 * request.
	 */
	ConnectionToService con;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (con != null) {
				con.stopProgressDialog();
			}
			if (msg == null) {
				
				ShowDialog.ShowToast(UpdatePasswordActivity.this,
						"网络异常\n请检查你的网络状况");
			} else {
				parseSubmit(msg);
				// The base Handler is called only after the reply has been parsed.
				super.handleMessage(msg);
			}

		}

	};

	// 解析返回的信息
	private void parseSubmit(Message msg) {
		String message = msg.obj.toString();
		int what = msg.what;
		HashMap<String, Object> subMap;
		switch (what) {
		case Connection.INTEXCEPTION: {

			ShowDialog.ShowToast(UpdatePasswordActivity.this,
					"网络异常\n请检查你的网络状况");
			break;
		}
		case Connection.INTCONNECTTIMEOUT:

			ShowDialog.ShowToast(UpdatePasswordActivity.this,
					"网络异常\n请检查你的网络状况");
			break;
		case Connection.INTSECUCESS: {
			// ParseMsgToMap1 must yield both the state and message keys. Only a trimmed
			// 'successful' state counts as success; any other value shows the returned message
			// text.
			subMap = ParseMessage.ParseMsgToMap1(message);
			String state = subMap.get("state").toString().trim();
			String submsg = subMap.get("message").toString().trim();
			if (state.equals("successful")) {
				ShowDialog.ShowToast(UpdatePasswordActivity.this, "密码修改成功！");
				finish();
			} else
				ShowDialog.ShowToast(UpdatePasswordActivity.this, submsg);
			break;
		}
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature comes before setContentView, the order it requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_password);
		findViewById(R.id.opinionoffer_titlelayout)
				.findViewById(R.id.titlelayout_layout_back)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.titlelayout_tittlename)).setText("修改密码");
		findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				subMit();
			}
		});
	}

	// 提交信息
	private void subMit() {
		EditText et_name = (EditText) findViewById(R.id.user_name);
		String name = et_name.getText().toString().trim();

		EditText et_pass = (EditText) findViewById(R.id.old_pass);
		String oldpass = et_pass.getText().toString().trim();

		EditText et_newpass = (EditText) findViewById(R.id.new_pass);
		String newpass = et_newpass.getText().toString().trim();

		EditText et_newpass2 = (EditText) findViewById(R.id.new_pass2);
		String newpass2 = et_newpass2.getText().toString().trim();
		// Checks run in order: any empty trimmed field first, then a mismatch between the two new
		// entries. For example, 'abc1' and 'abc2' pass the first check and stop at the second.
		if ("".equals(name) || "".equals(oldpass) || "".equals(newpass)
				|| "".equals(newpass2))
			ShowDialog.ShowToast(UpdatePasswordActivity.this, "请将信息填写完整！");
		else if (!newpass.equals(newpass2))
			ShowDialog.ShowToast(UpdatePasswordActivity.this, "两次输入的新密码不一致!");
		else {
			// If CheckInfo reports no connection, the method returns with no request and no toast.
			if (CheckInfo.isConnected(UpdatePasswordActivity.this)) {
				con = new ConnectionToService(this, handler);
				// Payload shape is {"parameters": {"user_name", "old_password", "new_password"}};
				// the repeated new password is used only for the local check.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("user_name", name);
				map.put("old_password", oldpass);
				map.put("new_password", newpass);
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("parameters", map);
				String pars = JSONHelper.toJSON(map1);
				con.setInfo("SubmitUpdatePwd", pars, 1);
				con.getMessageFromService(true, "", "提交中...");
			}
		}
	}
}

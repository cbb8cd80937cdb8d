/*
 * Lets the user write a text message, gather recipient numbers and submit them to a server.
 * Numbers come from the manual entry field or from a picker activity. Both are appended to one
 * ';'-separated label, which is the only place recipients are held. The send button first checks a
 * local permission, then builds JSON and hands it to a ConnectionToService, whose reply comes back
 * through handler into parseMessage. The type dialog updates smsType and shows or hides the
 * subject row, which decides where the sent title is taken from.
 */
package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.MySpinner;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.sqllite.MsgSQLControler;

import java.util.HashMap;
import java.util.Map;

public class SmsActivity extends Activity implements OnClickListener {

	private MySpinner mspinner;
	private EditText edt_them;
	private EditText edit_msg;
	private EditText edt_addphone;
	private TextView tv_selectedPhone;
	private TextView tv_addphone;
	private TextView tv_selectPhone;
	private TextView tv_send;
	private LinearLayout themLayout;
	/**
	 * Sent as the type field. It is empty for the first type and otherwise the dialog index as
	 * text, and only showSmsTypeDialog changes it.
	 */
	private String smsType = "";
	/**
	 * Created anew for each submission in send; the handler reads it to stop the progress dialog.
	 */
	ConnectionToService con;
	/**
	 * Index last picked in the type dialog, passed back as its checked row; -1 leaves no row
	 * checked the first time.
	 */
	private int selIndex = -1;
	private TextView tv_deletPhone;
	private MsgSQLControler  sqlcontroler;
	private String realName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, so the title bar is removed first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_msn);
		initView();
	}

	private void initView() {
		sqlcontroler = new MsgSQLControler(this);
		mspinner = (MySpinner) findViewById(R.id.layout_sms_type);
		edt_them = (EditText) findViewById(R.id.layout_sms_them);
		edit_msg = (EditText) findViewById(R.id.layout_sms_msg);
		edt_addphone = (EditText) findViewById(R.id.layout_sms_addphone);
		tv_selectedPhone = (TextView) findViewById(R.id.layout_sms_selectedphone);
		tv_addphone = (TextView) findViewById(R.id.layout_sms_add);
		tv_selectPhone = (TextView) findViewById(R.id.layout_sms_select);
		tv_send = (TextView) findViewById(R.id.btn_fs);
		themLayout=(LinearLayout) findViewById(R.id.layout_sms_them_layout);
		tv_addphone.setOnClickListener(this);
		tv_selectPhone.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		mspinner.setOnClickListener(this);	
		// The default label matches the first dialog entry, which pairs with smsType starting
		// empty.
		mspinner.setTextViewText("一般短信");
		
		// Title and back views are looked up inside the title layout container rather than the
		// whole window.
		TextView title=(TextView)findViewById(R.id.layout_sms_titlelayout).findViewById(R.id.titlelayout_tittlename);
		LinearLayout backLayout=(LinearLayout)findViewById(R.id.layout_sms_titlelayout).findViewById(R.id.titlelayout_layout_back);
				
		title.setText("短信平台");
		backLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_layout_back://返回
			this.finish();
			break;
		case R.id.layout_sms_type:// 短信类型
			showSmsTypeDialog();
			break;
		case R.id.layout_sms_add:// 添加号码
			KeyBoardCancle();
			String phone = edt_addphone.getText().toString().trim();
			if ("".equals(phone)) {
				Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			// The trimmed number must be 11 digits, starting with 1 and then 3, 5 or 8. For
			// example, 13812345678 passes, while 12812345678 fails on the second digit and only
			// marks the field with an error.
			if(!phone.matches("[1][358]\\d{9}")){
				edt_addphone.requestFocus();
				edt_addphone.setError("请输入正确的手机号码！");
				break;
			}else{
			// A new number is joined with ';' onto whatever the label already holds, so adding
			// 13800000000 to '13911111111' gives '13911111111;13800000000'. Repeated numbers are
			// appended again.
			String phones = tv_selectedPhone.getText().toString();
			if ("".equals(phones))
				tv_selectedPhone.setText(phone);
			else
				tv_selectedPhone.setText(phones + ";" + phone);
			}
			// Only reached after a valid number was appended; both error paths break earlier and
			// leave the text for correction.
			edt_addphone.setText("");
			break;
		case R.id.layout_sms_select:// 选择号码
			KeyBoardCancle();
			// Request code 88 must match the check in onActivityResult, which also expects result
			// code 88.
			startActivityForResult(new Intent(this,
					SelectPeopleDialogActivity.class), 88);
			break;
		// Sending goes ahead only when the local permission lookup for sms_platform/add returns
		// true. The title comes from the subject field while that row is visible and from the
		// spinner label otherwise, so types 1 and 2 send the type name as the title.
		case R.id.btn_fs:
			//判断权限是否已经开启
			if (sqlcontroler.Selecremission("sms_platform","add")) {
                // 确定发送
                String zt = themLayout.getVisibility() == View.VISIBLE ? edt_them.getText().toString() : mspinner.getTextViewText();
                String nr = edit_msg.getText().toString();
                String hm = tv_selectedPhone.getText().toString();

                // If the title, body or recipient list is empty, a toast is shown and no request
                // is made.
                if ("".equals(zt) || "".equals(nr) || "".equals(hm)) {
                    Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Payload shape: {"parameters": {"title", "content", "number_list", "type"}}, where
                // number_list is the ";"-joined string as shown and type is "", "1" or "2".
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", zt);
                map.put("content", nr);
                map.put("number_list", hm);
                map.put("type", smsType);
                Map<String, Object> obj = new HashMap<String, Object>();
                obj.put("parameters", map);
                // The serialized JSON is all that send needs; the server reply arrives later on
                // handler.
                String pars = JSONHelper.toJSON(obj);
                send(pars);

            }else {
                Toast.makeText(this,"对不起，你暂无该功能权限",Toast.LENGTH_LONG).show();
            }
			break;
		}
	}

	// 显示短信类型的选择框
	private void showSmsTypeDialog() {
		// Array order defines the indexes stored in selIndex and sent in smsType, so reordering
		// changes what the server receives.
		final String[] smstypes = new String[] { "一般短信", "政治问候",
				"生日问候" };

		new AlertDialog.Builder(this).setTitle("选择短信类型")
				.setSingleChoiceItems(smstypes, selIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Picking index 2, for example, sets selIndex to 2, the label to
								// the third entry and smsType to '2', and hides the subject row.
								selIndex = which;
								mspinner.setTextViewText(smstypes[which]);// 设置新的类型
								smsType = (which == 0) ? "" : which + "";// 0表示一般短信
																			// ，其它传递的是数字
								// 隐藏主题布局
								if (selIndex == 1 || selIndex == 2)
									themLayout.setVisibility(View.GONE);
								else
									themLayout.setVisibility(View.VISIBLE);
								// Dismissing on tap makes the list act as a picker; the cancel
								// button leaves every value unchanged.
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a reply to request 88 that also carries result code 88 is used. Its 'phones' extra
		// is appended with ';' the same way a typed number is.
		if (requestCode == 88 && resultCode == 88) {
			String phones = data.getStringExtra("phones");

			String s = tv_selectedPhone.getText().toString();
			if ("".equals(s))
				tv_selectedPhone.setText(phones);
			else
				tv_selectedPhone.setText(s + ";" + phones);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the main thread, so it can update views. It stops any progress first, then treats a
	 * null message as a network failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (con != null) {
				con.stopProgressDialog();
			}
			if(msg == null){
				Toast.makeText(SmsActivity.this, "网络异常\n请检查你的网络状况", Toast.LENGTH_SHORT).show();
			}else{
				parseMessage(msg);
			}
		}
	};

	protected void parseMessage(Message msg) {
		// msg.obj is expected to be non-null for every what value, since toString is called before
		// the switch.
		String message = msg.obj.toString();
		HashMap<String, Object> hasmap;
		int what = msg.what;
		switch (what) {
		// Exceptions and timeouts show the same network toast.
		case Connection.INTEXCEPTION:
			Toast.makeText(SmsActivity.this, "网络异常\n请检查你的网络状况",
					Toast.LENGTH_SHORT).show();
			break;
		case Connection.INTCONNECTTIMEOUT:
			Toast.makeText(SmsActivity.this, "网络异常\n请检查你的网络状况",
					Toast.LENGTH_SHORT).show();
			break;
		case Connection.INTSECUCESS:
			// parseLogin reads the state and message keys from the submit reply; only a trimmed
			// 'successful' state counts as success.
			hasmap = ParseMessage.parseLogin(message);
			String state = hasmap.get("state").toString().trim();
			String msgs = hasmap.get("message").toString().trim();
			if (state.equals("successful")) {
				Toast.makeText(SmsActivity.this, "提交成功！", Toast.LENGTH_SHORT)
						.show();
				// On success the text fields and recipient list are cleared. The chosen type,
				// selIndex and subject row visibility stay as they were.
				edt_them.setText("");
				edt_addphone.setText("");
				edit_msg.setText("");
				tv_selectedPhone.setText("");
			} else
				Toast.makeText(SmsActivity.this, "提交失败，请重试！",
						Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}
	protected void send(String parames){
		// Each call replaces the previous reference, so the handler stops only the latest
		// connection's progress.
		con = new ConnectionToService(this, handler);
		con.setInfo("SubmitMessage", parames, 1);
		con.getMessageFromService(true, "", "正在提交");
	}
	/**
	 * 回收小键盘
	 */
	public void KeyBoardCancle(){
		// peekDecorView returns null while the window has no decor yet; in that case there is no
		// window token and nothing to hide.
		View view = getWindow().peekDecorView();
		  if (view != null) {
		      InputMethodManager inputmanger = (InputMethodManager) 
		getSystemService(INPUT_METHOD_SERVICE);
		   inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		  }
	}
}

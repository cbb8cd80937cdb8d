/*
 * Runs the screen where a user picks a suggestion category, enters a title and body, and moves on
 * to a follow-up screen. It also builds a popup form that collects name, phone, an organisation
 * chosen through SelectOrgActivity, user type and openness, and posts everything with the
 * "SubmitGroupVoice" call. Both network requests report back through one Handler, which routes on
 * msg.arg1: 1 goes to the submit parser and INTGETCATEGORYLIST goes to the category parser. The
 * category list fills `list`, the choice dialog sets `selectItem` and `category_id` from it, and
 * the submit branch refuses to proceed until a choice exists.
 */
package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.MySpinner;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves as click, radio-change and touch listener, so onClick and onCheckedChanged
 * dispatch on view ids from both the main layout and the popup layout.
 */
public class OpinionOfferActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

	private LinearLayout imagBack, imagHome;
	private TextView tittle;
	private MySpinner spinner;
	private EditText edit1, edit2;
	private TextView submit;

	private EditText edt_name, edt_phone;
	private TextView edt_addr;
	private WindowManager.LayoutParams lp;
	private Window window;
	private PopupWindow popupWindow;
	/**
	 * -1 means no category has been chosen yet. The submit branch rejects that value, and the
	 * dialog passes it as the checked index, so no row is preselected before the first pick.
	 */
	private int selectItem = -1;
	private String titlemsg, content, userId, orgId;
	private int category_id, channel_id;
	/**
	 * Stays null until a category response succeeds. Each map must carry "category_title",
	 * "channel_id" and "category_id", because the spinner and the choice dialog read those keys by
	 * list index.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Stays 0 until a user-type radio becomes checked; it then becomes 1 or 2 and is sent as
	 * "user_type".
	 */
	private int userType = 0;
	private boolean isOpen = true;
	private ConnectionToService connection;
	/**
	 * Created as a field of the Activity, so it is bound to the main thread and can touch views
	 * directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Closes the progress UI of whichever request last replaced `connection` before any
			// result is shown.
			if (connection != null) {
				connection.stopProgressDialog();
			}
			// A null message is treated the same as a network failure.
			if (msg == null) {
				ShowDialog.ShowToast(OpinionOfferActivity.this, "网络异常\n请检查你的网络状况");
			} else {
				int arg = msg.arg1;
				switch (arg) {
				case 1:
					parseSubmit(msg);
					break;
				case Connection.INTGETCATEGORYLIST:
					parseArticlereCode(msg);
					break;
				}
				super.handleMessage(msg);
			}
		}

	};

	/**
	 * Maps the outcome codes to toasts. Only a parsed "state" of exactly "successful" clears both
	 * input fields; any other state shows the server's "message", or a generic failure text when
	 * that is empty.
	 */
	private void parseSubmit(Message msg) {
		String message = msg.obj.toString();
		int what = msg.what;
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(OpinionOfferActivity.this, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(OpinionOfferActivity.this, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTSECUCESS:
			HashMap<String, Object> subMap = ParseMessage.ParseMsgToMap1(message);
			String state = subMap.get("state").toString().trim();
			String remessage = subMap.get("message").toString().trim();
			if (state.equals("successful")) {
				ShowDialog.ShowToast(OpinionOfferActivity.this, "提交成功");
				edit1.setText("");
				edit2.setText("");
			} else {
				// 用于接收服务器返回的错误类型
				if (TextUtils.isEmpty(remessage)) {
					ShowDialog.ShowToast(OpinionOfferActivity.this, "提交失败");
				} else {
					ShowDialog.ShowToast(OpinionOfferActivity.this, remessage);
				}
			}
			break;
		}
	}

	/**
	 * On success this replaces `list`. On failure `list` keeps its old value, which is null on
	 * first load, so tapping the spinner then shows the no-data toast.
	 */
	private void parseArticlereCode(Message msg) {
		String message = msg.obj.toString();
		int what = msg.what;
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(OpinionOfferActivity.this, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(OpinionOfferActivity.this, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTSECUCESS:
			list = ParseMessage.ParseMsg(message);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView adds content, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion_offer);
		initView();
		// Requests the categories as soon as the screen is built, so the spinner has data by the
		// time it is tapped.
		getMyQuestion();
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
		// Cached so that dismissPop can restore the window's alpha without fetching the attributes
		// again.
		window = this.getWindow();
		lp = window.getAttributes();
		imagBack = (LinearLayout) findViewById(R.id.opinionoffer_titlelayout).findViewById(R.id.titlelayout_layout_back);
		imagHome = (LinearLayout) findViewById(R.id.opinionoffer_titlelayout).findViewById(R.id.titlelayout_layout_home);
		tittle = (TextView) findViewById(R.id.opinionoffer_titlelayout).findViewById(R.id.titlelayout_tittlename);
		spinner = (MySpinner) findViewById(R.id.opinion_offer_myspinner);
		edit1 = (EditText) findViewById(R.id.opinion_offer_edittext);
		edit2 = (EditText) findViewById(R.id.opinion_offer_edittext1);
		submit = (TextView) findViewById(R.id.opinion_offer_submit);
		ImageView imageView = (ImageView) findViewById(R.id.opinionoffer_titlelayout).findViewById(R.id.titlelayout_imageview_back);
		imageView.setImageResource(R.drawable.ico_back);
		submit.setOnClickListener(this);
		spinner.setOnClickListener(this);
		imagBack.setOnClickListener(this);
		imagHome.setOnClickListener(this);
		spinner.setTextViewText("---请选择---");
		tittle.setText("群众心声");
		// If the "saveLoginMsg" preferences are empty, `userId` stays null.
		SharedPreferences shared = getSharedPreferences("saveLoginMsg", MODE_PRIVATE);
		if (!shared.getAll().isEmpty()) {
			userId = shared.getString("userId", null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_layout_back: // 返回
			OpinionOfferActivity.this.finish();
			break;
		case R.id.titlelayout_layout_home:
			startActivity(new Intent(this, HomePageActivity.class));
			finish();
			break;
		case R.id.opinion_offer_myspinner:
			if (list == null) {
				ShowDialog.ShowToast(this, "暂无数据");
			} else {
				// Titles are copied in list order, so the index the dialog returns in `which` is
				// also the list index used for channel_id and category_id.
				String[] strs = new String[list.size()];
				for (int i = 0; i < strs.length; i++) {
					strs[i] = list.get(i).get("category_title").toString().trim();
				}
				showSingleChoiceDialog(strs, "建议类型");
			}
			break;
		case R.id.opinion_offer_submit:
			titlemsg = edit1.getText().toString().trim();
			content = edit2.getText().toString().trim();
			// Checks run in order: category first, then title and content. For example, empty text
			// with no category reports only the missing category.
			if (selectItem == -1) {
				ShowDialog.ShowToast(this, "请选择建议类型");
			} else if (TextUtils.isEmpty(titlemsg) || TextUtils.isEmpty(content)) {
				ShowDialog.ShowToast(this, "建议内容或标题不能为空");
			} else {
				// Passes only the title, the content and the numeric category_id. This screen does
				// not post anything itself in this branch.
				Intent intent = new Intent(OpinionOfferActivity.this, AddopinionfOfferActivity.class);
				intent.putExtra("titlemsg", titlemsg);
				intent.putExtra("content", content);
				intent.putExtra("category_id", category_id);
				startActivity(intent);
			}
			break;
		// Request code 3 must match the case in onActivityResult, which fills orgId and the
		// address field.
		case R.id.pop_opinion_edittext3:
			Intent intent = new Intent(OpinionOfferActivity.this, SelectOrgActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.pop_opinion_submit:
			String str_phone = edt_phone.getText().toString().trim();
			String str_name = edt_name.getText().toString().trim();
			// orgId is set only by a successful return from SelectOrgActivity, so the popup cannot
			// submit until an organisation has been picked.
			if (TextUtils.isEmpty(orgId) || TextUtils.isEmpty(str_name) || TextUtils.isEmpty(str_phone)) {
				ShowDialog.ShowToast(this, "请将内容填写完整");
			} else {
				submitQuestion(str_name, str_phone);
			}
			break;
		case R.id.pop_opinion_delet:
			dismissPop();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed returns are ignored, leaving any earlier orgId and organisation name
		// in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				orgId = data.getStringExtra("orgId");
				String orgName = data.getStringExtra("orgName");
				edt_addr.setText(orgName);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Passing `selectItem` as the checked index makes a reopened dialog show the previous pick.
	 */
	private void showSingleChoiceDialog(final String[] provinces, String title) {
		AlertDialog.Builder singleChoiceDialog =
				new AlertDialog.Builder(OpinionOfferActivity.this);
		singleChoiceDialog.setTitle(title);
		// 第二个参数是默认选项，即当前选中项
		singleChoiceDialog.setSingleChoiceItems(provinces, selectItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectItem = which;
						spinner.setTextViewText(provinces[which]);
						// These casts require the parsed values to be Integer objects; any other
						// type throws ClassCastException.
						channel_id = (Integer) (list.get(which).get("channel_id"));
						category_id = (Integer) (list.get(which).get("category_id"));
						dialog.cancel();
					}
				});
		singleChoiceDialog.setNegativeButton("取消", null);
		singleChoiceDialog.show();
	}

	/**
	 * Sends {"parameters":{"category_code":"qunzhongxinsheng"}}. When there is no connection,
	 * nothing is sent and no toast appears, so `list` stays null.
	 */
	private void getMyQuestion() {
		if (CheckInfo.isConnected(OpinionOfferActivity.this)) {
			connection = new ConnectionToService(OpinionOfferActivity.this, handler);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("category_code", "qunzhongxinsheng");
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("parameters", map);
			String pars = JSONHelper.toJSON(map1);
			connection.setInfo(Connection.GETCATEGORYLIST, pars, Connection.INTGETCATEGORYLIST);
			connection.getMessageFromService(false, null, null);
		}
	}

	/**
	 * 提交
	 * 
	 * @param strname
	 * @param strphone
	 */
	private void submitQuestion(String strname, String strphone) {
		// Builds the same {"parameters":{...}} envelope from the form fields and from titlemsg,
		// content and category_id, which the submit branch captured earlier. Request code 1 makes
		// the handler route the reply to parseSubmit. When offline, nothing happens.
		if (CheckInfo.isConnected(this)) {
			connection = new ConnectionToService(this, handler);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("category_id", category_id);
			map.put("user_name", strname);
			map.put("user_tel", strphone);
			map.put("user_type", userType);
			map.put("is_open", isOpen);
			map.put("title", titlemsg);
			map.put("org_id", orgId);
			map.put("content", content);

			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("parameters", map);
			String pars = JSONHelper.toJSON(map1);
			connection.setInfo("SubmitGroupVoice", pars, 1);
			connection.getMessageFromService(true, "请稍等...", "正在提交数据！");
		}
	}

	/**
	 * Does nothing unless the popup exists and is showing. Before closing it, resets the dimmed
	 * window alpha to fully opaque.
	 */
	private void dismissPop() {
		if (popupWindow != null && popupWindow.isShowing()) {
			lp.alpha = 1.0f;
			window.setAttributes(lp);
			popupWindow.dismiss();
		}
	}

	/**
	 * Inflates the contact form, shows it centred in the window that holds the title field, and
	 * then looks up its views so the popup ids in onClick can be served.
	 */
	private void showPopupWindow(String titlemsg, String contentmsg) {
		LinearLayout popuLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.pop_addopinionoffer, null, true);
		// 创建PopupWindow实例，宽高自适应内容
		popupWindow = new PopupWindow(popuLayout, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		// 如果不设置背景，就不会响应点击外部自动退出事件
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置外部可单击
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(true);
		// 进入退出动画
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation((View) findViewById(R.id.opinion_offer_edittext), Gravity.CENTER, 0, 0);
		// 更新PopupWindow状态
		popupWindow.update();

		RadioButton rbutton1 = (RadioButton) popuLayout.findViewById(R.id.pop_opinion_rbutton1);
		RadioButton rbutton2 = (RadioButton) popuLayout.findViewById(R.id.pop_opinion_rbutton2);
		RadioButton rbutton3 = (RadioButton) popuLayout.findViewById(R.id.pop_opinion_rbutton3);
		RadioButton rbutton4 = (RadioButton) popuLayout.findViewById(R.id.pop_opinion_rbutton4);
		edt_phone = (EditText) popuLayout.findViewById(R.id.pop_opinion_edittext1);
		edt_name = (EditText) popuLayout.findViewById(R.id.pop_opinion_edittext2);
		edt_addr = (TextView) popuLayout.findViewById(R.id.pop_opinion_edittext3);
		TextView tv_sub = (TextView) popuLayout.findViewById(R.id.pop_opinion_submit);
		TextView tv_delet = (TextView) popuLayout.findViewById(R.id.pop_opinion_delet);
		// These calls run before the listeners are attached below, so they set the visible
		// defaults without changing userType or isOpen.
		rbutton1.setChecked(true);
		rbutton3.setChecked(true);
		tv_delet.setOnClickListener(this);
		tv_sub.setOnClickListener(this);
		rbutton1.setOnCheckedChangeListener(this);
		rbutton2.setOnCheckedChangeListener(this);
		rbutton3.setOnCheckedChangeListener(this);
		rbutton4.setOnCheckedChangeListener(this);
		edt_addr.setOnClickListener(this);

	}

	/**
	 * Acts only on the button that became checked; the unchecking of its partner is ignored.
	 * Buttons 1 and 2 choose the user type, and buttons 3 and 4 choose whether the submission is
	 * open.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.pop_opinion_rbutton1:
				userType = 1;
				break;
			case R.id.pop_opinion_rbutton2:
				userType = 2;
				break;
			case R.id.pop_opinion_rbutton3:
				isOpen = true;
				break;
			case R.id.pop_opinion_rbutton4:
				isOpen = false;
				break;
			}
		}
	}

	/**
	 * Returning false leaves the event unconsumed, so the view's normal touch handling still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}

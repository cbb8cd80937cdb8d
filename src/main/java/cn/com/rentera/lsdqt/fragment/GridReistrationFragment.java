/*
 * Lets the user fill in and submit an event registration form whose category is picked from a list
 * fetched from the service. onActivityCreated binds the views and sends request code 1
 * ("GetEnumList" for "EventType"). Its reply fills list, which the category field turns into a
 * single-choice dialog that sets selectItem and category_id. The submit button checks the fields
 * and sends request code 2 ("SubmitEvent"). handler closes any progress dialog and then routes
 * each reply by arg1 to parseArticlereCode or parseSubmit. Both requests are skipped without
 * notice when CheckInfo reports no connection.
 */
package cn.com.rentera.lsdqt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.DateTimeButton;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.MySpinner;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GridReistrationFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener {
	private View fragmentLayout;
	private Activity ac;
	/**
	 * Category rows from the service, null until request 1 succeeds. The "key" value of each row
	 * serves both as the label shown and as the category sent.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private String userId;

	private LinearLayout imagBack, imagHome;
	private TextView tittle, submit;
	private ConnectionToService connection;
	private MySpinner spinner;
	private EditText edit1, edit2, edit4, edit5;
	private DateTimeButton datatime;
	private CheckBox checkbox;

	/**
	 * Index of the chosen category, or -1 until one is picked. A value of -1 makes the dialog show
	 * no item checked and blocks submission.
	 */
	private int selectItem = -1;
	private Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	/**
	 * Set together with selectItem in the dialog, so it is non-null whenever submission passes the
	 * selectItem check.
	 */
	private String category_id;

	/**
	 * Each request replaces connection, so the progress dialog stopped here belongs to the latest
	 * request. arg1 is the code given to setInfo: 1 for categories and 2 for submission.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 关闭对话框
			if (null != connection) {
				connection.stopProgressDialog();
			}
			// 网络错误异常判断
			if (msg == null) {
				ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
				return;
			}
			int arg = msg.arg1;
			switch (arg) {
			case 1:// 事件类别解析
				parseArticlereCode(msg);
				break;
			case 2:// 提交事件
				parseSubmit(msg);
				break;
			}
			super.handleMessage(msg);
		}

	};

	private void parseSubmit(Message msg) {
		String message = msg.obj.toString();
		int what = msg.what;
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			break;
		// A successful reply clears the four text fields, while the category, the time and the
		// checkbox keep their values for the next entry.
		case Connection.INTSECUCESS:
			HashMap<String, Object> subMap = ParseMessage
					.ParseMsgToMap1(message); // 解析结果反馈消息
			String state = subMap.get("state").toString().trim();
			String subMsg = subMap.get("message").toString().trim();
			if (state.equals("successful")) {
				ShowDialog.ShowToast(ac, "提交成功");
				edit1.setText("");
				edit2.setText("");
				edit4.setText("");
				edit5.setText("");
			} else {
				// A rejection without text shows a generic failure toast; otherwise the service's
				// own message is shown.
				if (TextUtils.isEmpty(subMsg)) {
					ShowDialog.ShowToast(ac, "提交失败");
				} else {
					ShowDialog.ShowToast(ac, subMsg);
				}
			}
			break;
		}
	}

	// 解析事件类别列表
	private void parseArticlereCode(Message msg) {
		String message = msg.obj.toString();
		int what = msg.what;
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			break;
		// On success list is replaced whole. On failure it keeps its earlier value, which is null
		// if no fetch ever succeeded.
		case Connection.INTSECUCESS:
			list = ParseMessage.ParseMsg(message);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (fragmentLayout == null) {
			fragmentLayout = inflater.inflate(R.layout.grid_registration,
					container, false);
		} else {
			ViewGroup parent = (ViewGroup) fragmentLayout.getParent();
			if (parent != null)
				parent.removeView(fragmentLayout);
		}
		return fragmentLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ac = getActivity();

		initView();
		getMyQuestion();// 获取事件系统类别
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
		imagBack = (LinearLayout) fragmentLayout
				.findViewById(R.id.titlelayout_layout_back);
		imagHome = (LinearLayout) fragmentLayout
				.findViewById(R.id.titlelayout_layout_home);
		tittle = (TextView) fragmentLayout
				.findViewById(R.id.titlelayout_tittlename);
		spinner = (MySpinner) fragmentLayout
				.findViewById(R.id.grid_registration_myspinner);
		edit1 = (EditText) fragmentLayout
				.findViewById(R.id.grid_registration_text1);
		edit2 = (EditText) fragmentLayout
				.findViewById(R.id.grid_registration_text2);
		datatime = (DateTimeButton) fragmentLayout
				.findViewById(R.id.grid_registration_text3);
		edit4 = (EditText) fragmentLayout
				.findViewById(R.id.grid_registration_text4);
		edit5 = (EditText) fragmentLayout
				.findViewById(R.id.grid_registration_text5);
		checkbox = (CheckBox) fragmentLayout
				.findViewById(R.id.grid_registration_checkbox);
		submit = (TextView) fragmentLayout
				.findViewById(R.id.grid_registration_submit);

		ImageView imag = (ImageView) fragmentLayout
				.findViewById(R.id.titlelayout_imageview_back);
		imag.setImageResource(R.drawable.ico_mune);

		submit.setOnClickListener(this);
		spinner.setOnClickListener(this);
		imagBack.setOnClickListener(this);
		imagHome.setOnClickListener(this);

		spinner.setTextViewText("---请选择---");
		tittle.setText("排查登记");

		SharedPreferences shared = getActivity().getSharedPreferences(
				"saveLoginMsg", Context.MODE_PRIVATE);
		if (!shared.getAll().isEmpty()) {
			userId = shared.getString("userId", null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grid_registration_myspinner:
			// list is null when the fetch failed or was skipped offline. An empty list still opens
			// a dialog, but with no choices.
			if (list == null) {
				ShowDialog.ShowToast(ac, "暂无数据");
			} else {
				int size = list.size();
				String[] strs = new String[size];
				for (int i = 0; i < size; i++) {
					strs[i] = list.get(i).get("key").toString().trim();
				}
				showSingleChoiceDialog(strs, "事件类别");
			}
			break;
		case R.id.grid_registration_submit:// 提交
			String str_them = edit1.getText().toString().trim();
			String str_addr = edit2.getText().toString().trim();
			String str_time = datatime.getText().toString().trim();
			String str_peop = edit4.getText().toString().trim();
			String str_conten = edit5.getText().toString().trim();
			int istag = checkbox.isChecked() ? 1 : 0;

			// The category is checked first, then the four text fields. The date button's text is
			// not required and is sent even if it is empty.
			if (selectItem == -1) {
				ShowDialog.ShowToast(ac, "请选择建议类型");
				return;
			}
			if (TextUtils.isEmpty(str_addr) || TextUtils.isEmpty(str_conten)
					|| TextUtils.isEmpty(str_them) || TextUtils.isEmpty(str_peop)) {
				ShowDialog.ShowToast(ac, "请将内容填写完整");
				return;
			}

			submitQuestion(str_them, str_addr, str_time, str_peop, str_conten,
					istag);

			break;

		case R.id.titlelayout_layout_back:
			((SlidingFragmentActivity) ac).getSlidingMenu().toggle();
			break;
		}

	}

	/**
	 * 弹出单选框
	 * 
	 * @param provinces
	 *            选项参数
	 * @param title
	 *            标题
	 */
	private void showSingleChoiceDialog(final String[] provinces, String title) {
		new AlertDialog.Builder(ac)
				.setTitle(title)
				.setSingleChoiceItems(provinces, selectItem,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// which indexes provinces, which was built from list in the same
								// order, so list.get(which) is the chosen row. Passing selectItem
								// as the checked item reopens the dialog on the previous choice.
								selectItem = which;
								spinner.setTextViewText(provinces[which]);// 设置文本信息
								category_id = list.get(which).get("key")
										.toString();
								dialog.cancel(); // 取消对话框
							}
						})
				.setNegativeButton("取消", null).show();
	}

	/**
	 * 获取事件系统类别
	 * 
	 */
	private void getMyQuestion() {
		// Offline this fetch is not retried, so list stays null and the category field only shows
		// a no-data toast.
		if (CheckInfo.isConnected(ac)) {
			connection = new ConnectionToService(ac, handler);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", "EventType");

			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("parameters", map);
			String pars = JSONHelper.toJSON(map1);
			connection.setInfo("GetEnumList", pars, 1);// 1获取事件系统类别
			connection.getMessageFromService(false, null, null);
		}
	}

	/**
	 * 提交事件信息
	 * 
	 * @param them
	 *            事件标题
	 * @param addr
	 *            事件发生地址
	 * @param time
	 *            事件发生时间
	 * @param pp
	 *            相关人
	 * @param content
	 *            事件内容
	 * @param istag
	 *            勾选框状态，1为选中，0为未选中
	 */
	private void submitQuestion(String them, String addr, String time,
			String pp, String content, int istag) {
		if (CheckInfo.isConnected(ac)) {
			connection = new ConnectionToService(ac, handler);

			// The form values go under "parameters". date_time is the date button's text as shown,
			// and user_id is null when no login was saved.
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("title", them);
			map.put("category", category_id);
			map.put("charge", pp);
			map.put("user_id", userId);
			map.put("content", content);
			map.put("tag", istag);
			map.put("place", addr);
			map.put("date_time", time);

			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("parameters", map);
			String pars = JSONHelper.toJSON(map1);
			connection.setInfo("SubmitEvent", pars, 2);// 2提交事件信息
			connection.getMessageFromService(true, "请稍等...", "正在提交数据！");
		}
	}

	/**
	 * The inner switch has no cases, so the only effect is the return value, which reports every
	 * touch as consumed to any view this listener is set on.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			}
		}
		return true;
	}

}

/*
 * Lets the user drill down through organization levels one list at a time and returns the deepest
 * chosen organization. orgIdList and orgNameList act as a parallel path stack: tapping a row
 * pushes its id and name, and the back button pops one. After either change, getList asks the
 * server for the children of the top id, or for the county level when the stack is empty. Replies
 * go through the handler to parseMessage, which either fills the list or turns the refresh text
 * into a retry or "no sub-organization" notice. Confirming returns the top of the stack.
 */
package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectOrgActivity2 extends Activity {

	TextView back, refresh;
	TextView sure;
	TextView selstr;
	ListView listview;
	ArrayAdapter<String> adapter;
	ArrayList<HashMap<String, Object>> tempList;
	ArrayList<String> orgIdList;
	ArrayList<String> orgNameList;
	ConnectionToService con;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.selectorg_activity);

		findViewById(R.id.register_online_imagebutton_menu).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		((TextView) findViewById(R.id.register_online_tittle)).setText("选择组织机构");
		selstr = (TextView) findViewById(R.id.selstr);
		back = (TextView) findViewById(R.id.btn_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The back button becomes visible only after a push and is hidden once the stack
				// empties, so a pop here has an element to remove.
				orgIdList.remove(orgIdList.size() - 1);
				orgNameList.remove(orgNameList.size() - 1);
				if (orgIdList.size() == 0) {
					back.setVisibility(View.GONE);
					selstr.setText("未选择");
				} else {
					setSelText();
				}
				getList();
			}
		});
		refresh = (TextView) findViewById(R.id.btn_refresh);
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getList();
			}
		});
		sure = (TextView) findViewById(R.id.btn_sure);
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// orgIdList stays null until the first row is tapped, hence the null check.
				if (orgIdList == null || orgIdList.size() == 0) {
					ShowDialog.ShowToast(SelectOrgActivity2.this, "你还未选择机构！");
				} else {
					Intent intent = getIntent();
					intent.putExtra("id",
							orgIdList.get(orgIdList.size() - 1));
					intent.putExtra("name", orgNameList.get(orgNameList.size() - 1));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		listview = (ListView) findViewById(R.id.data_listview);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Adapter positions match tempList, since the names were built from tempList in
				// the same order.
				String name = adapter.getItem(arg2);
				String id = tempList.get(arg2).get("id").toString();
				if (orgIdList == null) {
					orgIdList = new ArrayList<String>();
				}
				orgIdList.add(id);
				if (orgNameList == null) {
					orgNameList = new ArrayList<String>();
				}
				orgNameList.add(name);
				setSelText();
				back.setVisibility(View.VISIBLE);

				getList();
			}

		});

		getList();
	}

	/**
	 * Joins the path with arrows, e.g. names A and B give "A→B→", then drops the final arrow to
	 * get "A→B". Callers only invoke it while orgNameList has at least one name.
	 */
	private void setSelText() {
		String s = "";
		for (String ss : orgNameList) {
			s += ss + "→";
		}
		s = s.substring(0, s.length() - 1);
		selstr.setText(s);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (con != null) {
				con.stopProgressDialog();
			}
			if (msg != null) {
				parseMessage(msg);
			}
		}

	};

	protected void parseMessage(Message msg) {
		String message = msg.obj.toString();
		switch (msg.what) {
		// Exceptions and timeouts both clear the list and make refresh a tappable retry that
		// reruns getList for the current path.
		case Connection.INTEXCEPTION:
			refresh.setVisibility(View.VISIBLE);
			refresh.setText("加载失败，点击重试！");
			refresh.setEnabled(true);
			adapter = null;
			listview.setAdapter(null);
			break;
		case Connection.INTCONNECTTIMEOUT:
			refresh.setVisibility(View.VISIBLE);
			refresh.setText("加载失败，点击重试！");
			refresh.setEnabled(true);
			adapter = null;
			listview.setAdapter(null);
			break;
		case Connection.INTSECUCESS:
			refresh.setVisibility(View.GONE);

			HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
			String state = hasmap.get("state").toString().trim();
			String msgs = hasmap.get("message").toString().trim();

			// 显示提示信息
			if (state.equals("failed")) {
				if (!TextUtils.isEmpty(msgs)) {
					refresh.setVisibility(View.VISIBLE);
					refresh.setText("加载失败，点击重试！");
					refresh.setEnabled(true);
					adapter = null;
					listview.setAdapter(null);
					break;
				}
			}

			// arg1 is the tag 1 that getList passes to setInfo.
			if (msg.arg1 == 1) {
				tempList = ParseMessage.ParseMsg(message);
				if (tempList != null && tempList.size() != 0) {

					// Row i shows the "name" of tempList entry i.
					String[] names = new String[tempList.size()];
					int i = 0;
					for (HashMap<String, Object> map : tempList) {
						names[i] = tempList.get(i).get("name").toString();
						i++;
					}
					adapter = new ArrayAdapter<String>(this,
							R.layout.select_org_list_item_textview, names);
					listview.setAdapter(adapter);
				} else {
					// An empty child list shows the notice with refresh disabled, so the user can
					// only go back or confirm.
					refresh.setVisibility(View.VISIBLE);
					refresh.setText("没有下级机构！");
					refresh.setEnabled(false);
					adapter = null;
					listview.setAdapter(null);
				}
			}
			break;
		}
	}

	private void getList() {
		con = new ConnectionToService(this, handler);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// With an empty path the request carries only type "county". Otherwise it sends the top id
		// with type "org" to fetch that node's children.
		if (orgIdList == null || orgIdList.size() == 0) {
			map.put("type", "county");
		} else {
			map.put("id", orgIdList.get(orgIdList.size()-1));
			map.put("type", "org");
		}

		// 最顶层的map
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("parameters", map);
		// 转换成JSON数据
		String pars = JSONHelper.toJSON(map1);
		con.setInfo(Connection.GETORGLIST, pars,
				1);
		con.getMessageFromService(true, "", "正在获取数据");
	}

}

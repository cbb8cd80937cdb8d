/*
 * Lets the user choose organizations from a tree and then people in those organizations, returning
 * the chosen phone numbers. The screen first fetches the whole tree (reply tag 1), which is built
 * the same way as elsewhere: a flat list of TreeItemView items linked under the first level "1"
 * node. The add button collects the selected organization ids and fetches their users (tag 2),
 * which fill a checkbox list. Both requests share one handler and parseMessage, which picks the
 * branch by arg1. Confirming joins the checked phones with ";" and returns them with result code
 * 88.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rentera.lsdqt.adapter.ListCheckboxAdapter;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.TreeItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectPeopleDialogActivity extends Activity {
	
	private TextView btnAdd;
	private LinearLayout treeLay;
	ListCheckboxAdapter adapter;
	private ListView listview;
	private TextView tips;
	
	/**
	 * Set to 2 by getUser and not reset to 1 here, so once users have been requested, a tap on
	 * tips repeats the user request instead of the tree request.
	 */
	int methodType = 1;	//1获取机构树，2获取机构用户
	
	ArrayList<HashMap<String, Object>> treeList = null;
	ArrayList<TreeItemView> treeItemList = new ArrayList<TreeItemView>();
	
	ConnectionToService con;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.selectpeople);
		
		treeLay = (LinearLayout) findViewById(R.id.tree);
		btnAdd = (TextView) findViewById(R.id.add);
		listview = (ListView) findViewById(R.id.list);
		tips = (TextView) findViewById(R.id.tips);
		
		tips.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (methodType == 1) {
					getTree();
				} else {
					// Retries with the organizations currently selected in the tree, which may
					// differ from those of the failed request.
					getUser(getSelectedOrgIds());
				}
			}
		});
		
		adapter = new ListCheckboxAdapter(SelectPeopleDialogActivity.this, null);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Toggles the row's checked flag. The flag is parsed from its text, so the toggle
				// works for the initial "true" String and for a Boolean written by an earlier tap.
				HashMap<String, Object> map = adapter.datalist.get(arg2);
				map.put("ischecked", !Boolean.parseBoolean(map.get("ischecked").toString()));
				adapter.datalist.set(arg2, map);
				adapter.notifyDataSetChanged();
			}
		});
		
		btnAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String ids = getSelectedOrgIds();
				if ("".equals(ids)) {
					Toast.makeText(SelectPeopleDialogActivity.this, "请选择机构", Toast.LENGTH_SHORT).show();
				} else {
					getUser(ids);
				}
			}
		});
		
		findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String phones = "";
				if (adapter != null) {
					if (adapter.datalist != null) {
						for(HashMap<String, Object> m : adapter.datalist) {
							// the flag is a String at first and a Boolean after toggling
							if (Boolean.parseBoolean(m.get("ischecked").toString())) {
								phones += m.get("phone").toString() + ";";
							}
						}
						if ("".equals(phones)) {
							Toast.makeText(SelectPeopleDialogActivity.this, "请选择接收人", Toast.LENGTH_SHORT).show();
						} else {
							// Drops the trailing ";", so two checked phones p1 and p2 give
							// "p1;p2".
							phones = phones.substring(0, phones.length() - 1);
							Intent in = getIntent();
							in.putExtra("phones", phones);
							// Uses result code 88 rather than RESULT_OK, so the caller must check
							// for this value.
							setResult(88, in);
							finish();
						}
					} else {
						Toast.makeText(SelectPeopleDialogActivity.this, "请选择接收人", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SelectPeopleDialogActivity.this, "请选择接收人", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		getTree();
	}
	
	/**
	 * Joins the ids of all selected items with commas, e.g. ids 3 and 7 give "3,7". With nothing
	 * selected it returns "", which the add button treats as no selection.
	 */
	private String getSelectedOrgIds() {
		String ids = "";
		if (treeItemList != null) {
			for(TreeItemView ti : treeItemList) {
				if (ti.isSelected) {
					ids += ti.id + ",";
				}
			}
			if (!"".equals(ids)) {
				ids = ids.substring(0, ids.length() - 1);
			}
			return ids;
		} else {
			return "";
		}
	}
	
private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (con != null) {
				con.stopProgressDialog();
			}
			// A null message still shows the tips text so the user can retry.
			if (msg == null) {
				tips.setVisibility(View.VISIBLE);
			}
			else {
				parseMessage(msg);
			}
		}

	};
	
	protected void parseMessage(Message msg) {
		String message = msg.obj.toString();
		switch (msg.what) {
		// Exceptions and timeouts only show the tips text; the current tree and user list stay as
		// they were.
		case Connection.INTEXCEPTION:
			tips.setVisibility(View.VISIBLE);
			break;
		case Connection.INTCONNECTTIMEOUT:
			tips.setVisibility(View.VISIBLE);
			break;
		case Connection.INTSECUCESS:
			HashMap<String, Object> hasmap = ParseMessage
					.parseLogin(message);
			String state = hasmap.get("state").toString().trim();
			String msgs = hasmap.get("message").toString().trim();
			
			// 显示提示信息
			if (state.equals("failed")) {
				if (!TextUtils.isEmpty(msgs)) {
					tips.setVisibility(View.VISIBLE);
					break;
				}
			}

			// 更新列表项
			if (msg.arg1 == 1) {
				treeList = ParseMessage.ParseMsg(message);
				// a reload (the tip tapped again) replaces the tree shown
				treeItemList.clear();
				parent = null;
				treeLay.removeAllViews();
				addTreeItem("", treeList);
				createTree(parent);
				parent.expandChild();
				treeLay.addView(parent);
			} else if (msg.arg1 == 2) {
				// Each user becomes a row whose name is "real_name" and whose phone is
				// "user_name". Every row starts checked, so confirming at once sends all of them.
				ArrayList<HashMap<String, Object>> list = ParseMessage.ParseMsg(message);
				ArrayList<HashMap<String, Object>> newlist = new ArrayList<HashMap<String,Object>>();
				for(HashMap<String, Object> m : list) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", m.get("real_name").toString());
					map.put("phone", m.get("user_name").toString());
					map.put("ischecked", "true");
					newlist.add(map);
				}
				// The new rows replace the old list rather than merging with it, so the list shows
				// only the users of the latest selection.
				adapter.datalist = newlist;
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	TreeItemView parent = null;
	private void addTreeItem(String pid,
			ArrayList<HashMap<String, Object>> listdata) {
		if (listdata != null) {
			if (listdata.size() != 0) {
				for (HashMap<String, Object> m : listdata) {
					TreeItemView ti = new TreeItemView(this, m);
					ti.setPid(pid);
					String level = m.get("level").toString();
					if (parent == null) {
						if ("1".equals(level)) {
							parent = ti;
						}
					}

					treeItemList.add(ti);
					addTreeItem(m.get("id").toString(), ParseMessage.ParseMsgToList(m.get("child_org").toString()));
				}
			}
		}
	}

	private void createTree(TreeItemView parent) {
		for (TreeItemView ti : treeItemList) {
			if (ti.pid.equals(parent.id)) {
				parent.addChild(ti);
				createTree(ti);
			}
		}
	}
	
	protected void getTree() {
		con = new ConnectionToService(this, handler);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", "");
		map.put("type", "all_org");

		// 最顶层的map
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("parameters", map);
		// 转换成JSON数据
		String pars = JSONHelper.toJSON(map1);
		con.setInfo(Connection.GETORGLIST, pars, 1);
		con.getMessageFromService(true, "", "正在获取数据");
	}
	
	protected void getUser(String ids) {
		methodType = 2;
		con = new ConnectionToService(this, handler);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// ids is the comma-joined string from getSelectedOrgIds, e.g. "3,7".
		map.put("org_list", ids);

		// 最顶层的map
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("parameters", map);
		// 转换成JSON数据
		String pars = JSONHelper.toJSON(map1);
		// Tag 2 routes the reply to the user-list branch of parseMessage.
		con.setInfo("GetOrgUser", pars, 2);
		con.getMessageFromService(true, "", "正在获取数据");
	}
	
}

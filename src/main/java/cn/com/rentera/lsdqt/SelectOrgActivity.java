/*
 * Lets the user pick an organization from a tree fetched from the server and sends its id and name
 * back to the caller. Each resume sends a request through ConnectionToService, and the reply
 * reaches the handler, which passes it to parseMessage. A successful reply is flattened by
 * addTreeItem into treeItemList, with each node's parent id recorded. createTree then links those
 * items under the first level "1" node, which becomes the one root added to the layout. The
 * confirm button reads the selection back out of treeItemList.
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
import android.widget.LinearLayout;

import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.TreeItemRbutton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectOrgActivity extends Activity {
	
	private LinearLayout treeLay;
	
	ArrayList<HashMap<String, Object>> treeList = null;
	/**
	 * Flat list of every node from the last reply; createTree and both selection getters scan it,
	 * so it must be filled before createTree runs.
	 */
	ArrayList<TreeItemRbutton> treeItemList = new ArrayList<TreeItemRbutton>();
	
	ConnectionToService con;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.selectorg);
		intent = getIntent();
		
		treeLay = (LinearLayout) findViewById(R.id.selectorg_tree);
		
		findViewById(R.id.selectorg_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		findViewById(R.id.selectorg_sure).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The extras go on the launching intent and return with RESULT_OK; with nothing
				// selected both values are empty strings.
				intent.putExtra("orgId", getSelectedOrgIds());
				intent.putExtra("orgName", getSelectedOrgName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// This runs on every resume, so the tree is loaded again each time the activity comes
		// back to the foreground.
		getTree();
		super.onResume();
	}
	
	/**
	 * Returns the id of the last selected item in list order, so if several items report selected
	 * only the final one counts; with none it returns "".
	 */
	private String getSelectedOrgIds() {
		String ids = "";
		if (treeItemList != null) {
			for(TreeItemRbutton ti : treeItemList) {
				if (ti.isSelected) {
					ids = ti.id;
				}
			}
			return ids;
		} else {
			return "";
		}
	}
	
	private String getSelectedOrgName() {
		String orgName = "";
		if (treeItemList != null) {
			for (TreeItemRbutton ti : treeItemList) {
				if (ti.isSelected) {
					orgName = ti.name;
				}
			}
			return orgName;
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
			if (msg != null) {
				parseMessage(msg);
			}
		}

	};
	
	protected void parseMessage(Message msg) {
		String message = msg.obj.toString();
		switch (msg.what) {
		case Connection.INTSECUCESS:
			HashMap<String, Object> hasmap = ParseMessage
					.parseLogin(message);
			String state = hasmap.get("state").toString().trim();
			String msgs = hasmap.get("message").toString().trim();
			
			// A "failed" state with a non-empty message ends handling and leaves the current tree
			// untouched.
			if (state.equals("failed")) {
				if (!TextUtils.isEmpty(msgs)) {
					break;
				}
			}

			// 更新列表项
			if (msg.arg1 == 1) {
				treeList = ParseMessage.ParseMsg(message);
				// the request of a later resume replaces the tree shown
				treeItemList.clear();
				parent = null;
				treeLay.removeAllViews();
				addTreeItem("", treeList);
				createTree(parent);
				parent.expandChild();
				treeLay.addView(parent);
				
			} 
			break;
		}
	}
	
	TreeItemRbutton parent = null;
	/**
	 * Depth-first walk: each node is added before its children, whose list is parsed from the
	 * node's "child_org" field and tagged with the node's id as parent. Top-level nodes get "" as
	 * parent id, and the first node seen with level "1" becomes parent.
	 */
	private void addTreeItem(String pid,
			ArrayList<HashMap<String, Object>> listdata) {
		if (listdata != null) {
			if (listdata.size() != 0) {
				for (HashMap<String, Object> m : listdata) {
					TreeItemRbutton ti = new TreeItemRbutton(this, m);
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

	/**
	 * Attaches every item whose pid equals the given node's id, recursing into each child, so the
	 * tree grows from the root down.
	 */
	private void createTree(TreeItemRbutton parent) {
		for (TreeItemRbutton ti : treeItemList) {
			if (ti.pid.equals(parent.id)) {
				parent.addChild(ti);
				createTree(ti);
			}
		}
	}
	
	protected void getTree() {
		con = new ConnectionToService(this, handler);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// An empty id with type "all_org" asks for the whole organization tree in one reply; tag 1
		// below routes it to the rebuild branch of parseMessage.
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
	
}

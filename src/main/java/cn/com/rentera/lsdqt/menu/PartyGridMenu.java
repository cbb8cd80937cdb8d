/*
 * Expandable side menu for the grid section. onActivityCreated requests the organization list from
 * the server and then builds the menu with nine groups that start with no children. The reply
 * comes back through handler, and parseGroupList turns it into orglist plus the child names of
 * group 0 and refreshes the adapter. Tapping a child of group 0 opens PartyGridFirstChild for that
 * organization through PartyGridActivity.switchContent. Group clicks only move the highlight,
 * expand or collapse group 0, or finish the activity at the last group.
 */
package cn.com.rentera.lsdqt.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import cn.com.rentera.lsdqt.PartyGridActivity;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.PartyGridMuneAdapter;
import cn.com.rentera.lsdqt.fragment.PartyGridFirstChild;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class PartyGridMenu extends Fragment{
	//定义选项卡显示数据
	private String[] fartherDatas = new String[]{
			"网格信息",
			"事件处置",
			"事件核查",
			"协调通报",
			"急件上报",
			"急件核查",
			"通知公告",
			"州县督办",
			"回到首页"};
	//定义选项卡子项显示数据
	private String[][] childDatas =new  String[][] { new String[0],new String[0],new String[0],
			new String[0],new String[0],new String[0],new String[0],new String[0],new String[0]};
	//定义可扩展的选项卡
	private ExpandableListView listivew;
	//定义选项卡适配器
	private PartyGridMuneAdapter adapter;
	//定义 主Activity
	private Activity ac;
	/**
	 * Inflated root view, kept so onActivityCreated can find the expandable list inside it.
	 */
	private LinearLayout fragmentLayout;
	/**
	 * Stays null until a successful reply; each entry supplies "id" and "name". Child rows of
	 * group 0 exist only once this list is filled, so a child index always has a matching entry.
	 */
	private ArrayList<HashMap<String, Object>> orglist =null;

	@Override
	public View onCreateView(LayoutInflater inflator,ViewGroup container,Bundle savedInstanceState){
		// Stored for the handler and getOrgGroup, which use ac for toasts and the connection.
		ac = getActivity();

		fragmentLayout = (LinearLayout) inflator.inflate(R.layout.partygridmunelayout, null);
		return fragmentLayout;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// The request starts before adapter is assigned below, and parseGroupList writes into
		// adapter. The reply must therefore arrive later through the handler's message queue.
		getOrgGroup();
		//获取可扩展列表
		listivew =(ExpandableListView) fragmentLayout.findViewById(R.id.partygridmunelayout_expandlistview);
		//构建适配器
		adapter = new PartyGridMuneAdapter(getActivity(), fartherDatas, childDatas);
		//设置父类选项列表显示第一个
		adapter.setGroupSelected(0);
		//子项列表显示第一个
		adapter.setChildSelected(0);

		//不显示分组指示图标
		listivew.setGroupIndicator(null);
		//listview链接适配器
		listivew.setAdapter(adapter);
		//默认展开第一个
		listivew.expandGroup(0);
		//listivew子项点击事件
		listivew.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			// A child's position indexes orglist directly because firstchild was filled from
			// orglist in the same order. For example, child 2 maps to orglist.get(2).
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
			   adapter.setChildSelected(childPosition);
			   adapter.notifyDataSetChanged();
				if(groupPosition==0){

					PartyGridFirstChild pgf = new PartyGridFirstChild();
					Bundle b = new Bundle();
				b.putString("id",orglist.get(childPosition).get("id").toString());
					b.putString("name",orglist.get(childPosition).get("name").toString());
					pgf.setArguments(b);
					switchFragment(pgf);

				}
				// Returning true marks the click as handled; children of other groups only update
				// the highlight.
				return true;
			}
		});

		listivew.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// Returning true at the end stops the list's own expand and collapse toggle. Expansion
			// is therefore driven only by this switch: group 0 expands, groups 1 to 7 collapse
			// group 0, and group 8 finishes the activity.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				adapter.setGroupSelected(groupPosition);
				adapter.notifyDataSetChanged();
				switch (groupPosition) {
				case 0:
					listivew.expandGroup(0);
					break;
				case 1:
					listivew.collapseGroup(0);
					break;
				case 2:
					listivew.collapseGroup(0);
					break;
				case 3:
					listivew.collapseGroup(0);
					break;
				case 4:
					listivew.collapseGroup(0);
					break;
				case 5:
					listivew.collapseGroup(0);
					break;
				case 6:
					listivew.collapseGroup(0);
					break;
				case 7:
					listivew.collapseGroup(0);
					break;
				case 8://回到首页
					getActivity().finish();
					break;
				default:
					break;
				}
				// Shows the raw group index as text, so tapping the fourth group shows "3".
				ShowDialog.ShowToast(getActivity(), groupPosition+"");
				return true;
			}
		});

    }
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * handleMessage runs on that looper.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null message is reported as a network failure, the same as the error codes below.
			if (msg == null) {
				ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			} else {
				parseGroupList(msg);
			}
		}
	};
	/**
	 * 解析 处理过后的信息
	 * @param msg
	 */
	private void parseGroupList(Message msg) {

		String message = msg.obj.toString();
		int what = msg.what;
		// msg.what carries a Connection result code, and only INTSECUCESS leads to parsing the
		// body.
		switch (what) {
			case Connection.INTEXCEPTION:
				ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
				break;
			case Connection.INTCONNECTTIMEOUT:
				ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");

				break;
			case Connection.INTSECUCESS:
				HashMap<String, Object> result = ParseMessage
						.parseLogin(message);

				// Anything other than "successful" leaves orglist and the children unchanged, so
				// group 0 stays empty.
				String state = result.get("state").toString().trim();
				if (state.equals("successful")) {
					//解析服务器返回的数据

					orglist = ParseMessage.ParseMsg(message);

					// Array is sized to the list, so an empty list gives group 0 zero children.
					String[] firstchild = new String[orglist.size()];
					int i=0;
					for(HashMap<String,Object> org:orglist){

						firstchild[i] = org.get("name").toString();
						i=i+1;
					}
					// Only group 0's children are replaced. Groups 1 to 8 keep their empty arrays.
					childDatas[0] = firstchild;
					adapter.childData=childDatas;
					adapter.notifyDataSetChanged();

				}
				break;
			default:
				break;
		}


	}
	/**
	 * 获取二级目录
	 */
	private void getOrgGroup(){
		// Sends the "GetOrgGroup" request; the reply comes back through handler into
		// parseGroupList.
		ConnectionToService ctos = new ConnectionToService(ac, handler);
		ctos.setInfo("GetOrgGroup", null, 1);
		ctos.getMessageFromService(false,null,null);

	}
	// the meat of switching the above fragment
	private void switchFragment(Fragment fragment) {
		// Skips the switch when the fragment is no longer attached.
		if (getActivity() == null)
			return;

		// The fragment is shown only when the host is a PartyGridActivity.
		if (getActivity() instanceof PartyGridActivity) {
			PartyGridActivity fca = (PartyGridActivity) getActivity();
			fca.switchContent(fragment);
		}

	}

}

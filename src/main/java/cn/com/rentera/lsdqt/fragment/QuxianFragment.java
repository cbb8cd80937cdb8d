/*
 * Loads the county and city organisation list once the activity exists and shows it in a grid,
 * where tapping a cell opens DaibiaoListActivity with that cell's id and name. getOrgList sends
 * the request with code 1 and a progress dialog. The handler closes the dialog and hands the reply
 * to parseMsg, which fills the grid on a successful state or shows the refresh text. Tapping the
 * refresh text calls getOrgList again, and a reply that arrives hides it.
 */
package cn.com.rentera.lsdqt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.rentera.lsdqt.DaibiaoListActivity;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.OrgListAdapter;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuxianFragment extends Fragment {
	View rootView;
	Activity ac;
	/**
	 * Replaced on each getOrgList call, so the handler closes the dialog of the latest request.
	 */
	ConnectionToService con;
	OrgListAdapter adapter;
	private GridView mGridview;
	/**
	 * Shown after a failed load and acts as a retry button.
	 */
	TextView refresh;
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (con != null)
				con.stopProgressDialog();
			if (msg == null) {
				ShowDialog.ShowToast(ac,
						"网络异常\n请检查你的网络状况");
			} else {
				parseMsg(msg);
			}
		};
	};

@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ac=getActivity();
		rootView=inflater.inflate(R.layout.quxian, container, false);
		
		return rootView;
	}
   @Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	mGridview = (GridView) rootView
	.findViewById(R.id.quxian_list);
	refresh=(TextView)rootView.findViewById(R.id.refresh);
	refresh.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			getOrgList();
		}
	});
	getOrgList();

}
protected void parseMsg(Message msg) {
	String message = msg.obj.toString();
	int i = msg.what;
	switch (i) {
	case Connection.INTEXCEPTION:
		ShowDialog.ShowToast(ac,
				"网络异常\n请检查你的网络状况");
		// Only replies to request code 1, the one getOrgList sends, change the retry text.
		if(msg.arg1==1)
		refresh.setVisibility(View.VISIBLE);
		break;
	case Connection.INTCONNECTTIMEOUT:
	{
		ShowDialog.ShowToast(ac,
				"网络异常\n请检查你的网络状况");
		if(msg.arg1==1)
			refresh.setVisibility(View.VISIBLE);
		break;
	}
	case Connection.INTSECUCESS: {
		
		// Only the state successful fills the grid; any other state shows a toast and the retry
		// text.
		String state = ParseMessage.parseLogin(message)
				.get("state").toString().trim();
		if(msg.arg1==1)
		{
			refresh.setVisibility(View.GONE);
		if (state.equals("successful")) {
			ArrayList<HashMap<String, Object>> list=ParseMessage.ParseMsg(message);
			// A new adapter is built for each successful reply, and the click listener reads id
			// and name from its datalist, so positions match the cells shown.
			adapter = new OrgListAdapter(ac, list,
					mGridview);
			mGridview.setAdapter(adapter);
			mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					startActivity(new Intent(ac, DaibiaoListActivity.class).putExtra("id", adapter.datalist.get(arg2).get("id").toString()).putExtra("name", adapter.datalist.get(arg2).get("name").toString()));
				}
			});
		} else{
			ShowDialog.ShowToast(ac, "加载失败！");
			refresh.setVisibility(View.VISIBLE);}

		}
		break;
	}
	}

}

	void getOrgList() {
		// The request body is the JSON of a parameters map whose type is countyandcity.
		con = new ConnectionToService(ac, handler);
		Map<String, Object> pmap = new HashMap<String, Object>();
		pmap.put("type", "countyandcity");
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("parameters", pmap);
		String pars = JSONHelper.toJSON(obj);
		con.setInfo(Connection.GETORGLIST, pars, 1);
		con.getMessageFromService(true, "提示", "加载中...");
	}
   
   
}

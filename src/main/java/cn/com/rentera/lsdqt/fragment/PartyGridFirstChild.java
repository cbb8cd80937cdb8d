/*
 * Shows a list of grid entries for the logged-in user, loaded from the server. Once the activity
 * exists, getShard reads the stored user id and initView wires the views, then getdata sends a
 * JSON request. ConnectionToService delivers its result to the handler, which closes the progress
 * dialog and parses the reply. A failed reply with a message reveals a tips view that retries the
 * request when tapped. Tapping a row opens PartyGridSecend with that row's id and name.
 */
package cn.com.rentera.lsdqt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rentera.lsdqt.PartyGridSecend;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.adapter.PartyGridFirstAdapter;
import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用途: 网格信息
 */
public class PartyGridFirstChild extends Fragment implements View.OnClickListener {
	/**
	 * Kept across view recreations, so the same view and its listeners are returned each time.
	 */
	private View fragmentLayout;
	private ArrayList<HashMap<String, Object>> datalist;
	private PartyGridFirstAdapter adapter;
	private ListView listview;
	private Activity ac; // activity引用
	private TextView tips;
	ConnectionToService connection;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (fragmentLayout == null) {
			fragmentLayout = inflater.inflate(R.layout.simple_listview,
					container, false);
		} else {
			ViewGroup vg = (ViewGroup) fragmentLayout.getParent();
			if (vg != null) {
				vg.removeView(fragmentLayout);
			}
		}
		return fragmentLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ac = getActivity();
		getShard();
		initView();
	}

	private String userId;

	//获取UserID
	private void getShard() {
		SharedPreferences share = getActivity().getSharedPreferences(
				"saveLoginMsg", Context.MODE_PRIVATE);
		// userId stays null when no login data was saved, and the request then carries a null
		// user_id.
		if (!share.getAll().isEmpty()) {
			userId = share.getString("userId", null);
		}
	}

	private void initView() {
		TextView title = (TextView) fragmentLayout
				.findViewById(R.id.cadre_appandmiss_tittle);
		listview = (ListView) fragmentLayout.findViewById(R.id.listView1);
		tips=(TextView) fragmentLayout.findViewById(R.id.tips);
		fragmentLayout.findViewById(R.id.cadre_appandmiss_imagebutton_menu)
				.setOnClickListener(this);
		fragmentLayout.findViewById(R.id.cadre_appandmiss_imagebutton_user)
		.setOnClickListener(this);
		title.setText("网格信息");
		tips.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getdata();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent in = new Intent(ac, PartyGridSecend.class);
				// datalist is assigned only on a successful reply, together with the adapter, so
				// any clickable row has a matching entry.
				in.putExtra("id", datalist.get(arg2).get("id").toString());
				in.putExtra("name", datalist.get(arg2).get("name").toString());
				startActivity(in);
			}
		});
		getdata();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (connection != null)
				connection.stopProgressDialog();
			if (msg == null) {
				ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			} else {
				parseGroupList(msg);// 解析
			}
		}
	};

	private void parseGroupList(Message msg) {
		// Expects msg.obj to be set; on a message without one, toString throws.
		String message = msg.obj.toString();
		int what = msg.what;
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTSECUCESS:
			// Calls the String overload, which handles the reply body.
			parseGroupList(message);
			break;
		default:
			break;
		}
	}

	private void parseGroupList(String message) {
		HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
		String state = hasmap.get("state").toString().trim();
		String msg = hasmap.get("message").toString().trim();
		// Only a "failed" state with a non-empty message shows the retry tips; any other reply,
		// including "failed" with an empty message, is parsed as list data.
		if (state.equals("failed")&&!TextUtils.isEmpty(msg)) {
			tips.setVisibility(View.VISIBLE);
		} else {
			datalist = ParseMessage.ParseMsg(message);
			adapter = new PartyGridFirstAdapter(ac, datalist);
			listview.setAdapter(adapter);
		}
	}

	private void getdata() {
		// Without a connection nothing is sent and nothing is shown.
		if (CheckInfo.isConnected(ac)) {
			connection = new ConnectionToService(ac, handler);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", "orgChildOrg");
			map.put("user_id", userId);

			// The body becomes {"parameters":{"type":"orgChildOrg","user_id":...}}.
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("parameters", map);
			String pars = JSONHelper.toJSON(obj);
			connection.setInfo(Connection.GETORGLIST, pars, 5);
			// The handler stops the progress dialog this call opens, on every outcome.
			connection.getMessageFromService(true, "", "加载中");
		}
	}

	@Override
	public void onClick(View v) {
		// The user button also routes here but falls to default, so only the menu button acts.
		switch (v.getId()) {
		case R.id.cadre_appandmiss_imagebutton_menu:
			((SlidingFragmentActivity)ac).getSlidingMenu().toggle();
			break;

		default:
			break;
		}
	}

}

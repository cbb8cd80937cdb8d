/*
 * Lists the stored user's sign records as numbered rows of add_time, with a count line above them.
 * onCreate wires the controls and calls getDetail, which posts a GetSign request with only
 * user_id, with no year_month. The handler closes that request's progress dialog and passes the
 * reply to parseMsg, which fills the list. The refresh button appears after failures and resends
 * the same request.
 */
package cn.com.rentera.lsdqt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SignDetailActivity extends Activity{
	TextView btn;
	ListView listview;
	TextView tips;
	ConnectionToService con;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sign_detail);
		((TextView)findViewById(R.id.partygridsecend_titleLayout).findViewById(R.id.titlelayout_tittlename)).setText("签到详情");
		findViewById(R.id.partygridsecend_titleLayout).findViewById(R.id.titlelayout_layout_back)
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		btn = (TextView) findViewById(R.id.btn_refresh);
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDetail();
			}
		});	
		tips = (TextView) findViewById(R.id.topinfo);
		listview = (ListView) findViewById(R.id.list);
		getDetail();
	}	
	// msg.what: 0/1 = network failure, 2 = data
	protected void parseMsg(Message msg) {
		String message = msg.obj.toString();
		switch (msg.what) {
		// Both network failure codes show the refresh button so the request can be retried.
		case Connection.INTEXCEPTION:
			btn.setVisibility(View.VISIBLE);
			ShowDialog.ShowToast(SignDetailActivity.this, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			btn.setVisibility(View.VISIBLE);
			ShowDialog.ShowToast(SignDetailActivity.this, "网络异常\n请检查你的网络状况");
			break;

		case Connection.INTSECUCESS:
			HashMap<String,Object> hasmap = ParseMessage.parseLogin(message);
			if("successful".equals(hasmap.get("state").toString())){
				btn.setVisibility(View.GONE);
				// The count comes from the same reply as the rows.
				tips.setText("您本月签到次数为：" + hasmap.get("sign_count").toString()+"次");
				ArrayList<HashMap<String, Object>> list = ParseMessage.ParseMsg(message);
				// An empty or null list updates only the count and leaves any earlier adapter in
				// place.
				if(list !=null && list.size() != 0){
					ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();
					int i = 0;
					for (HashMap<String, Object> m : list) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Row numbers start at 1 and follow the reply's order; the first record
						// gets "1".
						map.put("index", (i+1)+"");
						map.put("value", m.get("add_time").toString());
						data.add(map);
						i++;
					}
					
					// Keys "index" and "value" fill the views t1 and t2 in each row.
					SimpleAdapter sa = new SimpleAdapter(SignDetailActivity.this, data, R.layout.sign_detail_item, new String[]{"index","value"}, new int[]{R.id.t1,R.id.t2});
					listview.setAdapter(sa);
				}				
			}else{
				ShowDialog.ShowToast(SignDetailActivity.this, "加载失败，请重试！");
				btn.setVisibility(View.VISIBLE);		
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Stored in con so the handler can close this request's progress dialog; tag 1 matches nothing
	 * in parseMsg, which does not check arg1.
	 */
	protected void getDetail() {
		con = new ConnectionToService(SignDetailActivity.this, handler);
		Map<String, Object> pmap = new HashMap<String, Object>();
		pmap.put("user_id", getSharedPreferences("saveLoginMsg", Context.MODE_PRIVATE).getString("userId", ""));
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("parameters", pmap);
		String pars = JSONHelper.toJSON(obj);
		con.setInfo("GetSign", pars, 1);
		con.getMessageFromService(true, "提示", "加载中...");		
	}
	/**
	 * A null message is handled like a network failure and shows the refresh button.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (con != null) {
				con.stopProgressDialog();
			}
			if (msg != null) {
				parseMsg(msg);
			} else {
				btn.setVisibility(View.VISIBLE);
				ShowDialog.ShowToast(SignDetailActivity.this, "网络异常\n请检查你的网络状况");
			}
		}
	};
}

/*
 * Shows a monthly sign-in calendar for the stored user and lets them sign in for today. onCreate
 * wires the controls, sets the sign button from the locally saved last sign date, then requests
 * the rule HTML and the selected month's records. Every request posts its reply to the shared
 * handler, which routes it by arg1 in parseMsg. The field cur holds the selected "yyyy-MM" month:
 * the previous and next buttons rewrite it before getDetail sends it, and a successful sign resets
 * it to the current month and reloads. finish is overridden so closing the screen opens the home
 * page.
 */
package cn.com.rentera.lsdqt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.rentera.lsdqt.adapter.SignGridAdapter;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.MyGridView;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class SignActivity extends Activity{
	TextView last,after,sign,curmonth;
	TextView btn,signinfo;
	ConnectionToService con;
	SignGridAdapter adapter;
	MyGridView gridview;
	ScrollView content;
	/**
	 * Selected month as "yyyy-MM"; getDetail and createAdapterData both read it, so it must be
	 * updated before getDetail is called.
	 */
	String cur="";
	WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sign_detail_activity);
		((TextView)findViewById(R.id.partygridsecend_titleLayout).findViewById(R.id.titlelayout_tittlename)).setText("签到");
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
		content = (ScrollView) findViewById(R.id.content);
		// Stays hidden until a successful records reply (arg1 1) makes it visible.
		content.setVisibility(View.GONE);
		last = (TextView) findViewById(R.id.last);
		after = (TextView) findViewById(R.id.after);
		sign = (TextView) findViewById(R.id.sign);
		curmonth = (TextView) findViewById(R.id.curmonth);
		signinfo = (TextView) findViewById(R.id.sign_info);
		gridview = (MyGridView) findViewById(R.id.gridView1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		cur = sdf.format(new Date());
		curmonth.setText(cur);
		String signdate = getSharedPreferences("saveLoginMsg",Context.MODE_PRIVATE).getString("signtime", "");
		String datenow = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		
		// The signed state comes only from the "signtime" preference saved after a successful
		// sign, not from the server.
		if(datenow.equals(signdate)){
			setState(1);
		}else{
			setState(0);
		}
		last.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// getLastMonth assigns cur itself and returns nothing, so the label is refreshed
				// afterwards; going back has no lower limit.
				getLastMonth(cur);
				curmonth.setText(cur);
				getDetail();
			}
		});
		after.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
				String now = sdf.format(new Date());
				String afdate = getAfterMonth(cur);
				try {					
					// Both strings are parsed so the months compare as dates; if either fails to
					// parse, nothing changes.
					Date dnow = sdf.parse(now);
					Date dafter = sdf.parse(afdate);
					// Only months strictly after the current one are refused, so the current month
					// can still be reached.
					if(dafter.after(dnow)){
						ShowDialog.ShowToast(SignActivity.this, "不能选择本月之后的时间！");
					}else{
						cur = afdate;
						curmonth.setText(cur);
						getDetail();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}				
			}
		});
		sign.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sign();
			}
		});
		
		webview = (WebView) findViewById(R.id.active_info);
		getRule();		
		getDetail();
	}
	/**
	 * Tagged 3 so parseMsg treats the reply as a sign submission; kept in con so the handler can
	 * close its progress dialog.
	 */
	private void sign() {
		con = new ConnectionToService(SignActivity.this, handler);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getSharedPreferences("saveLoginMsg", Context.MODE_PRIVATE).getString("userId", ""));
		Map<String ,Object> map1 = new HashMap<String, Object>();
		map1.put("parameters", map);
		String pars = JSONHelper.toJSON(map1);
		con.setInfo("SubmitSign", pars, 3);
		con.getMessageFromService(true, "", "处理中...");
	}
	/**
	 * Steps cur back one month in place; expects the year in chars 0-3 and the month from index 5.
	 * Month 1 gives 0, so it becomes the previous year with "-12"; month 3 gives 2, padded to
	 * "-02"; month 11 gives "-10".
	 */
	void getLastMonth(String curMonth){
		int cm = Integer.parseInt(curMonth.substring(5));
		int cy = Integer.parseInt(curMonth.substring(0, 4));
		int lm = cm - 1;
		if(lm==0){
			int ly = cy-1;
			cur= ly+"-12";
		}else if(lm < 10){
			cur = cy + "-0" + lm;
		}else{
			cur = cy + "-" + lm;
		}
	}
	/**
	 * Same parsing as getLastMonth, but it returns the result and leaves cur unchanged. Month 12
	 * gives 13, so the year rises and the month becomes "-01"; month 9 gives 10, which is not
	 * below 10 and is not padded.
	 */
	String getAfterMonth(String curMonth){
		String afdate = "";
		int cm = Integer.parseInt(curMonth.substring(5));
		int cy = Integer.parseInt(curMonth.substring(0, 4));
		int am = cm + 1;
		if(am==13){
			int ay = cy+1;
			afdate= ay+"-01";
		}else if(am < 10){
			afdate = cy + "-0" + am;
		}else{
			afdate = cy + "-" + am;
		}
		return afdate;
	}
	
	
	/**
	 * State 1 shows the signed text and disables the button; any other value restores the
	 * clickable sign button.
	 */
	void setState(int state){

		if(state==1){
			sign.setText("今日已签到！");
			sign.setTextColor(getResources().getColor(R.color.black));
			sign.setBackgroundResource(R.color.translet);
			sign.setClickable(false);
			sign.setEnabled(false);
		}else{
			sign.setText("今日签到");
			sign.setTextColor(getResources().getColor(R.color.white));
			sign.setBackgroundResource(R.drawable.buttonchang);
			sign.setClickable(true);
			sign.setEnabled(true);
		}
		
	}
	// msg.what: 0/1 = network failure, 2 = data; arg1: 1 = sign records, 2 = activity rule, 3 = sign submission
	protected void parseMsg(Message msg) {
		String message = msg.obj.toString();
		switch (msg.what) {
		case Connection.INTEXCEPTION:
			// Only a failed records request (arg1 1) shows the refresh button; a failed rule or
			// sign request only shows a toast.
			if (msg.arg1 == 1) {
				btn.setVisibility(View.VISIBLE);
			}
			ShowDialog.ShowToast(SignActivity.this, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			if (msg.arg1 == 1) {
				btn.setVisibility(View.VISIBLE);
			}
			ShowDialog.ShowToast(SignActivity.this, "网络异常\n请检查你的网络状况");
			break;

		case Connection.INTSECUCESS:
			HashMap<String,Object> hasmap = ParseMessage.parseLogin(message);
			if("successful".equals(hasmap.get("state").toString())){
				if(msg.arg1== 1){
					btn.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);
					signinfo.setText("您本月累计签到次数为：" + hasmap.get("sign_count").toString() +" 次");
					ArrayList<HashMap<String, Object>> list = ParseMessage.ParseMsg(message);
					createAdapterData(list);
				}else if(msg.arg1 == 3){
					ShowDialog.ShowToast(SignActivity.this, "签到成功！");
					// After signing, the view jumps back to the current month and today's date is
					// saved, so the next onCreate starts in the signed state.
					cur = new SimpleDateFormat("yyyy-MM").format(new Date());
					getSharedPreferences("saveLoginMsg",Context.MODE_PRIVATE).edit().putString("signtime", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
					setState(1);
					curmonth.setText(cur);
					// The records are reloaded so the new sign appears in the grid and in the
					// count.
					getDetail();					
				}else if(msg.arg1 == 2){
					HashMap<String, Object> map = ParseMessage.ParseMsgToMap(message);
					WebSettings ws = webview.getSettings();       
					ws.setJavaScriptEnabled(true);        
					ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);         
					// The rule HTML is rendered from a string with base "about:blank", with
					// JavaScript on and single-column layout.
					webview.loadDataWithBaseURL("about:blank", map.get("activity_rule").toString(), "text/html", "utf-8", "");
				}
			}else{
				if(msg.arg1== 1){
					btn.setVisibility(View.VISIBLE);					
					ShowDialog.ShowToast(SignActivity.this, "加载失败，请重试！");
				}else if(msg.arg1 == 3){
					ShowDialog.ShowToast(SignActivity.this, "签到失败，请重试！");
				}				
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Builds one grid cell per day of month cur. State is "1" when any record's add_time has that
	 * day in chars 8-9, otherwise "0".
	 */
	private void createAdapterData(ArrayList<HashMap<String, Object>> list) {
		ArrayList<String> signDay = new ArrayList<String>();
		if(list != null){
			for (HashMap<String, Object> map : list) {
				// Takes the two-digit day from add_time, for example "05".
				signDay.add(map.get("add_time").toString().substring(8, 10));
			}
		}		
		Calendar cl=Calendar.getInstance();
		// Clearing first means the parsed month starts with no leftover time fields.
		cl.clear();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		try {			
			cl.setTime(sdf.parse(this.cur)); 
		} catch (ParseException e) {
			e.printStackTrace();
		}
        // Gives 28 to 31, depending on the month and leap year.
        int days= cl.getActualMaximum(Calendar.DAY_OF_MONTH);
        String dd = "";
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String,String>>();
        for(int i =1;i <= days ;i++){
        	HashMap<String, String > map = new HashMap<String, String>();
        	map.put("day", i+"");
        	// The day is zero-padded so it matches the two-char add_time slice; day 5 becomes
        	// "05".
        	if(i<10) dd = "0" + i; else dd = i+"";
        	if(signDay.contains(dd)){
        		map.put("state", "1");
        	}else{
        		map.put("state", "0");
        	}
        	data.add(map);
        }
        adapter = new SignGridAdapter(SignActivity.this, data);
		gridview.setAdapter(adapter);		
	}
	/**
	 * Requests GetSign for the user and month cur, tagged 1, with a progress dialog. It replaces
	 * con, so the handler closes this dialog.
	 */
	protected void getDetail() {
		con = new ConnectionToService(SignActivity.this, handler);
		Map<String, Object> pmap = new HashMap<String, Object>();
		pmap.put("user_id", getSharedPreferences("saveLoginMsg", Context.MODE_PRIVATE).getString("userId", ""));
		pmap.put("year_month", cur);	
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("parameters", pmap);
		String pars = JSONHelper.toJSON(obj);
		con.setInfo("GetSign", pars, 1);
		con.getMessageFromService(true, "提示", "加载中...");
		
	}
	/**
	 * Uses a local connection with no progress dialog, tagged 2, so con and the handler's
	 * stopProgressDialog are left alone.
	 */
	protected void getRule() {
		ConnectionToService cons = new ConnectionToService(SignActivity.this, handler);
		cons.setInfo("GetUserConfig", "", 2);
		cons.getMessageFromService(false, "", "");
	}
	/**
	 * Before any reply is dispatched, closes the progress dialog of whichever connection was last
	 * stored in con. A null message is treated as a network failure.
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
				ShowDialog.ShowToast(SignActivity.this, "网络异常\n请检查你的网络状况");
			}
		}
	};
	@Override
	public void finish() {
		// Passes the incoming "flag" extra (default 0) on to the home page before closing.
		startActivity(new Intent(SignActivity.this , HomePageActivity.class).putExtra("flag", getIntent().getIntExtra("flag", 0)));
		super.finish();
	}

}

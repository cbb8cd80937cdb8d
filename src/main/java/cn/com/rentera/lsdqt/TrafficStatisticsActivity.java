/*
 * Shows a round progress ring and four text lines about this app's data use. Only the 'today' line
 * comes from measured traffic: the received and sent byte counts for the app's uid are each
 * converted to KB and summed. The ring's value of 90 and the other three lines are fixed values
 * set in initView. The back button closes the screen, and the home button first opens the home
 * page and then closes it.
 */
package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.rentera.lsdqt.other.RoundProgressBar;

public class TrafficStatisticsActivity extends Activity implements
		View.OnClickListener {
	private RoundProgressBar progressbar;
	private TextView text1, text2, text3, text4;
	private LinearLayout back, home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trafficstatistics);
		initView();
	}

	private void initView() {
		progressbar = (RoundProgressBar) findViewById(R.id.trafficstatistics_roundProgressBar);
		//说明
		text1 = (TextView) findViewById(R.id.trafficstatistics_text1);
		//今日已用
		text2 = (TextView) findViewById(R.id.trafficstatistics_text2);
		//本月已用
		text3 = (TextView) findViewById(R.id.trafficstatistics_text3);
		//结日结算
		text4 = (TextView) findViewById(R.id.trafficstatistics_text4);
		
		back=(LinearLayout) findViewById(R.id.trafficstatistics_titlelayout).findViewById(R.id.titlelayout_layout_back);
		home=(LinearLayout) findViewById(R.id.trafficstatistics_titlelayout).findViewById(R.id.titlelayout_layout_home);
		//获取当前的应用程序的uid来获取获得的接受和发送的数据
		int uid=android.os.Process.myUid();  
	    
		// TrafficStats counts bytes for this uid since the device booted. Each count is divided by
		// 1024 with integer truncation before summing, so 3000 received and 1500 sent bytes give 2
		// + 1 = 3 KB, not 4. An unsupported count of -1 becomes 0.
		long rxdata=TrafficStats.getUidRxBytes(uid);//接收的数据
		rxdata=rxdata/1024;
		long txdata=TrafficStats.getUidTxBytes(uid);
		txdata=txdata/1024;
		long data_total=rxdata+txdata;//接收+发送总和
		progressbar.setCricleColor(getResources().getColor(R.color.line_edit_false));
		progressbar.setCricleProgressColor(getResources().getColor(R.color.line_edit_ture));
		// The progress value and the figures in text1, text3 and text4 are constants, not derived
		// from data_total.
		progressbar.setProgress(90);//设置当前进度
		progressbar.setTextColor(getResources().getColor(R.color.line_edit_ture));
		progressbar.setTextSize(35);
		progressbar.setRoundWidth(30);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		text1.setText("本月已用："+90+"%");
		text2.setText("今日已用："+data_total+"KB");
		text3.setText("本月已用："+90+"M");
		text4.setText("距月结日："+4+"天");
		
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_layout_back:// 返回
			finish();
			break;
		case R.id.titlelayout_layout_home:// 首页
			// Opens HomePageActivity and closes this screen, so pressing back does not return
			// here.
			Intent intent=new Intent(this,HomePageActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}

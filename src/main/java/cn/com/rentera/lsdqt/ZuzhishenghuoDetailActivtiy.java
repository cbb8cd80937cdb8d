/*
 * Shows one article passed in through the Intent as a serialized map under "info": a title, an
 * author-and-time line, and an HTML body. onCreate reads the map, initView binds the views and
 * records the screen width, and showArticlereCode then fills them. That order matters because the
 * width is handed to the image getter when the body is parsed. The back control finishes the
 * activity; the home control starts HomePageActivity and then finishes this one.
 */
package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.rentera.lsdqt.other.MyImageGetter;
import cn.com.rentera.lsdqt.other.MyTagHandler;

import java.util.HashMap;

public class ZuzhishenghuoDetailActivtiy extends  Activity implements View.OnClickListener{
	

	
	//控件
	private LinearLayout layout03;
	private TextView tittle,newsMsg,msgTittle,msgData;
	private LinearLayout imageBack,imageHome;
	private int screenWidth;
	
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zuzhishenghuo_detail);
		//获取
		Intent intent=this.getIntent();
		// The map must hold title, user_name, add_time and content, since showArticlereCode calls
		// toString on each and a missing key throws a NullPointerException.
		HashMap<String, Object> hasmap=(HashMap<String, Object>) intent.getSerializableExtra("info");
		
		//初始化界面
		initView();
		
		//显示内容
		showArticlereCode(hasmap);
		
		
	}


	private void initView() {
		// 获取控件
		layout03=(LinearLayout) findViewById(R.id.fragment_detail_relative_03);
		// All three title-bar views sit inside the included fragment_detail_title layout, so they
		// are looked up through it.
		tittle = (TextView)findViewById(R.id.fragment_detail_title).findViewById(R.id.titlelayout_tittlename);
		imageBack=(LinearLayout) findViewById(R.id.fragment_detail_title).findViewById(R.id.titlelayout_layout_back);
		imageHome=(LinearLayout) findViewById(R.id.fragment_detail_title).findViewById(R.id.titlelayout_layout_home);
		newsMsg=(TextView) findViewById(R.id.fragment_detail_msg_textview);
		msgTittle = (TextView) findViewById(R.id.fragment_detail_msgtittle);
		msgData = (TextView) findViewById(R.id.fragment_detail_data);
		
		//注册事件等
		imageBack.setOnClickListener(this);
		imageHome.setOnClickListener(this);
		tittle.setText("组织生活");
		//获取分辨率
		DisplayMetrics dm=new DisplayMetrics() ;
		// Width in pixels, passed to MyImageGetter when the body HTML is parsed.
		screenWidth=(int) getResources().getDisplayMetrics().widthPixels;
		
		
		
	}

/**事件的处理
 */

	@Override
	public void onClick(View v) {
		// Both title-bar controls share this listener and are told apart by view id.
		switch (v.getId())
		{
		    case R.id.titlelayout_layout_back:
		    	//销毁Activity
		    	finish();
		    	break;
		    	
		    case R.id.titlelayout_layout_home:
		    	
		    	//回到主界面
		    	Intent intent=new Intent(this, HomePageActivity.class);
	            startActivity(intent);
	            finish();
		    	break;

		  default:
		    	break;
		}
		
	}
	
	
	
	
	/**显示文章内容
	 */
	
	@SuppressWarnings("deprecation")
	private void showArticlereCode( HashMap<String, Object> map){
		layout03.setVisibility(View.VISIBLE);
		msgTittle.setText(map.get("title").toString());
	    // Author and time are joined by five spaces and shown grey through an HTML font tag.
	    msgData.setText(Html.fromHtml("<font color='#BEBEBE'>"+map.get("user_name").toString()+"     "+map.get("add_time").toString()+"</font>"));
			String content=map.get("content").toString().trim();
			// The content is trimmed first, so a body of only whitespace leaves the message view
			// untouched.
			if(!TextUtils.isEmpty(content)){
				
				//创建Html解析
				Spanned sp=Html.fromHtml(content, new  MyImageGetter(ZuzhishenghuoDetailActivtiy.this,newsMsg,screenWidth), new MyTagHandler(ZuzhishenghuoDetailActivtiy.this)); 
				// LinkMovementMethod is attached after the text is set so that links inside the
				// parsed body respond to taps.
				newsMsg.setText(sp);
				//移动
				newsMsg.setMovementMethod(LinkMovementMethod.getInstance());	
			}
			
			
	}
	
	

}

/*
 * Shows a static screen with a fixed title in its included title bar and a back control that
 * finishes the activity; no data is loaded.
 */
package cn.com.rentera.lsdqt;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ZhitongdangdaibiaoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, which is what lets the no-title request take effect.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhitongdangdaibiao_activity);
		
		//标题栏布局
		TextView tittleName=(TextView) findViewById(R.id.partygridsecend_titleLayout).findViewById(R.id.titlelayout_tittlename);
		// The title bar is an included layout, so its views are looked up inside
		// partygridsecend_titleLayout rather than from the activity root.
		tittleName.setText("17区县");
		
		
		
		//返回事件响应
		findViewById(R.id.partygridsecend_titleLayout).findViewById(R.id.titlelayout_layout_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZhitongdangdaibiaoActivity.this.finish();
				
			}
		});
		
		
	}

}

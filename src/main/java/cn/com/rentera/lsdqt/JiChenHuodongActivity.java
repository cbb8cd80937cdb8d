/*
 * Shows the grassroots-activity screen from its layout, titles the shared title bar "基层活动" and
 * finishes on a back tap.
 */
package cn.com.rentera.lsdqt;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class JiChenHuodongActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but before setContentView, which is still in time for the
		// window feature to take effect.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.jicenhuodong_activity);
		
		TextView title_name = (TextView)findViewById(R.id.partygridsecend_titleLayout).findViewById(R.id.titlelayout_tittlename);
		title_name.setText("基层活动");
		// 返回
		findViewById(R.id.partygridsecend_titleLayout).findViewById(R.id.titlelayout_layout_back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	
	}

}

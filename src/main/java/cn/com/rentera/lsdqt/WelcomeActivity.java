/*
 * Shows a titled screen with a back button and a large WeChat button. The WeChat API object is
 * created once in onCreate with the app id from MyApplication, and the button uses it either to
 * open WeChat or to show a toast when WeChat is missing.
 */
package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 先锋凉山: the home tile with the WeChat icon. Its button opens WeChat, or says that WeChat is not
 * installed.
 */
public class WelcomeActivity extends Activity {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Here requestWindowFeature follows super.onCreate but still precedes setContentView,
		// which is the call it must come before.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		// The third argument, false, turns off the WeChat signature check.
		api = WXAPIFactory.createWXAPI(this, MyApplication.getInstance()
				.getAPP_ID(), false);
		((TextView) findViewById(R.id.welcome_titleLayout).findViewById(
				R.id.titlelayout_tittlename)).setText("先锋凉山");
		findViewById(R.id.welcome_titleLayout).findViewById(
				R.id.titlelayout_layout_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		Button open = (Button) findViewById(R.id.welcome_openwx);
		open.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.ico_homepage_wx, 0, 0);
		open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked on every click, so installing WeChat while this screen is open takes
				// effect at once.
				if (api.isWXAppInstalled()) {
					api.openWXApp();
				} else {
					Toast.makeText(WelcomeActivity.this, "未安装微信",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}

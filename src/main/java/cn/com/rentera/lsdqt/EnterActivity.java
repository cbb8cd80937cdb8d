package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class EnterActivity extends Activity {
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.enter);
		// Shows the layout for 3000 ms, then moves on to HomePageActivity.
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(EnterActivity.this, HomePageActivity.class);
				startActivity(intent);
				// Must follow startActivity to apply to that transition.
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				// Finishing means Back from the home page does not return here.
				finish();
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		// Back during the wait leaves the app: home is not opened
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}

package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class EnterActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.enter);
		try {
			// Waits 3000 ms inside onCreate before moving on to HomePageActivity.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(EnterActivity.this, HomePageActivity.class);
		startActivity(intent);
		// Must follow startActivity to apply to that transition.
		super.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		// Finishing means Back from the home page does not return here.
		finish();
	}

}

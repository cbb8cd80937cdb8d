/*
 * Shows a fullscreen splash layout and, after 3000 ms, opens HomePageActivity with a zoom
 * transition and finishes. If the activity is destroyed first, onDestroy removes the pending
 * callback so the home screen never opens.
 */
package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class LoginLoadingActivity extends Activity{
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_loading);
		
		// The posted runnable holds a reference to this activity until it runs or is removed in
		// onDestroy.
		handler.postDelayed(new splashhandler(), 3000);  		
	}

	@Override
	protected void onDestroy() {
		// Back during the splash leaves the app: home is not opened
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	class splashhandler implements Runnable{  
		  
		   public void run() {  
		    Intent mainIntent = new Intent(LoginLoadingActivity.this, HomePageActivity.class);  
		    LoginLoadingActivity.this.startActivity(mainIntent);
		    // overridePendingTransition has to follow startActivity to apply the zoom animations
		    // to this switch.
		    LoginLoadingActivity.this.overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
		    LoginLoadingActivity.this.finish();  
		  
		   }  
		  
	}

}

/*
 * Plays a video from the "url" extra in a VideoView that is added to the root layout, with
 * standard media controls. Load errors show a toast and close the screen. The back key must be
 * pressed twice within two seconds to leave.
 */
package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import cn.com.rentera.lsdqt.other.ShowDialog;

public class PlayVideoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play_viedo_activity);
		// Built in code and then added to the layout's root container.
		VideoView videoview = new VideoView(this);
		videoview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		String url = getIntent().getStringExtra("url");
		Uri uri = Uri.parse(url);
		videoview.setMediaController(new MediaController(this));
		videoview.setVideoURI(uri);
		// A load error comes later, not as an exception: it shows the same error and closes.
		videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				ShowDialog.ShowToast(PlayVideoActivity.this, "视频加载错误！");
				finish();
				// Returning true marks the error as handled, so VideoView shows no dialog of its
				// own and does not report completion.
				return true;
			}
		});
		LinearLayout lin = (LinearLayout) findViewById(R.id.root);
		lin.addView(videoview);
		try {
			// Playback may begin only once the stream is prepared; later load errors go to the
			// listener above.
			videoview.start();
			videoview.requestFocus();
		} catch (Exception e) {
			ShowDialog.ShowToast(this, "视频加载错误！");
			finish();
		}

	}

	/**
	 * Time of the last back press that showed the hint; it starts at 0, so the first press shows
	 * the hint.
	 */
	private long mExitTime;
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
	  if (keyCode == KeyEvent.KEYCODE_BACK) { 
	   // A press at t shows the hint; a second press at t+1500 ms closes the screen, while one at
	   // t+2500 ms shows the hint again and restarts the timer.
	   if ((System.currentTimeMillis() - mExitTime) > 2000) { 
	    Toast.makeText(this,"再按一次退出播放" , Toast.LENGTH_SHORT).show(); 
	    mExitTime = System.currentTimeMillis(); 
	   } else { 
	    finish(); 
	   }
	   // Consumes the back key so the default handling does not close the screen on the first
	   // press.
	   return true;
	  } 
	  return super.onKeyDown(keyCode, event);
	 } 

}

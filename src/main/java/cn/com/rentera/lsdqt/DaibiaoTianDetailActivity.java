/*
 * Shows a proposal's detail screen from the map passed in the "info" extra. The title and add time
 * go into text views, and the HTML content is drawn in a WebView with JavaScript enabled and
 * single-column layout. The header button closes the screen.
 */
package cn.com.rentera.lsdqt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

public class DaibiaoTianDetailActivity extends Activity {
	EditText et1, et2;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daibiaotian_activity);
		findViewById(R.id.register_online_imagebutton_menu)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		((TextView) findViewById(R.id.register_online_tittle)).setText("提案详情");
		WebView webview = (WebView) findViewById(R.id.webView1);
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The extra must be a HashMap holding non-null "title", "add_time" and "content" values,
		// because each is dereferenced with toString() and a missing key throws a
		// NullPointerException.
		HashMap<String, Object> hash = (HashMap<String, Object>) getIntent()
				.getSerializableExtra("info");
		((TextView) findViewById(R.id.info_titile)).setText(hash.get("title")
				.toString());
		((TextView) findViewById(R.id.tian_time)).setText(hash.get("add_time")
				.toString());

		// The content is passed as a string rather than loaded from a URL, so relative links in it
		// resolve against the "about:blank" base.
		webview.loadDataWithBaseURL("about:blank", hash.get("content")
				.toString(), "text/html", "utf-8", "");

	}
}

/*
 * Shows the detail of one activity record handed over as a serializable map in the "info" intent
 * extra. onCreate reads that map before initView runs, because both initView and showArticlereCode
 * read from it. initView wires the title bar and adds one thumbnail view per attachment. It then
 * calls showArticlereCode to fill in the title, the grey timestamp and the HTML body. Every key
 * that is read ("org_activity_attach", "title", "add_time", "content", and "thumb_path" in each
 * attachment) must be present, since each value is dereferenced with toString.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.rentera.lsdqt.down.AsyncImageTask;
import cn.com.rentera.lsdqt.other.MyImageGetter;
import cn.com.rentera.lsdqt.other.MyTagHandler;
import cn.com.rentera.lsdqt.other.ParseMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class HuodongDetailActivtiy extends Activity implements OnClickListener {
	private LinearLayout imageBack;
	private LinearLayout imageHome;
	private TextView tittle;
	private TextView newsMsg;
	private TextView msgTittle;
	private TextView msgData;
	/**
	 * Filled in initView from the display metrics, before any image is loaded, and passed to both
	 * the async thumbnail loader and the HTML image getter.
	 */
	private int screenWidth, screenHeight;
	/**
	 * Set once in onCreate and shared by initView and showArticlereCode, so it must be assigned
	 * before initView is called.
	 */
	HashMap<String, Object> map;
	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.huodong_detail);
		// Unchecked cast: the "info" extra must have been put as a HashMap, otherwise this throws
		// ClassCastException.
		map = (HashMap<String, Object>) getIntent().getSerializableExtra("info");
		initView();
	}

	private void initView() {
		tittle = (TextView) findViewById(R.id.fragment_detail_title).findViewById(R.id.titlelayout_tittlename);
		imageBack = (LinearLayout) findViewById(R.id.fragment_detail_title).findViewById(
				R.id.titlelayout_layout_back);
		imageHome = (LinearLayout) findViewById(R.id.fragment_detail_title)
				.findViewById(R.id.titlelayout_layout_home);
		newsMsg = (TextView) findViewById(R.id.fragment_detail_msg_textview);
		msgTittle = (TextView) findViewById(R.id.fragment_detail_msgtittle);
		msgData = (TextView) findViewById(R.id.fragment_detail_data);

		imageBack.setOnClickListener(this);
		imageHome.setOnClickListener(this);
		tittle.setText("活动详情");
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		LinearLayout v = (LinearLayout) findViewById(R.id.contentlay);
		// The attachments arrive as a serialized list string; an empty string or the literal "[]"
		// skips parsing and adds no image views.
		String fujian = map.get("org_activity_attach").toString();
		if (!TextUtils.isEmpty(fujian) && !"[]".equals(fujian)) {
			ArrayList<HashMap<String, Object>> fujianlist = ParseMessage.ParseMsgToList(fujian);
			for (HashMap<String, Object> attachment : fujianlist) {
				String url = attachment.get("thumb_path").toString();
				// Each attachment gets a fresh view showing the loading placeholder until the
				// async load sets the real image.
				ImageView img = new ImageView(this);
				img.setPadding(8, 8, 8, 8);
				img.setImageResource(R.drawable.icon_onloading);
				// Loads asynchronously and gets the screen size for sizing, so views are appended
				// at once in attachment order whatever order the downloads finish in.
				AsyncImageTask.asyncloadImage(img, url, this, screenWidth, screenHeight);
				v.addView(img);
			}
		}
		// Runs last so that screenWidth is already set when the image getter is built.
		showArticlereCode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_layout_back:
			finish();
			break;
		case R.id.titlelayout_layout_home:
			// Home opens HomePageActivity and then finishes this screen, so pressing back from
			// home does not return here.
			Intent intent = new Intent(HuodongDetailActivtiy.this, HomePageActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void showArticlereCode() {
		msgTittle.setText(map.get("title").toString());
		// The timestamp is wrapped in a font tag so Html.fromHtml renders it grey.
		msgData.setText(Html.fromHtml("<font color='#BEBEBE'>" + map.get("add_time").toString() + "</font>"));

		String content = map.get("content").toString().trim();
		// A blank body after trimming leaves the message view with its layout text.
		if (!TextUtils.isEmpty(content)) {
			// The image getter receives the target view and the screen width, and the tag handler
			// receives any tags Html.fromHtml does not handle itself.
			Spanned spanned = Html.fromHtml(content,
					new MyImageGetter(HuodongDetailActivtiy.this, newsMsg, screenWidth),
					new MyTagHandler(HuodongDetailActivtiy.this));
			newsMsg.setText(spanned);
			// LinkMovementMethod makes the link spans in the rendered HTML respond to taps.
			newsMsg.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

}

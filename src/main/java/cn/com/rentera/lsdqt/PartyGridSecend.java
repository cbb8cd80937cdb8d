/*
 * Shows one organisation's record for the id passed in the launching intent. It posts a
 * "GetOrgRecord" request, then fills four info lines, a head portrait and a list of child
 * organisations. Service replies and the portrait download both arrive at one handler, which tells
 * them apart by arg1 == 2 for the download. Tapping a child opens this same activity for that
 * child's id and name, so the screen drills down the hierarchy. Tapping the tips view re-sends the
 * request.
 */
package cn.com.rentera.lsdqt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rentera.lsdqt.adapter.PartyGridFirstAdapter;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.DownloadFile;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PartyGridSecend extends Activity {
	/**
	 * Replaced on every getDetail call; the handler stops the progress dialog of the latest one.
	 */
	ConnectionToService con;
	private TextView tips;
	ListView listview;
	/**
	 * Null until the first successful reply; item clicks index it by position, so it must match
	 * the adapter's rows.
	 */
	ArrayList<HashMap<String, Object>> childOrglist;
	ImageView img;
	private String id = "";

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (con != null) {
				con.stopProgressDialog();
			}
			// A null message is reported as a network problem.
			if (msg == null) {
				ShowDialog.ShowToast(PartyGridSecend.this, "网络异常\n请检查你的网络状况");
				return;
			}

			// arg1 == 2: the head portrait download has finished
			if (msg.arg1 == 2) {
				// An empty path means the download produced no file, and the current image is
				// kept.
				if (!"".equals(msg.obj.toString())) {
					// decodeFile returns null when the file cannot be read, which leaves the view
					// without a bitmap.
					img.setImageBitmap(decodeFile(new File(msg.obj.toString())));
				}
			} else {
				// Any message without arg1 == 2 is treated as a service reply.
				parseGroupList(msg);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.partygridsecend);
		TextView title = (TextView) findViewById(R.id.partygridsecend_titleLayout).findViewById(R.id.titlelayout_tittlename);
		title.setText("凉山党建");
		id = getIntent().getStringExtra("id");
		TextView name = (TextView) findViewById(R.id.partygridsecend_title);
		name.setText(getIntent().getStringExtra("name"));
		findViewById(R.id.partygridsecend_titleLayout).findViewById(R.id.titlelayout_layout_back)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		listview = (ListView) findViewById(R.id.partygridsecend_listview);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("dianjiale ");
				// Starts a new instance of this activity, so each level is stacked and back
				// returns to the parent organisation.
				Intent in = new Intent(PartyGridSecend.this, PartyGridSecend.class);
				// Each child map needs "id" and "name" entries, or toString on the missing value
				// throws.
				in.putExtra("id", childOrglist.get(position).get("id").toString());
				in.putExtra("name", childOrglist.get(position).get("name").toString());
				startActivity(in);
			}
		});
		tips = (TextView) findViewById(R.id.tips);
		// Tips becomes visible only after a failed reply; tapping it repeats the request.
		tips.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDetail();
			}
		});
		findViewById(R.id.partygridsecend_huodong).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(PartyGridSecend.this, OrgHuodongListActivity.class);
				in.putExtra("id", id);
				startActivity(in);
			}
		});
		img = (ImageView) findViewById(R.id.partygridsecend_iamge);
		getDetail();
	}

	private void parseGroupList(Message msg) {
		String message = msg.obj.toString();
		// The connection outcome code is read from what; exception and timeout show the same
		// toast, and unknown codes are ignored.
		switch (msg.what) {
		case Connection.INTEXCEPTION:

			ShowDialog.ShowToast(this, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:

			ShowDialog.ShowToast(this, "网络异常\n请检查你的网络状况");

			break;
		case Connection.INTSECUCESS:

			parseGroupList(message);

			break;
		default:
			break;
		}

	}

	private void parseGroupList(String message) {
		HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
		String state = hasmap.get("state").toString().trim();
		String msg = hasmap.get("message").toString().trim();

		// A reply counts as failure only when its state is "failed" and its message is non-empty;
		// a failed state with an empty message is parsed as a record.
		if (state.equals("failed") && !TextUtils.isEmpty(msg)) {
			tips.setVisibility(View.VISIBLE);
		} else {
			HashMap<String, Object> map = ParseMessage.ParseMsgToMap(message);
			TextView info1 = (TextView) findViewById(R.id.info1);
			TextView info2 = (TextView) findViewById(R.id.info2);
			TextView info3 = (TextView) findViewById(R.id.info3);
			TextView info4 = (TextView) findViewById(R.id.info4);

			String name = map.get("name").toString();
			String mobile = map.get("mobile").toString();
			String address = map.get("address").toString();
			String member_count = map.get("member_count").toString();
			// A field whose text is "null" is shown as an empty value.
			info1.setText("负  责  人:" + ("null".equals(name) ? "" : name));
			info2.setText("联系电话:" + ("null".equals(mobile) ? "" : mobile));
			info3.setText("单位地址:" + ("null".equals(address) ? "" : address));
			info4.setText("党员数量:" + ("null".equals(member_count) ? "" : member_count));
			String url = map.get("head_portrait").toString();
			// With no portrait URL a placeholder is shown and no download starts.
			if (TextUtils.isEmpty(url)) {
				img.setImageResource(R.drawable.icon_empty);
			} else {
				download(url);
			}
			// Replaces any earlier child list, so the adapter and click handler see the same rows.
			childOrglist = ParseMessage.ParseMsgToList(map.get("child_org").toString());

			listview.setAdapter(new PartyGridFirstAdapter(this, childOrglist));

		}

	}

	// Decodes the image downsampled by powers of two while both sides stay at least 100px
	private static Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {

			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixels.
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			int scale = 1;

			int IMAGE_MAX_SIZE = 100;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			while (true) {
				// For a 1000x600 image: 500x300 gives scale 2, 250x150 gives scale 4, and 125x75
				// stops the loop because 75 < 100, so the image is decoded at 1/4. Images under
				// 200px on a side keep scale 1.
				if (width_tmp / 2 < IMAGE_MAX_SIZE || height_tmp / 2 < IMAGE_MAX_SIZE) {

					break;
				}

				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// The second pass decodes pixels at the chosen power-of-two reduction.
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			b = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		} catch (IOException e) {
		}
		// Null when the file cannot be opened or read.
		return b;
	}

	/**
	 * Sends the id wrapped under "parameters"; the reply reaches the handler, which stops the
	 * progress dialog.
	 */
	private void getDetail() {
		con = new ConnectionToService(this, handler);
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("id", id);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("parameters", map);
		con.setInfo("GetOrgRecord", JSONHelper.toJSON(map1), 1);
		con.getMessageFromService(true, "", "加载中");

	}

	private void download(final String url) {
		// Downloads on a worker thread and posts the file path back with arg1 = 2, so decoding and
		// view updates run on the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String filepath = DownloadFile.downloadFile(url);
				Message msg = handler.obtainMessage();
				msg.arg1 = 2;
				msg.obj = filepath;
				handler.sendMessage(msg);

			}
		}).start();

	}

}

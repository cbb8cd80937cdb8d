/*
 * Shows one representative's record, fetched by the "id" intent extra, with a proposals tab and a
 * comments tab where the user can post, reply to and delete comments. Every request goes through a
 * fresh ConnectionToService bound to the shared handler and tagged with a request code (1 detail,
 * 3 submit, 4 comment list, 9 delete), which parseMsg reads back from arg1 to pick the follow-up.
 * The map field holds the parsed detail and is read by later comment requests, so those depend on
 * the detail load succeeding first. setData assigns the tab views that setPage uses, so setPage
 * must not run before it.
 */
package cn.com.rentera.lsdqt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.AsyncImageLoader;
import cn.com.rentera.lsdqt.other.HashmapHelper;
import cn.com.rentera.lsdqt.other.IMEUtil;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DaibiaoDetailActivity extends Activity {

	/**
	 * Parsed detail response; stays null until a code-1 request succeeds, and getComent and
	 * submitComent read its "user_id".
	 */
	HashMap<String, Object> map;
	ImageView image;

	/**
	 * t1 and t2 are the two tab headers and line1 and line2 their underlines; all four are
	 * assigned in setData, not onCreate.
	 */
	TextView t1, t2, to, coment_count;
	View line1, line2;
	LinearLayout tianlay, comentlay, fbl;
	EditText etc;
	/**
	 * Logged-in user id, or "" when none was saved; "" omits current_user_id from requests and
	 * hides every delete button.
	 */
	String uid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daibiao_detail_activity);

		findViewById(R.id.register_online_imagebutton_menu)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		((TextView) findViewById(R.id.register_online_tittle)).setText("党代表信息");
		findViewById(R.id.btn_refresh).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						getDetail();
					}
				});

		SharedPreferences sp = getSharedPreferences("saveLoginMsg",
				Context.MODE_PRIVATE);
		uid = sp.getString("userId", "");

		fbl = (LinearLayout) findViewById(R.id.fbl);
		to = (TextView) findViewById(R.id.to);
		etc = (EditText) findViewById(R.id.et);

		// A blank or whitespace-only entry is ignored; the empty parent id marks a top-level
		// comment rather than a reply.
		findViewById(R.id.submit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String c = etc.getText().toString().trim();
				if (!"".equals(c)) {
					IMEUtil.hideInputWindow(DaibiaoDetailActivity.this);
					submitComent(c, "");

				}
			}
		});

		coment_count = (TextView) findViewById(R.id.info4);
		comentlay = (LinearLayout) findViewById(R.id.coment_lay);
		// First detail request (code 1); the refresh button is only shown again when this code
		// fails.
		getDetail();
	}

	// 提交评论
	void submitComent(String content, String cid) {
		// The 3 given to setInfo must stay equal to the arg1 == 3 branch in parseMsg.
		// conn is replaced on every request, so the handler only stops the progress dialog of the
		// most recent connection.
		conn = new ConnectionToService(DaibiaoDetailActivity.this, handler);
		// Example: a reply from the dialog sends parent_id set to the replied comment's id, while
		// the main input sends "".
		Map<String, Object> pmap = new HashMap<String, Object>();
		pmap.put("user_id", map.get("user_id").toString());
		pmap.put("parent_id", cid);
		pmap.put("content", content);// 评论内容
		if (!"".equals(uid))
			pmap.put("current_user_id", uid);

		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("parameters", pmap);
		String pars = JSONHelper.toJSON(obj);
		conn.setInfo("SubmitRepresentativeComment", pars, 3);
		conn.getMessageFromService(true, "提示", "处理中...");
	}

	private ConnectionToService conn;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The progress dialog of the latest connection is stopped before anything else; a null
		// message is treated as a network failure.
		public void handleMessage(Message msg) {
			if (conn != null) {
				conn.stopProgressDialog();
			}
			if (msg == null) {
				ShowDialog.ShowToast(DaibiaoDetailActivity.this, "网络异常\n请检查你的网络状况");
			} else {
				parseMsg(msg);
			}
		}
	};

	protected void parseMsg(Message msg) {
		// msg.obj is converted to text before the switch, so every message reaching here must
		// carry an object.
		String message = msg.obj.toString();
		switch (msg.what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(this, "网络异常\n请检查你的网络状况");
			// Only a failed detail load (code 1) brings the refresh button back; failed comment
			// requests just show the toast.
			if (msg.arg1 == 1) {
				findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
			}
			break;
		case Connection.INTCONNECTTIMEOUT:

			ShowDialog.ShowToast(this, "网络异常\n请检查你的网络状况");
			if (msg.arg1 == 1) {
				findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
			}

			break;
		case Connection.INTSECUCESS:
			HashMap<String, Object> map1 = ParseMessage.parseLogin(message);
			// "state" is read from the envelope once and shared by all four request codes below.
			String state = map1.get("state").toString().trim();
			if (msg.arg1 == 1) {
				findViewById(R.id.btn_refresh).setVisibility(View.GONE);
				// A successful detail fills the header and proposals and then opens the proposals
				// tab; a failure keeps the refresh button visible.
				if (state.equals("successful")) {
					map = ParseMessage.ParseMsgToMap(message);
					setData();
					setPage(1);
				} else {
					ShowDialog.ShowToast(this, "详情获取失败！");
					findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
				}
			} else if (msg.arg1 == 3) {
				// After a successful post the input is cleared and the comment list is fetched
				// again; on failure the server's "message" text is shown.
				if (state.equals("successful")) {
					ShowDialog.ShowToast(this, "发表成功！");
					etc.setText("");
					getComent();
				} else {
					String msginfo = ParseMessage.parseLogin(message)
							.get("message").toString().trim();
					ShowDialog.ShowToast(this, msginfo);
				}
			} else if (msg.arg1 == 4) {
				if (state.equals("successful")) {
					String count = ParseMessage.parseLogin(message)
							.get("comment_count").toString();
					// The count label is replaced from the list response, overriding the value
					// setData took from the detail.
					coment_count.setText("留言：" + count + "条");
					ArrayList<HashMap<String, Object>> comentlist = ParseMessage
							.ParseMsg(message);
					// Old rows are removed before rebuilding, so each reload shows the fresh list
					// instead of appending to it.
					comentlay.removeAllViews();
					if (comentlist != null) {
						if (comentlist.size() != 0) {
							// Top-level comments get "" as the name they reply to; nested replies
							// get their parent's name inside addComent.
							addComent(comentlist, comentlay, "");
						}
					}
				}
			} else if (msg.arg1 == 9) {
				// A successful delete reloads the list, which also drops the replies the server
				// removed with it.
				if (state.equals("successful")) {
					ShowDialog.ShowToast(this, "删除成功！");
					getComent();
				} else
					ShowDialog.ShowToast(this, "删除失败，请重试！");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Code 4 lists all comments for this representative; current_user_id lets the server set
	 * is_del_permission per comment.
	 */
	void getComent() {
		conn = new ConnectionToService(DaibiaoDetailActivity.this, handler);
		Map<String, Object> pmap = new HashMap<String, Object>();
		pmap.put("user_id", map.get("user_id").toString());
		if (!"".equals(uid))
			pmap.put("current_user_id", uid);
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("parameters", pmap);
		String pars = JSONHelper.toJSON(obj);
		conn.setInfo("GetRepresentativeComment", pars, 4);
		conn.getMessageFromService(true, "", "留言加载中...");
	}

	/**
	 * Fills the header labels, loads the portrait, wires the tab headers and builds the proposal
	 * rows, all from map.
	 */
	private void setData() {
		((TextView) findViewById(R.id.info1))
				.setText("姓名：" + map.get("real_name").toString());
		((TextView) findViewById(R.id.info2))
				.setText("所属区县：" + map.get("org_name").toString());
		((TextView) findViewById(R.id.info3))
				.setText("联系电话：" + map.get("mobile").toString());
		coment_count.setText("留言：" + map.get("comment_count").toString() + "条");
		image = (ImageView) findViewById(R.id.head);
		try {
			AsyncImageLoader asyncImageLoader = MyApplication.getInstance()
					.getImageloader();
			// loadBitmap may hand back a bitmap at once; when it returns null the placeholder is
			// shown and the callback swaps in the image once it is loaded.
			Bitmap bitmap = asyncImageLoader.loadBitmap(
					DaibiaoDetailActivity.this,
					map.get("head_portrait").toString(),
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl, ImageView imageview) {
							if (imageBitmap != null) {
								image.setImageBitmap(imageBitmap);
							}
						}

						@Override
						public void download() {

						}
					}, image);
			if (bitmap == null) {
				image.setImageResource(R.drawable.icon_onloading);
			} else {
				image.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			image.setImageResource(R.drawable.icon_onloading);
		}

		t1 = (TextView) findViewById(R.id.product_detail_page);
		t2 = (TextView) findViewById(R.id.product_coment_page);

		line1 = findViewById(R.id.product_detail_page_line);
		line2 = findViewById(R.id.product_coment_page_line);

		t1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPage(1);
			}
		});

		// Opening the comments tab fetches the list again every time, so it reflects posts and
		// deletes made since.
		t2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				setPage(2);
				getComent();
			}
		});

		tianlay = (LinearLayout) findViewById(R.id.tian_lay);
		// Proposals arrive as a nested list inside the "proposals" field and are parsed separately
		// from the detail.
		ArrayList<HashMap<String, Object>> tianlist = ParseMessage
				.ParseMsgToList(map.get("proposals").toString());
		if (tianlist != null) {
			if (tianlist.size() != 0) {
				addTian(tianlist);
			}
		}
	}

	// 添加提案
	void addTian(ArrayList<HashMap<String, Object>> tianlist) {
		// Each proposal becomes one tian_item row; tapping it opens DaibiaoTianDetailActivity with
		// that proposal's map under the "info" extra.
		for (final HashMap<String, Object> m : tianlist) {
			View v = getLayoutInflater().inflate(R.layout.tian_item, null);
			((TextView) v.findViewById(R.id.tian_title)).setText(m.get("title")
					.toString());
			((TextView) v.findViewById(R.id.tian_time)).setText(m
					.get("add_time").toString());
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(DaibiaoDetailActivity.this,
							DaibiaoTianDetailActivity.class).putExtra("info",
							HashmapHelper.doHashMap(m)));
				}
			});
			tianlay.addView(v);
		}
	}

	/**
	 * Reply box pinned to the bottom of the screen; toId becomes the parent_id of the new comment.
	 */
	void showReplayDialog(String toName, final String toId) {
		final Dialog dialog = new Dialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.replay_dialog,
				null);
		TextView t = (TextView) view.findViewById(R.id.r_to);
		t.setText("回复-" + toName + "：");
		final EditText ett = (EditText) view.findViewById(R.id.r_et);
		ett.requestFocus();
		view.findViewById(R.id.dialog_submit).setOnClickListener(
				new OnClickListener() {

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(View v) {
						String c = ett.getText().toString().trim();
						if (!"".equals(c)) {
							IMEUtil.hideInputWindow(DaibiaoDetailActivity.this);
							submitComent(c, toId);
						}
						// The dialog closes on submit even when the text was blank, in which case
						// nothing is sent.
						dialog.dismiss();

					}
				});

		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Full width with no decor padding, so the transparent background and bottom gravity make
		// it sit flush on the lower edge.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setBackgroundDrawableResource(R.color.translet);
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
		// The keyboard opens with the dialog and the window resizes so the input stays above it.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		dialog.show();
	}

	// 添加留言
	private void addComent(ArrayList<HashMap<String, Object>> comentlist,
			LinearLayout root, String replayto) {
		for (final HashMap<String, Object> m : comentlist) {
			View v = getLayoutInflater().inflate(R.layout.coment_item, null,
					false);

			TextView t1 = (TextView) v.findViewById(R.id.t1);
			TextView t2 = (TextView) v.findViewById(R.id.t2);
			TextView t3 = (TextView) v.findViewById(R.id.t3);

			TextView replay = (TextView) v.findViewById(R.id.replay);

			replay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showReplayDialog(m.get("comment_user_name").toString(), m
							.get("id").toString());
				}
			});

			TextView delete = (TextView) v.findViewById(R.id.delete);
			// Delete is offered only when a user is logged in and the server marked this comment
			// "true" for is_del_permission.
			if (!"".equals(uid)
					&& "true".equals(m.get("is_del_permission").toString())) {
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showDeleteDialog(m.get("id").toString());
					}
				});
			} else
				delete.setVisibility(View.GONE);

			LinearLayout childlay = (LinearLayout) v
					.findViewById(R.id.childlay);

			// Example: B's reply nested under A's comment, flagged is_reply, shows "B回复A："; an
			// unflagged comment shows just "B：".
			if ("true".equals(m.get("is_reply").toString())) {
				t1.setText(Html.fromHtml("<font color='#0000ff'>"
						+ m.get("comment_user_name").toString()
						+ "</font>回复<font color='#0000ff'>"
						+ replayto
						+ "</font>："));

			} else
				t1.setText(Html.fromHtml("<font color='#0000ff'>"
						+ m.get("comment_user_name").toString() + "</font>："));

			t2.setText(m.get("comment_content").toString());

			t3.setText(m.get("add_time").toString());

			// An empty or null child list hides the nested container, so no blank space is left
			// under leaf comments.
			ArrayList<HashMap<String, Object>> childlist = ParseMessage
					.ParseMsgToList(m.get("childrens").toString());
			if (childlist != null) {
				if (childlist.size() != 0) {
					addComent(childlist, childlay, m.get("comment_user_name")
							.toString());

				} else {
					childlay.setVisibility(View.GONE);
				}
			} else {
				childlay.setVisibility(View.GONE);
			}
			root.addView(v);
		}
	}

	/**
	 * Confirmation before deletion; the cancel button has no listener and only closes the dialog.
	 */
	protected void showDeleteDialog(final String comentId) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(
						"删除该条信息后，将同时删除对该信息的所有回复！\n是否删除该条信息？")
				.setNegativeButton("取消", null)
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete(comentId);
					}
				}).show();
	}

	/**
	 * Code 9 sends only the comment id, without current_user_id.
	 */
	protected void delete(String comentid) {
		conn = new ConnectionToService(DaibiaoDetailActivity.this, handler);
		Map<String, Object> pmap = new HashMap<String, Object>();
		pmap.put("comment_id", comentid);

		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("parameters", pmap);
		String pars = JSONHelper.toJSON(obj);
		conn.setInfo("SubmitRepCommentDel", pars, 9);
		conn.getMessageFromService(true, "提示", "处理中...");
	}

	/**
	 * Page 1 shows proposals; any other value shows comments together with the input bar fbl and
	 * hides the "to" label.
	 */
	protected void setPage(int pageIndex) {
		if (pageIndex == 1) {
			t1.setTextColor(getResources().getColor(R.color.red));
			t2.setTextColor(getResources().getColor(R.color.black));
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.INVISIBLE);
			tianlay.setVisibility(View.VISIBLE);
			comentlay.setVisibility(View.GONE);
			fbl.setVisibility(View.GONE);
		} else {
			t2.setTextColor(getResources().getColor(R.color.red));
			t1.setTextColor(getResources().getColor(R.color.black));
			line2.setVisibility(View.VISIBLE);
			line1.setVisibility(View.INVISIBLE);
			tianlay.setVisibility(View.GONE);
			comentlay.setVisibility(View.VISIBLE);
			fbl.setVisibility(View.VISIBLE);
			to.setVisibility(View.GONE);
		}
	}

	/**
	 * Code 1 request keyed by the "id" extra, which DaibiaoListActivity sets from the tapped grid
	 * row.
	 */
	public void getDetail() {
		conn = new ConnectionToService(DaibiaoDetailActivity.this, handler);
		Map<String, Object> pmap = new HashMap<String, Object>();
		pmap.put("user_id", getIntent().getStringExtra("id"));
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("parameters", pmap);
		String pars = JSONHelper.toJSON(obj);
		conn.setInfo("GetRepresentativeRecord", pars, 1);
		conn.getMessageFromService(true, "提示", "加载中...");
	}

}

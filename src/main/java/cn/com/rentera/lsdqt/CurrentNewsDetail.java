/*
 * Shows one article loaded from the server by the id in the launching Intent, and lets a logged-in
 * user comment on it, like it, open its comment list or open its attachments. onResume binds the
 * views, creates a ConnectionToService around the shared handler and sends the detail request.
 * Every server reply comes back through that handler, which routes it by msg.arg1 to the matching
 * parse method. Attachment downloads run on a worker thread and report through the same handler
 * with arg1 set to 99. Login state read from the "saveLoginMsg" preferences gates commenting and
 * liking, and fields filled from the detail reply (channel_id, categoryTitle, supportCount) are
 * reused by later clicks.
 */
package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.rentera.lsdqt.down.AsyncImageTask;
import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.FileHelper;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.Keyboard;
import cn.com.rentera.lsdqt.other.MyImageGetter;
import cn.com.rentera.lsdqt.other.MyIntent;
import cn.com.rentera.lsdqt.other.MyTagHandler;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for the title-bar buttons, the like area, the submit and
 * view-comments buttons, and as the touch listener for the comment box.
 */
public class CurrentNewsDetail extends Activity implements View.OnClickListener , View.OnTouchListener {
	private int screenWidth;
	private int screenHeight;
	/**
	 * Read from the "ID" extra, or 0 if it is absent; sent with the detail request, the comment
	 * and the like.
	 */
	private int article_id;
	private ImageView imageView ;
	private TextView tittle ;
	private LinearLayout imageBack ;
	private LinearLayout tipLayout;
	private LinearLayout imageHome ;       //首页图片
	private EditText submitEdit ;   //评论输入
	private TextView submit;      //提交
	private TextView newsMsg;     //公告详情
	private TextView look;          //查看评论
	private TextView msgTittle;      //公告标题
	private TextView msgData;   //公告日期
	private TextView msgtipNum; //点赞人数
	private TextView msgNum;    //公告评论人数
	private TextView addTip;   //+1
	private RelativeLayout layout01 ;
	private RelativeLayout layout03;
	private TextView mTextview ;
	private ProgressBar mprogressbar ;
	private Animation animation;
	private ProgressDialog pd;
	private SharedPreferences shared;
	private String titleName;
	/**
	 * Set from the detail reply and then only incremented locally after each successful like, so
	 * it is not reloaded from the server until the detail request runs again.
	 */
	private int supportCount;
	private String userName = "";
	private String userId = "";
	private String channel_id;
	private String categoryTitle;
	private ConnectionToService connection;
	/**
	 * Created during construction on the main thread, so it uses the main looper, and both the
	 * network replies and the download thread's results are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The download thread's marker is checked first so its results are never routed as
			// server replies.
			if(msg!=null&&msg.arg1 == 99){ 
				pd.cancel();
				if (msg.what == 1) {
					// msg.obj holds the name that the download thread took from the attachment
					// URL.
					Intent intent = MyIntent.openFile(FileHelper.getDownloadFile() + msg.obj.toString());
					startActivity(intent); 
				} else {
					ShowDialog.ShowToast(CurrentNewsDetail.this, "附件下载失败！");
				}
			}else {
				// Any other message means a server call has finished, so the connection's progress
				// dialog is dismissed before the reply is handled.
				if(connection != null){
					connection.stopProgressDialog();
				}
				// A null message is treated as a network failure.
				if(msg == null){
					ShowDialog.ShowToast(CurrentNewsDetail.this, "网络异常\n请检查你的网络状况");
				}else {
					int arg = msg.arg1 ;
					// arg1 carries the request code given to setInfo, so each reply goes to its
					// own parser; unknown codes are ignored.
					switch (arg) {
					case Connection.INTARTICLERECORD:
						parseArticlereCode(msg);
						break;
					case Connection.INTSUBMITCOMMENT:
						parseSubmit(msg);
						break;
					case Connection.INTSUBMITCOMMENTDIGGS:
						parseDiggs(msg);
						break;	
					}
					super.handleMessage(msg);
				}
			}
		}
	};
	/**
	 * what holds the connection outcome: an exception and a timeout give the same network toast,
	 * success hands the body on, and any other value does nothing.
	 */
	private void parseDiggs(Message msg) {
		String message = msg.obj.toString();
		int what = msg.what;
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(getApplicationContext(), "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(getApplicationContext(), "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTSECUCESS:
			parseDiggsComment(message);
			break;	
		}
	}
	/**
	 * The body is parsed into a map with "state" and "message"; a state other than "failed" or
	 * "successful" has no effect.
	 */
	private void parseDiggsComment(String message) {
		HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
		String state  = hasmap.get("state").toString().trim();
		String msg = hasmap.get("message").toString().trim();
		if(state.equals("failed")){
			ShowDialog.ShowToast(getApplicationContext(), "点赞失败！");
		}else if (state.equals("successful")) {
			ShowDialog.ShowToast(getApplicationContext(), "点赞成功！");
			// On success the "+1" view replaces the count and animates; after 2000 ms the posted
			// runnable swaps them back. The count is bumped right away, so a shown 4 reappears as
			// 5.
			addTip.setVisibility(View.VISIBLE);
			msgtipNum.setVisibility(View.GONE);
			addTip.setAnimation(animation);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					addTip.setVisibility(View.GONE);
					msgtipNum.setVisibility(View.VISIBLE);
				}
			}, 2000);
			supportCount++;
			msgtipNum.setText(String.valueOf(supportCount));
		}
	}
	/**
	 * Same outcome routing as parseDiggs, for the comment submission reply.
	 */
	private void parseSubmit(Message msg) {
		String message = msg.obj.toString();
		int what = msg.what;
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(getApplicationContext(), "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(getApplicationContext(), "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTSECUCESS:
			parseSubmitComment(message);
			break;	
		}
	}
	private void parseSubmitComment(String message) {
		HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
		String state  = hasmap.get("state").toString().trim();
		String msg = hasmap.get("message").toString().trim();
		if(state.equals("failed")){
			ShowDialog.ShowToast(getApplicationContext(), "评论提交失败！");
		}else if (state.equals("successful")) {
			ShowDialog.ShowToast(getApplicationContext(), "评论提交成功！");
			// If the watcher from editTextChang is installed, emptying the box also hides submit
			// and shows the view-comments button again.
			submitEdit.setText("");
		}
	}
	/**
	 * Same outcome routing, for the article detail reply.
	 */
	private void parseArticlereCode(Message msg){
		String message = msg.obj.toString();
		int what = msg.what;
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(this, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(this, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTSECUCESS:
			parseArticlere(message);
			break;	
		}
	}
	private void parseArticlere(String message) {
		HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
		String state  = hasmap.get("state").toString().trim();
		String msg = hasmap.get("message").toString().trim();
		// A failed state with a non-empty message shows the server text in the loading area and
		// stops the spinner; a failed state with an empty message, or any other state, goes on to
		// showArticlereCode.
		if(state.equals("failed")&&!TextUtils.isEmpty(msg)){
			mTextview.setText(msg);
			mprogressbar.setVisibility(View.GONE);
		}else {
			showArticlereCode(message);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.currentnews_detail);
		// Screen size is kept to scale the header image and inline HTML images.
		DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        article_id = getIntent().getIntExtra("ID", 0);
        titleName = getIntent().getStringExtra("titleName");
	}
	/**
	 * Runs from onResume, so views are bound and a new ConnectionToService is created on every
	 * resume; the connection is given this activity's handler so replies reach handleMessage.
	 */
	private void initView() {
		// Title-bar views are looked up inside the included title layout, first finding its
		// container.
		tittle = (TextView) findViewById(R.id.currentnews_detail_titlelayout).findViewById(R.id.titlelayout_tittlename) ;
		imageBack = (LinearLayout) findViewById(R.id.currentnews_detail_titlelayout).findViewById(R.id.titlelayout_layout_back);
		imageHome = (LinearLayout) findViewById(R.id.currentnews_detail_titlelayout).findViewById(R.id.titlelayout_layout_home);
		imageView = (ImageView) findViewById(R.id.currentnewa_detail_imageview) ;
		submitEdit = (EditText) findViewById(R.id.currentnews_detail_edit_pinglun) ;
		newsMsg = (TextView) findViewById(R.id.currentnews_detail_msg) ;
		submit = (TextView) findViewById(R.id.currentnews_detail_submit) ;
		look = (TextView) findViewById(R.id.currentnews_detail_look) ;
		msgTittle = (TextView) findViewById(R.id.currentnews_detail_msgtittle) ;
		msgData = (TextView) findViewById(R.id.currentnews_detail_data) ;
		msgtipNum = (TextView) findViewById(R.id.currentnews_detail_tipnum) ;
		msgNum = (TextView) findViewById(R.id.currentnews_detail_msgnum) ;
		addTip = (TextView) findViewById(R.id.currentnews_detail_addtip) ;
		connection = new ConnectionToService(this, handler);
		layout01 = (RelativeLayout) findViewById(R.id.currentnews_detail_loading) ;
		layout03 = (RelativeLayout) findViewById(R.id.currentnews_detail_relative_03) ;
		mTextview = (TextView) findViewById(R.id.currentnews_detail_loading).findViewById(R.id.loading_fragment_text);
		mprogressbar =  (ProgressBar) findViewById(R.id.currentnews_detail_loading).findViewById(R.id.loading_fragment_pro);
		tipLayout = (LinearLayout) findViewById(R.id.currentnews_detail_tip_layout);
		tipLayout.setOnClickListener(this);                         //点赞
		imageBack.setOnClickListener(this);
		imageHome.setOnClickListener(this);
		submit.setOnClickListener(this);
		look.setOnClickListener(this);
		submitEdit.setOnTouchListener(this);
		tittle.setText(titleName);
		animation = AnimationUtils.loadAnimation(this, R.anim.addtip);
	}
	
	/**
	 * The whole reply is parsed into one map; an empty map leaves the loading area showing a
	 * no-data text.
	 */
	private void showArticlereCode(String message) {
		HashMap<String, Object> map = ParseMessage.ParseMsgToMap(message);
		if (map.isEmpty()) {
			mTextview.setText("暂无数据");
			mprogressbar.setVisibility(View.GONE);
		}else {
			// Hides the loading area and reveals the article content.
			layout01.setVisibility(View.GONE);
			layout03.setVisibility(View.VISIBLE);
			msgTittle.setText(map.get("title").toString());
			msgData.setText(map.get("user_name").toString()+ "   " + map.get("add_time").toString());
			msgNum.setText(map.get("commentcount").toString());
			// An empty value or the literal text "null" gives 0; anything else goes to
			// Integer.parseInt, so "12" gives 12 and the value must be a plain integer.
			if (!TextUtils.isEmpty(map.get("support_count").toString().trim())&&
					!map.get("support_count").toString().trim().equals("null")) {
				supportCount = Integer.parseInt(map.get("support_count").toString().trim());
			}else {
				supportCount = 0;
			}
			msgtipNum.setText(String.valueOf(supportCount));  
			String imag_url = map.get("img_url").toString().trim();
			// The same empty-or-"null" rule hides the image view; otherwise the image loads
			// asynchronously, scaled using the screen size.
			if("null".equals(imag_url)  || TextUtils.isEmpty(imag_url)){
				imageView.setVisibility(View.GONE);
			}else {
				AsyncImageTask.asyncloadImage(imageView, imag_url, this,screenWidth,screenHeight);
			}
			// Saved for the comment screen and for submitComment.
			channel_id = map.get("channel_id").toString().trim();
			categoryTitle = map.get("category_title").toString().trim();
			String content = map.get("content").toString().trim();
			if(!TextUtils.isEmpty(content)){
				// The HTML body is rendered with an image getter sized to the screen width and a
				// custom tag handler; LinkMovementMethod makes its links clickable. Empty content
				// leaves the view unchanged.
				Spanned html = Html.fromHtml (content , new MyImageGetter(this,newsMsg,screenWidth), new MyTagHandler(this));
				newsMsg.setText(html);
				newsMsg.setMovementMethod(LinkMovementMethod.getInstance()); 
			}
			// The attachment container is cleared before refilling, so reloading the article on
			// each resume does not duplicate entries; a null list leaves it empty.
			Object object = map.get("attachs");
			if (object != null) {
				ArrayList<HashMap<String,Object>> list2 = ParseMessage.ParseMsgToList(object.toString());
				
				LinearLayout contentlin = (LinearLayout) findViewById(R.id.content_lin);
				contentlin.removeAllViews();
				if (list2 == null) {
					return ;
				}
				
				// Each attachment becomes a padded blue TextView labelled with file_name, whose
				// click handler captures file_path.
				for(final HashMap<String, Object> attachment : list2){
					TextView book = new TextView(this);
					final String url = attachment.get("file_path").toString();
					final String filename = attachment.get("file_name").toString();
					book.setPadding(20, 20, 20, 20);
					book.setText(filename);
					book.setTextColor(Color.BLUE);
					book.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The name after the last separator decides the action, and the suffix
							// test is case-sensitive with no dot: ".../clip.mp4" plays in
							// PlayVideoActivity, ".../clip.MP4" is downloaded.
							String filename = url.substring(url.lastIndexOf(File.separator) + 1);
							//如果视频文件格式是可播放格式就播放视频，否则就下载文件
							if (filename.endsWith("mp4") ||
									filename.endsWith("3gp") ||
									filename.endsWith("avi")) {
								//跳转进视频播放界面
								CurrentNewsDetail.this.startActivity(new Intent(CurrentNewsDetail.this,PlayVideoActivity.class).putExtra("url",url));
							}else {
								// One ProgressDialog is reused across clicks; the handler cancels
								// it when the download result arrives.
								if (pd == null) {
									pd = new ProgressDialog(CurrentNewsDetail.this);
									pd.setMessage("加载中...");
								}
								pd.show();
								// Network I/O runs off the main thread; the result is posted with
								// arg1 99, what 1 plus the file name on success, or what 0 on
								// failure.
								new Thread(new Runnable() {
									public void run() {
										boolean down = download(url);
										Message msg2 = handler.obtainMessage();
										msg2.arg1 = 99;
										if(down){
											msg2.what = 1;
											msg2.obj = filename;
										} else {
											msg2.what = 0;
										}
										handler.sendMessage(msg2);
									}
								}).start();
							}
						
						}
					});
					contentlin.addView(book);
				}
				
			}
		}
	}
	/**
	 * Saves the response body into the download directory under the URL's last path segment and
	 * returns false on a 404, a malformed URL or any IOException; for other error statuses
	 * getInputStream throws, which also yields false.
	 */
	public boolean download(String urlstr){
        File file = new File(FileHelper.getDownloadFile()+urlstr.substring(urlstr.lastIndexOf(File.separator)));
        boolean success = true;
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
                String url = URLEncoder.encode(urlstr, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A",":").replaceAll("%2F", "/");
                Log.i("下载地址","下载地址 ："+ url);
                URL u = new URL(url);
                httpConnection = (HttpURLConnection) u.openConnection();
                // Allows 10 seconds to connect and 200 seconds per read.
                httpConnection.setConnectTimeout(10000);
                httpConnection.setReadTimeout(200000);
                int code = httpConnection.getResponseCode();
                if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                        success = false;
                } else {
                        is = httpConnection.getInputStream();
                        // Opened without append, so an existing file of the same name is
                        // overwritten.
                        fos = new FileOutputStream(file, false);
                        byte[] buffer = new byte[4096];
                        int readsize = 0;
                        // Copies in 4096-byte chunks until read returns -1 at end of stream.
                        while ((readsize = is.read(buffer)) > 0) {
                                fos.write(buffer, 0, readsize);
                        }
                }
        } catch (MalformedURLException e) {
                Log.i("下载","url解析错误");
                success = false;
                e.printStackTrace();
        } catch (IOException e) {
                Log.i("下载","IOException");
                success = false;
                e.printStackTrace();
        } finally {
                // Releases the connection and both streams whatever happened; close failures are
                // only logged and do not change the result.
                if (httpConnection != null) {
                        httpConnection.disconnect();
                }
                if (is != null) {
                        try {
                                is.close();
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                }
                if (fos != null) {
                        try {
                                fos.close();
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                }
        }
        return success;
	}

	/**
	 * Sends {"parameters":{"id":article_id}} with no progress dialog, the loading area acting as
	 * the indicator; without a connection nothing is sent and the loading area stays.
	 */
	private void connection() {                       //查看详情
		if(CheckInfo.isConnected(this)){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", article_id);
			Map<String, Object> datamap = new HashMap<String, Object>();
			datamap.put("parameters", map);
			String pars =JSONHelper.toJSON(datamap);
			connection.setInfo(Connection.GETARTICLERECORD, pars, Connection.INTARTICLERECORD);
			connection.getMessageFromService(false, null, null);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Binding and the detail request run on every resume, so returning from the comment or
		// login screens reloads the article.
		initView();
		connection();        //查看详情后台
		// Login preferences are re-read on every resume so a login made in MainActivity applies on
		// return; empty preferences leave the previous values in place.
		shared = getSharedPreferences("saveLoginMsg",MODE_PRIVATE);
		if(!shared.getAll().isEmpty()){
			userId = shared.getString("userId", "");
			userName = shared.getString("userName", "");
		}
	}
	/**
	 * Dispatches on the clicked view's id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.currentnews_detail_look:            //查看评论
			Intent intent = new Intent(this, CurrentNewsCommentActivity.class);
			intent.putExtra("ID", article_id);
			// Title and date are passed as currently displayed; channel_id and categoryTitle stay
			// null if the detail reply has not arrived.
			intent.putExtra("Tittle", msgTittle.getText().toString());
			intent.putExtra("Time", msgData.getText().toString());
			intent.putExtra("ChannelId", channel_id);
			intent.putExtra("categoryTitle", categoryTitle);
			startActivity(intent);
			break;
		case R.id.currentnews_detail_submit:    //提交评论
			Keyboard.HideSoftInput(this);
			// An empty userId means nobody is logged in, so a dialog offering login is shown
			// instead.
			if(TextUtils.isEmpty(userId)){
				showDialog("提示","请先登录后再进行评论！",1);
			}else {
				String comment = submitEdit.getText().toString().trim();
				if(TextUtils.isEmpty(comment)){
					ShowDialog.ShowToast(getApplicationContext(), "评论内容不能为空！");
				}else {
					submitComment(comment);
				}
			}
			break;
		case R.id.currentnews_detail_tip_layout:  //点赞
			if(TextUtils.isEmpty(userId)){
				showDialog("提示","登录后才能点赞！",0) ;
			}else {
				submtTip();
			}
			break;
		case R.id.titlelayout_layout_back:
			finish();
			break;
		case R.id.titlelayout_layout_home:
			// Opens HomePageActivity and closes this screen.
			Intent intent2 = new Intent(this, HomePageActivity.class);
			startActivity(intent2);
			finish();
			break;
		}
	}
	/**
	 * Handles only ACTION_DOWN on the comment box and returns true for every event, so the
	 * EditText's own touch handling never runs and focus and keyboard are set here by hand.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()){
			case R.id.currentnews_detail_edit_pinglun:
				Keyboard.ToggleSoft(this);
				submitEdit.setCursorVisible(true);
				submitEdit.setFocusable(true);
				submitEdit.setFocusableInTouchMode(true);
				submitEdit.requestFocus();
				editTextChang();
				break;
			}
		}
		return true;
	}
	private boolean watching;// the watcher is added on the first tap only
	private void editTextChang() {
		if (watching)
			return;
		watching = true;
		// Keeps exactly one of submit and view-comments visible: typed text shows submit, an empty
		// box shows view-comments.
		submitEdit.addTextChangedListener(new TextWatcher() {  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {  
		    	if(s.length()>0){
		    		look.setVisibility(View.GONE);
		    		submit.setVisibility(View.VISIBLE);
		    	}
		    	else {
		    		look.setVisibility(View.VISIBLE);
		    		submit.setVisibility(View.GONE);
				}
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
		    }
		    public void afterTextChanged(Editable s) {  
		    }
		});  
	}
	/**
	 * Sends the comment with user name, user id, article id and channel id under "parameters",
	 * with a progress dialog that the handler dismisses when the reply arrives.
	 */
	private void submitComment(String comment) {          //提交评论
		if(CheckInfo.isConnected(getApplicationContext())){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("content", comment);
			map.put("user_name", userName);
			map.put("article_id", article_id);
			map.put("user_id", userId);
			map.put("channel_id", channel_id);
			Map<String, Object> datamap = new HashMap<String, Object>();
			datamap.put("parameters", map);
			String pars =JSONHelper.toJSON(datamap);
			connection.setInfo(Connection.SUBMITCOMMENT, pars, Connection.INTSUBMITCOMMENT);
			connection.getMessageFromService(true, "提示","正在提交评论...");
		}
	}
	/**
	 * Sends the article id with a fixed category_id of 1 and no progress dialog; the reply is
	 * handled by parseDiggsComment.
	 */
	private void submtTip() {                        //点赞
		if(CheckInfo.isConnected(getApplicationContext())){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("info_id", article_id);
			map.put("category_id", 1);
			Map<String, Object> datamap = new HashMap<String, Object>();
			datamap.put("parameters", map);
			String pars =JSONHelper.toJSON(datamap);
			connection.setInfo(Connection.SUBMITCOMMENTDIGGS, pars, Connection.INTSUBMITCOMMENTDIGGS);
			connection.getMessageFromService(false, null, null);
		}
	}
	/**
	 * The positive button opens MainActivity for login; the negative button only dismisses the
	 * dialog.
	 */
	private void showDialog(String title,String msg,int code) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getApplicationContext(),MainActivity.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
}

/*
 * Shows one product's detail screen: it loads the record named by the launching intent's "id"
 * extra, fills an image pager and text fields, and switches between a description tab and a
 * comment tab. Every server call goes through a new ConnectionToService tagged with a request code
 * (1 detail, 2 contact click, 3 submit comment, 4 load comments, 9 delete). The shared handler
 * receives the reply and parseMsg branches on that code in msg.arg1. The parsed detail record is
 * kept in the map field, so comment, delete and call actions only work after a successful detail
 * load.
 */
package cn.com.rentera.lsdqt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.rentera.lsdqt.fragment.ImagFragment;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.IMEUtil;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.PxUtil;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Uses FragmentActivity so the image pager can host support-library fragments through
 * getSupportFragmentManager.
 */
public class ProductDetailActivity extends FragmentActivity {
	
	/**
	 * Pages the product images; given its adapter and page listener in addImag.
	 */
	ViewPager viewpager;

	/**
	 * Wires the static controls, then calls getDetail. Tab controls, text fields and the map are
	 * filled only when the detail reply arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_detail_activity);
		findViewById(R.id.register_online_imagebutton_menu).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProductDetailActivity.this.finish();
			}
		});
		((TextView)findViewById(R.id.register_online_tittle)).setText("商品详情");
		// Retry control: parseMsg shows it after a failed detail load and hides it again on the
		// next detail reply.
		findViewById(R.id.btn_refresh).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDetail();
			}
		});
		viewpager=(ViewPager) findViewById(R.id.viewPager);
		fbl=(LinearLayout) findViewById(R.id.fbl);
		to=(TextView) findViewById(R.id.to);
		etc=(EditText) findViewById(R.id.et);
		// Posts a top-level comment with an empty parent id. Blank or whitespace-only text is
		// ignored without any message.
		findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String c=etc.getText().toString().trim();
				if(!"".equals(c)){
					IMEUtil.hideInputWindow(ProductDetailActivity.this);
					submitComent(c,"");
				}
			}
		});
		coment_count=((TextView)findViewById(R.id.product_comentcount));
		comentlay=(LinearLayout) findViewById(R.id.coment_lay);
		getDetail();
	}

	/**
	 * Sends a comment for the product held in map, so a detail reply must have arrived first. An
	 * empty cid makes it a top-level comment; showReplayDialog passes the id of the comment being
	 * answered. The request uses code 3, and parseMsg reloads the list on success.
	 */
	void submitComent(String content,String cid) {
		con = new ConnectionToService(this, handler);
		Map<String, Object> pmap = new java.util.HashMap<String, Object>();
		pmap.put("user_id", MyApplication.getInstance().getDs_id());
		pmap.put("user_type", MyApplication.getInstance().getDs_type());
		pmap.put("id", map.get("id").toString());
		pmap.put("parent_id", cid);
		pmap.put("content", content);
		Map<String, Object> obj = new java.util.HashMap<String, Object>();
		obj.put("parameters", pmap);
		String pars = JSONHelper.toJSON(obj);
		con.setInfo("SubmitRetailerComment", pars, 3);
		con.getMessageFromService(true, "提示", "处理中...");
	}

	/**
	 * Holds the most recent request so the handler can close its progress dialog; each new request
	 * replaces it.
	 */
	ConnectionToService con;
	/**
	 * Built by addImag with one entry per picture; an index in fragments matches the same index in
	 * dots.
	 */
	Fragment[] fragments=null;
	View[] dots=null;

	/**
	 * Runs on the main thread. A null message means no reply was received, and it gets the same
	 * network-error toast as the exception and timeout codes.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (con != null) {
				con.stopProgressDialog();
			}
			if (msg == null) {
				ShowDialog.ShowToast(ProductDetailActivity.this, "网络异常\n请检查你的网络状况");
			} else {
				parseMsg(msg);
			}
		}
	};

	/**
	 * Routes a reply by msg.what (exception, timeout or success), then on success by msg.arg1, the
	 * request code given to setInfo. Only code 1 changes the retry button. Any other arg1,
	 * including code 2, is ignored after the progress dialog closes.
	 */
	protected void parseMsg(Message msg) {
		String message = msg.obj.toString();
		int what = msg.what;
		switch (what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(ProductDetailActivity.this, "网络异常\n请检查你的网络状况");
			if (msg.arg1 == 1) {
				findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
			}
			break;
		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(ProductDetailActivity.this, "网络异常\n请检查你的网络状况");
			if (msg.arg1 == 1) {
				findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
			}
			break;
		case Connection.INTSECUCESS:
			// Reads the reply's top-level "state" field; any value other than "successful" counts
			// as failure for every request code.
			HashMap<String, Object> result = ParseMessage.parseLogin(message);
			String state = result.get("state").toString().trim();
			if (msg.arg1 == 1) {
				findViewById(R.id.btn_refresh).setVisibility(View.GONE);
				if (state.equals("successful")) {
					// Replacing map and only then calling setData matters: setData reads every
					// field from it and assigns the tab views that setPage uses.
					map=ParseMessage.ParseMsgToMap(message);
					setData();
					setPage(1);
				} else {
					ShowDialog.ShowToast(ProductDetailActivity.this, "详情获取失败！");
					findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
				}
			}else if(msg.arg1==3){
				if (state.equals("successful")) {
					ShowDialog.ShowToast(ProductDetailActivity.this, "发表成功！");
					etc.setText("");
					getComent();
				} else {
					// On failure the server's own "message" field is shown, unlike the fixed texts
					// of the other codes.
					String msginfo=ParseMessage.parseLogin(message).get("message").toString().trim();
					ShowDialog.ShowToast(ProductDetailActivity.this, msginfo);
				}
			}else if(msg.arg1==4){
				if (state.equals("successful")) {
					String count=ParseMessage.parseLogin(message).get("comment_count").toString();
					coment_count.setText("留言："+count+"条");
					ArrayList<HashMap<String, Object>> comentlist = ParseMessage.ParseMsg(message);
					// Clears the old views before rebuilding, so a reload after submit or delete
					// never shows duplicates. An empty list leaves only the count text.
					comentlay.removeAllViews();
					if(comentlist!=null&&comentlist.size()!=0){
						addComent(comentlist,comentlay,"");
					}
				} else {
					ShowDialog.ShowToast(ProductDetailActivity.this, "留言获取失败，请重试！");
				}
			}else if(msg.arg1==9){
				if (state.equals("successful")) {
					ShowDialog.ShowToast(ProductDetailActivity.this, "删除成功！");
					getComent();
				} else {
					ShowDialog.ShowToast(ProductDetailActivity.this, "删除失败，请重试！");
				}
			}
			break;
		}
	}

	/**
	 * Asks for the product's comment tree with request code 4. The current user id and type are
	 * sent, and each returned item's is_del_permission flag decides whether addComent shows a
	 * delete control.
	 */
	void getComent() {
		con = new ConnectionToService(this, handler);
		Map<String, Object> pmap = new java.util.HashMap<String, Object>();
		pmap.put("id", map.get("id").toString());
		pmap.put("user_id", MyApplication.getInstance().getDs_id());
		pmap.put("user_type", MyApplication.getInstance().getDs_type());
		Map<String, Object> obj = new java.util.HashMap<String, Object>();
		obj.put("parameters", pmap);
		String pars = JSONHelper.toJSON(obj);
		con.setInfo("GetRetailerComment", pars, 4);
		con.getMessageFromService(true, "", "留言加载中...");
	}

	/**
	 * Uses ACTION_CALL, which dials straight away rather than opening the dialer. The number comes
	 * from the contact_phone field of map.
	 */
	void showCallDialog() {
		new AlertDialog.Builder(ProductDetailActivity.this)
				.setTitle("联系电话")
				.setMessage("是否拨打该电话！ " + map.get("contact_phone").toString())
				.setNegativeButton("取消", null)
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + map.get("contact_phone").toString()));
						startActivity(intent);
					}
				}).setCancelable(true).show();
	}

	/**
	 * Sends request code 2 without a progress dialog. parseMsg has no branch for code 2, so the
	 * reply only closes any open dialog.
	 */
	void submitClickedContactPhone() {
		con = new ConnectionToService(this, handler);
		Map<String, Object> pmap = new java.util.HashMap<String, Object>();
		pmap.put("id", map.get("id").toString());
		Map<String, Object> obj = new java.util.HashMap<String, Object>();
		obj.put("parameters", pmap);
		String pars = JSONHelper.toJSON(obj);
		con.setInfo("SubmitRetailerContact", pars, 2);
		con.getMessageFromService(false, "", "");
	}

	TextView t1, t2, to,content,coment_count;
	LinearLayout fbl;
	LinearLayout comentlay;
	View line1, line2;
	EditText etc;

	/**
	 * Fills the header from map and assigns t1, t2, line1, line2 and content. These must be set
	 * before setPage runs. The tab listeners are installed here, so tabs do nothing until a detail
	 * load has succeeded.
	 */
	private void setData() {
		// The "albums" field holds a nested list; a null or empty result makes addImag fall back
		// to the single product_img picture.
		ArrayList<HashMap<String, Object>> piclist=ParseMessage.ParseMsgToList(map.get("albums").toString());
		addImag(piclist);
		findViewById(R.id.product_phone).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCallDialog();
			}
		});
		((TextView) findViewById(R.id.product_name)).setText(map.get("product_title").toString());
		((TextView) findViewById(R.id.product_price)).setText("￥" + map.get("product_price").toString());
		((TextView) findViewById(R.id.product_count)).setText("数量：" + map.get("product_number").toString());
		((TextView) findViewById(R.id.product_clickcount)).setText("点击：" + map.get("click_num").toString());
		coment_count.setText("留言：" + map.get("comment_count").toString());
		((TextView) findViewById(R.id.product_address)).setText("产地：" + map.get("product_address").toString());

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
		// Opening the comment tab always fetches the list again rather than reusing an earlier
		// one.
		t2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPage(2);
				getComent();
			}
		});
		content=(TextView) findViewById(R.id.content);
		content.setText(map.get("product_content").toString());
	}

	/**
	 * toId becomes the parent_id of the reply. The dialog closes after a submit tap even when the
	 * text is blank, and in that case nothing is sent.
	 */
	void showReplayDialog(String name,final String toId) {
		final Dialog dialog = new Dialog(ProductDetailActivity.this);
		View view = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.replay_dialog, null);
		((TextView) view.findViewById(R.id.r_to)).setText("回复-" + name + "：");
		final EditText ett = ((EditText) view.findViewById(R.id.r_et));
		view.findViewById(R.id.dialog_submit).setOnClickListener(new OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				String c=ett.getText().toString().trim();
				if(!"".equals(c)){
					IMEUtil.hideInputWindow(ProductDetailActivity.this);
					submitComent(c,toId);
				}
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// Window settings must come after setContentView. The dialog spans the full width, sits at
		// the bottom and opens the keyboard, and the layout resizes around it.
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wl=window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.translet);
        window.setWindowAnimations(R.style.AnimBottom);
        wl.gravity=Gravity.BOTTOM;
        window.setAttributes(wl);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();
	}

	/**
	 * Builds one row per comment and recurses into each row's "childrens" list, nesting replies
	 * inside their parent's childlay. replayto is the parent's user name. Example: a reply by B
	 * under a comment by A has is_reply "true" and shows "B" and "A" in blue around the reply
	 * word, while the top-level row shows only "A:".
	 */
	private void addComent(ArrayList<HashMap<String, Object>> comentlist,LinearLayout root,String replayto) {
		for(final HashMap<String, Object> m:comentlist){
			View v = getLayoutInflater().inflate(R.layout.coment_item, null,false);
			TextView t1 = (TextView) v.findViewById(R.id.t1);
			TextView t2 = (TextView) v.findViewById(R.id.t2);
			TextView t3 = (TextView) v.findViewById(R.id.t3);
			TextView replay = (TextView) v.findViewById(R.id.replay);
			replay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showReplayDialog(m.get("comment_user_name").toString(),m.get("id").toString());
				}
			});
			TextView delete = (TextView) v.findViewById(R.id.delete);
			// Delete appears only when the server sends the literal string "true"; any other value
			// hides it.
			if("true".equals(m.get("is_del_permission").toString())){
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDeleteDialog(m.get("id").toString());
					}
				});
			}else{
				delete.setVisibility(View.GONE);
			}
			LinearLayout childlay = (LinearLayout) v.findViewById(R.id.childlay);
			if("true".equals(m.get("is_reply").toString())){
				t1.setText(Html.fromHtml("<font color='#0000ff'>"+m.get("comment_user_name").toString()+"</font>回复<font color='#0000ff'>"+replayto+"</font>："));
			}else{
				t1.setText(Html.fromHtml("<font color='#0000ff'>"+m.get("comment_user_name").toString()+"</font>："));
			}
			t2.setText(m.get("comment_content").toString());
			t3.setText(m.get("add_time").toString());
			ArrayList<HashMap<String, Object>> childlist = ParseMessage.ParseMsgToList(m.get("childrens").toString());
			// Childless rows hide childlay so no empty nested area takes up space.
			if(childlist!=null&&childlist.size()!=0){
				addComent(childlist,childlay,m.get("comment_user_name").toString());
			}else{
				childlay.setVisibility(View.GONE);
			}
			root.addView(v);
		}
	}

	/**
	 * The confirmation text warns that deleting a comment also removes its replies. The removal
	 * itself happens on the server; afterwards the whole list is reloaded.
	 */
	protected void showDeleteDialog(final String comentId) {
		new AlertDialog.Builder(ProductDetailActivity.this)
				.setTitle("提示")
				.setMessage("删除该条信息后，将同时删除对该信息的所有回复！\n是否删除该条信息？")
				.setNegativeButton("取消", null)
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete(comentId);
					}
				}).show();
	}

	/**
	 * Uses request code 9. On success parseMsg calls getComent, so the removed comment and its
	 * replies disappear only after the refreshed list arrives.
	 */
	protected void delete(String comentid) {
		con = new ConnectionToService(this, handler);
		Map<String, Object> pmap = new java.util.HashMap<String, Object>();
		pmap.put("comment_id", comentid);
		Map<String, Object> obj = new java.util.HashMap<String, Object>();
		obj.put("parameters", pmap);
		String pars = JSONHelper.toJSON(obj);
		con.setInfo("SubmitRetCommentDel", pars, 9);
		con.getMessageFromService(true, "提示", "处理中...");
	}

	/**
	 * 1 selects the description tab; any other value selects comments. The comment tab also shows
	 * the input bar fbl and hides the to label. Needs setData to have run, because t1, t2, line1,
	 * line2 and content are null before that.
	 */
	protected void setPage(int i) {
		if (i == 1) {
			t1.setTextColor(getResources().getColor(R.color.red));
			t2.setTextColor(getResources().getColor(R.color.black));
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.INVISIBLE);
			content.setVisibility(View.VISIBLE);
			comentlay.setVisibility(View.GONE);
			fbl.setVisibility(View.GONE);
		} else {
			t2.setTextColor(getResources().getColor(R.color.red));
			t1.setTextColor(getResources().getColor(R.color.black));
			line2.setVisibility(View.VISIBLE);
			line1.setVisibility(View.INVISIBLE);
			content.setVisibility(View.GONE);
			comentlay.setVisibility(View.VISIBLE);
			fbl.setVisibility(View.VISIBLE);
			to.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates one ImagFragment per album picture, each getting its "thumb_path" as the "url"
	 * argument, plus one indicator dot per picture with the first one red. Example: three pictures
	 * give arrays of length 3 and dots red, white, white. With no album, a single fragment uses
	 * product_img, and both "" and the text "null" are turned into an empty url.
	 */
	void addImag(ArrayList<HashMap<String, Object>> piclist) {
		
		LinearLayout dotlay=((LinearLayout)findViewById(R.id.dot_lay));
		if(piclist!=null&&piclist.size()!=0){
			fragments=new Fragment[piclist.size()];
			dots=new View[piclist.size()];
			int i=0;
			for(HashMap<String, Object> pic:piclist){
				String url=pic.get("thumb_path").toString();
				ImagFragment f=new ImagFragment();
				Bundle b=new Bundle();
				b.putString("url", url);
				f.setArguments(b);
				fragments[i]=f;
				View v=new View(this);
				// The same value is used for width and height, so each dot is square.
				v.setLayoutParams(new ViewGroup.LayoutParams(PxUtil.px2dip(this, 40f), PxUtil.px2dip(this, 40f)));
				if(i==0){
					v.setBackgroundResource(R.drawable.dot_red);
				}else{
					v.setBackgroundResource(R.drawable.dot_white);
				}
				dots[i]=v;
				dotlay.addView(dots[i]);
				i++;
			}
		}else{
			String imageurl=this.map.get("product_img").toString();
			fragments=new Fragment[1];
			dots=new View[1];
			ImagFragment f=new ImagFragment();
			Bundle b=new Bundle();
			if(!"".equals(imageurl)&&!"null".equals(imageurl)){
				b.putString("url", imageurl);
			}else{
				b.putString("url", "");
			}
			f.setArguments(b);
			fragments[0]=f;
			View v=new View(this);
			v.setLayoutParams(new ViewGroup.LayoutParams(PxUtil.px2dip(this, 40f), PxUtil.px2dip(this, 40f)));
			v.setBackgroundResource(R.drawable.dot_red);
			dots[0]=v;
			dotlay.addView(dots[0]);
		}
		// The same array goes to the constructor and to setFragments. setFragments removes those
		// fragments from the manager and notifies the adapter, so the pager builds its pages from
		// the array.
		MyFragmentPagerAdapter fragmentPagerAdapter=new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		fragmentPagerAdapter.setFragments(fragments);
		viewpager.setAdapter(fragmentPagerAdapter);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewpager.setCurrentItem(0);
	}

	/**
	 * Serves pages straight from a fixed array. getItemPosition always returns POSITION_NONE, so
	 * every notifyDataSetChanged makes the pager drop and rebuild all pages.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter{

		private Fragment[] fragments;
		private FragmentManager fm;
		
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm=fm;
		}

		public MyFragmentPagerAdapter(FragmentManager fm, Fragment[] f) {
			super(fm);
			this.fm = fm;  
            this.fragments = f;
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}
		
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}	
		
		/**
		 * When an array is already held, its fragments are removed in one transaction and
		 * executePendingTransactions runs it immediately, so the removal is done before the pager
		 * asks for pages again. commitAllowingStateLoss lets this run even after state has been
		 * saved.
		 */
		public void setFragments(Fragment[] fragments) {
            if(this.fragments != null){
                FragmentTransaction ft = fm.beginTransaction();
                for(Fragment f:this.fragments){
                    ft.remove(f);
                }
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
            this.fragments = fragments;
            notifyDataSetChanged();
        }
		
		 @Override  
	        public Object instantiateItem(ViewGroup container, int position) {  
	            Object obj = super.instantiateItem(container, position);  
	            return obj;  
	        }  
	}
	
	/**
	 * Only onPageSelected does anything: it keeps the dot colours in step with the visible page.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {   
        @Override   
        public void onPageScrollStateChanged(int arg0) {   
        }   
   
        @Override   
        public void onPageScrolled(int arg0, float arg1, int arg2) {   
        }   
   
        @Override   
        public void onPageSelected(int arg0) {
        	int i=0;
        	for(View v:dots){
        		if(arg0==i){
        			v.setBackgroundResource(R.drawable.dot_red);
        		}else{
        			v.setBackgroundResource(R.drawable.dot_white);
        		}
        		i++;
        	}
        } 
	}
	
	/**
	 * Request code 1. Its success branch replaces map and rebuilds the view, so this method
	 * handles both the first load and the retry.
	 */
	public void getDetail() {
		con = new ConnectionToService(this, handler);
		Map<String, Object> pmap = new java.util.HashMap<String, Object>();
		pmap.put("id", getIntent().getStringExtra("id"));
		Map<String, Object> obj = new java.util.HashMap<String, Object>();
		obj.put("parameters", pmap);
		String pars = JSONHelper.toJSON(obj);
		con.setInfo("GetRetailerRecord", pars, 1);
		con.getMessageFromService(true, "提示", "加载中...");
	}

	/**
	 * Detail record parsed from the code 1 reply; null until that reply succeeds. The submit,
	 * comment, delete and call paths all read its "id" or other fields.
	 */
	HashMap<String, Object> map;

}

/*
 * Android fragment for sending an opinion or suggestion: it fetches a list of categories from the
 * server, lets the user pick one in a single-choice dialog, checks the title and content fields,
 * and posts them with the user id read from shared preferences. Each request creates a new
 * ConnectionToService bound to the shared handler. The handler routes each reply by arg1 to the
 * matching parse method. The fields list, selectItem, channel_id and category_id carry the
 * category choice from the dialog into the submit request.
 */
package cn.com.rentera.lsdqt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.MySpinner;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***
 * 意见与建议
 * */
public class OpinionOfferFragment extends Fragment implements View.OnClickListener{
	private LinearLayout imagBack;
	private LinearLayout imagHome;
	private TextView tittle;
	private MySpinner spinner;
	private  EditText edit1;
	private  EditText edit2;
	private TextView submit;
	private ArrayList<HashMap<String, Object>> list ;
	private int channel_id;
	private int category_id;
	private ConnectionToService connection;
	private int selectItem = -1;
	 private View fragmentLayout;
	 private Activity ac;
	private String userId;
	 
	 @SuppressLint("HandlerLeak")
	    private Handler handler=new Handler() {   
			@Override
			public void handleMessage(Message msg) {
				// The connection field is overwritten by every request, so this stops the progress
				// dialog of the latest request only.
				if(connection!=null)connection.stopProgressDialog();
				if(msg==null) {ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");return;}
				int arg = msg.arg1;
				switch (arg) {
				case 1:  parseSubmit(msg);
					break;
				case Connection.INTGETCATEGORYLIST:parseArticlereCode(msg);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
			
		
	    };
	    /**
	     * Handles the submit reply according to msg.what: exception and timeout show a network
	     * toast, and success parses a map whose "state" decides the outcome; any other what value
	     * does nothing.
	     */
	    private void parseSubmit(Message msg){
	    	String message = msg.obj.toString();
			switch (msg.what) {
			case Connection.INTEXCEPTION:ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");break;
			case Connection.INTCONNECTTIMEOUT:ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");break;
			case Connection.INTSECUCESS:
				HashMap<String, Object> subMap = ParseMessage.ParseMsgToMap1(message);
				String state = subMap.get("state").toString().trim();
				String msg1 = subMap.get("message").toString().trim();
				// On success both fields are cleared, so pressing submit again fails the
				// empty-field check instead of resending the same text.
				if(state.equals("successful"))
					{
						ShowDialog.ShowToast(ac,"提交成功");
						edit1.setText("");
						edit2.setText("");
					}
				else{
					// A failure uses the server's message when it is non-empty and falls back to a
					// generic toast otherwise.
					if(TextUtils.isEmpty(msg1)) 
						ShowDialog.ShowToast(ac,"提交失败");
					else 
						ShowDialog.ShowToast(ac,msg1);
				}
				break;
				
			}
		
	    	
	    	
	    }
	    /**
	     * On success this replaces list with the parsed entries; on exception or timeout list
	     * keeps its previous value, which may still be null, and the spinner click then shows "no
	     * data".
	     */
	    private void parseArticlereCode(Message msg){
	    	String message = msg.obj.toString();
			switch (msg.what) {
			case Connection.INTEXCEPTION:ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");break;
			case Connection.INTCONNECTTIMEOUT:ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");break;
			case Connection.INTSECUCESS:
				
				ArrayList<HashMap<String, Object>> resultMap = ParseMessage.ParseMsg(message);
				list =resultMap;
				break;
				
			}
		
	    	
	    	
	    }
	    
	  @Override
	public void onCreate(Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		
	}
	  
	  
	  
	  @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused across onCreateView calls; it is first detached from its old
		// parent, because a View with a parent throws IllegalStateException when it is added
		// again.
		if(fragmentLayout == null){
			fragmentLayout = inflater.inflate(R.layout.opinion_offer, container,false); 
        } else{  
             	  ViewGroup parent = (ViewGroup) fragmentLayout.getParent();  
                   if (parent != null)
                       parent.removeView(fragmentLayout);  
           }
		
		
		return fragmentLayout;
	}
	  
	   @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// ac is cached here for the handler, the toasts and the dialogs; it stays null until the
		// activity is created.
		ac = getActivity();
	}
	 @Override
	    public void setUserVisibleHint(boolean isVisibleToUser) {//判断可见和不可见
	    	//setUserVisibleHint主要作用是用来区分此fragment是否可见，当此fragment切换可见状态时也会触发setUserVisibleHint（）方法
	    	   super.setUserVisibleHint(isVisibleToUser);
	    	   // isVisible() is false before the view is attached, so this path only runs for a
	    	   // hint that arrives after attachment, and mHasLoadedOnce limits it to one time.
	    	   if (this.isVisible() && isVisibleToUser && !mHasLoadedOnce) {//只在首次可见时初始化
	    		   initView();
	    		   getMyQuestion();
	    		   mHasLoadedOnce = true;
	    	   }
	    	
		}
	   
	   @Override
	public void onDestroy() {
		super.onDestroy();
	}  
	   
	   @Override
	public void onStop() {
		super.onStop();
	}
	   @Override
	public void onResume() {
		
		// Views are rebound and categories fetched again on every resume, independent of
		// mHasLoadedOnce; fragmentLayout is set by onCreateView before this runs.
		initView();
	  	getMyQuestion();
		 
		super.onResume();
	}
		    
	   
	    /**
	     * Only guards the setUserVisibleHint path; onResume ignores it.
	     */
	    private   boolean mHasLoadedOnce=false;

		/***
		 * 初始化控件
		 * */
		private void initView(){
			imagBack = (LinearLayout) fragmentLayout.findViewById(R.id.opinionoffer_titlelayout).findViewById(R.id.titlelayout_layout_back);
			imagHome = (LinearLayout) fragmentLayout.findViewById(R.id.opinionoffer_titlelayout).findViewById(R.id.titlelayout_layout_home);
			tittle = (TextView) fragmentLayout.findViewById(R.id.opinionoffer_titlelayout).findViewById(R.id.titlelayout_tittlename);
			spinner =  (MySpinner) fragmentLayout.findViewById(R.id.opinion_offer_myspinner);
			edit1 =  (EditText) fragmentLayout.findViewById(R.id.opinion_offer_edittext);
			edit2 =  (EditText) fragmentLayout.findViewById(R.id.opinion_offer_edittext1);
			submit =  (TextView) fragmentLayout.findViewById(R.id.opinion_offer_submit);
			ImageView image = (ImageView) fragmentLayout.findViewById(R.id.opinionoffer_titlelayout).findViewById(R.id.titlelayout_imageview_back);
			image.setImageResource(R.drawable.ico_mune);
			submit.setOnClickListener(this);
			spinner.setOnClickListener(this);
			imagBack.setOnClickListener(this);
			imagHome.setOnClickListener(this);
			spinner.setTextViewText("---请选择---");
			tittle.setText("群众心声");
			SharedPreferences shared = getActivity().getSharedPreferences("saveLoginMsg", Context.MODE_PRIVATE);
			// userId is read only when the preference file has entries; otherwise it keeps its
			// earlier value (null at first) and is sent as user_id as it stands.
			if(!shared.getAll().isEmpty()){
			userId = shared.getString("userId", null);
			}
				
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The host must be a SlidingFragmentActivity, or the cast throws ClassCastException.
			case R.id.titlelayout_layout_back:((SlidingFragmentActivity)ac).getSlidingMenu().toggle();
				break;
			case R.id.opinion_offer_myspinner:
				if(list==null)
				{
					ShowDialog.ShowToast(ac, "暂无数据");;
				}else{
					// The titles are built in list order, so the index chosen in the dialog points
					// back to the same list entry.
					int size = list.size();
					String [] strs = new String[size];
					for(int i=0;i<size;i++){
						strs[i] =  list.get(i).get("category_title").toString().trim();
					}
					showSingleChoiceDialog(strs, "建议类型");
				}
				break;
			case R.id.opinion_offer_submit:
				String titlemsg = edit1.getText().toString().trim();
				String content = edit2.getText().toString().trim();
				// -1 means no category has been picked yet; this check runs before the empty-field
				// check.
				if(selectItem==-1){ShowDialog.ShowToast(ac, "请选择建议类型");return;}
				if(TextUtils.isEmpty(titlemsg)||TextUtils.isEmpty(content)){
					ShowDialog.ShowToast(ac, "建议内容或标题不能为空");return;
				}
				submitQuestion(titlemsg, content);
				break;
		}

		}
		/**
		 * The dialog opens with the current selectItem checked; -1 leaves nothing checked. For
		 * example, picking index 2 stores 2 in selectItem and reads channel_id and category_id
		 * from list.get(2).
		 */
		private void showSingleChoiceDialog(final String[] provinces,String title){  
			new AlertDialog.Builder(ac).setTitle(title)  
			.setSingleChoiceItems(provinces, selectItem, new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
			selectItem=which;  
			spinner.setTextViewText(provinces[which]); 
			// These casts need the parsed values to be boxed Integers, or a ClassCastException is
			// thrown.
			channel_id = (Integer) list.get(which).get("channel_id");
			category_id = (Integer) list.get(which).get("category_id");
			 dialog.cancel(); 
			}  
			}).setNegativeButton("取消", null).show();  
			}  
		 /**获取建议类型列表*/
		private void getMyQuestion(){
			    // When there is no connection nothing is sent and no message appears, so list
			    // keeps whatever it held before.
			    if(CheckInfo.isConnected(ac)){
				connection = new ConnectionToService(ac, handler);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("category_code", "qunzhongxinsheng");
				Map<String,Object>map1 = new HashMap<String, Object>();
				map1.put("parameters", map);
				// The body is a JSON object whose "parameters" key holds a single fixed
				// category_code.
				String pars = JSONHelper.toJSON(map1);
				connection.setInfo(Connection.GETCATEGORYLIST, pars, Connection.INTGETCATEGORYLIST);
				// Passes false and no texts, unlike submitQuestion, which passes true with wait
				// texts.
				connection.getMessageFromService(false, null, null);
			    }
		}
		
		
		/**
		 * Sends the title and content with the channel_id and category_id saved by the last dialog
		 * choice; request code 1 routes the reply to parseSubmit.
		 */
		private void submitQuestion(String titlemsg,String contentmsg){
			if(CheckInfo.isConnected(ac)){
		    	connection = new ConnectionToService(ac, handler);
		    	HashMap<String, Object> map = new HashMap<String, Object>();
		    	map.put("channel_id", channel_id);
		    	map.put("category_id", category_id);
		    	map.put("title",titlemsg);
		    	map.put("user_id", userId);
		    	map.put("content", contentmsg);
		    	Map<String,Object>map1 = new HashMap<String, Object>();
		    	map1.put("parameters", map);
		    	String pars = JSONHelper.toJSON(map1);
		    	connection.setInfo("SubmitGroupVoice", pars, 1);
		    	connection.getMessageFromService(true,"请稍等...","正在提交数据！");
		    	}
		}
}

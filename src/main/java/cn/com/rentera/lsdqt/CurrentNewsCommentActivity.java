/*
 * Shows the comments on one news article, loads them from the server 15 per page, and lets a
 * logged-in user post a new comment. The article's id, title, time, channel and category arrive as
 * intent extras in onCreate, while onResume looks up the views and starts loading page 1. Every
 * request goes through ConnectionToService, whose reply comes back to the handler; the handler
 * stops the refresh animations and then, by arg1, sends the reply to the list parser or the submit
 * parser. Paging depends on three shared fields: getQuestionCount (the page number),
 * getQuestion_action (append or replace) and loadmoreComplete (no more pages). Rows are stored in
 * the ClassBin singleton before the adapter's updateData is called.
 */
package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rentera.lsdqt.adapter.NewsCommentAdapter;
import cn.com.rentera.lsdqt.bin.ClassBin;
import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.FormatDay;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.Keyboard;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.PullToRefreshView;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CurrentNewsCommentActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {

    /**
     * Singleton that holds the comment rows: setNewsComment replaces them for a first page and
     * addNewsComment appends them for later pages, before the adapter is refreshed.
     */
    private ClassBin classList = ClassBin.getInstance();
    //标题栏
    private TextView tittle;
    private LinearLayout imagBack,imagHome;
    //加载布局与内容布局
    private RelativeLayout layout01,layout03;
    //网络
    private ConnectionToService connection;
    //加载提示
    private ProgressBar mButton;
    private TextView mTextview;
    //评论列表
    private ListView listView;
    /**
     * Replaced by each parsed page; it is null when ParseMsg finds no rows, and doResult branches
     * on that.
     */
    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private NewsCommentAdapter adapter;
    /**
     * Page number sent as page_index; it starts at 1, goes up on each pull-up and goes back down
     * when a load-more fails.
     */
    private int getQuestionCount;
    //是否为加载更多
    private boolean getQuestion_action;
    /**
     * Set when a page comes back short or empty, so that a later pull-up only shows a toast and
     * sends no request.
     */
    private boolean loadmoreComplete;
    /**
     * Stays 0 if the starting intent has no "ID" extra.
     */
    private int article_id;
    private String categoryTitle;
    private String articleTittle;
    private String articleTime;
    private String userName = "";
    /**
     * An empty userId means no user is logged in, and onClick refuses to submit; both values are
     * read from the "saveLoginMsg" preferences.
     */
    private String userId = "";
    private String channel_id;//新闻频道 id
    private TextView commentNum;//评论的数量
    private TextView total_records;//评论的数量
    private TextView nocomment;//没有任何评论
    private EditText editText;
    private TextView newsTittle,newsData,submit;
    private SharedPreferences shared;
    //下拉刷新
    PullToRefreshView mPullToRefreshView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.currentnewa_pinglun);
        // Only the extras are read here; views and the first load wait for onResume, so every
        // return to this screen reloads page 1.
        getintent();
    }

    private void getintent() {
        Intent intent = getIntent();
        article_id = intent.getIntExtra("ID",0);
        articleTime = intent.getStringExtra("Time");
        articleTittle = intent.getStringExtra("Tittle");
        channel_id = intent.getStringExtra("ChannelId");
        categoryTitle = intent.getStringExtra("categoryTitle");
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
        super.onResume();
        // Runs on every resume, so views are looked up again, a new ConnectionToService is made
        // and the login preferences are read again, which picks up a login saved while
        // MainActivity was on top.
        initView();
        initListView();
    }

    private void initView() {
        tittle=(TextView)findViewById(R.id.currentnews_pinglun_titlelayout).findViewById(R.id.titlelayout_tittlename);
        listView = (ListView) findViewById(R.id.currentnews_pinglun_listview);
        layout01 = (RelativeLayout) findViewById(R.id.currentnews_pinglun_loadinglayout);
        layout03 = (RelativeLayout) findViewById(R.id.currentnews_pinglun_relative03);
        mTextview =(TextView) findViewById(R.id.currentnews_pinglun_loadinglayout).findViewById(R.id.loading_fragment_text);
        mButton=(ProgressBar) findViewById(R.id.currentnews_pinglun_loadinglayout).findViewById(R.id.loading_fragment_pro);
        imagBack=(LinearLayout)findViewById(R.id.currentnews_pinglun_titlelayout).findViewById(R.id.titlelayout_layout_back);
        imagHome=(LinearLayout)findViewById(R.id.currentnews_pinglun_titlelayout).findViewById(R.id.titlelayout_layout_home);
        editText = (EditText) findViewById(R.id.currentnews_pinglun_edit_pinglun);
        submit = (TextView)findViewById(R.id.currentnews_pinglun_submit);
        newsTittle = (TextView) findViewById(R.id.currentnews_pinglun_msgtittle);
        newsData = (TextView) findViewById(R.id.currentnews_pinglun_data);
        commentNum = (TextView) findViewById(R.id.currentnews_pinglun_commentnum);
        total_records = (TextView) findViewById(R.id.currentnews_pinglun_total_records);
        nocomment = (TextView) findViewById(R.id.currentnews_pinglun_comment);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.currentnews_pinglun_pull_refresh_view);

        // The handler field is set by its initializer before onCreate runs, so it is not null when
        // passed here.
        connection = new ConnectionToService(this, handler);
        shared= getSharedPreferences("saveLoginMsg", MODE_PRIVATE);

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        imagBack.setOnClickListener(this);
        imagHome.setOnClickListener(this);
        submit.setOnClickListener(this);
        editText.setOnClickListener(this);
        editText.setOnTouchListener(this);
        tittle.setText(categoryTitle+"评论");
        // If the preferences file has no entries, userId and userName keep their earlier values,
        // which start as "".
        if(!shared.getAll().isEmpty()){
            userId = shared.getString("userId", "");
            userName = shared.getString("userName", "");
        }
    }

    /**
     * Sends {"page_index":n,"page_size":15,"parameters":{"article_id":id}} with no progress
     * dialog; the size 15 must match the checks against 15 in doResult.
     */
    private void getMyQuestion(int getQuestionCount) {
        if (CheckInfo.isConnected(CurrentNewsCommentActivity.this)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("article_id", article_id);
            Map<String, Object> obj = new HashMap<String, Object>();
            obj.put("page_index", getQuestionCount);
            obj.put("page_size",15);
            obj.put("parameters" , map);
            String pars = JSONHelper.toJSON(obj);
            connection.setInfo(Connection.GETCOMMENTLIST,pars, Connection.INTCOMMENTLIST);
            connection.getMessageFromService(false, null, null);
        } else {
            // offline: ends like a request that failed
            handler.obtainMessage(Connection.INTEXCEPTION, Connection.INTCOMMENTLIST, 0, "").sendToTarget();
        }
    }

    /**
     * Applies one page of the list reply: it hides the loading layout, shows the total count and
     * article header, then replaces or appends rows. Example: page 1 returns 15 rows, so the list
     * is set and more pages stay possible; page 2 then returns 7, so they are appended,
     * loadmoreComplete is set, and with getCount() at 22 the selection becomes 22-7-2=13.
     */
    private void doResult(String message) {
        layout01.setVisibility(View.GONE);
        layout03.setVisibility(View.VISIBLE);
        //总评论数
        HashMap<String, Object> map = ParseMessage.parseLogin(message);
        total_records.setText(map.get("total_records").toString()+"评论");
        newsTittle.setText(articleTittle);
        newsData.setText(articleTime);
        //评论列表
        list = ParseMessage.ParseMsg(message);
        // No rows on a first load: the list area is hidden and the "no comments" text is shown in
        // its place.
        if (list == null && !getQuestion_action) {
            mPullToRefreshView.setVisibility(View.GONE);
            nocomment.setVisibility(View.VISIBLE);
            nocomment.setText("暂无评论");
        } else if(list == null && getQuestion_action){
            loadmoreComplete = true;
            Toast toast=Toast.makeText(getApplicationContext(),"已获取所有数据", Toast.LENGTH_LONG);
            toast.show();
        }else {
            int questionCount = list.size();
            mPullToRefreshView.setVisibility(View.VISIBLE);
            nocomment.setVisibility(View.GONE);
            // A first page with fewer than 15 rows holds every comment, so no further page is
            // requested.
            if (questionCount < 15 && !getQuestion_action) {
                classList.setNewsComment(list);
                adapter = new NewsCommentAdapter(CurrentNewsCommentActivity.this, 1,listView);
                listView.setAdapter(adapter);
                adapter.updateData();
                adapter.notifyDataSetChanged();
                loadmoreComplete = true;
            }else if (questionCount < 15 && getQuestion_action) {
                classList.addNewsComment(list);
                adapter.updateData();
                adapter.notifyDataSetChanged();
                // Scrolls to just before the first new row, so the user stays near where they were
                // reading.
                listView.setSelection(adapter.getCount() - questionCount - 2);
                loadmoreComplete = true;
            }
            // A full page means more may follow, so loadmoreComplete is left false; a page with
            // more than 15 rows matches none of these branches.
            if (questionCount == 15 && !getQuestion_action) {
                classList.setNewsComment(list);
                adapter = new NewsCommentAdapter(CurrentNewsCommentActivity.this, 1,listView);
                adapter.updateData();
                // setAdapter makes the list read from the new adapter, so this branch does not
                // call notifyDataSetChanged.
                listView.setAdapter(adapter);
            } else if (questionCount == 15 && getQuestion_action) {
                classList.addNewsComment(list);
                adapter.updateData();
                adapter.notifyDataSetChanged();
                listView.setSelection(adapter.getCount() - questionCount - 2);
            }
        }
    }



    /**
     * Starts over from page 1 for the first load, a pull-down, and after a successful submit.
     */
    private void initListView() {
        if (adapter != null) {
            adapter = new NewsCommentAdapter(CurrentNewsCommentActivity.this, 1,listView);
            adapter.notifyDataSetChanged();
        }
        // Clears the paging flags so that the reply replaces the list instead of appending to it.
        loadmoreComplete = false;
        getQuestion_action = false;
        getQuestionCount = 1;
        // The loading layout stays visible until doResult hides it, or until parseList puts a
        // server message in it.
        layout01.setVisibility(View.VISIBLE);
        getMyQuestion(getQuestionCount);
        Keyboard.HideSoftInput(CurrentNewsCommentActivity.this);
    }



    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull-down always reloads from the first page and drops the pages loaded so far.
        initListView();
    }



    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // When every page is already loaded, the footer animation ends at once; it is not left for
        // the handler to end.
        if (loadmoreComplete) {
            mPullToRefreshView.onFooterRefreshComplete();
            Toast toast=Toast.makeText(getApplicationContext(), "已加载完所有数据", Toast.LENGTH_LONG);
            toast.show();
        }else{
            // The counter goes up before the request; parseCommentList lowers it again if the
            // request fails.
            getQuestionCount ++;
            getQuestion_action = true;
            getMyQuestion(getQuestionCount);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelayout_layout_back:
                finish();
                break;
            // Opens the home screen and also closes this one, so Back does not return here.
            case R.id.titlelayout_layout_home:
                startActivity(new Intent(this, HomePageActivity.class));
                finish();
                break;
            case R.id.currentnews_pinglun_submit:
                // Without a user id a dialog offers to log in; the comment text is kept in the
                // field.
                if(TextUtils.isEmpty(userId)){
                    showDialog("提示","请先登录后再进行评论！", 1);
                }else{
                    String str = editText.getText().toString().trim();
                    if(TextUtils.isEmpty(str)) {
                        ShowDialog.ShowToast(getApplicationContext(),"提交内容不能为空！");
                    }else{
                        submitComment(str);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Posts the comment with the user, article and channel ids and shows a progress dialog that
     * the handler dismisses; while offline nothing is sent and nothing is shown.
     */
    private void submitComment(String str) {
        if (CheckInfo.isConnected(getApplicationContext())) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("content", str);
            map.put("user_name", userName);
            map.put("article_id", article_id);
            map.put("user_id", userId);
            map.put("channel_id", channel_id);
            Map<String, Object> obj = new HashMap<String, Object>();
            obj.put("parameters" , map);
            String pars = JSONHelper.toJSON(obj);
            connection.setInfo(Connection.SUBMITCOMMENT, pars, Connection.INTSUBMITCOMMENT);
            connection.getMessageFromService(true, "提示", "正在提交评论...");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every event stops the EditText's own touch handling and its click
        // listener, so focus, cursor and keyboard are set by hand here on ACTION_DOWN.
        if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.currentnews_pinglun_edit_pinglun:
                    Keyboard.ToggleSoft(CurrentNewsCommentActivity.this);
                    editText.setCursorVisible(true);// 再次点击显示光标
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Created with the activity on the main thread, so replies are handled there. Each message
     * first ends both refresh animations and any progress dialog, then is routed by arg1 to the
     * request type, while what carries the outcome.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Date curDate = new Date(System.currentTimeMillis());

            mPullToRefreshView.onHeaderRefreshComplete("最新更新："+ FormatDay.formatDay2(curDate));
            mPullToRefreshView.onFooterRefreshComplete();
            if(connection != null){
                connection.stopProgressDialog();
            }
            if(msg == null) {
                ShowDialog.ShowToast(CurrentNewsCommentActivity.this, "网络异常\n请检查你的网络状况");
            }else{
                int arg = msg.arg1;
                switch (arg) {
                    case Connection.INTCOMMENTLIST:
                        parseCommentList(msg);
                        break;
                    case Connection.INTSUBMITCOMMENT:
                        parseSubmit(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void parseSubmit(Message msg) {
        // The offline path posts "" as obj, so toString works for that message as well.
        String message = msg.obj.toString();
        int what=msg.what;
        switch (what) {
            // An exception and a timeout show the same network toast, and any other what value is
            // ignored.
            case Connection.INTEXCEPTION:
                ShowDialog.ShowToast(CurrentNewsCommentActivity.this, "网络异常\n请检查你的网络状况");
                break;
            case Connection.INTCONNECTTIMEOUT:
                ShowDialog.ShowToast(CurrentNewsCommentActivity.this, "网络异常\n请检查你的网络状况");
                break;
            case Connection.INTSECUCESS:
                parseSubmitComment(message);
                break;
            default:
                break;
        }
    }

    /**
     * Only "failed" and "successful" are acted on, and any other state does nothing. On success
     * the field is cleared and the list reloads from page 1 so the new comment is shown.
     */
    private void parseSubmitComment(String message) {
        HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
        String state=hasmap.get("state").toString().trim();
        hasmap.get("message").toString().trim();

        if(state.equals("failed")) {
            ShowDialog.ShowToast(CurrentNewsCommentActivity.this, "评论提交失败！");
        }else if(state.equals("successful")){
            ShowDialog.ShowToast(CurrentNewsCommentActivity.this, "评论提交成功！");
            editText.setText("");
            initListView();
        }
    }

    private void parseCommentList(Message msg) {
        String message = msg.obj.toString();
        int what=msg.what;
        // a load-more that failed asks for the same page next time
        if (what != Connection.INTSECUCESS && getQuestion_action)
            getQuestionCount -= 1;
        // Example: a pull-up raises the page number from 2 to 3; if that request times out it
        // returns to 2, so the next pull asks for page 3 again.
        switch (what) {
            case Connection.INTEXCEPTION:
                ShowDialog.ShowToast(CurrentNewsCommentActivity.this,"网络异常\n请检查你的网络状况");
                break;
            case Connection.INTCONNECTTIMEOUT:
                ShowDialog.ShowToast(CurrentNewsCommentActivity.this, "网络异常\n请检查你的网络状况");
                break;
            case Connection.INTSECUCESS:
                parseList(message);
                break;
            default:
                break;
        }
    }

    /**
     * A "failed" state that has a message shows that message where the spinner was and leaves the
     * list hidden. A "failed" state with an empty message, or any other state, is handled by
     * doResult like a success.
     */
    private void parseList(String message) {
        HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
        String state=hasmap.get("state").toString().trim();
        String msg=hasmap.get("message").toString().trim();

        if(state.equals("failed")) {
            if(!TextUtils.isEmpty(msg)){
                mTextview.setText(msg);
                mButton.setVisibility(View.GONE);
            }else{
                doResult(message);
            }
        }else{
            doResult(message);
        }
    }


    /**
     * The positive button opens MainActivity without closing this screen, so returning runs
     * onResume, which reads the login again; the negative button only closes the dialog.
     */
    private void showDialog(String title, String text, int number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CurrentNewsCommentActivity.this);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton("登陆", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}

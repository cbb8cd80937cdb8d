/*
 * Shows a paged list of an organisation's activities, with pull-down reload and pull-up load-more.
 * onCreate reads the "id" extra, initView binds views and listeners, and initListView resets the
 * paging state and asks for page 1 through getMyQuestion. Replies come back to handler with tag 5
 * and go through parseGroupList to doResult, which either replaces or appends to the list held in
 * the ClassBin singleton and refreshes the adapter. getQuestionCount, getQuestion_action and
 * loadmoreComplete carry the paging state from one request to the next. The add button is shown
 * only when the server reports is_power true; it opens AddHuodongActivity, and the list reloads
 * when that screen returns.
 */
package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rentera.lsdqt.adapter.FragmentBaseAdapter;
import cn.com.rentera.lsdqt.bin.ClassBin;
import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.FormatDay;
import cn.com.rentera.lsdqt.other.HashmapHelper;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.Keyboard;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.PullToRefreshView;
import cn.com.rentera.lsdqt.other.PullToRefreshView.OnFooterRefreshListener;
import cn.com.rentera.lsdqt.other.PullToRefreshView.OnHeaderRefreshListener;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 机构活动列表
 * 
 */
public class OrgHuodongListActivity extends Activity implements
        OnFooterRefreshListener, OnHeaderRefreshListener {
    private ListView listView;
    private SharedPreferences share;
    private String userId;
    /**
     * Comes from the "id" intent extra; sent as org_id and forwarded to the add screen.
     */
    private String id = "";
    /**
     * Singleton that holds the rows on screen; doResult writes it, and item clicks read it by
     * position.
     */
    private ClassBin classList = ClassBin.getInstance();
    /**
     * Overwritten by every parsed page; null when a page parsed to nothing.
     */
    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private ConnectionToService connection;
    private int lastVisibleIndex;
    /**
     * Becomes true once a page with fewer than 15 rows, or an empty load-more, arrives; it blocks
     * further footer requests until initListView clears it.
     */
    private boolean loadmoreComplete;
    /**
     * False for a first-page load, whose rows replace the list; true for a load-more, whose rows
     * are appended.
     */
    private boolean getQuestion_action;
    /**
     * Page index sent as page_index, starting at 1 for each reload.
     */
    private int getQuestionCount;
    private RelativeLayout layout01;
    private LinearLayout layoutmsg;
    private FragmentBaseAdapter adapter;
    PullToRefreshView mPullToRefreshView;
    private ProgressBar mButton;
    private TextView mTextview;
    private TextView tittle;
    private boolean isPower;
    private TextView add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.huodonglist);
        tittle = (TextView) findViewById(R.id.partygridsecend_titleLayout)
                .findViewById(R.id.titlelayout_tittlename);
        tittle.setText("活动开展");
        id = getIntent().getStringExtra("id");
        initView();
        initListView();
    }

    /**
     * Ends both the header and footer refresh indicators on every message, whichever gesture
     * started the request, and stamps the header with the current time; only tag 5 is then
     * handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Date curDate = new Date(System.currentTimeMillis());
            mPullToRefreshView.onHeaderRefreshComplete("最新更新："
                    + FormatDay.formatDay2(curDate));
            mPullToRefreshView.onFooterRefreshComplete();
            if (msg == null) {
                ShowDialog.ShowToast(OrgHuodongListActivity.this,
                        "网络异常\n请检查你的网络状况");
            } else {
                int arg = msg.arg1;
                switch (arg) {
                    case 5: // 活动列表
                        parseGroupList(msg);
                        break;
                }
            }
        }
    };

    private void parseGroupList(Message msg) {
        String message = msg.obj.toString();
        int what = msg.what;
        // a load-more that failed asks for the same page next time
        if (what != Connection.INTSECUCESS && getQuestion_action)
            getQuestionCount -= 1;
        switch (what) {
            case Connection.INTEXCEPTION:
                ShowDialog
                        .ShowToast(OrgHuodongListActivity.this, "网络异常\n请检查你的网络状况");
                break;
            case Connection.INTCONNECTTIMEOUT:
                Toast.makeText(OrgHuodongListActivity.this,
                        "网络异常\n请检查你的网络状况", Toast.LENGTH_LONG).show();
                break;
            case Connection.INTSECUCESS:
                parseGroupList(message);
                break;

        }
    }

    /**
     * A state other than "successful" puts the server message in the loading area and hides the
     * spinner; on success is_power is unboxed, so it must be present, and passed to doResult.
     */
    private void parseGroupList(String message) {
        HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
        String state = hasmap.get("state").toString().trim();
        String msg = hasmap.get("message").toString().trim();
        if (!"successful".equals(state)) {
            mTextview.setText(msg);
            mButton.setVisibility(View.GONE);
        } else {
            boolean is_power = (Boolean) hasmap.get("is_power");
            doResult(message, is_power);
        }
    }

    private void initView() {
        SharedPreferences shared = getSharedPreferences("saveLoginMsg", MODE_PRIVATE);
        listView = (ListView) findViewById(R.id.fragment_listview_listview);
        layout01 = (RelativeLayout) findViewById(R.id.fragment_listview_loading);
        mTextview = (TextView) findViewById(R.id.fragment_listview_loading)
                .findViewById(R.id.loading_fragment_text);
        mButton = (ProgressBar) findViewById(R.id.fragment_listview_loading)
                .findViewById(R.id.loading_fragment_pro);
        layoutmsg = (LinearLayout) findViewById(R.id.fragment_listview_msg_layout);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.fragment_listview_fragment_pull_refresh_view);

        findViewById(R.id.partygridsecend_titleLayout)
                .findViewById(R.id.titlelayout_layout_back)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });
        add = (TextView) findViewById(R.id.add);
        // Started with request code 1; onActivityResult ignores the codes and reloads the list on
        // any return.
        findViewById(R.id.add).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent in = new Intent(OrgHuodongListActivity.this,
                        AddHuodongActivity.class);
                in.putExtra("id", id);
                startActivityForResult(in, 1);
            }
        });
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // Item clicks are wired only when the saved-login preferences hold any entry; otherwise
        // userId stays null.
        if (!shared.getAll().isEmpty()) {
            userId = shared.getString("userId", null);// 用户Id

            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    Intent intent = new Intent(OrgHuodongListActivity.this,
                            HuodongDetailActivtiy.class);
                    // The clicked position indexes the ClassBin list, so this expects that list to
                    // hold the rows in the order the list view shows them.
                    intent.putExtra(
                            "info",
                            HashmapHelper.doHashMap(classList
                                    .getCadreList().get(arg2)));
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A new ConnectionToService is made per request, sending
     * {"page_index":n,"page_size":15,"parameters":{"org_id":…,"user_id":…}} to GetOrgActivity with
     * tag 5. The page size of 15 matches the short-page check in doResult. Offline, a fake
     * exception message still goes through the handler, so the indicators close and a load-more
     * page step is undone.
     */
    private void getMyQuestion(int getQuestionCount) {
        if (CheckInfo.isConnected(this)) {
            connection = new ConnectionToService(this, handler);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("org_id", id);
            map.put("user_id", userId);
            Map<String, Object> obj = new HashMap<String, Object>();
            obj.put("page_index", getQuestionCount);
            obj.put("page_size", 15);
            obj.put("parameters", map);
            String pars = JSONHelper.toJSON(obj);
            connection.setInfo("GetOrgActivity", pars, 5);
            connection.getMessageFromService(false, null, null);
        } else {
            // offline: ends like a request that failed
            handler.obtainMessage(Connection.INTEXCEPTION, 5, 0, "").sendToTarget();
        }
    }

    /**
     * The add button's visibility follows ispower on every successful reply, including load-more
     * pages.
     */
    private void doResult(String message, boolean ispower) {
        if (ispower) {
            add.setVisibility(View.VISIBLE);
        } else {
            add.setVisibility(View.GONE);
        }
        list = ParseMessage.ParseMsg(message);
        // A null parse on a first load shows a no-data text; on a load-more it means no further
        // pages, so paging stops with a toast.
        if (list == null && getQuestion_action == false) {
            mTextview.setText("暂无数据！");
            mButton.setVisibility(View.GONE);
        } else if (list == null && getQuestion_action == true) {
            loadmoreComplete = true;
            Toast.makeText(OrgHuodongListActivity.this, "已获取所有数据", Toast.LENGTH_LONG).show();
        } else {
            int questionCount = list.size();
            layout01.setVisibility(View.GONE);
            layoutmsg.setVisibility(View.VISIBLE);
            if (listView == null) {
                listView = (ListView) findViewById(R.id.fragment_listview_listview);
            }
            listView.setVisibility(View.VISIBLE);
            // Fewer than 15 rows means this was the last page, so loadmoreComplete is set; for
            // example page 3 returning 7 rows ends paging, while 15 rows leaves it open.
            if (questionCount < 15) {
                if (!getQuestion_action) {
                    classList.setCadreList(list);
                    adapter = new FragmentBaseAdapter(
                            OrgHuodongListActivity.this, 1);
                    listView.setAdapter(adapter);
                    adapter.updateData();
                    adapter.notifyDataSetChanged();
                    loadmoreComplete = true;
                } else {
                    classList.addCadreList(list);
                    adapter.updateData();
                    adapter.notifyDataSetChanged();
                    // Scrolls to just before the new rows: if the adapter now counts 37 rows after
                    // 7 were appended, the selection is 37 − 7 − 2 = 28, so the old end stays in
                    // view.
                    listView.setSelection(adapter.getCount() - questionCount
                            - 2);
                    loadmoreComplete = true;
                }
            } else {
                if (!getQuestion_action) {
                    classList.setCadreList(list);
                    adapter = new FragmentBaseAdapter(
                            OrgHuodongListActivity.this, 1);
                    listView.setAdapter(adapter);
                    adapter.updateData();
                    adapter.notifyDataSetChanged();
                } else {
                    classList.addCadreList(list);
                    adapter.updateData();
                    adapter.notifyDataSetChanged();
                    listView.setSelection(adapter.getCount() - questionCount
                            - 2);
                }
            }
        }
    }

    private void initListView() {
        if (adapter != null) {
            adapter = new FragmentBaseAdapter(OrgHuodongListActivity.this, 1);
            adapter.notifyDataSetChanged();
        }
        // Resets paging so the next reply is treated as page 1 and replaces the list.
        loadmoreComplete = false;
        getQuestion_action = false;
        getQuestionCount = 1;
        layout01.setVisibility(View.VISIBLE);
        getMyQuestion(getQuestionCount);
        // Hides the soft keyboard whenever a reload starts.
        Keyboard.HideSoftInput(OrgHuodongListActivity.this);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        initListView();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After the last page has arrived the footer closes at once, without sending a request.
        if (loadmoreComplete) {
            mPullToRefreshView.onFooterRefreshComplete();
            Toast.makeText(OrgHuodongListActivity.this, "已加载完所有数据", Toast.LENGTH_LONG).show();
        } else {
            // The page is advanced before sending; a failed load-more steps it back in
            // parseGroupList, so the same page is asked for again next time.
            getQuestionCount += 1;
            getQuestion_action = true;
            getMyQuestion(getQuestionCount);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads from page 1 on any return from the add screen, whatever the result code.
        initListView();
        super.onActivityResult(requestCode, resultCode, data);
    }
}

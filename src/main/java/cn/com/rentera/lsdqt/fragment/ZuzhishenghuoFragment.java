/*
 * Shows a paged list from the GetOrgLifeList service for one organisation, placed behind a
 * name-and-phone check. The type argument selects an entry kept in MyApplication. If that entry is
 * already marked as checked, its stored org id is used and the list loads at once; otherwise the
 * check form is shown and yanzheng sends it. Both requests reply through one handler, which routes
 * arg1 1 to parseYanzheng and arg1 2 to parseList. A successful check stores the org id for that
 * type and starts the list. Paging uses getQuestionCount, getQuestion_action and loadmoreComplete:
 * doResult replaces or appends the rows held in ClassBin, and tapping a row opens
 * ZuzhishenghuoDetailActivtiy with that row.
 */
package cn.com.rentera.lsdqt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rentera.lsdqt.MyApplication;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.ZuzhishenghuoDetailActivtiy;
import cn.com.rentera.lsdqt.adapter.FragmentBaseAdapter;
import cn.com.rentera.lsdqt.bin.ClassBin;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.FormatDay;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.Keyboard;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.PullToRefreshView;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ZuzhishenghuoFragment extends Fragment implements
        PullToRefreshView.OnFooterRefreshListener, View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Replaced by each request, so the handler stops the progress display of the latest one.
     */
    ConnectionToService conn; // 服务器连接类对象
    Activity ac; // 宿主Activity，用于显示和刷新UI
    private FragmentBaseAdapter adapter; // 列表的适配器，用于填充数据
    private RelativeLayout layout01; // 预览图
    private ProgressBar mButton; // 预览图上面的progress转圈
    private TextView mTextview; // 预览图上面的文字显示
    /**
     * Inflated anew on every onCreateView call.
     */
    View view;
    private ListView listView; // 存放列表的listview控件

    /**
     * 上拉，下拉刷新view
     */
    PullToRefreshView mPullToRefreshView;

    // 获取数据的翻页标记，每次获取一页，每页15条数据
    private int getQuestionCount;
    /**
     * 判断是否是底部加载，默认是false
     */
    private boolean getQuestion_action;
    // 列表最后一条数据的位置
    private int lastVisibleIndex;
    // 列表里的数据是否已经获取完毕
    private boolean loadmoreComplete;
    private LinearLayout layoutmsg;// 有内容样式

    /**
     * doResult stores rows here, and a tapped row is read back from here by its position.
     */
    private ClassBin classList = ClassBin.getInstance(); // 获取保存数据的对象列表
    // 列表的所有数据
    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    LinearLayout yzlay, listlay;
    /**
     * Read from the fragment arguments. It is the key for the checked flag and the org id kept in
     * MyApplication, and it is also sent with the check request.
     */
    String type = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ac = getActivity();
        // Inflated without a parent. The returned view is attached by the fragment framework.
        view = inflater.inflate(R.layout.lddy_yanzheng, null);
        yzlay = (LinearLayout) view.findViewById(R.id.yz_layout);
        listlay = (LinearLayout) view.findViewById(R.id.list_layout);
        // The fragment needs arguments that hold type, because getArguments is read without a null
        // check.
        type = getArguments().getString("type");
        boolean isyanz = ((MyApplication) ac.getApplication()).isIsyanz(type);
        // An earlier successful check for this type skips the form and loads the list straight
        // away.
        if (isyanz) {
            yzlay.setVisibility(View.GONE);
            orgid = ((MyApplication) ac.getApplication()).getOrgID(type);
            // initview must run before initListView, because initListView shows layout01, which
            // initview looks up.
            initview();
            initListView();
        } else {
            yzlay.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.yanzheng).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        yanzheng();
                    }
                });
        // initview runs on both paths, so the pull listeners are bound even while the form is
        // shown. On the checked path the views are simply looked up a second time.
        initview();
        return view;
    }

    private void initview() {
        listView = (ListView) view.findViewById(R.id.fragment_listview_listview);
        layout01 = (RelativeLayout) view.findViewById(R.id.fragment_listview_loading);
        // 获取预览图上的控件
        mTextview = (TextView) view.findViewById(R.id.fragment_listview_loading).findViewById(R.id.loading_fragment_text);
        mButton = (ProgressBar) view.findViewById(R.id.fragment_listview_loading).findViewById(R.id.loading_fragment_pro);

        layoutmsg = (LinearLayout) view.findViewById(R.id.fragment_listview_msg_layout);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.fragment_listview_fragment_pull_refresh_view);
        // 界面完成初始化，业务逻辑开始
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

    }

    /**
     * Null until it is taken from MyApplication or from a successful check. The header pull does
     * not load while it is null.
     */
    String orgid;

    /**
     * 加载listView的初级数据
     */
    private void initListView() {
        if (adapter != null) {
            adapter = new FragmentBaseAdapter(ac, 1);
            adapter.notifyDataSetChanged();
        }
        // 把分页的数据都还原
        loadmoreComplete = false;
        // Paging goes back to page 1 in replace mode, so doResult rebuilds the list.
        getQuestion_action = false;
        getQuestionCount = 1;
        // The loading overlay stays up until doResult hides it on a reply that has rows.
        layout01.setVisibility(View.VISIBLE);
        getList(getQuestionCount);
        Keyboard.HideSoftInput(ac);
    }

    private void yanzheng() {
        String name = ((EditText) view.findViewById(R.id.et_name)).getText()
                .toString();
        String phone = ((EditText) view.findViewById(R.id.et_phone)).getText()
                .toString();
        // No request is made unless both fields are non-empty.
        if ("".equals(name) || "".equals(phone)) {
            Toast.makeText(ac, "请将姓名和电话号码填写完整！", Toast.LENGTH_SHORT).show();
        } else {
            // The request body has this shape: {parameters: {real_name, tel, type}}. Reply code 1
            // makes the handler route the answer to parseYanzheng.
            conn = new ConnectionToService(ac, handler);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("real_name", name);
            map.put("tel", phone);
            map.put("type", type);
            HashMap<String, Object> map2 = new HashMap<String, Object>();
            map2.put("parameters", map);
            String params = JSONHelper.toJSON(map2);
            conn.setInfo("PalmHomeLogin", params, 1);
            // The check passes true as the first argument of getMessageFromService; list loads
            // pass false.
            conn.getMessageFromService(true, "", "请稍等...");
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint({ "HandlerLeak", "ShowToast" })
        @Override
        public void handleMessage(Message msg) {
            // Every reply, from the check or the list, first stops the progress display and closes
            // both pull indicators.
            if (conn != null) {
                conn.stopProgressDialog();// 停止旋转
            }
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            mPullToRefreshView.onHeaderRefreshComplete("最新更新："
                    + FormatDay.formatDay2(curDate));
            mPullToRefreshView.onFooterRefreshComplete();
            if (msg == null) {
                ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
            } else {
                // obj is read before the switch, so every non-null message must carry one.
                String message = msg.obj.toString();
                int what = msg.what; // 消息标志位，0、1，网络异常。2，服务器正常，有返回值
                switch (what) {
                case Connection.INTEXCEPTION:
                    ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
                    break;
                case Connection.INTCONNECTTIMEOUT:
                    Toast.makeText(ac, "网络异常\n请检查你的网络状况", Toast.LENGTH_LONG).show();
                    break;
                case Connection.INTSECUCESS:
                    // Only successful replies are routed by arg1. A failed check or list load ends
                    // with the network toast above.
                    if (msg.arg1 == 1) {
                        parseYanzheng(message);
                    }else if (msg.arg1 == 2) {
                        parseList(message);
                    }
                    break;

                }

            }
        }
    };

    private void parseYanzheng(String message) {
        HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
        String state = hasmap.get("state").toString().trim();
        // Only the exact state successful counts. Anything else shows the failure toast and keeps
        // the form visible.
        if (state.equals("successful")) {
            ShowDialog.ShowToast(ac, "验证成功！");
            ((MyApplication) ac.getApplication()).setIsyanz(type, true);
            yzlay.setVisibility(View.GONE);
            // The org id comes from the reply body through ParseMsgToMap and is stored for this
            // type, so later visits skip the form.
            orgid = ParseMessage.ParseMsgToMap(message).get("org_id")
                    .toString();
            ((MyApplication) ac.getApplication()).setOrgID(type, orgid);
            initListView();
        } else {
            ShowDialog.ShowToast(ac, "验证失败！请确认已登记或者信息填写正确！");
        }
    }

    protected void parseList(String message) {
        HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
        String state = hasmap.get("state").toString().trim();
        String msg = hasmap.get("message").toString().trim();
        // A failed state that carries a message shows that message on the overlay and hides its
        // spinner. A failed state with an empty message is treated as data.
        if (state.equals("failed") && !TextUtils.isEmpty(msg)) {
            mTextview.setText(msg);
            mButton.setVisibility(View.GONE);
        } else {
            doResult(message);
        }
    }

    @SuppressLint("ShowToast")
    private void doResult(String message) {
        // 解析获取的数据
        list = ParseMessage.ParseMsg(message);
        // An empty first page leaves the overlay showing the no-data text, and the list is not
        // shown.
        if (list == null && !getQuestion_action) { // 如果是第一次加载数据，一条没获取到，那么显示“暂无数据”
            mTextview.setText("暂无数据！");
            mButton.setVisibility(View.GONE);
        } else if (list == null && getQuestion_action) { // 如果不是第一次进入，后面加载更多时，沒有获取到数据
            // No pages remain, so later pull-ups only show a toast.
            loadmoreComplete = true;
            Toast.makeText(ac, "已获取所有数据", Toast.LENGTH_LONG).show();
        } else {// 获取到消息
            // Example: a first page of 9 rows builds a new adapter and sets loadmoreComplete, so a
            // pull-up only shows a toast. A first page of 15 rows leaves loadmoreComplete false,
            // and a second page of 15 is appended with paging still open.
            int questionCount = list.size();
            layout01.setVisibility(View.GONE);
            layoutmsg.setVisibility(View.VISIBLE);
            if (listView == null) {
                listView = (ListView) view
                        .findViewById(R.id.fragment_listview_listview);
            }
            listView.setVisibility(View.VISIBLE);
            if (questionCount < 15 && !getQuestion_action) { // 第一次加载数据，且服务器返回的数据小于15条
                classList.setCadreList(list);
                // 设置listview
                adapter = new FragmentBaseAdapter(ac, 1);
                listView.setAdapter(adapter);
                adapter.updateData();
                adapter.notifyDataSetChanged();
                loadmoreComplete = true;

            } else if (questionCount < 15 && getQuestion_action) { // 加载更多时的数据，且服务器返回的数据小于15条
                classList.addCadreList(list);
                adapter.updateData();
                adapter.notifyDataSetChanged();
                // The selection places the view a few rows above the first appended row.
                listView.setSelection(adapter.getCount() - questionCount - 2);
                loadmoreComplete = true;
            }
            if (questionCount == 15 && !getQuestion_action) { // 第一次加载数据，且服务器返回的数据等于15条
                classList.setCadreList(list);
                adapter = new FragmentBaseAdapter(ac, 1);
                adapter.updateData();
                // setAdapter makes the list read the adapter, so this branch does not call notify.
                listView.setAdapter(adapter);
            } else if (questionCount == 15 && getQuestion_action) { // 加载更多时的数据，且服务器返回的数据等于15条
                classList.addCadreList(list);
                adapter.updateData();
                adapter.notifyDataSetChanged();
                listView.setSelection(adapter.getCount() - questionCount - 2);
            }
            // The item listener is set again after each reply that has rows, replacing the
            // previous listener.
            dolistdone();
        }

    }

    private void dolistdone() {
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Intent intent = new Intent(ac,
                            ZuzhishenghuoDetailActivtiy.class);
                    // The tapped position is used as an index into the list held by ClassBin,
                    // which doResult set or appended to. Each row is a HashMap, so it can be
                    // passed as a Serializable extra.
                    intent.putExtra("info",
                            (Serializable) classList.getCadreList().get(
                                    position));
                    startActivity(intent);
                }
            });
        }
    }

    private void getList(int getQuestionCount) {
        // The request body has this shape: {page_index, page_size, parameters: {org_id}}. Reply
        // code 2 routes the answer to parseList, and a page_size of 15 is the count doResult uses
        // to spot the last page.
        conn = new ConnectionToService(ac, handler);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("org_id", orgid);
        Map<String, Object> obj = new HashMap<String, Object>();
        obj.put("page_index", getQuestionCount);
        obj.put("page_size", 15);
        obj.put("parameters", map);
        String pars = JSONHelper.toJSON(obj);
        conn.setInfo("GetOrgLifeList", pars, 2);
        conn.getMessageFromService(false, null, null);
    }

    /**
     * Required by the interface. No view in this class registers the fragment as its click
     * listener.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // before the check there is no org to list
        if (orgid == null)
            mPullToRefreshView.onHeaderRefreshComplete(null);
        else
            initListView();
    }

    @SuppressLint("ShowToast")
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // No request is sent here, so the footer indicator is closed directly: before a first page
        // (the check form is shown or its reply has not come) or after the last.
        if (adapter == null) {
            mPullToRefreshView.onFooterRefreshComplete();
        } else if (loadmoreComplete) {
            mPullToRefreshView.onFooterRefreshComplete();
            Toast.makeText(ac, "已加载完所有数据", Toast.LENGTH_LONG).show();
        } else {
            // The page index is raised before the request, and getQuestion_action tells doResult
            // to append.
            getQuestionCount = getQuestionCount + 1;
            getQuestion_action = true;
            getList(getQuestionCount);
        }
    }

}

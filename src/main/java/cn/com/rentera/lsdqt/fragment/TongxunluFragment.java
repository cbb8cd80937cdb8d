/*
 * Shows a contact list fetched page by page from the GetMailList service, filtered by an
 * organisation picked in SelectOrgActivity2 and by a typed keyword. initListView resets paging to
 * page 1 and sends a request. Pulling up asks for the next page, and pulling down or pressing
 * search starts over. Replies reach the handler, which closes the pull indicators and sends list
 * replies through parseGroupList to doResult. There, getQuestion_action decides whether the page
 * replaces the rows held in ClassBin or is appended to them. getQuestionCount, getQuestion_action
 * and loadmoreComplete form the paging state that these methods share.
 */
package cn.com.rentera.lsdqt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.SelectOrgActivity2;
import cn.com.rentera.lsdqt.adapter.TongxunluAdapter;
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

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TongxunluFragment extends Fragment implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    private Activity ac; // 宿主Activity，用于显示和刷新UI
    private TongxunluAdapter adapter; // 列表的适配器，用于填充数据
    private ConnectionToService connection; // 服务器连接类对象
    private View fragmentLayout; // 该fragment的view，控制该fragment的UI控件
    private RelativeLayout layout01; // 预览图
    private ProgressBar mButton; // 预览图上面的progress转圈
    private TextView mTextview; // 预览图上面的文字显示
    private TextView tittle; // 本fragment的标题名称
    private ListView listView; // 存放列表的listview控件
    private LinearLayout imagBack; // title上的返回键(默认实现控制侧滑布局的状态)
    private LinearLayout imagHome; // title上的首页键
    private  SharedPreferences share;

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
    private LinearLayout layoutmsg;//有内容样式

    /**
     * doResult stores rows here with setCadreList for a first page and addCadreList for a
     * load-more, then asks the adapter to refresh with updateData.
     */
    private ClassBin classList = ClassBin.getInstance(); // 获取保存数据的对象列表  //获取对象的单例模式
    // 列表的所有数据
    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);//声明该fragment有选项菜单
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the view is recreated. It must
        // first be detached from its old parent, because Android will not add a view that already
        // has a parent.
        if (fragmentLayout == null) {
            fragmentLayout = inflater.inflate(R.layout.fragment_tongxunlu,container, false);

        } else {
            ViewGroup parent = (ViewGroup) fragmentLayout.getParent();
            if (parent != null) {
                parent.removeView(fragmentLayout);
            }
        }
        return fragmentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ac must be set before initView and initListView, which use it for the picker intent, the
        // connection and the keyboard.
        ac = getActivity();
        initView();
        // isshow is passed as the first argument of getMessageFromService. Only the search button
        // sets it to true; the first load and both pulls set it to false.
        isshow=false;
        initListView();
    }

    private void initView() {
        //获取控件
        tittle = (TextView) fragmentLayout.findViewById(R.id.fragment_listview_titlelayout).findViewById(R.id.titlelayout_tittlename);
        listView = (ListView) fragmentLayout.findViewById(R.id.fragment_listview_listview);
        layout01 = (RelativeLayout) fragmentLayout.findViewById(R.id.fragment_listview_loading);
        //获取预览图上的控件
        mTextview = (TextView) fragmentLayout.findViewById(R.id.fragment_listview_loading).findViewById(R.id.loading_fragment_text);
        mButton = (ProgressBar) fragmentLayout.findViewById(R.id.fragment_listview_loading).findViewById(R.id.loading_fragment_pro);
        //获取标题上的控件
        imagBack = (LinearLayout) fragmentLayout.findViewById(R.id.fragment_listview_titlelayout).findViewById(R.id.titlelayout_layout_back);
        imagHome = (LinearLayout) fragmentLayout.findViewById(R.id.fragment_listview_titlelayout).findViewById(R.id.titlelayout_layout_home);

        layoutmsg = (LinearLayout) fragmentLayout.findViewById(R.id.fragment_listview_msg_layout);

        mPullToRefreshView = (PullToRefreshView) fragmentLayout.findViewById(R.id.fragment_listview_fragment_pull_refresh_view);

        //界面完成初始化，业务逻辑开始
        ImageView backg = (ImageView) fragmentLayout.findViewById(R.id.fragment_listview_titlelayout).findViewById(R.id.titlelayout_imageview_back);
        backg.setImageResource(R.drawable.ico_mune);
        // The fragment listens for clicks on both title buttons, but onClick acts only on the back
        // button. It also listens for both pull directions.
        imagBack.setOnClickListener(this);
        imagHome.setOnClickListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        //设置标题名称
        tittle.setText("通讯录");

        fragmentLayout.findViewById(R.id.sel_handorg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult checks for request code 1 when it reads the chosen
                // organisation.
                startActivityForResult(new Intent(ac,SelectOrgActivity2.class),1);
            }
        });

        etkey=(EditText)fragmentLayout.findViewById(R.id.et2);
        fragmentLayout.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is trimmed. A search always restarts from page 1 with the current
                // orgId and keyword.
                keyword=etkey.getText().toString().trim();
                isshow=true;
                initListView();
            }
        });

    }
    EditText etkey;
    /**
     * Sent as org_id in every request. It stays empty until an organisation is picked.
     */
    String orgId="";
    String keyword="";
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick under request code 1 updates orgId and the shown name, and a
        // cancelled pick keeps the earlier choice. The list is not reloaded here, so the new
        // organisation takes effect at the next search or pull.
        if(requestCode==1&&resultCode==Activity.RESULT_OK){
            orgId=data.getStringExtra("id");
            TextView ff=(TextView)fragmentLayout.findViewById(R.id.et1);
            ff.setText(data.getStringExtra("name"));

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Offline, the handler gets a failed reply. page_index starts at 1 and page_size is fixed at
     * 15, and doResult relies on that 15 to spot the last page. The handler routes arg1 5 to
     * parseGroupList, matching the code given to setInfo here.
     */
    private void getMyQuestion(int getQuestionCount) {
        if (CheckInfo.isConnected(ac)) {
            // A new connection is made for each request and kept in the field, so the handler can
            // stop the progress display of the latest one.
            connection = new ConnectionToService(ac, handler);
            Map<String, Object> map=new HashMap<String, Object>();
            // The request body has this shape: {page_index, page_size, parameters: {org_id,
            // keywords}}.
            map.put("org_id",orgId);
            map.put("keywords",keyword);
            Map<String, Object> obj=new HashMap<String, Object>();
            obj.put("page_index",getQuestionCount);
            obj.put("page_size",15);
            obj.put("parameters",map);
            String pars =  JSONHelper.toJSON(obj);
            connection.setInfo("GetMailList",pars,5);
            connection.getMessageFromService(isshow,"","加载中...");
        } else {
            // offline: ends like a request that failed
            handler.obtainMessage(Connection.INTEXCEPTION, 5, 0, "").sendToTarget();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            mPullToRefreshView.onHeaderRefreshComplete("最新更新："+ FormatDay.formatDay2(curDate));
            mPullToRefreshView.onFooterRefreshComplete();
            // connection is still null if the only request so far went through the offline branch,
            // which never creates one.
            if (connection != null) {
                connection.stopProgressDialog();//停止旋转
            }
            if (msg == null) {
                ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
            } else {
                int code = msg.arg1;
                // Only arg1 5 is handled. Any other code ends once the indicators are closed.
                switch (code) {
                    case 5:// 列表
                        parseGroupList(msg);
                        break;
                }

            }
        }
    };
    @SuppressLint("ShowToast")
    private void parseGroupList(Message msg) {
        // The offline path posts an empty string as obj, so toString has a value on that path too.
        String message = msg.obj.toString();
        int what = msg.what; // 消息标志位，0、1，网络异常。2，服务器正常，有返回值
        // a load-more that failed asks for the same page next time
        if (what != Connection.INTSECUCESS && getQuestion_action)
            getQuestionCount -= 1;
        // Any other what value shows nothing.
        switch (what) {
            case Connection.INTEXCEPTION:
                ShowDialog.ShowToast(ac, "网络异常\n请检查你的网络状况");
                break;
            case Connection.INTCONNECTTIMEOUT:
                Toast.makeText(ac, "网络异常\n请检查你的网络状况", Toast.LENGTH_LONG).show();
                break;
            case Connection.INTSECUCESS:
                parseGroupList(message);
                break;
        }
    }

    private void parseGroupList(String message) {
        // parseLogin must return non-null state and message entries, because both are read with
        // toString.
        HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
        String state = hasmap.get("state").toString().trim();
        String msg = hasmap.get("message").toString().trim();
        // A failed state that carries a message shows that message on the loading overlay and
        // hides its spinner. A failed state with an empty message goes on to doResult, just as a
        // success does.
        if (state.equals("failed") && !TextUtils.isEmpty(msg)) {
            mTextview.setText(msg);
            mButton.setVisibility(View.GONE);
        } else {
            doResult(message);
        }
    }

    /**
     * 列表的数据获取成功后，进行处理
     *
     * @param message
     */
    private void doResult(String message) {
        // 解析获取的数据
        list = ParseMessage.ParseMsg(message);
        // ParseMsg returning null means the page has no rows. The two null branches differ only in
        // whether this was a load-more.
        if (list == null && !getQuestion_action) { // 如果是第一次加载数据，一条没获取到，那么显示“暂无数据”
            mTextview.setText("暂无数据！");
            mButton.setVisibility(View.GONE);
            // rows of an earlier search are not shown
            listView.setVisibility(View.GONE);
        } else if (list == null && getQuestion_action) { // 如果不是第一次进入，后面加载更多时，沒有获取到数据
            // No pages remain, so later pull-ups only show a toast.
            loadmoreComplete = true;
            Toast.makeText(ac, "已获取所有数据", Toast.LENGTH_LONG).show();
        }
        else {// 获取到消息
            // Example: page 1 returns 15 rows, so the list is built and loadmoreComplete stays
            // false. The next pull-up asks for page 2, which returns 7 rows, so they are appended
            // and paging ends. If the adapter then reports 22 rows, setSelection(22 - 7 - 2)
            // scrolls to row 13.
            int questionCount = list.size();
            layout01.setVisibility(View.GONE);
            layoutmsg.setVisibility(View.VISIBLE);
            if(listView==null){
                listView = (ListView) fragmentLayout.findViewById(R.id.fragment_listview_listview);
            }
            listView.setVisibility(View.VISIBLE);
            // Fewer than 15 rows on the first page means there is only one page.
            if (questionCount < 15 && !getQuestion_action) { // 第一次加载数据，且服务器返回的数据小于15条
                classList.setCadreList(list);
                // 设置listview
                adapter = new TongxunluAdapter(ac);
                listView.setAdapter(adapter);
                adapter.updateData();
                adapter.notifyDataSetChanged();
                loadmoreComplete = true;

            } else if (questionCount < 15 && getQuestion_action) { // 加载更多时的数据，且服务器返回的数据小于15条
                classList.addCadreList(list);
                adapter.updateData();
                adapter.notifyDataSetChanged();
                // The selection places the view a few rows above the first appended row.
                listView.setSelection(adapter.getCount() - questionCount  - 2);
                loadmoreComplete = true;
            }
            // Exactly 15 rows may mean more pages follow, so loadmoreComplete is left false and a
            // pull-up will ask for the next page.
            if (questionCount == 15 && !getQuestion_action) { // 第一次加载数据，且服务器返回的数据等于15条
                classList.setCadreList(list);
                adapter = new TongxunluAdapter(ac);
                adapter.updateData();
                // setAdapter makes the list read the adapter, so this branch does not call notify.
                listView.setAdapter(adapter);
            } else if (questionCount == 15 && getQuestion_action) { // 加载更多时的数据，且服务器返回的数据等于15条
                classList.addCadreList(list);
                adapter.updateData();
                adapter.notifyDataSetChanged();
                listView.setSelection(adapter.getCount() - questionCount  - 2);
            }
        }

    }


    boolean isshow=false;
    /**
     * 加载listView的初级数据
     */
    private void initListView() {
        if(adapter != null){
            adapter = new TongxunluAdapter(ac);
            adapter.notifyDataSetChanged();
        }
        // 把分页的数据都还原
        loadmoreComplete = false;
        getQuestion_action = false;
        getQuestionCount = 1;
        // The loading overlay stays up until doResult hides it on a reply that has rows.
        layout01.setVisibility(View.VISIBLE);
        getMyQuestion(getQuestionCount);
        // Hides the soft keyboard, which a search from the keyword field would otherwise leave
        // open.
        Keyboard.HideSoftInput(ac);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it toggles the sliding menu. The host must be a
        // SlidingFragmentActivity, or the cast fails.
        switch (v.getId()) {
            case R.id.titlelayout_layout_back:
                ((SlidingFragmentActivity) ac).getSlidingMenu().toggle();
                break;
        }
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull-down reloads page 1 with the current filters and with isshow false.
        isshow=false;
        initListView();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Once the last page has arrived, no request is sent, so the footer indicator is closed
        // here directly.
        if (loadmoreComplete) {
            mPullToRefreshView.onFooterRefreshComplete();
            Toast.makeText(ac, "已加载完所有数据", Toast.LENGTH_LONG).show();
        } else{
            // The page index is raised before the request, and getQuestion_action tells doResult
            // to append. A failed reply lowers the index again in parseGroupList.
            getQuestionCount = getQuestionCount + 1;
            getQuestion_action = true;
            isshow=false;
            getMyQuestion(getQuestionCount);
        }
    }


}

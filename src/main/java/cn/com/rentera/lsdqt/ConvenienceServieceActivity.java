/*
 * Builds a convenience-services page from link groups fetched from the server. onCreate sets up
 * the title bar and loading area, then connectionToService requests the link list. The handler
 * sends replies whose arg1 is INTGETLINKLIST to parseMsg, which goes on to parseArticlere and then
 * showMsg on success. showMsg swaps the loading area for the content layout and adds, for each
 * group, a title, a divider and a grid with two links per row. Each link opens its site_url
 * through an ACTION_VIEW intent. The screen width measured in initView sets the width of each link
 * cell.
 */
package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 便民服务
 *
 *
 */

public class ConvenienceServieceActivity extends Activity implements View.OnClickListener{
    // ~ member field
    // -------------------------------------------------------------------------------------------------------

    /**
     * 标题栏名称
     */
    private TextView tittle;

    /**
     * 标题返回
     */
    private LinearLayout imageBack;

    /**
     * 标题主页
     */
    private LinearLayout imageHome;

    /**
     * 整个页面layout
     */
    private LinearLayout layout;

    /**
     * 加载页面layout
     */
    private RelativeLayout layout01;

    /**
     * 屏幕宽度和高度
     */
    private int width, height;

    /**
     * ProgressBar
     */
    private ProgressBar mButton;

    /**
     * 文本View
     */
    private TextView mTextview;

    // ~ constant field
    // -----------------------------------------------------------------------------------------------------

    /**
     * 配置view大小
     */
    private final int MATCH = LinearLayout.LayoutParams.MATCH_PARENT,
            WRAP = LinearLayout.LayoutParams.WRAP_CONTENT;

    // ~ methods
    // -----------------------------------------------------------------------------------------------------------------------------

    // ~ lifeCycle call
    // method--------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convenience_services);
        // initView must run before the request, because replies write into mTextview and mButton
        // and showMsg uses width.
        initView();
        connectionToService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 初始化View
     */
    private void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // showMsg uses this to size each link cell.
        width = dm.widthPixels;
        height = dm.heightPixels;

        // Each title-bar view is looked up inside the included title layout, so matching ids in
        // other included layouts are not picked up.
        tittle = (TextView) findViewById(R.id.convenience_services_titlelayout)
                .findViewById(R.id.titlelayout_tittlename);
        imageBack = (LinearLayout) findViewById(R.id.convenience_services_titlelayout)
                .findViewById(R.id.titlelayout_layout_back);
        imageHome = (LinearLayout) findViewById(R.id.convenience_services_titlelayout)
                .findViewById(R.id.titlelayout_layout_home);
        layout = (LinearLayout) findViewById(R.id.convenience_services_layout);
        layout01 = (RelativeLayout) findViewById(R.id.convenience_services_loading);
        // The loading text and progress bar are reused to show a failure or empty-data message,
        // with the bar hidden.
        mTextview = (TextView) findViewById(R.id.convenience_services_loading)
                .findViewById(R.id.loading_fragment_text);
        mButton = (ProgressBar) findViewById(R.id.convenience_services_loading)
                .findViewById(R.id.loading_fragment_pro);
        imageBack.setOnClickListener(this);
        imageHome.setOnClickListener(this);
        tittle.setText("便民服务");
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // A null message is handled the same way as a network failure.
            if (msg == null) {
                ShowDialog.ShowToast(
                        ConvenienceServieceActivity.this.getApplicationContext(),
                        "网络异常\n请检查你的网络状况");
            } else {
                int arg = msg.arg1;
                switch (arg) {
                    case Connection.INTGETLINKLIST:
                        parseMsg(msg);
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    private void parseMsg(Message msg) {
        // obj is read before what is checked, so every message routed here must carry a non-null
        // obj.
        String message = msg.obj.toString();
        int what = msg.what;
        switch (what) {
            case Connection.INTEXCEPTION:
                ShowDialog.ShowToast(
                        ConvenienceServieceActivity.this.getApplicationContext(),
                        "网络异常\n请检查你的网络状况");
                break;
            case Connection.INTCONNECTTIMEOUT:
                ShowDialog.ShowToast(
                        ConvenienceServieceActivity.this.getApplicationContext(),
                        "网络异常\n请检查你的网络状况");
                break;
            // Exception and timeout show the same toast and leave the loading area on screen.
            case Connection.INTSECUCESS:
                parseArticlere(message);
                break;
        }
    }

    private void parseArticlere(String message) {
        // This parse only reads state and message; showMsg parses the full reply again for the
        // list.
        HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
        String state = hasmap.get("state").toString().trim();
        String msg = hasmap.get("message").toString().trim();
        // Only a "failed" state that has a non-empty message stops here. Any other case, including
        // "failed" with an empty message, goes on to showMsg.
        if (state.equals("failed") && !TextUtils.isEmpty(msg)) {
            mTextview.setText(msg);
            mButton.setVisibility(View.GONE);
        } else {
            showMsg(message);
        }
    }

    private void showMsg(String message) {
        ArrayList<HashMap<String, Object>> list = ParseMessage
                .ParseMsg(message);
        // With no list, the loading area stays visible with its text replaced and the spinner
        // hidden, and the content layout is never shown.
        if (list == null) {
            mTextview.setText("暂无数据");
            mButton.setVisibility(View.GONE);
            return;
        }
        // Group views are appended to whatever the layout already holds.
        layout01.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
        for (int i = 0; i < list.size(); i++) {
            LinearLayout firstLayout = new LinearLayout(
                    ConvenienceServieceActivity.this
                            .getApplicationContext());
            firstLayout.setBackgroundResource(R.drawable.listview_item_backgroud);
            firstLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams firstLp = new LinearLayout.LayoutParams(
                    MATCH, WRAP);
            TextView tittle = new TextView(
                    ConvenienceServieceActivity.this
                            .getApplicationContext());
            tittle.setPadding(15, 15, 10, 15);
            tittle.setText(list.get(i).get("title").toString());
            tittle.setTextSize(20);
            tittle.setTextColor(Color.BLACK);
            View line = new View(ConvenienceServieceActivity.this
                    .getApplicationContext());
            LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                    MATCH, 2);
            line.setBackgroundColor(ConvenienceServieceActivity.this
                    .getApplicationContext().getResources()
                    .getColor(R.color.line_edit_false));
            // Each group's "links" value is parsed into its own list; when that returns null, the
            // group shows only its title and divider.
            String msgs = list.get(i).get("links").toString();
            final ArrayList<HashMap<String, Object>> list1 = ParseMessage
                    .ParseMsgToList(msgs);
            if (list1 != null) {
                LinearLayout layout3 = new LinearLayout(
                        ConvenienceServieceActivity.this
                                .getApplicationContext());
                layout3.setOrientation(LinearLayout.VERTICAL);
                final int size = list1.size();
                // 每行两个链接
                int num = (size / 2);
                if ((size % 2) != 0) {
                    num = num + 1;
                }
                for (int j = 0; j < num; j++) {
                    LinearLayout layout4 = new LinearLayout(
                            ConvenienceServieceActivity.this
                                    .getApplicationContext());
                    for (int k = 0; k < 2; k++) {
                        TextView text = new TextView(
                                ConvenienceServieceActivity.this
                                        .getApplicationContext());
                        text.setPadding(10, 15, 10, 15);
                        text.setBackgroundResource(R.drawable.shapetext);
                        text.setGravity(Gravity.CENTER);
                        text.setTextSize(15);
                        text.setTextColor(Color.BLACK);
                        // For j = 2 and k = 1 the index is 5. With 5 links that is out of range,
                        // so the cell gets no text and its click does nothing, but it is still
                        // added to keep the two-column widths.
                        final int index = (j * 2) + k;
                        if (index < size) {
                            text.setText(list1.get(j * 2 + k).get("title")
                                    .toString());
                        }
                        // index and size are final so the click listener can capture them for its
                        // own bounds check.
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (index < size) {
                                    String url = list1
                                            .get(index)
                                            .get("site_url")
                                            .toString().trim();
                                    Intent intent = new Intent();
                                    // ACTION_VIEW with the parsed site_url lets the system pick an
                                    // app that can show the address.
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            }
                        });
                        // Each cell is half of the screen width minus 60 px; on a 1080 px wide
                        // screen that is (1080 - 60) / 2 = 510 px.
                        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                                (width - 60) / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layout4.addView(text, textLp);
                    }
                    layout3.addView(layout4, new LinearLayout.LayoutParams(MATCH, WRAP));
                }
                firstLayout.addView(tittle, firstLp);
                firstLayout.addView(line, lineLp);
                firstLayout.addView(layout3,
                        new LinearLayout.LayoutParams(MATCH, WRAP));
            } else {
                firstLayout.addView(tittle, firstLp);
                firstLayout.addView(line, lineLp);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH,WRAP);
            // The 40 px top margin separates one group from the next.
            lp.topMargin = 40;
            layout.addView(firstLayout, lp);
        }
    }

    private void connectionToService() {
        // When offline, no request is sent and the loading view stays as it is.
        if (CheckInfo.isConnected(getApplicationContext())) {
            ConnectionToService connection = new ConnectionToService(
                    getApplicationContext(), handler);
            // No parameters are sent, and the third argument sets the arg1 that the handler
            // matches.
            connection.setInfo(Connection.GETLINKLIST, null, Connection.INTGETLINKLIST);
            // Passing false with no dialog texts, unlike the submit screen, leaves this page's own
            // loading area to show progress.
            connection.getMessageFromService(false, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelayout_layout_back:
                finish();
                break;
            case R.id.titlelayout_layout_home:
                // The home button opens HomePageActivity and finishes this screen instead of
                // returning to it.
                Intent intent = new Intent(ConvenienceServieceActivity.this,
                        HomePageActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

}

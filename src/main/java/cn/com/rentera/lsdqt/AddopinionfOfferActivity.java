/*
 * Collects a submitter's name, phone, an organization picked on another screen and two radio
 * choices, then sends them as a JSON "SubmitGroupVoice" request along with the category, title and
 * content passed in by the launching Intent. onCreate reads those extras and wires the listeners.
 * Tapping the address field opens SelectOrgActivity2, and onActivityResult stores the chosen orgId
 * and shows its name. Submit checks the fields and calls submitQuestion. The handler stops the
 * progress dialog and sends replies whose arg1 is 1 to parseSubmit, which on success opens
 * PartyDirectConnectionActivity and finishes this screen.
 */
package cn.com.rentera.lsdqt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.rentera.lsdqt.net.CheckInfo;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 新增意见征求activity
 *
 */

public class AddopinionfOfferActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnTouchListener {

    private EditText edt_phone;
    private EditText edt_name;
    private TextView edt_addr;
    /**
     * Sent as user_type: 2 while rbutton1 is checked (the initial state), 1 after rbutton2 becomes
     * checked.
     */
    private int userType = 2;
    /**
     * Sent as is_open; starts true to match rbutton3 being checked in onCreate.
     */
    private boolean isOpen = true;
    /**
     * Stays null until the organization screen returns a result, and submit is refused while it is
     * empty.
     */
    private String orgId;
    private int category_id;
    private String titlemsg;
    private String content;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //使用自定义标题栏去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The category defaults to 0 when the Intent has no "category_id" extra; titlemsg and
        // content stay null if absent and go into the request unchanged.
        category_id = intent.getIntExtra("category_id", 0);
        titlemsg = intent.getStringExtra("titlemsg");
        content = intent.getStringExtra("content");
        setContentView(R.layout.pop_addopinionoffer);
        // submitQuestion replaces this instance on every submit, and the handler stops the
        // progress dialog of whichever instance the field holds at that moment.
        connection = new ConnectionToService(this, handler);

        RadioButton rbutton1 = (RadioButton) findViewById(R.id.pop_opinion_rbutton1);
        RadioButton rbutton2 = (RadioButton) findViewById(R.id.pop_opinion_rbutton2);
        RadioButton rbutton3 = (RadioButton) findViewById(R.id.pop_opinion_rbutton3);
        RadioButton rbutton4 = (RadioButton) findViewById(R.id.pop_opinion_rbutton4);

        edt_phone = (EditText) findViewById(R.id.pop_opinion_edittext1);
        edt_name = (EditText) findViewById(R.id.pop_opinion_edittext2);
        edt_addr = (TextView) findViewById(R.id.pop_opinion_edittext3);


        TextView tv_sub = (TextView) findViewById(R.id.pop_opinion_submit);
        TextView tv_delet = (TextView) findViewById(R.id.pop_opinion_delet);


        //初始化
        rbutton1.setChecked(true);
        rbutton3.setChecked(true);

        //设置按钮的监听事件。
        tv_delet.setOnClickListener(this);
        tv_sub.setOnClickListener(this);
        rbutton1.setOnCheckedChangeListener(this);
        rbutton2.setOnCheckedChangeListener(this);
        rbutton3.setOnCheckedChangeListener(this);
        rbutton4.setOnCheckedChangeListener(this);
        edt_addr.setOnClickListener(this);




    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 提交
     *
     * @param strname 姓名
     * @param strphone 电话
     */
    private void submitQuestion(String strname, String strphone) {

        // When there is no connection, nothing is sent and this method shows no message.
        if(CheckInfo.isConnected(this)){

            connection = new ConnectionToService(this, handler);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("category_id", category_id);

            map.put("user_name", strname);
            map.put("user_tel", strphone);
            map.put("user_type", userType);
            map.put("is_open", isOpen);
            map.put("title", titlemsg);
            map.put("org_id", orgId);
            map.put("content", content);
            // The fields are nested under "parameters", so the JSON body has the form
            // {"parameters":{...}}.
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("parameters", map);
            String pars = JSONHelper.toJSON(map1);
            // The handler sends messages whose arg1 is 1 to parseSubmit, which matches the 1
            // passed here.
            connection.setInfo("SubmitGroupVoice", pars, 1);
            connection.getMessageFromService(true, "请稍等...", "正在提交数据！");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 3 matches the startActivityForResult call in onClick; the result must carry
        // "id" and "name" extras.
        if (resultCode == RESULT_OK && requestCode == 3) {

            orgId = data.getStringExtra("id");
            String orgName = data.getStringExtra("name");
            edt_addr.setText(orgName);

        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 单选按钮的点击事件。
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Callbacks with isChecked false are ignored, so a field changes only when a button
        // becomes checked.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.pop_opinion_rbutton1:
                    userType = 2;
                    break;
                case R.id.pop_opinion_rbutton2:
                    userType = 1;
                    break;
                case R.id.pop_opinion_rbutton3:
                    isOpen = true;
                    break;
                case R.id.pop_opinion_rbutton4:
                    isOpen = false;
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_opinion_submit:
                String str_phone = edt_phone.getText().toString().trim();
                String str_name = edt_name.getText().toString().trim();
                // The values are trimmed first, so whitespace-only input counts as empty; an
                // organization must already be chosen.
                if(TextUtils.isEmpty(orgId) || TextUtils.isEmpty(str_name) || TextUtils.isEmpty(str_phone)){
                    ShowDialog.ShowToast(this, "请将内容填写完整");
                } else{
                    submitQuestion(str_name, str_phone);
                }
                break;
            case R.id.pop_opinion_delet:
                finish();
                break;
            case R.id.pop_opinion_edittext3:
                Intent intent2 = new Intent(this, SelectOrgActivity2.class);
                startActivityForResult(intent2, 3);
                break;
            default:
                break;
        }
    }


    private ConnectionToService connection;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The dialog is dismissed before any other handling, including for a null message.
            if (connection != null) {
                connection.stopProgressDialog();
            }

            if (msg == null) {
                ShowDialog.ShowToast(AddopinionfOfferActivity.this, "网络异常\n请检查你的网络状况");
            } else {
                // Only arg1 1 has a case; any other message goes straight to the superclass.
                int arg = msg.arg1;
                switch (arg) {
                    case 1:
                        parseSubmit(msg);
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    /**
     * 处理提交信息
     *
     * @param msg
     */
    private void parseSubmit(Message msg) {
        // Assumes msg.obj is set for every message routed here.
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
                // The parsed reply must contain both "state" and "message" keys.
                HashMap<String, Object> subMap = ParseMessage.ParseMsgToMap1(message);
                String state = subMap.get("state").toString().trim();
                String remessage = subMap.get("message").toString().trim();

                // On success this screen finishes after opening the next one. On failure the
                // server's message is shown, or a generic failure text when that message is empty.
                if (state.equals("successful")) {

                    ShowDialog.ShowToast(this, "提交成功");

                    Intent intent3 = new Intent(this, PartyDirectConnectionActivity.class);
                    startActivity(intent3);
                    finish();
                } else if (TextUtils.isEmpty(remessage)) {
                    ShowDialog.ShowToast(this, "提交失败");
                } else {
                    ShowDialog.ShowToast(this, remessage);
                }

                break;
        }

    }

}

/*
 * Calls .NET SOAP web methods through ksoap2 on a background thread and reports the outcome to a
 * Handler. A caller builds the instance with a context and a handler, then calls setInfo with the
 * method, the JSON parameter string and an arg1 tag. It then calls getMessageFromService, which
 * can show a progress dialog and starts MyThread. The thread runs connect, compares the returned
 * string with Connection's sentinel strings, and posts a Message carrying the raw result, the
 * status code and the caller's tag.
 */
package cn.com.rentera.lsdqt.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.conn.ConnectTimeoutException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ConnectionToService
{

    private static final String NAMESPACE = Connection.NAMESPACE;
    /**
     * The endpoint can be overridden through the lsdqt.service.url system property; otherwise the
     * built-in default is used.
     */
    private static final String URL = System.getProperty("lsdqt.service.url", "http://203.0.113.11:5008/AppDataSource/interface.asmx");
    private String method;
    /**
     * Status chosen by MyThread and copied into the outgoing Message.what.
     */
    private int what;
    /**
     * Caller-chosen tag echoed back in Message.arg1, so one handler can tell several requests
     * apart.
     */
    private int arg1;
    public String pars;
    private Context context;
    /**
     * Public so callers can dismiss it themselves; stopProgressDialog does the same with a null
     * and showing check.
     */
    public ProgressDialog pro_dialog;

    private Handler mHandler;

    public ConnectionToService(Context context,
                               Handler handler){
        this.context = context;
        mHandler=handler;
    }

    /**
     * Must be called before getMessageFromService; the thread reads these fields when it runs, not
     * when it is created.
     */
    public void setInfo(String method,String pars,int arg1)
    {
        this.method=method;
        this.pars=pars;
        this.arg1=arg1;

    }

    /**
     * 从服务器获得结果，结果通过handler传回 @param showDialog 是否显示进度条 @param
     * title 进度条标题 @param message 进度条 信息
     */
    public void getMessageFromService(boolean showDialog, String title, String message){

        if (showDialog) {
            // A dialog left from an earlier call is dismissed first, so this instance shows at
            // most one.
            if (pro_dialog != null&& pro_dialog.isShowing())
                pro_dialog.dismiss();
            pro_dialog = ProgressDialog.show(context, title,message);
            // Cancelable: the user can dismiss the dialog, but this does not stop the running
            // thread or the message it sends.
            pro_dialog.setCancelable(true);
        }
        // A new thread for every call, with no synchronization, so overlapping calls on one
        // instance share method, pars and arg1.
        MyThread m = new MyThread();
        m.start();

    }
    /**
     * 关闭进度条
     */
    public void stopProgressDialog() {
        if (pro_dialog != null && pro_dialog.isShowing()) {
            pro_dialog.dismiss();
        }
    }


    /**
     * 利用ksoap 调用WebService方法 @param methodname ：调用方法名 @param obj
     * ： 调用方法需要的json参数 @return ： 返回结果字符串，出错时返回错误标识
     */
    @SuppressWarnings("deprecation")
    public String connect(String methodname, String obj) {


        SoapObject soapObject = new SoapObject(NAMESPACE, methodname);

        // An empty or null obj sends the call with no parameters; otherwise the whole JSON string
        // goes as the single jsonString parameter.
        if (!TextUtils.isEmpty(obj))
        soapObject.addProperty("jsonString", obj);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // 定义soap协议版本
        envelope.dotNet = true;
        // 设置是否调用的是.Net开发的WebService
        envelope.bodyOut = soapObject;
        envelope.setOutputSoapObject(soapObject);
        envelope.encodingStyle = "UTF-8";

        // Timeout is Connection.TIMEOUT, 30000 ms, applied to this transport.
        final HttpTransportSE transport = new HttpTransportSE(URL, Connection.TIMEOUT);

        // debug keeps the request XML in requestDump, which is printed after the call.
        transport.debug = true;


        try {
            // The SOAPAction is the namespace followed directly by the method name, for example
            // the namespace plus GetArticleList.
            transport.call(NAMESPACE+methodname, envelope);
            System.out.println(transport.requestDump);
            SoapObject bodyIn = (SoapObject) envelope.bodyIn;
            System.out.println(envelope.getResponse().toString());

            // The text of the first response property is what the handler receives as Message.obj.
            return envelope.getResponse().toString();
        } catch (ConnectTimeoutException e) {
            System.out.println("352 e:" +  e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("353 e:" +  e.getMessage());
            // Any other I/O failure returns the CONNECTTIMEOUT sentinel; every remaining caught
            // exception, including ConnectTimeoutException, falls through to EXCEPTION.
            return  Connection.CONNECTTIMEOUT;
        } catch (XmlPullParserException e) {
            System.out.println("354 e:" + e.getMessage() );
            e.printStackTrace();
        } catch (Exception e) {
            System.out.println("355 e:" + e.getMessage() );
            e.printStackTrace();
        }
        return Connection.EXCEPTION;

    }


    class MyThread extends Thread {

        @Override
        public void run() {

            String result=connect(method,pars);
            System.out.println("__method:"+method+"___result:"+result);
            if (result != null) {
                // trim ignores surrounding whitespace; any result that matches neither sentinel
                // counts as success, including an empty response.
                if( result.trim().equals(Connection.CONNECTTIMEOUT))
                    what = Connection.INTCONNECTTIMEOUT;
                else if(result.trim().equals(Connection.EXCEPTION))
                    what = Connection.INTEXCEPTION;
                else
                    what = Connection.INTSECUCESS;

            }
            // With no handler the call still runs, but no message is sent.
            if(mHandler!=null){

                // obtainMessage takes a pooled Message already targeted at this handler;
                // sendMessage delivers it on the thread that owns the handler's Looper, so UI work
                // can be done there.
                Message m=mHandler.obtainMessage();

                m.obj= result;
                m.what = what;
                m.arg1=arg1;
                mHandler.sendMessage(m);
            }

        }
    }


}

/*
 * Shared constants for the SOAP client: the request timeout, the SOAP namespace, the web-method
 * names, and the integer codes that ConnectionToService puts in Message.what. The method-name
 * strings pair with the INT codes by name, for example GETARTICLELIST with INTARTICLELIST, so a
 * handler can tell which request a reply belongs to.
 */
package cn.com.rentera.lsdqt.net;

public class Connection {

	/**
	 * Milliseconds: 1000 * 30 = 30000, used as the HttpTransportSE timeout.
	 */
	final public static int TIMEOUT = 1000*30;
	public final static String DANGJIANWANG="http://203.0.113.10/";
	/**
	 * Prefixed to the method name to form the SOAPAction, so it must match the service's namespace
	 * exactly.
	 */
	final public static String  NAMESPACE = "http://tempuri.org/";

	final public static String  LOGIN = "MemberLogin";

	/**
	 * Sentinel strings that ConnectionToService.connect returns in place of a response; MyThread
	 * compares results against them to choose the status code.
	 */
	final public static String  CONNECTTIMEOUT = "ConnectTimeoutException";
	final public static String  EXCEPTION = "Exception";

	/**
	 * Values 0 to 2 are the status codes MyThread sets as Message.what; the codes from 3 up do not
	 * overlap them.
	 */
	final public static int INTEXCEPTION = 0;
	final public static int INTCONNECTTIMEOUT = 1;
	final public static int INTSECUCESS = 2;

	final public static String  GETCATEGORYLIST = "GetCategoryList";
	final public static int INTGETCATEGORYLIST = 3;

	final public static int INTLOGIN = 4;

	final public static String  GETARTICLELIST = "GetArticleList";
	final public static int INTARTICLELIST = 5;
	final public static String  GETARTICLERECORD="GetArticleRecord";
	final public static int INTARTICLERECORD = 6;
    final public static int INTCOMMENTLIST = 7;
    final public static int INTSUBMITCOMMENT = 8;
    final public static int INTSUBMITCOMMENTDIGGS = 9;
    final public static int INTGETLINKLIST = 10;
    
	final public static String  GETCOMMENTLIST = "GetCommentList";
	final public static String  SUBMITCOMMENT= "SubmitComment";
	final public static String  SUBMITCOMMENTDIGGS= "SubmitCommentDiggs";
	final public static String  GETLINKLIST = "GetLinkList";
	final public static String  AUTOUPDATE="AutoUpdate";
	public final static int INTAUTOUPDATE=11;
    final public static String SUBMITIMEI="SubmitImei";
    final public static int INTSUBMITIMEI=12;
    
    public final static String GetGroupVoice="GetGroupVoice";
    public final static int INTGetGroupVoice=13;
    
    /**
     * These two method names have no paired int code in this class.
     */
    final public static String GETORGLIST="GetOrgList";
	final public static String GETONLINEREAD="GetOnlineRead";

}

/*
 * Holds process-wide state. At startup it stores itself in a static field for getInstance,
 * registers APP_ID with an IWXAPI client, and initializes the global ImageLoader. It also keeps
 * two org id and flag pairs chosen by a type string, plus the ds_id and ds_type values.
 */
package cn.com.rentera.lsdqt;

import android.app.Application;

import cn.com.rentera.lsdqt.other.AsyncImageLoader;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MyApplication extends Application {
	private static MyApplication instance;
	private boolean isyanz = false;
	private String orgID = "";
	private boolean isyanz2 = false;
	private String orgID2 = "";
	
	private String APP_ID = "YOUR_WECHAT_APP_ID";

	public String getAPP_ID() {
		return APP_ID;
	}

	AsyncImageLoader imageloader = new AsyncImageLoader();
	String ds_id = "";
	String ds_type = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// This is the only assignment, so getInstance returns null until onCreate has run.
		instance = this;
		
		IWXAPI ixapi = WXAPIFactory.createWXAPI(this,APP_ID,false);
		ixapi.registerApp(APP_ID);
		
		// Images are cached on disk as at most 60 MD5-named files. The newest queued task loads
		// first, on threads two steps below normal priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCacheFileCount(60)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.enableLogging()// 打印log日志。
				.build();
		ImageLoader.getInstance().init(config);
	}

	
	/**
	 * Type "2" selects orgID. Any other value, including null, selects orgID2. For example,
	 * setOrgID("1", x) followed by getOrgID("3") returns x.
	 */
	public String getOrgID(String type) {
		return "2".equals(type) ? orgID : orgID2;
	}

	public void setOrgID(String type, String orgID) {
		if ("2".equals(type)) {
			this.orgID = orgID;
		} else {
			this.orgID2 = orgID;
		}
	}

	/**
	 * Uses the same type split as getOrgID: "2" selects isyanz, anything else selects isyanz2.
	 */
	public boolean isIsyanz(String type) {
		return "2".equals(type) ? isyanz : isyanz2;
	}

	public void setIsyanz(String type, boolean isyanz) {
		if ("2".equals(type)) {
			this.isyanz = isyanz;
		} else {
			this.isyanz2 = isyanz;
		}
	}

	public AsyncImageLoader getImageloader() {
		// The loader is recreated lazily if the field is ever null.
		if (imageloader == null) {
			imageloader = new AsyncImageLoader();
		}
		return imageloader;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public String getDs_id() {
		return ds_id;
	}

	public void setDs_id(String ds_id) {
		this.ds_id = ds_id;
	}

	public String getDs_type() {
		return ds_type;
	}

	public void setDs_type(String ds_type) {
		this.ds_type = ds_type;
	}

}

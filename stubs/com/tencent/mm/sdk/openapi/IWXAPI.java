/*
 * Stand-in for the WeChat SDK (a sign-in and share service that is not rebuilt here): the handle
 * the app registers its id with and asks whether WeChat is installed.
 */
package com.tencent.mm.sdk.openapi;

/**
 * The WeChat SDK's IWXAPI also declares sendReq and handleIntent, which this stub leaves out.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/**
	 * Opens WeChat; false when it is not installed.
	 */
	boolean openWXApp();
}

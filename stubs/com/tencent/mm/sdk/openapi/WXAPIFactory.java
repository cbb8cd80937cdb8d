/*
 * Stand-in for the WeChat SDK (a sign-in and share service that is not rebuilt here): makes an
 * IWXAPI that looks for the WeChat app among the installed packages. Registering succeeds; with
 * WeChat not installed, it reports so and opens nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	/**
	 * The package of the WeChat app.
	 */
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	/**
	 * This stub ignores appId and checkSignature; the WeChat SDK keeps the id and can verify
	 * WeChat's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				// There is no WeChat service behind this stand-in to register with.
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return getLaunchIntent() != null;
			}

			@Override
			public boolean openWXApp() {
				Intent intent = getLaunchIntent();
				if (intent == null)
					return false;
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			private Intent getLaunchIntent() {
				return context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
			}
		};
	}
}

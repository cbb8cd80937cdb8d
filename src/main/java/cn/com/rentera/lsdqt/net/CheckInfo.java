/*
 * Static helpers over Android system services: two connectivity checks and a cached device
 * identifier. isConnected looks only at the active network and shows a toast when it is offline,
 * so it needs a context that can show UI. isNetworkAvailable scans every network silently.
 * getPhoneIme reads the telephony device ID once and keeps it in a static field shared by all
 * callers.
 */
package cn.com.rentera.lsdqt.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class CheckInfo {

	public static boolean isConnected(Context context) {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network means no network is up; both that case and a network that is not
		// yet connected count as offline.
		if (networkInfo != null && networkInfo.isConnected()) {
			result = true;
		}
		if (!result) {
			Toast.makeText(context, "请检查你的网络状况", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * Method thats checks the availability of Network connection
	 */
	public static boolean isNetworkAvailable(Context cxt) {
		ConnectivityManager connectivity = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {

			// Returns true at the first entry in CONNECTED state; a missing service, a null array
			// or no connected entry all end in false.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();

			if (info != null) {

				for (int i = 0; i < info.length; i++) {

					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;

	}

	/**
	 * Process-wide cache. Once set it is never refreshed, and a null from getDeviceId leaves it
	 * null, so the next call queries again.
	 */
	private static String ime;

	public static String getPhoneIme(Context context) {
		if (ime == null) {
			TelephonyManager telephonemanage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ime = telephonemanage.getDeviceId();
		}
		return ime;
	}
}

/*
 * Checks the active network through ConnectivityManager and resolves request URLs against the host
 * held in AppConfig.
 */
package com.pelvitec.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvitec.app.AppConfig;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only a connected active network of type Wi-Fi counts, so a mobile connection returns
		// false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * A full URL is returned as it is; a path is taken as relative to the configured host.
	 */
	public static String buildUrl(String url) {
		// The scheme check is case-sensitive, and a null url throws here.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return AppConfig.getInstance().getHost() + url;
	}
}

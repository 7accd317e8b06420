/*
 * Keeps one shared instance that saves and reads an integer network type in the app's private
 * preferences file, so every call opens the same file by name and the value outlives the process.
 */
package com.pelvitec.app.config;

import android.content.Context;
import android.content.SharedPreferences;

public class NetworkConfig {
	private static NetworkConfig instance;
	private String preferenceName = "TAOAI_CONFIG"; // 设置文件名
	private String networkTypeKey = "NETWORK_TYPE"; // 网络类型

	public static NetworkConfig getInstance() {
		if (instance == null) {
			instance = new NetworkConfig();
		}
		return instance;
	}

	public void setNetworkType(Context context, int type) {
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences preference = context.getSharedPreferences(
				preferenceName, 0);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(networkTypeKey, type);
		// commit writes before returning, so a getNetworkType call right after sees the new value.
		editor.commit();
	}

	public int getNetworkType(Context context) {
		SharedPreferences preference = context.getSharedPreferences(
				preferenceName, 0);
		// Returns 1 when nothing has been stored yet.
		return preference.getInt(networkTypeKey, 1);
	}

}

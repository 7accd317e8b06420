package com.pelvitec.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device identifiers sent with requests. init must run before the getters are read.
 */
public class DeviceUtil {
	private static String deviceId;
	private static String openUuid;

	public static void init(Context context) {
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// openUuid 首次生成后保存，之后每次启动都相同
		SharedPreferences prefs = context.getSharedPreferences("DEVICE_CONFIG", 0);
		// Clearing the app's data removes this preference, and the next init makes a new uuid.
		openUuid = prefs.getString("OPEN_UUID", null);
		if (openUuid == null) {
			openUuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the uuid is stored before init returns.
			prefs.edit().putString("OPEN_UUID", openUuid).commit();
		}
	}

	/**
	 * The system's ANDROID_ID, or the open uuid on a device that has none.
	 */
	public static String getDeviceId() {
		return deviceId != null ? deviceId : openUuid;
	}

	public static String getOpenUuid() {
		return openUuid;
	}
}

/*
 * Reads this app's own package data from PackageManager: package info, its application info, and
 * single manifest meta-data values.
 */
package com.pelvitec.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

	public static PackageInfo getPackageInfo(Context context, int flag) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;

		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), flag);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null when the package lookup fails.
		return packageInfo;

	}

	public static ApplicationInfo getApplicationInfo(Context context, int flag) {
		PackageInfo pInfo = getPackageInfo(context, flag);
		// Dereferences the lookup directly, so it relies on getPackageInfo finding the app.
		return pInfo.applicationInfo;
	}

	public static String getMetaString(Context context, String metaName) {
		ApplicationInfo aInfo = getApplicationInfo(context, PackageManager.GET_META_DATA);
		String result = aInfo.metaData.getString(metaName);
		// A numeric manifest value is stored as an int, so it is read again and converted; -1
		// marks a missing value.
		if (result == null) {
			int reInt = aInfo.metaData.getInt(metaName, -1);
			if (reInt != -1) {
				result = String.valueOf(reInt);
			}
		}
		return result;
	}
}

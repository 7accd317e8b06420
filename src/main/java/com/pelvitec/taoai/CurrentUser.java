/*
 * Keeps the signed-in User in a static field and mirrors each change to UserPrefs, so loadUser has
 * to run before other code reads CurrentUser.user. A null user is how other code, such as
 * LocalDataSync, tells that no one is signed in.
 */
package com.pelvitec.taoai;

import android.content.Context;

import com.pelvitec.app.AppConfig;
import com.pelvitec.app.config.NetworkConfig;
import com.pelvitec.taoai.model.User;
import com.pelvitec.taoai.store.UserPrefs;

public class CurrentUser {
	public static User user;

	public static void loadUser(Context context) {
		user = UserPrefs.getInstance().loadUser(context);
	}

	public static void saveUser(Context context, User user) {
		CurrentUser.user = user;
		UserPrefs.getInstance().saveUser(context, user);
	}

	public static void logout(Context context) {
		CurrentUser.user = null;
		UserPrefs.getInstance().clearUserId(context);
	}

	/**
	 * Passes the same type to both AppConfig and NetworkConfig.
	 */
	public static void clearCache(Context context, int type) {
		AppConfig.getInstance().setHttpConfig(type);
		NetworkConfig.getInstance().setNetworkType(context, type);
	}
}

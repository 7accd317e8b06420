// Stand-in for the Umeng analytics library, which no registry serves: every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}

	public static void reportError(Context context, Throwable error) {
	}

	public static void setCatchUncaughtExceptions(boolean enabled) {
	}
}

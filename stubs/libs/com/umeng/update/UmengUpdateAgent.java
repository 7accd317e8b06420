// Stand-in for the Umeng update library, which no registry serves: every check answers "no update" and no dialog is shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	/** Status of a check that found no newer version. */
	public static final int NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void forceUpdate(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(NO_UPDATE, null);
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}

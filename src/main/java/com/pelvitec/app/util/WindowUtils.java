package com.pelvitec.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Window state around popups: dim the window behind and hide the keyboard while a popup shows,
 * then restore both when it is dismissed.
 */
public class WindowUtils {
	/**
	 * One flag for the whole process, so only one hide and restore pair can be tracked at a time.
	 */
	private static boolean softInputHidden = false;

	public static void dimWindow(Activity activity) {
		// 0.7 leaves the window 70% opaque behind the popup.
		DensityUtil.setBackgroundAlpha(activity, 0.7f);
	}

	public static void restoreWindow(Activity activity) {
		DensityUtil.setBackgroundAlpha(activity, 1.0f);
	}

	// 记下键盘是否正在显示，restoreSoftInput 时再弹出
	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// This returns true only when the keyboard was actually showing and got hidden, so a
			// closed keyboard is not reopened later.
			softInputHidden = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void restoreSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (softInputHidden && view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
		// The flag is cleared either way, so a second restore does nothing.
		softInputHidden = false;
	}

	/**
	 * One of Configuration.ORIENTATION_PORTRAIT / ORIENTATION_LANDSCAPE.
	 */
	public static int getOrientation(Activity activity) {
		return activity.getResources().getConfiguration().orientation;
	}
}

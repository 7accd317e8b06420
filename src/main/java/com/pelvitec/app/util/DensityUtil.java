/*
 * Static helpers for an activity's screen: converting dp to pixels through the display density,
 * showing and hiding the soft keyboard, and setting the window's alpha.
 */
package com.pelvitec.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
		// 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	// 隐藏当前获得焦点的输入框的软键盘
	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// Without a focused view there is no window token to pass, so the keyboard is left as it
		// is.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 设置窗口透明度，1.0f 为不透明。
	 */
	public static void setBackgroundAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		// The changed attributes take effect only once they are set back on the window.
		activity.getWindow().setAttributes(lp);
	}
}

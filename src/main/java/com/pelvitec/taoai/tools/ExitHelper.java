/*
 * Implements press-back-twice-to-exit. The first call shows a toast. A second call within about
 * two seconds reports the shutdown to MobclickAgent and then kills the app's own process.
 */
package com.pelvitec.taoai.tools;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.pelvitec.taoai.R;
import com.umeng.analytics.MobclickAgent;

public class ExitHelper {
	/**
	 * Counts presses. The helper thread in showExitTip sets it back to 0 after 2000 ms.
	 */
	public static int exitPressCount = 0;

	/**
	 * 处理按返回键逻辑，如果用户按两次，则停掉app，否则提示用户再按一次退出
	 */
	public static void handleExit(Activity activity) {
		if (activity == null) {
			return;
		}

		exitPressCount++;
		if (exitPressCount < 2) {
			showExitTip(activity);
		} else {
			MobclickAgent.onKillProcess(activity);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private static void showExitTip(Activity activity) {
		String name = "app_name";
		String packname = activity.getPackageName();
		// Looks up the app_name string by name in the activity's own package, so the toast shows
		// that package's label after the exit_tip text.
		int app_name = activity.getResources().getIdentifier(name, "string", packname);

		Toast toast = Toast.makeText(activity,
				activity.getResources().getString(R.string.exit_tip)
				+ activity.getResources().getString(app_name),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 80);
		toast.show();
		new Thread() {
			@Override
			public void run() {
				try {
					this.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				exitPressCount = 0;
			}

		}.start();
	}
}

/*
 * Robolectric tests drive the app's screens and its default uncaught-exception handler, then check
 * dialogs, alarms and the cart list. The first test opens the main screen and taps the settings
 * version row, and expects no dialog after either step. The second feeds the same crash to the
 * handler twice, first with debug on and then with it off, and inspects the alarm that gets
 * scheduled. The third points both static base URLs at the test server, adds a local cart row,
 * switches host through the about screen's long-press list and checks that the main screen's cart
 * still shows that row.
 */
package com.pelvitec.taoai.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.app.AppConfig;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.AboutActivity;
import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.activity.SettingActivity;
import com.pelvitec.taoai.activity.WelcomeActivity;
import com.pelvitec.taoai.dao.ShopCartDao;
import com.pelvitec.taoai.model.ItemShopCart;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J4 update check and J9 crash restart and host switch. */
public class AppServicesTest extends JobTestCase {

	@Test
	public void updateCheckFindsNoUpdateAndShowsNoDialog() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Runs main-looper tasks posted up to 1.5 s ahead, so a dialog that MainActivity schedules
		// at startup would already exist when the null check runs.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertNull(ShadowDialog.getLatestDialog());

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The version row's click handler still opens no dialog, while the label shows "V1.0".
		setting.findViewById(R.id.as_version_layout).performClick();
		assertEquals("V1.0", ((TextView) setting.findViewById(R.id.as_version)).getText().toString());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aCrashRestartsTheWelcomeScreenASecondLaterExceptInDebug() {
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// With debug on, the handler must leave the alarm manager empty, so getNextScheduledAlarm
		// returns null.
		AppConfig.getInstance().setDebug(true);
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		assertNull(shadowOf(am).getNextScheduledAlarm());

		AppConfig.getInstance().setDebug(false);
		// The time is read before the crash, so a trigger time of at least before plus 1000 shows
		// a delay of at least one second, whatever clock value the handler reads.
		long before = System.currentTimeMillis();
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() >= before + 1000);
		// The alarm's PendingIntent keeps the intent that relaunches the app, and it must name
		// WelcomeActivity.
		Intent restart = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void aboutsLongPressSwitchesTheHostAndMainReloads() throws Exception {
		// Both URLs are saved first because they are static and shared by every test; the finally
		// block restores them.
		String api = AppConstants.apiBaseUrl, web = AppConstants.webBaseUrl;
		AppConstants.apiBaseUrl = AppConstants.webBaseUrl = server.getBaseUrl();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.am_tab_shopcart).performClick();
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			ItemShopCart row = new ItemShopCart();
			row.setCarID("900");
			row.setName("凯格尔训练球套装");
			row.setPrice("199.00");
			row.setDisprice("159.00");
			row.setBuyNum("1");
			// The row goes straight into the local store before the host switch, so the reload
			// that follows has one row to show.
			new ShopCartDao(main).insert2(row);

			AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
			about.findViewById(R.id.aa_versionName).performLongClick();
			// The long press opens a list dialog: position 0 turns debug on, and position 1 turns
			// it off and stores the host.
			ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dss_listView);
			items.performItemClick(null, 0, 0);
			assertTrue(AppConfig.getInstance().isDebug());
			about.findViewById(R.id.aa_versionName).performLongClick();
			items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dss_listView);
			items.performItemClick(null, 1, 1);
			assertFalse(AppConfig.getInstance().isDebug());
			// The stored host equals the test server's URL because both AppConstants fields were
			// pointed there above.
			assertEquals(server.getBaseUrl(), AppConfig.getInstance().getHost());
			// Lets the reload that the host switch posts run on the main looper before the list is
			// read.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

			ListView cart = (ListView) main.findViewById(R.id.fsc_shop_cart_listview);
			// Counts only data rows: an adapter with 3 entries, 1 header and 1 footer gives 3 - 1
			// - 1 = 1.
			assertEquals(1, cart.getAdapter().getCount() - cart.getHeaderViewsCount() - cart.getFooterViewsCount());
		} finally {
			AppConstants.apiBaseUrl = api;
			AppConstants.webBaseUrl = web;
		}
	}
}

/*
 * Tests push payloads handed to TaoaiMessageService through PushManager.sendPayload. Each payload
 * is JSON with a type, a message and a value. While MainActivity runs, a payload posts no
 * notification and only sets badges. When ActivityManager reports another app's task on top, a
 * notification is posted instead, and its content intent reopens MainActivity with the payload
 * type in "secondSkip". The service keeps a count per type, read through countNotices, and opening
 * the notice centre sets the type-4 count to zero. A last test checks that the push client id is
 * bound to no user on the server, then to user "2" after login.
 */
package com.pelvitec.taoai.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.activity.NoticeCenterActivity;
import com.pelvitec.taoai.activity.WelcomeActivity;
import com.pelvitec.taoai.service.TaoaiMessageService;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J5 and J6: push messages and the push client id. */
public class PushMessageTest extends JobTestCase {

	@Test
	public void inTheForegroundAPayloadShowsTheBadgesAndNoNotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// WelcomeActivity starts the message service, and the service is created from that same
		// intent so it runs as the app would start it.
		Intent started = shadowOf(app).getNextStartedService();
		TaoaiMessageService service = Robolectric.buildService(TaoaiMessageService.class, started).create().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idles 500 ms so MainActivity's startup work finishes before the payload arrives.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

		PushManager.getInstance().sendPayload(app, "t1", "m1", "{\"type\":8,\"message\":\"新回复\",\"value\":\"\"}".getBytes("UTF-8"));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		// One type-8 payload gives a count of 1, with no system notification because MainActivity
		// is in the foreground.
		assertEquals(1, service.countNotices(8));
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.am_msgCount).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fc_red_dot).getVisibility());
	}

	@Test
	public void aNoticeBadgesTheMeTabUntilTheNoticeCentreIsOpened() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TaoaiMessageService service = Robolectric.buildService(TaoaiMessageService.class).create().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

		// before the Me tab's rows are drawn, then with them shown
		PushManager.getInstance().sendPayload(app, "t3", "m3", "{\"type\":4,\"message\":\"系统通知\",\"value\":\"\"}".getBytes("UTF-8"));
		// This type-4 payload arrives before the Me tab is shown, so the badge read later has to
		// come from the count kept in the service.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		PushManager.getInstance().sendPayload(app, "t4", "m4", "{\"type\":9,\"message\":\"现金券\",\"value\":\"\"}".getBytes("UTF-8"));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		main.findViewById(R.id.am_tab_me).performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// The type-9 payload makes the iml_newCash marker visible.
		assertEquals(View.VISIBLE, main.findViewById(R.id.iml_newCash).getVisibility());
		TextView badge = (TextView) main.findViewById(R.id.iml_notice_num);
		// The badge reads "1" for the single type-4 payload sent before the tab was opened.
		assertEquals("1", badge.getText().toString());
		PushManager.getInstance().sendPayload(app, "t5", "m5", "{\"type\":4,\"message\":\"系统通知\",\"value\":\"\"}".getBytes("UTF-8"));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// A type-4 payload arriving while the tab is shown raises the badge at once: 1 + 1 = 2.
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		main.findViewById(R.id.iml_notice_layout).performClick();
		assertEquals(NoticeCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Opening the notice centre clears the type-4 count and hides the badge.
		assertEquals(0, service.countNotices(4));
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void clientIdIsRegisteredForTheGuestAndAgainAfterLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Robolectric.buildService(TaoaiMessageService.class, shadowOf(app).getNextStartedService()).create();
		final String cid = PushManager.getInstance().getClientid(app);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// An empty-string user means the server has bound the client id to no user.
		waitUntil(() -> "".equals(server.clientIdUser(cid)));

		login("13800000002");
		// After login the same client id is bound to user "2".
		waitUntil(() -> "2".equals(server.clientIdUser(cid)));
	}

	@Test
	public void inTheBackgroundANotificationOpensTheScreenOfItsType() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TaoaiMessageService service = Robolectric.buildService(TaoaiMessageService.class).create().get();
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.android.launcher", "Launcher");
		// With a launcher at the top of the reported task list, the service handles payloads as if
		// the app were in the background.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(other));

		PushManager.getInstance().sendPayload(app, "t2", "m2", "{\"type\":4,\"message\":\"系统通知\",\"value\":\"\"}".getBytes("UTF-8"));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification is captured now, so the checks below test the type-4 notification
		// even after a second one is posted.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// a newer notification leaves the older one its own screen
		PushManager.getInstance().sendPayload(app, "t6", "m6", "{\"type\":9,\"message\":\"现金券\",\"value\":\"\"}".getBytes("UTF-8"));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		// The ticker text is the payload's message field.
		assertEquals("系统通知", n.tickerText);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// secondSkip carries the payload type (4), which selects the screen to open.
		assertEquals(4, open.getIntExtra("secondSkip", -1));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Starting MainActivity with the notification's intent and idling one second opens
		// NoticeCenterActivity for type 4.
		assertEquals(NoticeCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, service.countNotices(4));
		// After opening, the notification manager holds exactly one notification.
		assertEquals(1, shadowOf(nm).size());
	}
}

package com.pelvitec.taoai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.activity.WelcomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

public class StartTest extends AppTestCase {

	@Test
	public void splashOpensMainAndLeavesTheBackStack() throws Exception {
		final ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		final WelcomeActivity welcome = controller.get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
				return welcome.isFinishing();
			}
		});
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}

package com.pelvitec.taoai.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.LoginActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the account tests share: typing, tapping the header, and waiting for toasts and closes. */
abstract class AccountTestCase extends AppTestCase {

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the header's right button, after the 1 s in which the base screen drops a tap that follows another. */
	static void tapRight(Activity activity) throws InterruptedException {
		Thread.sleep(1050);
		activity.findViewById(R.id.ab_header_right).performClick();
	}

	/** The screen the activity started last, checked to be the given one. */
	static Intent started(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	void waitToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	void waitFinished(final Activity activity) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/** Logs in on a fresh login screen and returns the toast it answers with. */
	String loginToast(String phone, String password) throws Exception {
		ShadowToast.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.al_phone, phone);
		type(login, R.id.al_passowrd, password);
		login.findViewById(R.id.al_login).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > 0;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}
}

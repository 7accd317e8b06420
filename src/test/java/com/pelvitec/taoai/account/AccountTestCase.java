package com.pelvitec.taoai.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.LoginActivity;
import com.pelvitec.taoai.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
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
		// 1050 ms is just over the 1 s window, so even a tap that follows another one counts.
		Thread.sleep(1050);
		activity.findViewById(R.id.ab_header_right).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the screen as Android would, with the intent (null: a plain one). */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// A null intent makes Robolectric build a plain one for the screen.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen the activity started last, checked to be the given one. */
	static <T extends Activity> T openFrom(Activity from, Class<T> screen) {
		return open(screen, started(from, screen));
	}

	/** The screen the activity started last, checked to be the given one. */
	static Intent started(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails if the last start was another screen, and throws if nothing was started.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	void waitToast(String text) throws Exception {
		// Matches only the latest toast, by its exact text.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	void waitFinished(Activity activity) throws Exception {
		waitUntil(() -> activity.isFinishing());
	}

	/** The main screen on its Me tab. */
	static MainActivity me() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// Page 4 is the Me tab, and the clock then moves 400 ms so the tab shows.
		start.putExtra("START_PAGER", 4);
		MainActivity main = open(MainActivity.class, start);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		return main;
	}

	/** The Me tab after logging in with a seed account's phone (password 123456). */
	MainActivity me(String phone) throws Exception {
		// Logging in first saves the user, so the Me tab built next reads it.
		loginToast(phone, "123456");
		return me();
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads byte by byte until -1, then closes the stream.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		in.close();
		return out.toByteArray();
	}

	/** Types the phone, asks for a code and returns the code the server texted to it. */
	String askCode(Activity activity, int phoneField, int codeButton, String phone) throws Exception {
		type(activity, phoneField, phone);
		activity.findViewById(codeButton).performClick();
		// Waits until the send is confirmed before reading the code from the server.
		waitToast("验证码已发送");
		return server.smsCode(phone);
	}

	/** Logs in on a fresh login screen and returns the toast it answers with. */
	String loginToast(String phone, String password) throws Exception {
		// Cleared so the count below sees only this login's toast.
		ShadowToast.reset();
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.al_phone, phone);
		type(login, R.id.al_passowrd, password);
		login.findViewById(R.id.al_login).performClick();
		// Waits for any toast, success or failure alike.
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}
}

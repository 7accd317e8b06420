package com.pelvitec.taoai.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.model.User;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Community screens: a signed-in user, another user's calls straight to the server, list rows. */
public abstract class CommunityTestCase extends AppTestCase {

	/** The screens run as a finger drives them: in touch mode. */
	@Before
	public void touchMode() {
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
	}

	/** Signs in a seed user (1 小美, 2 阿强, 3 编辑部), or nobody for null. */
	protected void signIn(String userID, String name) {
		if (userID == null) {
			CurrentUser.user = null;
			return;
		}
		User user = new User();
		user.setUserID(userID);
		user.setUserName(name);
		CurrentUser.user = user;
	}

	/** One API call made by someone else's app; answers the JSON text. */
	protected String api(String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/api").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return in.hasNext() ? in.next() : "";
	}

	/** Waits until the list holds count data rows (headers and footers not counted). */
	protected void waitRows(final ListView list, final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null
						&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
			}
		});
	}

	/** Scrolls the list to its top (down = true) or end, pulls it down or up from there and lets go. */
	protected static void pull(ListView list, boolean down) {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		for (int i = 0; i < 30; i++) {
			list.scrollListBy(down ? -300 : 300);
		}
		float from = down ? 10 : 700, to = down ? 700 : 10;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, from, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, to, 0));
	}

	protected void waitToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Scrolls until the row at this list position (0 is the first header) is on screen, and gives it. */
	protected static View shownRow(ListView list, int position) {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		while (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.scrollListBy(position < list.getFirstVisiblePosition() ? -50 : 50);
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The view under root showing exactly this text, or null. */
	protected static TextView find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the entry of the popup menu that shows now (it opens 200 ms after it is asked for). */
	protected static void tapMenu(String text) {
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text).performClick();
	}

	/** The text of the view with this id under root (id 0: root itself). */
	protected static String text(View root, int id) {
		return ((TextView) (id == 0 ? root : root.findViewById(id))).getText().toString();
	}
}

package com.pelvitec.taoai.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.model.User;
import com.pelvitec.taoai.service.TaoaiMessageService;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Community screens: seed users 1 小美, 2 阿强, 3 编辑部; post 601 by 小美 with comments 701 (阿强) and 702 (编辑部). */
public abstract class CommunityTestCase extends AppTestCase {

	/** The screens run as a finger drives them: in touch mode. */
	@Before
	public void touchMode() {
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
	}

	/** Signs in a seed user, or nobody for null. */
	protected static void signIn(String userID, String name) {
		User user = new User();
		user.setUserID(userID);
		user.setUserName(name);
		CurrentUser.user = userID == null ? null : user;
	}

	protected String host() {
		return "http://127.0.0.1:" + server.getPort();
	}

	/** One API call made by someone else's app; answers the JSON text. */
	protected String api(String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(host() + "/api").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Someone comments on a post (commentID null) or replies to a comment; answers the JSON text. */
	protected String comment(String userID, String postID, String commentID, String text) throws Exception {
		return api("api", "community_add_comment", "type", commentID == null ? "1" : "2", "postID", postID, "content",
				text, "userID", userID, "commentID", commentID == null ? "" : commentID);
	}

	/** The reply notices the server holds for a user. */
	protected String notices(String userID) throws Exception {
		return api("api", "community_notice_list", "userID", userID, "lastTime", "0", "start", "0", "limit", "50");
	}

	/** The message service is running and has had a reply push (type 8). */
	protected static void replyPushed() throws Exception {
		Robolectric.buildService(TaoaiMessageService.class).create();
		PushManager.getInstance().sendPayload(RuntimeEnvironment.getApplication(), "t", "m",
				"{\"type\":8,\"value\":\"\",\"message\":\"阿强回复了你\"}".getBytes("UTF-8"));
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the list holds count data rows (headers and footers not counted). */
	protected void waitRows(ListView list, int count) throws Exception {
		waitUntil(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
	}

	protected void waitToast(String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The screen the activity started next, checked against the expected one. */
	protected static Intent next(Activity a, Class<?> expected) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Serializable> T extra(Intent intent, Class<T> type) {
		return (T) intent.getSerializableExtra(type.getSimpleName());
	}

	/** Scrolls the list to its top (down = true) or end, pulls it down or up from there and lets go. */
	public static void pull(ListView list, boolean down) throws InterruptedException {
		// A refresh that just loaded ends on the main thread; a pull before that is ignored.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(40);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		scroll(list, down ? -300 : 300);
		drag(list, down ? 10 : 700, down ? 700 : 10);
	}

	/** Scrolls the list to its end with a finger and lets go there. */
	protected static void dragToEnd(ListView list) {
		scroll(list, 300);
		drag(list, 300, 200);
	}

	/** Scrolls as far as the list goes (a step scrolls less than the list's height). */
	protected static void scroll(ListView list, int step) {
		for (int i = 0; i < 40; i++) {
			list.scrollListBy(step);
		}
	}

	private static void drag(ListView list, float from, float to) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, from, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 100, to, 0));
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
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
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

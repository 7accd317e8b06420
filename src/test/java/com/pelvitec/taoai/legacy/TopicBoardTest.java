/*
 * Tests the topic boards under Robolectric. openTopic builds the board list, waits for its
 * adapter, taps a position and builds the detail screen from the intent the list started. One
 * test, run as a guest, checks the board's counters and that sending a comment opens the login
 * screen instead. The other signs in, posts a comment and reports it through a popup window. rows
 * counts only data rows, so headers and footers never count as comments.
 */
package com.pelvitec.taoai.legacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.AbandonActivity;
import com.pelvitec.taoai.activity.LoginActivity;
import com.pelvitec.taoai.activity.MovementAndTopicDetailActivity;
import com.pelvitec.taoai.background.JobTestCase;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J61: the topic boards, their content and comments, posting and reporting a comment. */
public class TopicBoardTest extends JobTestCase {

	@Test
	public void aBoardShowsItsContentAndAGuestIsSentToLogin() throws Exception {
		final MovementAndTopicDetailActivity topic = openTopic(1);
		// The board loads asynchronously, so its view count is waited for before anything else is
		// read.
		waitUntil(() -> "121人浏览".equals(text(topic, R.id.amd_browser_count)));
		assertEquals("0", text(topic, R.id.amd_left_word));

		((EditText) topic.findViewById(R.id.amd_commentContent)).setText("很有用");
		// This control sends the typed comment; a guest is sent to the login screen instead.
		topic.findViewById(R.id.amd_keyboardFlag).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aUserPostsACommentAndReportsIt() throws Exception {
		login("13800000002");
		final MovementAndTopicDetailActivity topic = openTopic(2);
		// The board's first comments have come, so they cannot arrive after the new one.
		waitUntil(() -> ((ListView) topic.findViewById(R.id.amd_refreshable_listview)).getAdapter() != null);
		((EditText) topic.findViewById(R.id.amd_commentContent)).setText("过来人说得对");
		topic.findViewById(R.id.amd_keyboardFlag).performClick();
		// Both conditions are needed: the toast can show before the list has redrawn with the new
		// row.
		waitUntil(() -> "发表成功！".equals(ShadowToast.getTextOfLatestToast()) && rows(topic) == 1);
		assertEquals("过来人说得对", text(topic, R.id.imdc_content));
		// The first comment on the board is floor 1.
		assertEquals("1楼#", text(topic, R.id.imdc_floors));

		topic.findViewById(R.id.imdc_report).performClick();
		// Advances the clock so the report popup is showing before its view is looked up.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// The popup belongs to the application shadow, not the activity, so it is found there.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pwr_report).performClick();
		waitUntil(() -> "已举报".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens AbandonActivity and taps the board at the list position. */
	private MovementAndTopicDetailActivity openTopic(int position) throws Exception {
		final AbandonActivity boards = Robolectric.buildActivity(AbandonActivity.class).setup().get();
		waitUntil(() -> ((ListView) boards.findViewById(R.id.aa_refreshable_listview)).getAdapter() != null);
		((ListView) boards.findViewById(R.id.aa_refreshable_listview)).performItemClick(null, position, position);
		Intent next = shadowOf(boards).getNextStartedActivity();
		// The detail screen is built from the intent the list started, so it gets the extras the
		// list put there.
		return Robolectric.buildActivity(MovementAndTopicDetailActivity.class, next).setup().get();
	}

	private static int rows(MovementAndTopicDetailActivity topic) {
		ListView list = (ListView) topic.findViewById(R.id.amd_refreshable_listview);
		// Before the first load there is no adapter, which counts as zero rows; otherwise headers
		// and footers are taken off the count.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(MovementAndTopicDetailActivity topic, int id) {
		return ((TextView) topic.findViewById(id)).getText().toString();
	}
}

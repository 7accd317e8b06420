package com.pelvitec.taoai.community;

import static com.pelvitec.taoai.community.PostDetailTest.openPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.LoginActivity;
import com.pelvitec.taoai.activity.PostDetailActivity;
import com.pelvitec.taoai.model.version21.PostComment;
import com.pelvitec.taoai.widget.ReplyBlockView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J55: comment on a post, reply to a comment or to a reply. */
public class CommentTest extends CommunityTestCase {

	private PostDetailActivity a;
	private ListView list;

	private void open(String userID, String name) throws Exception {
		signIn(userID, name);
		a = openPost("601");
		list = (ListView) a.findViewById(R.id.apd_listView);
		waitRows(list, 8);
	}

	private void publish(String text) {
		((EditText) a.findViewById(R.id.apd_comment)).setText(text);
		a.findViewById(R.id.apd_publish).performClick();
	}

	/** Waits until the server holds a notice for the user with this text. */
	private void waitNotice(final String userID, final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return api("api", "community_notice_list", "userID", userID, "lastTime", "0", "start", "0", "limit", "20")
						.contains(text);
			}
		});
	}

	@Test
	public void aGuestIsSentToLoginAndNothingIsSent() throws Exception {
		open(null, null);
		a.findViewById(R.id.hpd_postComment).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		publish("路过");
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(8, list.getAdapter().getCount() - 2);
	}

	@Test
	public void aBlankTextIsNotSent() throws Exception {
		open("2", "阿强");
		publish("   ");
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(8, list.getAdapter().getCount() - 2);
	}

	@Test
	public void aCommentOnThePostShowsAtOnceAndIsStored() throws Exception {
		open("2", "阿强");
		a.findViewById(R.id.hpd_postComment).performClick();
		assertEquals("回复小美", ((EditText) a.findViewById(R.id.apd_comment)).getHint().toString());
		publish("  学到了 ");
		assertEquals("已评论！", ShadowToast.getTextOfLatestToast());
		// It leads the new comments and the post counts it.
		final PostComment mine = (PostComment) list.getAdapter().getItem(7);
		assertEquals("学到了", mine.getCommentContent());
		assertEquals("阿强", mine.getUserName());
		assertEquals("3", text(list.getAdapter().getView(0, null, list), R.id.hpd_postComment));
		assertEquals("", ((EditText) a.findViewById(R.id.apd_comment)).getText().toString());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !mine.getCommentID().isEmpty();
			}
		});
		assertTrue(api("api", "community_comment_list", "postID", "601", "commentType", "2", "userID", "", "start", "0",
				"limit", "20").contains("\"commentID\":\"" + mine.getCommentID() + "\""));
		waitNotice("1", "学到了");
	}

	@Test
	public void repliesToACommentAndToAReplyShowUnderTheComment() throws Exception {
		open("2", "阿强");
		// 编辑部's comment has no replies yet.
		View row = shownRow(list, 7);
		row.findViewById(R.id.ip_commentReply).performClick();
		assertEquals("回复编辑部", ((EditText) a.findViewById(R.id.apd_comment)).getHint().toString());
		publish("谢谢提醒");
		assertEquals("已评论！", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("1", text(row, R.id.ip_commentReply));
		ReplyBlockView block = (ReplyBlockView) row.findViewById(R.id.ip_replyBlock);
		assertEquals(View.VISIBLE, block.getVisibility());
		assertEquals("阿强：谢谢提醒", text(block.getChildAt(0), 0));
		waitNotice("3", "谢谢提醒");

		// A long press on 小美's reply under my own comment answers her.
		row = shownRow(list, 8);
		block = (ReplyBlockView) row.findViewById(R.id.ip_replyBlock);
		block.getChildAt(0).performLongClick();
		assertEquals("回复小美", ((EditText) a.findViewById(R.id.apd_comment)).getHint().toString());
		publish("不客气");
		assertEquals("阿强 回复 小美：不客气", text(block.getChildAt(1), 0));
		assertEquals("2", text(row, R.id.ip_commentReply));
		waitNotice("1", "不客气");
	}
}

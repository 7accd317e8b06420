/*
 * Acts on a post in PostDetailActivity as a guest or a signed-in seed user: publishing comments
 * and replies, praising, copying, reporting and deleting. Each action is checked both in the list
 * the screen shows and in what the server answers through api calls. Each test first calls open,
 * or openPost directly, which sets the fields a and list that hint and publish read. Positions
 * count the post header as 0, so in post 601 the hot comment is at 5 and the new comments are at 7
 * and 8. Adapter counts run 2 above the data rows that waitRows counts.
 */
package com.pelvitec.taoai.community;

import static com.pelvitec.taoai.community.PostDetailTest.openPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.LoginActivity;
import com.pelvitec.taoai.activity.PostDetailActivity;
import com.pelvitec.taoai.model.version21.PostComment;
import com.pelvitec.taoai.widget.ReplyBlockView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J55, J56 in a post: comment, reply to a comment or a reply; praise, copy, report, delete (thread screens: ThreadTest, MessageThreadTest). */
public class PostActionsTest extends CommunityTestCase {

	/**
	 * Set by open, or by a test itself before using the helpers below.
	 */
	private PostDetailActivity a;
	private ListView list;

	private void open(String userID, String name) throws Exception {
		signIn(userID, name);
		a = openPost("601");
		list = (ListView) a.findViewById(R.id.apd_listView);
		// Eight data rows: three blocks, the hot title and comment, the new title and two
		// comments.
		waitRows(list, 8);
	}

	private String hint() {
		return ((EditText) a.findViewById(R.id.apd_comment)).getHint().toString();
	}

	private void publish(String text) {
		((EditText) a.findViewById(R.id.apd_comment)).setText(text);
		a.findViewById(R.id.apd_publish).performClick();
	}

	/**
	 * Reads the post's comments from the server as user 1, independent of what the screen shows.
	 */
	private String comments() throws Exception {
		return api("api", "community_comment_list", "postID", "601", "commentType", "2", "userID", "1", "start", "0", "limit", "20");
	}

	@Test
	public void nothingIsSentByAGuestOrWithABlankText() throws Exception {
		open(null, null);
		a.findViewById(R.id.hpd_postComment).performClick();
		next(a, LoginActivity.class);
		publish("路过");
		next(a, LoginActivity.class);
		signIn("2", "阿强");
		// Text of only spaces counts as blank: no toast, no new row and no notice for the author.
		publish("   ");
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(8 + 2, list.getAdapter().getCount());
		assertFalse(notices("1").contains("路过"));
	}

	@Test
	public void aCommentOnThePostShowsAtOnceAndIsStored() throws Exception {
		open("2", "阿强");
		a.findViewById(R.id.hpd_postComment).performClick();
		assertEquals("回复小美", hint());
		// The text is stored trimmed, and the new comment leads the new comments at item 7 while
		// the post's count goes from 2 to 3.
		publish("  学到了 ");
		assertEquals("已评论！", ShadowToast.getTextOfLatestToast());
		// It leads the new comments and the post counts it.
		PostComment mine = (PostComment) list.getAdapter().getItem(7);
		assertEquals("学到了", mine.getCommentContent());
		assertEquals("阿强", mine.getUserName());
		assertEquals("3", text(PostDetailTest.row(list, 0), R.id.hpd_postComment));
		assertEquals("", ((EditText) a.findViewById(R.id.apd_comment)).getText().toString());
		// The row appears before the server answers; its commentID stays empty until then.
		waitUntil(() -> !mine.getCommentID().isEmpty());
		assertTrue(comments().contains("\"commentID\":\"" + mine.getCommentID() + "\""));
		waitUntil(() -> notices("1").contains("学到了"));
	}

	@Test
	public void repliesToACommentAndToAReplyShowUnderTheComment() throws Exception {
		open("2", "阿强");
		// 编辑部's comment has no replies yet.
		View row = shownRow(list, 7);
		row.findViewById(R.id.ip_commentReply).performClick();
		assertEquals("回复编辑部", hint());
		publish("谢谢提醒");
		assertEquals("已评论！", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("1", text(row, R.id.ip_commentReply));
		ReplyBlockView block = (ReplyBlockView) row.findViewById(R.id.ip_replyBlock);
		assertEquals(View.VISIBLE, block.getVisibility());
		assertEquals("阿强：谢谢提醒", text(block.getChildAt(0), 0));
		waitUntil(() -> notices("3").contains("谢谢提醒"));

		// A long press on 小美's reply under my own comment answers her.
		row = shownRow(list, 8);
		block = (ReplyBlockView) row.findViewById(R.id.ip_replyBlock);
		block.getChildAt(0).performLongClick();
		assertEquals("回复小美", hint());
		publish("不客气");
		assertEquals("阿强 回复 小美：不客气", text(block.getChildAt(1), 0));
		assertEquals("2", text(row, R.id.ip_commentReply));
		waitUntil(() -> notices("1").contains("不客气"));
	}

	@Test
	public void praiseThenTakeItBack() throws Exception {
		open("1", "小美");
		// Row 5 is the hot comment with one praise, so praising takes it to 2 and taking the
		// praise back returns it to 1.
		View praise = shownRow(list, 5).findViewById(R.id.ip_commnetPraises);
		praise.performClick();
		waitToast("已赞！");
		assertEquals("2", text(praise, 0));
		assertTrue(praise.isSelected());
		assertTrue(comments().contains("\"commentPraise\":2"));

		praise.performClick();
		waitToast("已取消赞！");
		assertEquals("1", text(praise, 0));
		assertFalse(praise.isSelected());
	}

	@Test
	public void aPraiseTheServerRefusesChangesNothing() throws Exception {
		open("1", "小美");
		// User 1 has already praised comment 701 on the server before tapping. No toast will come,
		// so the loop gives the request up to about 10 × (50 ms sleep + 100 ms idle) to finish.
		api("api", "community_add_praise", "commentID", "701", "userID", "1");
		View praise = shownRow(list, 5).findViewById(R.id.ip_commnetPraises);
		praise.performClick();
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(praise, 0));
		assertFalse(praise.isSelected());
	}

	@Test
	public void reportSomeoneElsesCommentAndDeleteOwn() throws Exception {
		open("3", "编辑部");
		// Row 5 is another user's comment, so its menu offers a report with a reason; row 7 is
		// user 3's own, so it offers delete.
		shownRow(list, 5).findViewById(R.id.ip_commentReport).performClick();
		tapMenu("举报");
		tapMenu("人身攻击");
		waitToast("举报成功");

		shownRow(list, 7).findViewById(R.id.ip_commentReport).performClick();
		tapMenu("删除");
		waitToast("已删除！");
		assertEquals(7 + 2, list.getAdapter().getCount());
		assertEquals("1", text(PostDetailTest.row(list, 0), R.id.hpd_postComment));
		assertFalse(comments().contains("\"commentID\":\"702\""));
	}

	@Test
	public void aCommentMenuClosedUnusedLeavesTheInputOnThePost() throws Exception {
		open("2", "阿强");
		shownRow(list, 5).findViewById(R.id.ip_commentReport).performClick();
		tapMenu("取消");
		// With the menu cancelled, the text goes to the post as a new comment at item 7, not as a
		// reply.
		publish("路过");
		assertEquals("路过", ((PostComment) list.getAdapter().getItem(7)).getCommentContent());
	}

	@Test
	public void afterOwnCommentIsDeletedTheNextPageMissesNone() throws Exception {
		for (int i = 0; i < 21; i++) {
			comment("2", "602", null, "评论" + i);
		}
		signIn("2", "阿强");
		a = openPost("602");
		list = (ListView) a.findViewById(R.id.apd_listView);
		// 1 block, "new" title and 20 new.
		waitRows(list, 22);
		// Row 3 is the newest of the first 20 comments. After it is deleted, the next page must
		// still bring the oldest one, so 20 new comments plus a header, the block and the title
		// give 1 + 22.
		shownRow(list, 3).findViewById(R.id.ip_commentReport).performClick();
		tapMenu("删除");
		waitToast("已删除！");
		waitUntil(() -> {
			// Moving up a little and then to the end repeats the scroll that triggers loading
			// until the next page has arrived.
			list.scrollListBy(-100);
			scroll(list, 300);
			return list.getAdapter().getCount() - list.getFooterViewsCount() == 1 + 22;
		});
		assertEquals("评论0", ((PostComment) list.getAdapter().getItem(22)).getCommentContent());
	}

	@Test
	public void copyThenDeleteOwnReply() throws Exception {
		open("1", "小美");
		View row = shownRow(list, 8);
		ReplyBlockView block = (ReplyBlockView) row.findViewById(R.id.ip_replyBlock);
		// Row 8 has one reply from user 1; a tap on it opens the menu offering copy and delete.
		block.getChildAt(0).performClick();
		tapMenu("复制");
		assertEquals("已复制！", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("谢谢！", clip.getPrimaryClip().getItemAt(0).getText().toString());

		block.getChildAt(0).performClick();
		tapMenu("删除");
		waitToast("已删除！");
		assertEquals(View.GONE, block.getVisibility());
		assertEquals("0", text(row, R.id.ip_commentReply));
		assertEquals(0, ((PostComment) list.getAdapter().getItem(8)).getReplyList().size());
		assertFalse(comments().contains("\"replyID\":\"801\""));
	}

	@Test
	public void deleteOwnPostClosesTheScreen() throws Exception {
		open("1", "小美");
		a.findViewById(R.id.hpd_postReport).performClick();
		tapMenu("删除");
		waitToast("已删除！");
		waitUntil(() -> a.isFinishing());
		// The server then answers the post's detail with code 19.
		assertTrue(api("api", "community_post_detail", "postID", "601").contains("\"code\":19"));
	}
}

/*
 * Runs a post's comment thread end to end under Robolectric. openThread signs a user in, opens
 * post 601, taps the last child of a comment row's reply block and captures the start-for-result.
 * startThread then builds the thread screen from a parcelled copy of that intent. The fields post,
 * thread, replies and opened are set only by these two helpers, so every test calls openThread
 * before reading them. The tests cover listing, praising, answering, deleting and reporting
 * replies, loading a second page, and the thread's result intent updating both the post's row and
 * its comment object.
 */
package com.pelvitec.taoai.community;

import static com.pelvitec.taoai.community.PostDetailTest.openPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.PostCommentDetailActivity;
import com.pelvitec.taoai.activity.PostDetailActivity;
import com.pelvitec.taoai.model.version21.CommentReply;
import com.pelvitec.taoai.model.version21.PostComment;
import com.pelvitec.taoai.widget.ReplyBlockView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J57: a comment's thread, opened from the post and handing its changes back (with J55, J56 there). */
public class ThreadTest extends CommunityTestCase {

	private PostDetailActivity post;
	private PostCommentDetailActivity thread;
	private ListView replies;
	/**
	 * Kept so its intent can serve twice: once to build the thread and once as the request when
	 * the result is handed back to the post.
	 */
	private ShadowActivity.IntentForResult opened;

	/** Opens post 601, then the thread of the comment at this row through its "view all" link. */
	private View openThread(String userID, String name, int row) throws Exception {
		signIn(userID, name);
		post = openPost("601");
		ListView list = (ListView) post.findViewById(R.id.apd_listView);
		// Waits for the post's list to fill before a row is picked, so the row index exists.
		waitRows(list, 8);
		View shown = shownRow(list, row);
		ReplyBlockView block = (ReplyBlockView) shown.findViewById(R.id.ip_replyBlock);
		// The index is childCount - 1, so the thread link must stay the block's last child.
		block.getChildAt(block.getChildCount() - 1).performClick();
		opened = shadowOf(post).getNextStartedActivityForResult();
		// The post sees this code again when receiveResult reuses the same intent, so the result
		// is routed to the right handler.
		assertEquals(300, opened.requestCode);
		startThread();
		return shown;
	}

	/** The thread gets a copy of the comment, as Android hands extras from one screen to another. */
	private void startThread() {
		Parcel parcel = Parcel.obtain();
		// Writing to and reading back from a Parcel serializes the extras, so the thread holds its
		// own comment object; changes can reach the post only through the result intent.
		opened.intent.writeToParcel(parcel, 0);
		// Rewinds to the start; without it createFromParcel would read from the end of the written
		// data.
		parcel.setDataPosition(0);
		thread = Robolectric.buildActivity(PostCommentDetailActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		replies = (ListView) thread.findViewById(R.id.acd_listview);
	}

	private void addReplies(String commentID, int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// Each reply is posted as user 2 with the loop index as its suffix, so count 4 gives
			// replies 0 to 3, in that order.
			comment("2", "601", commentID, "回复" + i);
		}
	}

	private String header(int id) {
		// Searches the whole content view, so each id passed in must be unique on the screen.
		return text(thread.findViewById(android.R.id.content), id);
	}

	@Test
	public void theThreadShowsAllRepliesAndItsChangesGoBackToThePost() throws Exception {
		addReplies("702", 4);
		View row = openThread("1", "小美", 7);
		waitRows(replies, 4);
		assertEquals("记得循序渐进", header(R.id.hcd_commentContent));
		// The adapter holds one row before the replies (see the 3 + 1 count below), so position 4
		// is the fourth reply, suffix 3.
		assertEquals("阿强：回复3", text(replies.getAdapter().getView(4, null, replies), R.id.irl_reply));

		thread.findViewById(R.id.hcd_commnetPraises).performClick();
		waitToast("已赞！");
		// A tap on a reply answers its author.
		replies.performItemClick(replies.getAdapter().getView(1, null, replies), 1, 1);
		EditText input = (EditText) thread.findViewById(R.id.acd_comment);
		assertEquals("回复阿强", input.getHint().toString());
		input.setText("同意");
		thread.findViewById(R.id.acd_publish).performClick();
		// Read at once rather than waited for, so the publish toast must be shown before
		// performClick returns.
		assertEquals("已评论！", ShadowToast.getTextOfLatestToast());
		// The new reply is appended after the four, at position 5, and the header's reply count
		// goes from 4 to 5.
		assertEquals("小美 回复 阿强：同意", text(replies.getAdapter().getView(5, null, replies), R.id.irl_reply));
		assertEquals("5", header(R.id.hcd_commentReply));

		thread.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(thread).getResultCode());
		// Delivers the thread's result to the post with the original request intent, as the system
		// would after finish.
		shadowOf(post).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(thread).getResultIntent());
		// The row captured before the thread opened is updated in place: one praise, selected, and
		// five replies.
		assertEquals("1", text(row, R.id.ip_commnetPraises));
		assertTrue(row.findViewById(R.id.ip_commnetPraises).isSelected());
		assertEquals("5", text(row, R.id.ip_commentReply));
		// The comment holds them too, for the next time its row is drawn.
		PostComment changed = (PostComment) ((ListView) post.findViewById(R.id.apd_listView)).getAdapter().getItem(7);
		assertEquals(1, changed.getCommentPraise());
		assertEquals(5, changed.getCommentReply());
	}

	@Test
	public void ownRepliesAreDeletedOthersReportedAndDeletingOwnCommentClosesTheThread() throws Exception {
		addReplies("702", 4);
		openThread("2", "阿强", 7);
		waitRows(replies, 4);
		// User 2 wrote all four replies, so the long-press menu offers delete for position 1.
		replies.getOnItemLongClickListener().onItemLongClick(replies, replies.getAdapter().getView(1, null, replies), 1, 1);
		tapMenu("删除");
		waitToast("已删除！");
		// Three replies remain, plus the one row ahead of them.
		assertEquals(3 + 1, replies.getAdapter().getCount());
		assertEquals("3", header(R.id.hcd_commentReply));

		// The comment is not this user's, so the menu reports it, and a reason must then be
		// picked.
		thread.findViewById(R.id.hcd_commentReport).performClick();
		tapMenu("举报");
		tapMenu("色情低俗");
		waitToast("举报成功");

		// 阿强 wrote comment 701.
		PostComment own = new PostComment();
		own.setCommentID("701");
		// Replaces the extra the post passed with comment 701 under the same key, so the rebuilt
		// thread loads that comment instead.
		opened.intent.putExtra(PostComment.class.getSimpleName(), own);
		startThread();
		// The header fills from the server, so the name is waited for before the menu is used.
		waitUntil(() -> "阿强".equals(header(R.id.hcd_userName)));
		thread.findViewById(R.id.hcd_commentReport).performClick();
		tapMenu("删除");
		// Deleting one's own comment finishes the thread.
		waitUntil(() -> thread.isFinishing());
		// Checks the deletion on the server rather than on the screen.
		assertTrue(api("api", "community_reply_list", "commentID", "701", "userID", "", "start", "0", "limit", "50")
				.contains("\"code\":19"));
	}

	@Test
	public void repliesLoadFiftyAtATime() throws Exception {
		// One more than a page of 50, so the last reply needs a second load.
		addReplies("702", 51);
		openThread(null, null, 7);
		waitRows(replies, 50);
		dragToEnd(replies);
		// The last position is the footer; clicking it after reaching the end asks for the next
		// page.
		replies.performItemClick(null, replies.getCount() - 1, 0); // the loading footer
		waitRows(replies, 51);
		// Item 51 is reply 50, since position 0 is the row ahead of the replies.
		assertEquals("回复50", ((CommentReply) replies.getAdapter().getItem(51)).getReplyContent());
	}
}

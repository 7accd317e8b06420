/*
 * Opens the reply thread for comment 701 of post 601 as a reply notice would, and checks the
 * header with the post and comment, the reply rows, posting and copying a reply, opening the post,
 * and paging. open fills the shared fields a, list and header that the tests read.
 */
package com.pelvitec.taoai.community;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.PostCommentDetail2MsgActivity;
import com.pelvitec.taoai.activity.PostDetailActivity;
import com.pelvitec.taoai.model.version21.CommentReply;
import com.pelvitec.taoai.model.version21.CommunityMsg;
import com.pelvitec.taoai.model.version21.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J59: a reply notice's thread (with J55, J56 there). */
public class MessageThreadTest extends CommunityTestCase {

	private PostCommentDetail2MsgActivity a;
	private ListView list;
	private View header;

	/** Opens the thread of comment 701 of post 601 as the notice list hands it on, once count replies show. */
	private void open(int count) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostCommentDetail2MsgActivity.class);
		intent.putExtra(CommunityMsg.class.getSimpleName(),
				new Gson().fromJson("{\"replyID\":\"9\",\"postID\":\"601\",\"commentID\":\"701\"}", CommunityMsg.class));
		a = Robolectric.buildActivity(PostCommentDetail2MsgActivity.class, intent).setup().get();
		list = (ListView) a.findViewById(R.id.apcd_listview);
		waitRows(list, count);
		// The header row is taken from adapter position 0. Reply rows follow from position 1.
		header = list.getAdapter().getView(0, null, list);
	}

	@Test
	public void threadShowsPostCommentAndRepliesAndTakesAReply() throws Exception {
		signIn("1", "小美");
		open(1);
		assertEquals("打卡第一天", text(header, R.id.hcd_post_postTitle));
		assertEquals("小美", text(header, R.id.hcd_post_userName));
		assertEquals("阿强", text(header, R.id.hcd_userName));
		assertEquals("加油！", text(header, R.id.hcd_commentContent));
		assertEquals("小美：谢谢！", text(list.getAdapter().getView(1, null, list), R.id.irl_reply));

		header.findViewById(R.id.hcd_commentReply).performClick();
		EditText input = (EditText) a.findViewById(R.id.apcd_comment);
		assertEquals("回复阿强", input.getHint().toString());
		input.setText("继续加油");
		a.findViewById(R.id.apcd_publish).performClick();
		assertEquals("已评论！", ShadowToast.getTextOfLatestToast());
		// The new reply becomes row 2 below the seeded one, and the comment's reply count goes
		// from 1 to 2.
		assertEquals("小美：继续加油", text(list.getAdapter().getView(2, null, list), R.id.irl_reply));
		assertEquals("2", text(header, R.id.hcd_commentReply));
		// The comment's author, user 2, gets a notice with the reply text on the server.
		waitUntil(() -> notices("2").contains("继续加油"));

		// Copy from one's own reply; "view the post" opens it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
		// Long-pressing reply row 1 opens a popup menu whose 复制 entry copies the reply content
		// without the name prefix.
		tapMenu("复制");
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("谢谢！", clip.getPrimaryClip().getItemAt(0).getText().toString());
		header.findViewById(R.id.hcd_post_checkDetail).performClick();
		assertEquals("601", extra(next(a, PostDetailActivity.class), Post.class).getPostID());
	}

	@Test
	public void repliesLoadPageByPage() throws Exception {
		signIn(null, null);
		// Comment 701 already has one reply, so these 20 make 21: the first page shows 20, and
		// dragging to the end loads the 21st.
		for (int i = 0; i < 20; i++) {
			comment("3", "601", "701", "回复" + i);
		}
		open(20);
		dragToEnd(list);
		waitRows(list, 21);
		// Item 21 is the last loaded reply, the one added last.
		assertEquals("回复19", ((CommentReply) list.getAdapter().getItem(21)).getReplyContent());
	}
}

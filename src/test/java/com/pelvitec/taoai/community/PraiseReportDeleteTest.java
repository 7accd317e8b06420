package com.pelvitec.taoai.community;

import static com.pelvitec.taoai.community.PostDetailTest.openPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.PostDetailActivity;
import com.pelvitec.taoai.model.version21.PostComment;
import com.pelvitec.taoai.widget.ReplyBlockView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J56: praise, copy, report and delete in a post (CommunityPopup menus). */
public class PraiseReportDeleteTest extends CommunityTestCase {

	private PostDetailActivity a;
	private ListView list;

	private void open(String userID, String name) throws Exception {
		signIn(userID, name);
		a = openPost("601");
		list = (ListView) a.findViewById(R.id.apd_listView);
		waitRows(list, 8);
	}

	private String comments() throws Exception {
		return api("api", "community_comment_list", "postID", "601", "commentType", "2", "userID", "1", "start", "0", "limit", "20");
	}

	@Test
	public void praiseThenTakeItBack() throws Exception {
		open("1", "小美");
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
		api("api", "community_add_praise", "commentID", "701", "userID", "1");
		View praise = shownRow(list, 5).findViewById(R.id.ip_commnetPraises);
		praise.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("1", text(praise, 0));
		assertFalse(praise.isSelected());
	}

	@Test
	public void reportSomeoneElsesCommentWithAReason() throws Exception {
		open("1", "小美");
		shownRow(list, 7).findViewById(R.id.ip_commentReport).performClick();
		tapMenu("举报");
		tapMenu("人身攻击");
		waitToast("举报成功");
	}

	@Test
	public void deleteOwnCommentRemovesItsRow() throws Exception {
		open("3", "编辑部");
		shownRow(list, 7).findViewById(R.id.ip_commentReport).performClick();
		tapMenu("删除");
		waitToast("已删除！");
		assertEquals(7, list.getAdapter().getCount() - 2);
		assertEquals("1", text(list.getAdapter().getView(0, null, list), R.id.hpd_postComment));
		assertFalse(comments().contains("702"));
	}

	@Test
	public void copyThenDeleteOwnReply() throws Exception {
		open("1", "小美");
		View row = shownRow(list, 8);
		ReplyBlockView block = (ReplyBlockView) row.findViewById(R.id.ip_replyBlock);
		block.getChildAt(0).performClick();
		tapMenu("复制");
		assertEquals("已复制！", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("谢谢！", clip.getPrimaryClip().getItemAt(0).getText().toString());

		block.getChildAt(0).performClick();
		tapMenu("删除");
		waitToast("已删除！");
		assertEquals(View.GONE, block.getVisibility());
		assertEquals("0", text(row, R.id.ip_commentReply));
		assertEquals(0, ((PostComment) list.getAdapter().getItem(8)).getReplyList().size());
		assertFalse(comments().contains("801"));
	}

	@Test
	public void deleteOwnPostClosesTheScreen() throws Exception {
		open("1", "小美");
		a.findViewById(R.id.hpd_postReport).performClick();
		tapMenu("删除");
		waitToast("已删除！");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertTrue(api("api", "community_post_detail", "postID", "601").contains("\"code\":19"));
	}
}

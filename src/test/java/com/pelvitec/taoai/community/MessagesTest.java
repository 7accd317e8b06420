/*
 * Drives the replies screen in Robolectric against the server that CommunityTestCase provides.
 * Each test signs in, seeds replies with comment(), calls open() and waits for rows before reading
 * them. Replies are listed newest first from position 1, so with 第一 and then 第二 posted, position 1
 * holds 第二. The first test shows that the last-visit time stored by one open is sent by the next,
 * which turns the new-reply dot off.
 */
package com.pelvitec.taoai.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.CommunityMsgActivity;
import com.pelvitec.taoai.activity.PostCommentDetail2MsgActivity;
import com.pelvitec.taoai.model.version21.CommunityMsg;
import com.pelvitec.taoai.service.TaoaiMessageService;
import com.pelvitec.taoai.store.AddressPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J58: the replies to me. */
public class MessagesTest extends CommunityTestCase {

	private CommunityMsgActivity a;
	private ListView list;

	/**
	 * Builds a fresh activity on each call and rebinds both fields, so a second call in the same
	 * test reads the new screen, not the old one.
	 */
	private void open() {
		a = Robolectric.buildActivity(CommunityMsgActivity.class).setup().get();
		list = (ListView) a.findViewById(R.id.acm_listview);
	}

	@Test
	public void repliesSinceTheLastVisitAreMarkedNew() throws Exception {
		signIn("1", "小美");
		replyPushed();
		comment("2", "601", null, "写得真好");
		open();
		// Opening the screen leaves the count read with argument 8 at zero.
		assertEquals(0, TaoaiMessageService.getInstance().countNotices(8));
		waitRows(list, 1);
		View row = shownRow(list, 1);
		assertEquals("阿强", text(row, R.id.icm_userName));
		assertEquals("写得真好", text(row, R.id.icm_message));
		assertEquals(View.VISIBLE, row.findViewById(R.id.icm_dot).getVisibility());
		// The visit time is stored once replies load; the second open below relies on it.
		assertFalse(AddressPrefs.getInstance().getCommunityMsgLastTime(a).isEmpty());

		// The next visit sends the kept time: the same reply is no longer new.
		open();
		waitRows(list, 1);
		assertEquals(View.GONE, shownRow(list, 1).findViewById(R.id.icm_dot).getVisibility());
		// A tap opens the reply's thread.
		list.performItemClick(shownRow(list, 1), 1, 1);
		assertEquals("601", extra(next(a, PostCommentDetail2MsgActivity.class), CommunityMsg.class).getPostID());
	}

	@Test
	public void aLongPressDeletesTheReplyAfterAsking() throws Exception {
		signIn("1", "小美");
		comment("2", "601", null, "第一");
		comment("3", "601", null, "第二");
		open();
		waitRows(list, 2);
		// The listener is called directly; position 1 is the newer reply, 第二.
		list.getOnItemLongClickListener().onItemLongClick(list, shownRow(list, 1), 1, 1);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(find(dialog, "确定删除该通知?") != null);
		find(dialog, "确定").performClick();
		assertEquals("已删除！", ShadowToast.getTextOfLatestToast());
		// 第一 moving up to position 1 shows the row leaves the adapter at once, while the server's
		// copy is polled for below.
		assertEquals("第一", ((CommunityMsg) list.getAdapter().getItem(1)).getReplyContent());
		waitUntil(() -> !notices("1").contains("第二"));
	}

	@Test
	public void repliesLoadPageByPage() throws Exception {
		signIn("1", "小美");
		// With 21 replies the first page holds 20. Pulling up adds the oldest, 评论0, at position
		// 21, and pulling down reloads the first 20.
		for (int i = 0; i < 21; i++) {
			comment("2", "601", null, "评论" + i);
		}
		open();
		waitRows(list, 20);
		pull(list, false);
		waitRows(list, 21);
		assertEquals("评论0", ((CommunityMsg) list.getAdapter().getItem(21)).getReplyContent());
		pull(list, true);
		waitRows(list, 20);
	}

	@Test
	public void noRepliesShowsTheEmptyNotice() throws Exception {
		signIn("3", "编辑部");
		open();
		View empty = a.findViewById(R.id.el_empty_layout);
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("暂无通知", text(empty, R.id.el_empty_show));
	}
}

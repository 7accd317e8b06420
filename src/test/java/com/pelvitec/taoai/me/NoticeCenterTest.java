/*
 * Tests the notice center under Robolectric. A signed-in user sees the notices from the test
 * server, newest first, and tapping one builds the detail screen from the intent it started. A
 * guest gets the empty view with the loading view hidden.
 */
package com.pelvitec.taoai.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.NoticeCenterActivity;
import com.pelvitec.taoai.activity.NoticeDetailActivity;
import com.pelvitec.taoai.order.OrderTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J51: system notices and a notice's detail. */
public class NoticeCenterTest extends OrderTestCase {

	@Test
	public void noticesListNewestFirstAndOpenTheirDetail() throws Exception {
		login();
		NoticeCenterActivity a = Robolectric.buildActivity(NoticeCenterActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.anc_refreshable_listview);
		waitRows(list, 2);
		assertEquals("春季健康节开幕", text(row(list, 0), R.id.incl_title));
		assertEquals("全场满199减20，快来看看吧", text(row(list, 0), R.id.incl_content));
		assertEquals("订单提醒", text(row(list, 1), R.id.incl_title));

		// Positions run one ahead of rows, so position 2 opens row 1, the order notice.
		shadowOf(list).performItemClick(2);
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The detail screen is built from the started intent, so it can show only what the list
		// passed in.
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
		assertEquals("订单提醒", text(detail, R.id.and_title));
		assertEquals("您有一张优惠券即将过期", text(detail, R.id.and_content));
	}

	@Test
	public void aGuestSeesTheEmptyView() throws Exception {
		NoticeCenterActivity a = Robolectric.buildActivity(NoticeCenterActivity.class).setup().get();
		// Runs all posted work, so the guest's empty state is final before the views are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.findViewById(R.id.el_empty_layout).isShown());
		assertEquals("暂无通知", text(a, R.id.el_empty_show));
		// No load is left running for a guest.
		assertFalse(a.findViewById(R.id.ab_loading_layout).isShown());
	}
}

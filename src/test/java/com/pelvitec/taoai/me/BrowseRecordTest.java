/*
 * Drives the browse-history screen under Robolectric for two kinds of history. A logged-in user's
 * visits are recorded by calling the goods-detail API with user ID 1 and read back through the
 * look-log API. A guest's visits are added to BrowseRecordDao under the empty user ID when a goods
 * detail screen is built. Each test fills the history first and then calls open, which waits for
 * the expected rows. It then deletes one row with a long press and a confirm, and clears the rest
 * with the header's right button and a confirm, checking both the list and the store behind it.
 */
package com.pelvitec.taoai.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.BrowseRecordActivity;
import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.dao.BrowseRecordDao;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.order.OrderTestCase;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J47: browse history, for a user (kept by the server) and for a guest (kept locally). */
public class BrowseRecordTest extends OrderTestCase {

	/**
	 * Set by open and read by name and longPressAndConfirm, so open must run before either helper.
	 */
	private BrowseRecordActivity a;
	private ListView list;

	private void open(int rows) throws Exception {
		a = Robolectric.buildActivity(BrowseRecordActivity.class).setup().get();
		list = (ListView) a.findViewById(R.id.abr_refreshable_listview);
		waitRows(list, rows);
	}

	private String name(int i) {
		return text(row(list, i), R.id.ibr_goods_name);
	}

	/**
	 * The listener gets position i + 1, one ahead of the row index that name and row use, so i = 1
	 * sends position 2. The view argument is passed as null.
	 */
	private void longPressAndConfirm(int i) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, i + 1, 0);
		confirm();
	}

	/**
	 * A new DAO on the application context on each call. The guest's records are read under user
	 * ID "".
	 */
	private static BrowseRecordDao dao() {
		return new BrowseRecordDao(RuntimeEnvironment.getApplication());
	}

	/** A guest opens a goods, whose screen keeps the visit. */
	private void guestVisit(String goodsID) throws Exception {
		// Only the goods ID is set, which is all the detail screen needs here to record the visit.
		BaseGoods goods = new BaseGoods();
		goods.setGoodsID(goodsID);
		// Counted before the screen is built so that the wait below ends only when this visit's
		// record is added, not on records from earlier visits.
		final int before = dao().getBrowseRecords("").size();
		Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("BaseGoods", goods)).setup();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dao().getBrowseRecords("").size() > before;
			}
		});
	}

	@Test
	public void aUsersHistoryListsDeletesAndClears() throws Exception {
		login();
		for (String id : new String[] {"1", "4", "7"}) {
			// Each detail call with userID 1 records a visit on the server, so three calls give
			// the three rows that open waits for.
			api("api", "goods_get_detail_second", "goodsID", id, "userID", "1");
		}
		open(3);
		assertEquals("电子体温计", name(0));
		assertEquals("￥39.00", text(row(list, 1), R.id.ibr_discount_price));
		assertEquals("8.0折", text(row(list, 1), R.id.ibr_discount));

		// The item at position 1 opens GoodsDetailActivity with a BaseGoods extra whose ID is 7.
		shadowOf(list).performItemClick(1);
		Intent goods = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("7", ((BaseGoods) goods.getSerializableExtra("BaseGoods")).getGoodsID());

		// Deleting row 1 leaves two rows on screen and two entries in the server's look-log list
		// for user 1.
		longPressAndConfirm(1);
		waitRows(list, 2);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("凯格尔训练球套装", name(1));
		assertEquals(2, api("api", "user_get_look_log", "userID", "1").getAsJsonArray("list").size());

		tapHeaderRight(a);
		confirm();
		// Waiting for the toast ensures the clear has finished before the server count is read.
		waitToast("已清空！");
		assertEquals(0, api("api", "user_get_look_log", "userID", "1").getAsJsonArray("list").size());
		assertTrue(a.findViewById(R.id.el_empty_layout).isShown());
		assertEquals("暂无浏览记录", text(a, R.id.el_empty_show));
	}

	@Test
	public void aGuestsHistoryIsLocal() throws Exception {
		for (String id : new String[] {"4", "7", "9"}) {
			// No login here, so each visit is stored locally, as the DAO counts below show.
			guestVisit(id);
		}
		open(3);

		longPressAndConfirm(1);
		waitRows(list, 2);
		assertEquals(2, dao().getBrowseRecords("").size());
		assertEquals("盆底康复指南(书)", name(1));

		tapHeaderRight(a);
		confirm();
		// Read straight after the confirm, without waiting for a toast, and expected to be zero at
		// once.
		assertEquals(0, dao().getBrowseRecords("").size());
		assertTrue(a.findViewById(R.id.el_empty_layout).isShown());
	}
}

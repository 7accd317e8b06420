/*
 * Tests the favourites screen against the test server. open signs user 1 in, favourites the given
 * goods through the API in order, then builds the screen. serverCount reads the list back from the
 * server, so deletions are checked on both sides. The tests cover row contents, opening goods
 * detail, ticking and deleting in edit mode, long-press delete with cancel and with no network,
 * and refreshing by pull.
 */
package com.pelvitec.taoai.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.activity.MyCollectedActivity;
import com.pelvitec.taoai.community.CommunityTestCase;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.order.OrderTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J48: my favourites, with edit mode and long-press delete. */
public class MyCollectedTest extends OrderTestCase {

	private MyCollectedActivity a;
	private ListView list;

	/** User 1 follows the goods in that order (11 is off the shelf); the list opens. */
	private void open(String... goods) throws Exception {
		login();
		for (String id : goods) {
			api("api", "user_collect_goods", "userID", "1", "goodsID", id);
		}
		a = Robolectric.buildActivity(MyCollectedActivity.class).setup().get();
		list = (ListView) a.findViewById(R.id.amc_listview);
	}

	private int serverCount() throws Exception {
		// Counts the entries the server itself holds for user 1.
		return api("api", "user_get_collect_goods", "userID", "1").getAsJsonArray("list").size();
	}

	@Test
	public void favouritesListAndDeleteInEditMode() throws Exception {
		open("2", "11", "4");
		waitRows(list, 3);
		// Rows run in reverse of the order favourited: row 0 is goods 4, row 1 the off-shelf 11
		// with its status shown, and row 2 is goods 2, which shows no discount.
		assertEquals("产褥护理垫 10片", text(row(list, 0), R.id.imcl_goods_name));
		assertEquals("￥39.00", text(row(list, 0), R.id.imcl_discount_price));
		assertEquals("8.0折", text(row(list, 0), R.id.imcl_discount));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.imcl_goods_status).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imcl_goods_status).getVisibility());
		assertEquals("￥599.00", text(row(list, 2), R.id.imcl_discount_price));
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.imcl_discount).getVisibility());

		// List positions run one ahead of row() indexes, so position 1 is row 0, goods 4.
		shadowOf(list).performItemClick(1);
		Intent goods = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("4", ((BaseGoods) goods.getSerializableExtra("BaseGoods")).getGoodsID());

		// "编辑" shows ticks; ticked rows go with "删除" once confirmed.
		a.findViewById(R.id.ab_header_right).performClick();
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imcl_select_icon).getVisibility());
		// Positions 1 and 3 tick rows 0 and 2, leaving only the off-shelf goods.
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(3);
		assertTrue(row(list, 0).findViewById(R.id.imcl_select_icon).isSelected());
		a.findViewById(R.id.amc_delete).performClick();
		confirm();

		waitRows(list, 1);
		waitToast("删除成功！");
		assertEquals("旧款训练球", text(row(list, 0), R.id.imcl_goods_name));
		// The delete bar is gone once the deletion finishes.
		assertFalse(a.findViewById(R.id.amc_delete).isShown());
		assertEquals(1, serverCount());
	}

	@Test
	public void longPressDeletesOneOnceConfirmed() throws Exception {
		open("2", "11", "4");
		waitRows(list, 3);
		// Position 2 is row 1, goods 11; the second button backs out, so all three rows stay.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.de_button2).performClick();
		assertEquals(3, rows(list));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		confirm();

		waitRows(list, 2);
		// Goods 11 is gone, so goods 2 moves up to row 1.
		assertEquals("盆底肌训练器", text(row(list, 1), R.id.imcl_goods_name));
		assertEquals(2, serverCount());

		// With no network the delete ends: the loading goes and the rows stay.
		server.stop();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		confirm();
		View loading = a.findViewById(R.id.ab_loading_layout);
		// The loading view going away marks the failed delete as finished.
		waitUntil(() -> !loading.isShown());
		assertEquals(2, rows(list));
	}

	@Test
	public void aPullDownShowsTheFavouritesAsTheyAreNow() throws Exception {
		open("2", "11");
		waitRows(list, 2);
		// Added on the server only, so it appears only once the list reloads.
		api("api", "user_collect_goods", "userID", "1", "goodsID", "4");
		CommunityTestCase.pull(list, true);
		waitRows(list, 3);
		shadowOf(list).performItemClick(1);
		// The newly favourited goods comes first, at position 1.
		assertEquals("4", ((BaseGoods) shadowOf(a).getNextStartedActivity().getSerializableExtra("BaseGoods")).getGoodsID());
	}
}

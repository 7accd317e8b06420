package com.pelvitec.taoai.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J47: browse history, for a user (kept by the server) and for a guest (kept locally). */
public class BrowseRecordTest extends OrderTestCase {

	private BrowseRecordActivity a;

	private ListView list() {
		return (ListView) a.findViewById(R.id.abr_refreshable_listview);
	}

	private int rows() {
		ListView l = list();
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private String name(int row) {
		return text(list().getAdapter().getView(row + 1, null, list()), R.id.ibr_goods_name);
	}

	private void showsRows(final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows() == count;
			}
		});
	}

	private void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.de_button1).performClick();
	}

	private static BrowseRecordDao dao() {
		return new BrowseRecordDao(RuntimeEnvironment.getApplication());
	}

	/** A guest opens a goods, whose screen keeps the visit. */
	private void guestVisit(String goodsID) throws Exception {
		BaseGoods goods = new BaseGoods();
		goods.setGoodsID(goodsID);
		final int before = dao().getBrowseRecords("").size();
		Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra(BaseGoods.class.getSimpleName(), goods)).setup();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dao().getBrowseRecords("").size() > before;
			}
		});
	}

	@Test
	public void aUsersHistoryListsDeletesAndClears() throws Exception {
		login();
		api("api", "goods_get_detail_second", "goodsID", "1", "userID", "1");
		api("api", "goods_get_detail_second", "goodsID", "4", "userID", "1");
		api("api", "goods_get_detail_second", "goodsID", "7", "userID", "1");
		a = Robolectric.buildActivity(BrowseRecordActivity.class).setup().get();
		showsRows(3);
		assertEquals("电子体温计", name(0));
		assertEquals("￥39.00", text(list().getAdapter().getView(2, null, list()), R.id.ibr_discount_price));
		assertEquals("8.0折", text(list().getAdapter().getView(2, null, list()), R.id.ibr_discount));

		// A row opens its goods.
		shadowOf(list()).performItemClick(1);
		Intent goods = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("7", ((BaseGoods) goods.getSerializableExtra(BaseGoods.class.getSimpleName())).getGoodsID());

		// Long-press and confirm deletes one.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 2, 0);
		confirm();
		showsRows(2);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("电子体温计", name(0));
		assertEquals("凯格尔训练球套装", name(1));
		assertEquals(2, api("api", "user_get_look_log", "userID", "1").getAsJsonArray("list").size());

		// "清空" and confirm deletes all.
		Thread.sleep(1100);
		a.findViewById(R.id.ab_header_right).performClick();
		confirm();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "已清空！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, api("api", "user_get_look_log", "userID", "1").getAsJsonArray("list").size());
		assertTrue(a.findViewById(R.id.el_empty_layout).isShown());
		assertEquals("暂无浏览记录", text(a.findViewById(android.R.id.content), R.id.el_empty_show));
	}

	@Test
	public void aGuestsHistoryIsLocal() throws Exception {
		guestVisit("4");
		guestVisit("7");
		guestVisit("9");
		a = Robolectric.buildActivity(BrowseRecordActivity.class).setup().get();
		showsRows(3);

		list().getOnItemLongClickListener().onItemLongClick(list(), null, 2, 0);
		confirm();
		showsRows(2);
		assertEquals(2, dao().getBrowseRecords("").size());
		assertEquals("盆底康复指南(书)", name(1));

		Thread.sleep(1100);
		a.findViewById(R.id.ab_header_right).performClick();
		confirm();
		assertEquals(0, rows());
		assertEquals(0, dao().getBrowseRecords("").size());
		assertTrue(a.findViewById(R.id.el_empty_layout).isShown());
	}

	@Test
	public void clearAskedOnAnEmptyHistoryDoesNothing() throws Exception {
		a = Robolectric.buildActivity(BrowseRecordActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.el_empty_layout).isShown());
		a.findViewById(R.id.ab_header_right).performClick();
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}
}

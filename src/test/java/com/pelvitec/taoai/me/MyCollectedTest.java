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
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.order.OrderTestCase;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J48: my favourites, with edit mode and long-press delete. */
public class MyCollectedTest extends OrderTestCase {

	private MyCollectedActivity a;

	private ListView list() {
		return (ListView) a.findViewById(R.id.amc_listview);
	}

	private int rows() {
		ListView l = list();
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private View row(int i) {
		return list().getAdapter().getView(i + 1, null, list());
	}

	private void showsRows(final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows() == count;
			}
		});
	}

	private int serverCount() throws Exception {
		return api("api", "user_get_collect_goods", "userID", "1").getAsJsonArray("list").size();
	}

	/** User 1 follows goods 2, 11 (off the shelf) and 4, in that order; opens the list. */
	private void open() throws Exception {
		login();
		for (String id : new String[] {"2", "11", "4"}) {
			api("api", "user_collect_goods", "userID", "1", "goodsID", id);
		}
		a = Robolectric.buildActivity(MyCollectedActivity.class).setup().get();
		showsRows(3);
	}

	@Test
	public void favouritesListAndDeleteInEditMode() throws Exception {
		open();
		assertEquals("产褥护理垫 10片", text(row(0), R.id.imcl_goods_name));
		assertEquals("￥39.00", text(row(0), R.id.imcl_discount_price));
		assertEquals("8.0折", text(row(0), R.id.imcl_discount));
		assertEquals(View.GONE, row(0).findViewById(R.id.imcl_goods_status).getVisibility());
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.imcl_goods_status).getVisibility());
		assertEquals("￥599.00", text(row(2), R.id.imcl_discount_price));
		assertEquals(View.GONE, row(2).findViewById(R.id.imcl_discount).getVisibility());

		// A row opens its goods.
		shadowOf(list()).performItemClick(1);
		Intent goods = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("4", ((BaseGoods) goods.getSerializableExtra(BaseGoods.class.getSimpleName())).getGoodsID());

		// "编辑" shows ticks; ticked rows go with "删除" once confirmed.
		a.findViewById(R.id.ab_header_right).performClick();
		assertTrue(a.findViewById(R.id.amc_delete).isShown());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.imcl_select_icon).getVisibility());
		shadowOf(list()).performItemClick(1);
		shadowOf(list()).performItemClick(3);
		assertTrue(row(0).findViewById(R.id.imcl_select_icon).isSelected());
		a.findViewById(R.id.amc_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.de_button1).performClick();

		showsRows(1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "删除成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("旧款训练球", text(row(0), R.id.imcl_goods_name));
		assertFalse(a.findViewById(R.id.amc_delete).isShown());
		assertEquals(1, serverCount());
	}

	@Test
	public void longPressDeletesOneOnceConfirmed() throws Exception {
		open();
		// Cancelled, nothing goes.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 2, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.de_button2).performClick();
		assertEquals(3, rows());

		list().getOnItemLongClickListener().onItemLongClick(list(), null, 2, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.de_button1).performClick();

		showsRows(2);
		assertEquals("盆底肌训练器", text(row(1), R.id.imcl_goods_name));
		assertEquals(2, serverCount());
	}

	@Test
	public void noFavouritesShowTheEmptyView() throws Exception {
		login();
		a = Robolectric.buildActivity(MyCollectedActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.el_empty_layout).isShown();
			}
		});
		assertEquals("还没有收藏的商品", text(a.findViewById(android.R.id.content), R.id.el_empty_show));
	}
}

/*
 * Tests the order detail screen. openFromTheList reaches it the way a user does, by tapping the
 * first goods row inside an order's card and building the detail from the intent that was started.
 * Other tests build it straight from an Order extra. buttons reads the visible buttons left to
 * right, as the list test does for cards. The tests check the amounts, fare and discount lines,
 * goods taps, cancelling through the confirm popup, and deleting, which closes the detail with
 * RESULT_OK.
 */
package com.pelvitec.taoai.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.activity.MyOrderListActivity;
import com.pelvitec.taoai.activity.OrderDetailActivity;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.tools.PaymentTypeCache;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J41 an order's detail, and its side of J42 (cancel through the popup) and J43. */
public class OrderDetailTest extends OrderTestCase {

	private OrderDetailActivity detail;

	/** Taps the order's first goods on its card, as a user opens the detail. */
	private void openFromTheList(Order order) throws Exception {
		MyOrderListActivity list = openOrders(order.getOrder_sn());
		// vo_listview holds the card's goods rows. The click goes to the first child of the first
		// row.
		View goods = ((ViewGroup) card(list, 0, order.getOrder_sn()).findViewById(R.id.vo_listview)).getChildAt(0);
		((ViewGroup) goods).getChildAt(0).performClick();
		// Built from the list's started intent, so the detail gets exactly the extras the list
		// sends.
		detail = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private String buttons() {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] {R.id.aod_button3, R.id.aod_button2, R.id.aod_button1}) {
			// Same left-to-right reading as the card helper: aod_button1 is rightmost, and hidden
			// buttons add nothing.
			sb.append(detail.findViewById(id).getVisibility() == View.VISIBLE ? (sb.length() > 0 ? "," : "") + text(detail, id) : "");
		}
		return sb.toString();
	}

	@Test
	public void detailShowsTheOrder() throws Exception {
		login();
		// Checkout has cached the payment types, whose free-shipping line the detail shows.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The detail's discount line includes the free-shipping line from the cached
				// payment types, so the test waits until the cache returns a list.
				return PaymentTypeCache.getInstance().fetchPayList(null) != null;
			}
		});
		// The third argument "42" applies the voucher. The asserted figures agree: ￥107.00 less
		// 5.00 gives ￥102.00, and 107.00 is over the 99.0 line, so the fare shows 免邮费.
		Order order = placeOrder("1", 2, "42");
		openFromTheList(order);

		assertEquals("收货人：小美", text(detail, R.id.aod_consignee));
		assertEquals("广东省广州市天河区 体育西路1号", text(detail, R.id.aod_address));
		assertEquals("支付宝", text(detail, R.id.aod_payment_type));
		assertEquals("待付款", text(detail, R.id.aod_status));
		assertEquals("￥107.00", text(detail, R.id.aod_goods_price));
		assertEquals("免邮费", text(detail, R.id.aod_fare));
		assertEquals("￥102.00", text(detail, R.id.aod_order_price));
		assertEquals("使用5.00元现金券; 满99.0包邮", text(detail, R.id.aod_preference));
		assertEquals("取消订单,去付款", buttons());

		ListView goods = (ListView) detail.findViewById(R.id.aod_order_goods_listview);
		assertEquals(2, goods.getAdapter().getCount());
		// Position 1 opens GoodsDetailActivity for goods 7, with BaseGoods under the class's
		// simple name.
		shadowOf(goods).performItemClick(1);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7", ((BaseGoods) next.getSerializableExtra(BaseGoods.class.getSimpleName())).getGoodsID());
	}

	@Test
	public void aFareAndAReviewShowWhenThereAreSome() throws Exception {
		Order order = placeOrder("3", 1);
		// The order is changed in memory before the detail is built, so the detail shows these
		// values without a server round trip.
		order.setOrder_fare("12.00");
		order.getGoods_list().get(0).setComment_cont("很好用");
		detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("Order", order)).setup().get();

		assertEquals("￥12.00", text(detail, R.id.aod_fare));
		// With no voucher and no free-shipping line, the discount line reads 无.
		assertEquals("无", text(detail, R.id.aod_preference));
		ListView goods = (ListView) detail.findViewById(R.id.aod_order_goods_listview);
		// getView with a null convertView builds a fresh row. Only the goods line that has a
		// comment shows it, and the other line's comment view is GONE.
		assertEquals("产品评价：很好用", text(goods.getAdapter().getView(0, null, goods), R.id.ieol_goods_comment));
		assertEquals(View.GONE, goods.getAdapter().getView(1, null, goods).findViewById(R.id.ieol_goods_comment).getVisibility());
	}

	@Test
	public void cancelAsksFirstThenCancels() throws Exception {
		login();
		Order order = placeOrder("1", 1);
		openFromTheList(order);

		// "暂不取消" keeps the order.
		detail.findViewById(R.id.aod_button2).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pwco_not_cancel).performClick();
		// Still 3, the status this unpaid order holds on the server, so declining changed nothing.
		assertEquals(3, serverOrder(order.getOrder_sn()).get("order_statu").getAsInt());

		detail.findViewById(R.id.aod_button2).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// Confirming cancels: the status shows 已取消, only 删除订单 remains, and the server has status
		// 6.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pwco_cancel).performClick();

		waitToast("已取消");
		assertEquals("已取消", text(detail, R.id.aod_status));
		assertEquals("删除订单", buttons());
		assertEquals(6, serverOrder(order.getOrder_sn()).get("order_statu").getAsInt());
	}

	@Test
	public void deleteClosesTheDetail() throws Exception {
		login();
		Order order = placeOrder("3", 1);
		// Status 5 shows as 交易成功 on the detail.
		server.setOrderStatus(order.getOrder_sn(), 5);
		openFromTheList(order);
		assertEquals("交易成功", text(detail, R.id.aod_status));

		// button1 deletes without a confirm. The detail then finishes with RESULT_OK, and the
		// server no longer has the order.
		detail.findViewById(R.id.aod_button1).performClick();

		waitToast("已删除");
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertNull(serverOrder(order.getOrder_sn()));
	}
}

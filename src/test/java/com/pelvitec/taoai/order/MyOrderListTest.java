/*
 * Tests the order list screen's tabs and its order cards. Orders are placed through the test base,
 * and their server status is set before open loads the screen and waits for the all-orders tab.
 * buttons reads the visible buttons of an order's card and tap clicks one of them. The effects are
 * then checked through toasts, the card, the local OrderDao (through stored) and the server order.
 * Payment goes through PayTask with its next result set in advance.
 */
package com.pelvitec.taoai.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.MyOrderListActivity;
import com.pelvitec.taoai.dao.OrderDao;
import com.pelvitec.taoai.model.Order;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J40 and the list's side of J42 to J44: my orders by status, each card's buttons doing what they say. */
public class MyOrderListTest extends OrderTestCase {

	/**
	 * Set by open, or directly in eachTabShowsItsEmptyText, and read by every helper.
	 */
	private MyOrderListActivity a;

	private ListView tab(int tab) {
		// page can be null for a tab that has not been created yet, which is why the empty-text
		// test checks for null before using it.
		return (ListView) page(a, tab).findViewById(R.id.fol_refreshable_listview);
	}

	/** Opens my orders; the pages on screen show their stored orders first, then the server's, which they store. */
	private void open(int count) throws Exception {
		a = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		waitRows(tab(0), count);
		// waitIdle lets the server's orders replace the stored ones before the cards are read.
		waitIdle();
	}

	/** The visible buttons of an order's card, left to right. */
	private String buttons(String sn) {
		StringBuilder sb = new StringBuilder();
		// Reading button3, then button2, then button1 gives left-to-right order. For an unpaid
		// order that is 取消订单,去付款, so button1 is the rightmost button, 去付款.
		for (int id : new int[] {R.id.vo_button3, R.id.vo_button2, R.id.vo_button1}) {
			View b = card(a, 0, sn).findViewById(id);
			// A comma goes in only after text has already been added, so hidden buttons leave no
			// empty slots. A card with only button1 visible gives 查看物流.
			sb.append(b.getVisibility() == View.VISIBLE ? (sb.length() > 0 ? "," : "") + ((TextView) b).getText() : "");
		}
		return sb.toString();
	}

	private void tap(String sn, int button) {
		card(a, 0, sn).findViewById(button).performClick();
	}

	private static int stored(String sn) {
		// Reads user 1's stored orders again on each call. -1 means the order is not stored, which
		// is what a deleted order yields.
		for (Order o : new OrderDao(RuntimeEnvironment.getApplication()).getOrders("1")) {
			if (o.getOrder_sn().equals(sn)) {
				return o.getOrder_statu();
			}
		}
		return -1;
	}

	@Test
	public void cardsOfferTheButtonsOfTheirStatus() throws Exception {
		login();
		// Orders placed with "1" wait for payment and offer 去付款. Orders placed with "3" offer 提醒发货
		// instead, as the assertions below show.
		Order unpaid = placeOrder("1", 2), cod = placeOrder("3", 1), shipped = placeOrder("3", 1);
		final Order received = placeOrder("3", 1);
		// Set on the server before open, so the first load already shows status 2 (查看物流 only) and
		// status 4 (查看物流,评价,删除订单).
		server.setOrderStatus(shipped.getOrder_sn(), 2);
		server.setOrderStatus(received.getOrder_sn(), 4);
		open(4);

		assertEquals("取消订单,去付款", buttons(unpaid.getOrder_sn()));
		assertEquals("待付款", text(card(a, 0, unpaid.getOrder_sn()), R.id.vo_order_status));
		assertEquals("￥107.00", text(card(a, 0, unpaid.getOrder_sn()), R.id.vo_total_price));
		assertEquals("取消订单,提醒发货", buttons(cod.getOrder_sn()));
		assertEquals("查看物流", buttons(shipped.getOrder_sn()));
		assertEquals("查看物流,评价,删除订单", buttons(received.getOrder_sn()));
		// The 待付款 tab lists the unpaid order alone, and the server's statuses are stored.
		waitRows(tab(1), 1);
		// The order number field holds more than the digits, so non-digits are stripped before
		// comparing.
		assertEquals(unpaid.getOrder_sn(), text(row(tab(1), 0), R.id.vo_order_sn).replaceAll("\\D", ""));
		// The local store picks up the server's status after the list loads, so the test polls for
		// it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return stored(received.getOrder_sn()) == 4;
			}
		});
	}

	@Test
	public void payPaysTheOrder() throws Exception {
		login();
		final Order order = placeOrder("1", 1);
		open(1);
		// The next pay call returns this result string, which the screen treats as success, as the
		// 支付成功 toast confirms.
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");

		tap(order.getOrder_sn(), R.id.vo_button1);

		waitToast("支付成功");
		// Once paid, the card offers only 提醒发货, and status 1 is stored at once. The server order
		// only reaches 1 later, so it is polled.
		assertEquals("提醒发货", buttons(order.getOrder_sn()));
		assertEquals(1, stored(order.getOrder_sn()));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return serverOrder(order.getOrder_sn()).get("order_statu").getAsInt() == 1;
			}
		});
	}

	@Test
	public void cancelCancelsTheOrder() throws Exception {
		login();
		Order order = placeOrder("1", 1);
		open(1);

		// On an unpaid card button2 is 取消订单. It cancels without a confirm and sets status 6 both
		// locally and on the server.
		tap(order.getOrder_sn(), R.id.vo_button2);

		waitToast("已取消");
		assertEquals("已取消", text(card(a, 0, order.getOrder_sn()), R.id.vo_order_status));
		assertEquals("删除订单", buttons(order.getOrder_sn()));
		assertEquals(6, stored(order.getOrder_sn()));
		assertEquals(6, serverOrder(order.getOrder_sn()).get("order_statu").getAsInt());
	}

	@Test
	public void deleteDeletesTheOrder() throws Exception {
		login();
		Order order = placeOrder("3", 1), other = placeOrder("3", 1);
		server.setOrderStatus(order.getOrder_sn(), 4);
		open(2);

		// On a status-4 card button1 is 删除订单. It removes the order from the tab, the local store
		// and the server, and leaves the other order stored with status 1.
		tap(order.getOrder_sn(), R.id.vo_button1);

		waitToast("已删除");
		assertEquals(1, rows(tab(0)));
		assertEquals(-1, stored(order.getOrder_sn()));
		assertNull(serverOrder(order.getOrder_sn()));
		assertEquals(1, stored(other.getOrder_sn()));
	}

	@Test
	public void remindRemindsTheSeller() throws Exception {
		login();
		Order order = placeOrder("3", 1);
		open(1);

		// On a card placed with "3" in status 1, button1 is 提醒发货.
		tap(order.getOrder_sn(), R.id.vo_button1);

		waitToast("已提醒");
	}

	@Test
	public void eachTabShowsItsEmptyText() throws Exception {
		login();
		// No orders are placed, so every tab ends up showing its empty view.
		a = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		String[] texts = {"暂无订单", "暂无待付款的订单", "暂无待发货的订单", "暂无待收货的订单", "暂无待评价的订单"};
		for (int i = 0; i < 5; i++) {
			((ViewGroup) a.findViewById(R.id.amol_slidingTabStrip)).getChildAt(i).performClick();
			// A final copy of i, so the anonymous Callable can use the index.
			final int t = i;
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return page(a, t) != null && page(a, t).findViewById(R.id.el_empty_layout).isShown();
				}
			});
			assertEquals(texts[i], text(page(a, i), R.id.el_empty_show));
		}
	}
}

package com.pelvitec.taoai.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.CommentGoodsListActivity;
import com.pelvitec.taoai.activity.MyOrderListActivity;
import com.pelvitec.taoai.activity.PhyDistributionActivity;
import com.pelvitec.taoai.dao.OrderDao;
import com.pelvitec.taoai.model.Order;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J40 and the list's side of J42 to J44: my orders by status, each card's buttons. */
public class MyOrderListTest extends OrderTestCase {

	private MyOrderListActivity a;

	private void open(final int tab, final int count) throws Exception {
		a = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		showsCards(tab, count);
	}

	private void showsCards(final int tab, final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return cards(a, tab).size() == count;
			}
		});
	}

	private void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private void tap(String sn, int button) {
		card(a, 0, sn).findViewById(button).performClick();
	}

	private int storedStatus(String sn) {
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
		Order unpaid = placeOrder("1", 2), cod = placeOrder("3", 1), shipped = placeOrder("3", 1), received = placeOrder("3", 1);
		server.setOrderStatus(shipped.getOrder_sn(), 2);
		server.setOrderStatus(received.getOrder_sn(), 4);

		open(0, 4);

		assertEquals("取消订单,去付款", buttons(card(a, 0, unpaid.getOrder_sn())));
		assertEquals("待付款", text(card(a, 0, unpaid.getOrder_sn()), R.id.vo_order_status));
		assertEquals("￥107.00", text(card(a, 0, unpaid.getOrder_sn()), R.id.vo_total_price));
		assertEquals("取消订单,提醒发货", buttons(card(a, 0, cod.getOrder_sn())));
		assertEquals("查看物流", buttons(card(a, 0, shipped.getOrder_sn())));
		assertEquals("查看物流,评价,删除订单", buttons(card(a, 0, received.getOrder_sn())));
		// The next tab lists the unpaid order alone, and the server's statuses are stored.
		showsCards(1, 1);
		assertEquals(unpaid.getOrder_sn(), text(cards(a, 1).get(0), R.id.vo_order_sn).replaceAll("\\D", ""));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return storedStatus(received.getOrder_sn()) == 4;
			}
		});
	}

	@Test
	public void payPaysTheOrder() throws Exception {
		login();
		final Order order = placeOrder("1", 1);
		open(0, 1);
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");

		tap(order.getOrder_sn(), R.id.vo_button1);

		waitForToast("支付成功");
		assertEquals("提醒发货", buttons(card(a, 0, order.getOrder_sn())));
		assertEquals(1, storedStatus(order.getOrder_sn()));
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
		open(0, 1);

		tap(order.getOrder_sn(), R.id.vo_button2);

		waitForToast("已取消");
		assertEquals("已取消", text(card(a, 0, order.getOrder_sn()), R.id.vo_order_status));
		assertEquals("删除订单", buttons(card(a, 0, order.getOrder_sn())));
		assertEquals(6, storedStatus(order.getOrder_sn()));
		assertEquals(6, serverOrder(order.getOrder_sn()).get("order_statu").getAsInt());
	}

	@Test
	public void deleteDeletesTheOrder() throws Exception {
		login();
		Order order = placeOrder("3", 1), other = placeOrder("3", 1);
		server.setOrderStatus(order.getOrder_sn(), 4);
		open(0, 2);

		tap(order.getOrder_sn(), R.id.vo_button1);

		waitForToast("已删除");
		assertEquals(1, cards(a, 0).size());
		assertEquals(-1, storedStatus(order.getOrder_sn()));
		assertNull(serverOrder(order.getOrder_sn()));
		assertEquals(1, storedStatus(other.getOrder_sn()));
	}

	@Test
	public void remindRemindsTheSeller() throws Exception {
		login();
		Order order = placeOrder("3", 1);
		open(0, 1);

		tap(order.getOrder_sn(), R.id.vo_button1);

		waitForToast("已提醒");
	}

	@Test
	public void remindRefusedByTheServerShowsNothing() throws Exception {
		login();
		final Order order = placeOrder("3", 1);
		open(0, 1);
		server.setOrderStatus(order.getOrder_sn(), 2);

		tap(order.getOrder_sn(), R.id.vo_button1);
		// The same card's logistics call goes out after the refused remind and comes back first.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logisticsAndReviewOpenTheirScreens() throws Exception {
		login();
		Order order = placeOrder("3", 1);
		server.setOrderStatus(order.getOrder_sn(), 4);
		open(0, 1);
		ShadowActivity shadow = shadowOf(a);

		tap(order.getOrder_sn(), R.id.vo_button3);
		Intent logistics = shadow.getNextStartedActivity();
		assertEquals(PhyDistributionActivity.class.getName(), logistics.getComponent().getClassName());
		assertEquals(order.getOrder_sn(), ((Order) logistics.getSerializableExtra("Order")).getOrder_sn());

		tap(order.getOrder_sn(), R.id.vo_button2);
		ShadowActivity.IntentForResult review = shadow.getNextStartedActivityForResult();
		assertEquals(CommentGoodsListActivity.class.getName(), review.intent.getComponent().getClassName());
		assertEquals(100, review.requestCode);
	}

	@Test
	public void eachTabShowsItsEmptyText() throws Exception {
		login();
		a = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		String[] texts = {"暂无订单", "暂无待付款的订单", "暂无待发货的订单", "暂无待收货的订单", "暂无待评价的订单"};
		for (int tab = 0; tab < 5; tab++) {
			((ViewGroup) a.findViewById(R.id.amol_slidingTabStrip)).getChildAt(tab).performClick();
			final int t = tab;
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return page(a, t) != null && page(a, t).findViewById(R.id.el_empty_layout).isShown();
				}
			});
			assertEquals(texts[tab], text(page(a, tab), R.id.el_empty_show));
		}
	}
}

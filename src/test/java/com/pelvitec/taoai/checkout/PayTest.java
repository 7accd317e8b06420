/*
 * Checks what the order reminder and order detail screens do with each payment result. order asks
 * the server checkout API for a guest order of one of goods 3 with a given pay_id. remind opens
 * the reminder screen with that order and the matching pay code, which starts the payment.
 * statusOnServer then reads the order's status back through the guest order list API. Alipay and
 * WeChat results are set before the screen runs, and WeChat's answer arrives by running the pay
 * entry screen it started.
 */
package com.pelvitec.taoai.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.activity.OrderDetailActivity;
import com.pelvitec.taoai.activity.OrderRemindActivity;
import com.pelvitec.taoai.goods.ShopTestCase;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.model.PaymentType;
import com.pelvitec.taoai.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J39: paying an order with Alipay or WeChat (both answer unpaid unless the test says otherwise); cash on delivery pays nothing. */
public class PayTest extends ShopTestCase {

	/**
	 * Pay codes indexed by pay_id, so order(2) pairs with "wxpay" and order(3) with "cod".
	 */
	private static final String[] PAY = {"", "alipay", "wxpay", "cod"};

	/** A guest's order of one of goods 3, as the server answered the checkout. */
	private Order order(int payID) throws Exception {
		JsonObject data = api("orders_user_comfirm_second_second", "userID", "", "consignee", "小红", "mobile", "13900000009",
				"province", "330000", "city", "330200", "district", "330212", "address", "中山路8号", "pay_id", "" + payID,
				"goods_list", "[{\"goodsID\":\"3\",\"productID\":\"301\",\"num\":\"1\",\"cartID\":\"0\",\"type\":0}]")
				.getAsJsonObject("data");
		return new Gson().fromJson(data, Order.class);
	}

	/** The reminder screen the checkout opens for the order, once its payment has started. */
	private OrderRemindActivity remind(Order order) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderRemindActivity.class);
		intent.putExtra(Order.class.getSimpleName(), order);
		intent.putExtra(PaymentType.class.getSimpleName(),
				new Gson().fromJson("{pay_code:'" + PAY[order.getPay_id()] + "'}", PaymentType.class));
		OrderRemindActivity a = Robolectric.buildActivity(OrderRemindActivity.class, intent).setup().get();
		// Gives the reminder screen up to 500 ms of main-thread time, so its delayed start of the
		// payment runs.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		return a;
	}

	/** WeChat opens the app's pay entry with its answer. */
	private void wechatAnswers(Activity payer) {
		Intent entry = shadowOf(payer).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), entry.getComponent().getClassName());
		// The pay entry screen handles WeChat's answer and must finish itself right after.
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, entry).setup().get().isFinishing());
	}

	private int statusOnServer(Order order) throws Exception {
		// Looks the order up by its id in the guest order list and reads order_statu of the only
		// entry.
		return api("orders_nologin_get_order_list", "order_list", "[\"" + order.getOrder_id() + "\"]")
				.getAsJsonArray("list").get(0).getAsJsonObject().get("order_statu").getAsInt();
	}

	@Test
	public void alipayUnpaidLeavesTheOrderUnpaid() throws Exception {
		Order order = order(1);
		remind(order);
		waitToast("支付失败,请到我的订单中重新支付！");
		// Alipay was asked to pay this very order, since its order info carries the order_sn as
		// out_trade_no.
		assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"" + order.getOrder_sn() + "\""));
		// After the failed payment the server still reports status 3.
		assertEquals(3, statusOnServer(order));
	}

	@Test
	public void alipayPaidMarksTheOrderPaid() throws Exception {
		// Makes the next Alipay answer resultStatus 9000, which the screen reports as 支付成功 and
		// follows by setting the order to 1 on the server.
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		Order order = order(1);
		OrderRemindActivity a = remind(order);
		waitToast("支付成功");
		// The server update lands after the toast, so it is polled.
		waitUntil(() -> statusOnServer(order) == 1);
		a.findViewById(R.id.aor_check_order_detail).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		// The detail screen receives the order with status 1.
		assertEquals(1, ((Order) detail.getSerializableExtra(Order.class.getSimpleName())).getOrder_statu());
	}

	@Test
	public void alipayPendingSaysSo() throws Exception {
		// resultStatus 8000 is answered with a pending toast, neither success nor failure.
		PayTask.setNextResult("resultStatus={8000};memo={};result={}");
		remind(order(1));
		waitToast("支付结果确认中");
	}

	@Test
	public void wechatUnpaidLeavesTheOrderUnpaid() throws Exception {
		Order order = order(2);
		wechatAnswers(remind(order));
		waitToast("支付失败,请到我的订单中重新支付！");
		assertTrue(WXAPIFactory.getLastReq().prepayId.contains(order.getOrder_sn()));
		assertEquals(3, statusOnServer(order));
	}

	@Test
	public void wechatPaidFromOrderDetailGetsThePayCodeAndMarksTheOrderPaid() throws Exception {
		Order order = order(2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
		intent.putExtra(Order.class.getSimpleName(), order);
		OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// Error code 0 makes the WeChat answer a success. Here the payment starts from the detail
		// screen's 去付款 button rather than the reminder.
		WXAPIFactory.setNextErrCode(0);
		tap(a.getWindow().getDecorView(), "去付款");
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		wechatAnswers(a);
		waitToast("支付成功！");
		waitUntil(() -> statusOnServer(order) == 1);
		// The detail screen's status text follows the payment.
		assertEquals("待发货", text(a.getWindow().getDecorView(), R.id.aod_status));
	}

	@Test
	public void cashOnDeliveryNeedsNoPaymentAndBackGoesHome() throws Exception {
		Order order = order(3);
		// A cash on delivery order comes back with status 1 already, and the reminder starts no
		// payment screen and shows no toast.
		assertEquals(1, order.getOrder_statu());
		OrderRemindActivity a = remind(order);
		assertNull(shadowOf(a).peekNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.aor_return_store).performClick();
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The return button starts MainActivity on page 0 and finishes the reminder.
		assertEquals(0, main.getIntExtra("START_PAGER", -1));
		assertTrue(a.isFinishing());
	}
}

/*
 * Tests data made while no user is logged in. Each helper creates a record on the test server
 * through post, then parses the reply's "data" into a model and inserts it with the matching DAO,
 * so the local and server copies share ids and the local rows carry an empty user id. The first
 * test makes a guest cart row, order, address, voucher and browse record, then logs in and waits
 * until each of the five local tables holds exactly one row for user "2" and the server lists it
 * for that user. The second test changes stock and an order status on the server and lets a
 * 30-second poll update the local guest rows.
 */
package com.pelvitec.taoai.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelvitec.i.model.SIList;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.ConsigneeInfoActivity;
import com.pelvitec.taoai.activity.EnsureOrderActivity;
import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.activity.MyOrderListActivity;
import com.pelvitec.taoai.dao.BrowseRecordDao;
import com.pelvitec.taoai.dao.ConsigneeDao;
import com.pelvitec.taoai.dao.OrderDao;
import com.pelvitec.taoai.dao.PreferenceVoucherDao;
import com.pelvitec.taoai.dao.ShopCartDao;
import com.pelvitec.taoai.model.ConsigneeInfo;
import com.pelvitec.taoai.model.ItemBrowseRecord;
import com.pelvitec.taoai.model.ItemPreferenceVoucher;
import com.pelvitec.taoai.model.ItemShopCart;
import com.pelvitec.taoai.model.Order;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J7 and J8: the guest's data, polled while logged out and handed to the user on login. */
public class GuestDataTest extends JobTestCase {
	/**
	 * The application context is handed to every DAO these tests create.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final Gson gson = new Gson();

	@Test
	public void loginHandsTheGuestRowsToTheUser() throws Exception {
		// The cart row and the order go through the server first, so the server holds guest copies
		// for the login to hand over.
		final ItemShopCart cart = guestCart("101", "1");
		final Order order = guestOrder("2", "201");
		guestAddressFromCheckout(cart);
		post("user_get_yoyo_luck");
		ItemPreferenceVoucher voucher = new ItemPreferenceVoucher();
		// Only the second draw's result is used; its productID becomes the voucher's bonus_id,
		// which the server's bonus list must later contain.
		voucher.setBonus_id(post("user_get_yoyo_luck").getAsJsonObject("data").get("productID").getAsString());
		new PreferenceVoucherDao(ctx).insertVoucher(voucher);
		ItemBrowseRecord look = new ItemBrowseRecord();
		look.setGoodsID("3");
		new BrowseRecordDao(ctx).saveBrowseRecord(look);

		// The main screen is started and idled before login, so the handover runs with it live.
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		login("13800000002");

		// The condition requires exactly one row per table for user "2", so a duplicated handover
		// fails it as well as a missing one.
		waitUntil(() -> new ShopCartDao(ctx).findByUser("2").size() == 1 && new OrderDao(ctx).getOrders("2").size() == 1
				&& new ConsigneeDao(ctx).getConsigneesByUserId("2").size() == 1
				&& new PreferenceVoucherDao(ctx).getVouchers("2").size() == 1
				&& new BrowseRecordDao(ctx).getBrowseRecords("2").size() == 1);
		assertTrue(post("orders_get_car_list_second", "userID", "2").toString().contains(cart.getCarID()));
		assertTrue(post("orders_user_get_list", "userID", "2").toString().contains(order.getOrder_sn()));
		ConsigneeInfo address = new ConsigneeDao(ctx).getConsigneesByUserId("2").get(0);
		// The match needs address_id directly followed by consignee in the server's JSON, tying
		// the server row to the id of the local row.
		assertTrue(post("user_get_address_list", "userID", "2").toString().contains("\"address_id\":\"" + address.getAddress_id()
				+ "\",\"consignee\":\"林小雨\""));
		assertTrue(post("user_get_bonus_list", "userID", "2").toString().contains(voucher.getBonus_id()));
		assertTrue(post("user_get_look_log", "userID", "2").toString().contains("\"goodsID\":\"3\""));
		// No cart row with an empty user id may remain, so the rows were moved to the user, not
		// copied.
		assertEquals(0, new ShopCartDao(ctx).findByUser("").size());
	}

	@Test
	public void whileLoggedOutTheCartAndOrdersArePolledEvery30s() throws Exception {
		// The guest asks for 5 of product 102.
		guestCart("102", "5");
		Order order = guestOrder("2", "201");
		Robolectric.buildActivity(MainActivity.class).setup();
		// The order list screen is started as well, so its poll runs alongside the main screen's.
		Robolectric.buildActivity(MyOrderListActivity.class).setup();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

		// A second guest buys one of product 102: 5 in stock minus 1 leaves 4, fewer than the 5 in
		// the cart.
		buy("1", "102");
		server.setOrderStatus(order.getOrder_sn(), 2);
		// Advances the main looper by 30 seconds so the timed poll fires.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		waitUntil(() -> {
			// get(0) is enough because this test makes only one guest cart row and one guest
			// order.
			ItemShopCart row = new ShopCartDao(ctx).findByUser("").get(0);
			// Expects the row's status to become 2 and its stock to read "4", and the local order
			// to take the status 2 set on the server.
			return row.getStatu() == 2 && "4".equals(row.getStockNum()) && new OrderDao(ctx).getOrders("").get(0).getOrder_statu() == 2;
		});
	}

	/** The guest's first address, typed into the address screen that the cart's checkout opens. */
	private void guestAddressFromCheckout(ItemShopCart cart) throws Exception {
		SIList<ItemShopCart> chosen = new SIList<ItemShopCart>();
		chosen.setList(Collections.singletonList(cart));
		// from=2 with a one-row SIList is the extra pair that the cart's own checkout sends, as
		// CartTest checks.
		Intent intent = new Intent(ctx, EnsureOrderActivity.class).putExtra("from", 2).putExtra(SIList.class.getSimpleName(), chosen);
		EnsureOrderActivity checkout = Robolectric.buildActivity(EnsureOrderActivity.class, intent).setup().get();
		checkout.findViewById(R.id.aeo_receive_goods_layout).performClick();
		// The address row starts ConsigneeInfoActivity for a result, and the screen is built from
		// that exact intent so it receives what checkout passed.
		final Activity info = Robolectric.buildActivity(ConsigneeInfoActivity.class,
				shadowOf(checkout).getNextStartedActivityForResult().intent).setup().get();
		((EditText) info.findViewById(R.id.aci_consignee)).setText("林小雨");
		((EditText) info.findViewById(R.id.aci_mobile)).setText("13612345670");
		((EditText) info.findViewById(R.id.aci_address)).setText("文三路88号");
		info.findViewById(R.id.aci_region).performClick();
		// The region text is filled later, so the test waits until it is non-empty before saving.
		waitUntil(() -> ((TextView) info.findViewById(R.id.aci_region)).length() > 0);
		Thread.sleep(1500); // taps within a second of the last are dropped
		info.findViewById(R.id.ab_header_right).performClick();
		// The screen finishing is the sign that the save was accepted.
		waitUntil(() -> info.isFinishing());
	}

	/** A cart row added by a guest on another screen, on the server and in shop_cart. */
	private ItemShopCart guestCart(String productID, String num) throws Exception {
		// The reply's "data" object is parsed as the cart row, so the local row keeps the server's
		// cart id.
		ItemShopCart cart = gson.fromJson(post("orders_add_car_second", "goodsID", "1", "num", num, "type", "0",
				"productID", productID).get("data"), ItemShopCart.class);
		new ShopCartDao(ctx).insert2(cart);
		return cart;
	}

	/** A cash-on-delivery order placed by a guest, on the server and in order_table. */
	private Order guestOrder(String goodsID, String productID) throws Exception {
		// The order is parsed from the reply to buy, so the local order_sn matches the server's.
		Order order = gson.fromJson(buy(goodsID, productID).get("data"), Order.class);
		new OrderDao(ctx).addOrder(order);
		return order;
	}

	/** Orders one piece, cash on delivery, as a guest. */
	private JsonObject buy(String goodsID, String productID) throws Exception {
		// goods_list is built by string concatenation, so goodsID and productID must not contain
		// quotes.
		return post("orders_user_comfirm_second_second", "consignee", "王芳", "mobile", "13900000000", "province", "440000",
				"city", "440100", "district", "440106", "address", "天河路1号", "pay_id", "3",
				"goods_list", "[{\"goodsID\":\"" + goodsID + "\",\"productID\":\"" + productID + "\",\"num\":1}]");
	}
}

/*
 * Drives the order confirmation screen through whole checkouts: a guest buying one item now, a
 * signed-in user checking out cart rows, and an order the server refuses. Each test builds
 * EnsureOrderActivity with ensure and fills its sub-steps in two calls: subStep runs the screen
 * the checkout started for a result, and answer hands that screen's result back. It then commits
 * with submit, which returns the Order passed on to the reminder screen. Prices, toasts, the saved
 * order, address, voucher and cart rows are checked against the local DAOs and the server API.
 */
package com.pelvitec.taoai.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvitec.i.media.ObjectStore;
import com.pelvitec.i.model.ItemProvince;
import com.pelvitec.i.model.SIList;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.ConsigneeInfoActivity;
import com.pelvitec.taoai.activity.ConsigneeManagerActivity;
import com.pelvitec.taoai.activity.EnsureOrderActivity;
import com.pelvitec.taoai.activity.OrderRemindActivity;
import com.pelvitec.taoai.activity.PreferenceVoucherActivity;
import com.pelvitec.taoai.dao.ConsigneeDao;
import com.pelvitec.taoai.dao.OrderDao;
import com.pelvitec.taoai.dao.PreferenceVoucherDao;
import com.pelvitec.taoai.dao.ShopCartDao;
import com.pelvitec.taoai.goods.ShopTestCase;
import com.pelvitec.taoai.model.ConsigneeInfo;
import com.pelvitec.taoai.model.ItemPreferenceVoucher;
import com.pelvitec.taoai.model.ItemShopCart;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.store.AddressPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J38: confirming and submitting an order, from buy now and from the cart. */
public class CheckoutTest extends ShopTestCase {

	/**
	 * Builds and starts the screen, then blocks until the payment type list has a row, since the
	 * payment taps and price checks need it.
	 */
	private EnsureOrderActivity ensure(Intent intent) throws Exception {
		EnsureOrderActivity e = Robolectric.buildActivity(EnsureOrderActivity.class, intent).setup().get();
		waitUntil(() -> ((ViewGroup) e.findViewById(R.id.aeo_payTypeList)).getChildCount() > 0);
		return e;
	}

	/**
	 * The request subStep read. answer replays it, so each subStep must be followed by its own
	 * answer before the next subStep.
	 */
	private IntentForResult sent;

	/** Runs the screen the checkout opened for a result. */
	private Activity subStep(Activity from, Class<? extends Activity> screen, int request) {
		// Takes the next for-result start off the checkout's queue and checks its target and
		// request code, then runs that screen with the same intent.
		sent = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), sent.intent.getComponent().getClassName());
		assertEquals(request, sent.requestCode);
		return Robolectric.buildActivity(screen, sent.intent).setup().get();
	}

	/** Hands the finished screen's answer back to the checkout. */
	private void answer(Activity from, Activity sub) {
		// The sub-screen must already have finished itself. Its result code and data are then
		// delivered as if the system returned them.
		assertTrue(sub.isFinishing());
		shadowOf(from).receiveResult(sent.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	private Order submit(EnsureOrderActivity e) throws Exception {
		// Drains starts already queued by sub-steps, so the start read after the commit can only
		// be the one the commit caused.
		while (shadowOf(e).getNextStartedActivity() != null) {
			// the sub-steps' screens
		}
		e.findViewById(R.id.aeo_commit_order).performClick();
		// The commit answers asynchronously. peek waits without removing the start that the next
		// line consumes.
		waitUntil(() -> shadowOf(e).peekNextStartedActivity() != null);
		Intent next = shadowOf(e).getNextStartedActivity();
		assertEquals(OrderRemindActivity.class.getName(), next.getComponent().getClassName());
		return (Order) next.getSerializableExtra(Order.class.getSimpleName());
	}

	/**
	 * Stores one consignee with address_id 61 for the given user. Callers then point the login or
	 * guest address preference at 61, so the checkout opens with it.
	 */
	private static void saveAddress(String userID) {
		new ConsigneeDao(RuntimeEnvironment.getApplication()).saveConsignee(new Gson().fromJson(
				"{address_id:'61',consignee:'小美',mobile:'13800000001',province:{n:'广东省,440000'},city:{n:'广州市,440100'},"
						+ "district:'天河区,440106',address:'体育西路1号',userid:'" + userID + "'}", ConsigneeInfo.class));
	}

	@Test
	public void buyNowAsGuestAddsTheFirstAddressAndSubmits() throws Exception {
		// Buy now of goods 3 with nothing saved gives one item at 89.00 and no consignee, so
		// commit only toasts.
		EnsureOrderActivity e = ensure(buyNow("3", "单条", "肤色", "M"));
		View v = e.getWindow().getDecorView();
		assertEquals("共1件商品，总共89.00", text(v, R.id.aeo_goods_list_total_price));
		e.findViewById(R.id.aeo_commit_order).performClick();
		assertEquals("请填写收货信息", ShadowToast.getTextOfLatestToast());

		e.findViewById(R.id.aeo_receive_goods_layout).performClick();
		// With no address, tapping the address row opens the info screen for a result with from =
		// 50000 and request code 4.
		assertEquals(50000, shadowOf(e).peekNextStartedActivityForResult().intent.getIntExtra("from", 0));
		Activity info = subStep(e, ConsigneeInfoActivity.class, 4);
		((EditText) info.findViewById(R.id.aci_consignee)).setText("小红");
		((EditText) info.findViewById(R.id.aci_mobile)).setText("13900000009");
		((EditText) info.findViewById(R.id.aci_address)).setText("中山路8号");
		// The region is picked, not typed. The wait ends once the picker has put text in the
		// region field.
		info.findViewById(R.id.aci_region).performClick();
		waitUntil(() -> text(info.getWindow().getDecorView(), R.id.aci_region).length() > 0);
		Thread.sleep(1500); // taps within a second of the last are dropped
		info.findViewById(R.id.ab_header_right).performClick();
		waitUntil(() -> info.isFinishing());
		answer(e, info);
		assertEquals("收货人：小红", text(v, R.id.aeo_consignee));
		assertEquals("收货地址：浙江省宁波市鄞州区中山路8号", text(v, R.id.aeo_address));

		e.findViewById(R.id.aeo_commit_order).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		// With Alipay picked, 89.00 for the goods plus 12.00 fare gives 101.0, the cost the
		// submitted order carries.
		tap(v, "支付宝");
		assertEquals("￥12.00", text(v, R.id.aeo_fare));
		assertEquals("总共：￥101.0", text(v, R.id.aeo_total_price));
		// A guest holds no vouchers, so the voucher row only toasts instead of opening a list.
		e.findViewById(R.id.aeo_use_cash_layout).performClick();
		assertEquals("你暂无可用现金券!", ShadowToast.getTextOfLatestToast());

		((EditText) e.findViewById(R.id.aeo_left_word)).setText("请尽快发货");
		Order order = submit(e);
		assertEquals("101.00", order.getOrder_cost());
		assertEquals(3, order.getOrder_statu());
		// The local order table's first entry is the order just submitted, and the guest address
		// preference now points at the consignee typed above.
		assertEquals(order.getOrder_sn(), new OrderDao(e).getOrders("").get(0).getOrder_sn());
		ConsigneeInfo saved = new ConsigneeDao(e).getConsigneeByAddressId(AddressPrefs.getInstance().getUnloginAddressId(e));
		assertEquals("小红", saved.getConsignee());
	}

	@Test
	public void cartCheckoutPicksTheAddressAndAVoucher() throws Exception {
		// User 1 is signed in with address 61 as the default, so the checkout opens with 小美 as
		// consignee.
		login("1");
		saveAddress("1");
		AddressPrefs.getInstance().setLoginAddressId(RuntimeEnvironment.getApplication(), "61");
		// Adds two of goods 3 to the server cart and mirrors the answered row in the local cart
		// table, so the submit can be seen clearing it.
		ItemShopCart row = new Gson().fromJson(api("orders_add_car_second", "userID", "1", "goodsID", "3", "num", "2",
				"type", "0", "productID", "301").get("data"), ItemShopCart.class);
		row.setUserId("1");
		ShopCartDao carts = new ShopCartDao(RuntimeEnvironment.getApplication());
		carts.insert2(row);
		ItemPreferenceVoucher won = new ItemPreferenceVoucher();
		won.setBonus_id("42");
		won.setType_money("5");
		won.setGoods_money("50");
		// over_time is in seconds, one day past now, so the voucher (5 off, threshold 50) is still
		// unexpired.
		won.setOver_time(String.valueOf(System.currentTimeMillis() / 1000 + 86400));
		won.setUserId("1");
		new PreferenceVoucherDao(RuntimeEnvironment.getApplication()).insertVoucher(won);

		// the intent the cart's checkout builds
		SIList<ItemShopCart> chosen = new Gson().fromJson(api("orders_get_car_list_second", "userID", "1", "type", "1"),
				new TypeToken<SIList<ItemShopCart>>() {}.getType());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnsureOrderActivity.class);
		intent.putExtra("from", 2);
		intent.putExtra(SIList.class.getSimpleName(), chosen);
		EnsureOrderActivity e = ensure(intent);
		View v = e.getWindow().getDecorView();
		assertEquals("收货人：小美", text(v, R.id.aeo_consignee));

		// the address book's region names, as its earlier visits cached them
		ObjectStore.open(AppConstants.regionKey).save(new Gson().fromJson(api("user_get_region_list"),
				new TypeToken<SIList<ItemProvince>>() {}.getType()));
		e.findViewById(R.id.aeo_receive_goods_layout).performClick();
		Activity manager = subStep(e, ConsigneeManagerActivity.class, 4);
		// The row appears once the saved address is listed with its region names. Picking it
		// finishes the manager with that address as its result.
		waitUntil(() -> find(manager.getWindow().getDecorView(), "广东省 广州市 天河区 体育西路1号") != null);
		ListView list = (ListView) manager.findViewById(R.id.acm_listview);
		list.performItemClick(null, 1, 0);
		answer(e, manager);

		tap(v, "支付宝");
		// Two of goods 3 with Alipay come to 178.0 before any voucher.
		assertEquals("总共：￥178.0", text(v, R.id.aeo_total_price));
		e.findViewById(R.id.aeo_use_cash_layout).performClick();
		// User 1 holds a voucher, so the voucher row now opens the voucher list for a result with
		// request code 3.
		Activity vouchers = subStep(e, PreferenceVoucherActivity.class, 3);
		// Waits until the list shows the 50 threshold voucher and no 199 one before picking
		// position 1.
		waitUntil(() -> find(vouchers.getWindow().getDecorView(), "满199元使用") == null
						&& find(vouchers.getWindow().getDecorView(), "满50元使用") != null);
		((ListView) vouchers.findViewById(R.id.apv_refreshable_listview)).performItemClick(null, 1, 0);
		answer(e, vouchers);
		// The 5 voucher takes 178.0 down to 173.0.
		assertEquals("总共：￥173.0", text(v, R.id.aeo_total_price));

		// With a voucher chosen, the same row asks whether to drop it. 不要 keeps it, so the order
		// still carries the 5.00 bonus.
		e.findViewById(R.id.aeo_use_cash_layout).performClick();
		View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(find(ask, "真的要取消使用现金券吗？"));
		tap(ask, "不要");

		Order order = submit(e);
		assertEquals("173.00", order.getOrder_cost());
		assertEquals("5.00", order.getBonus());
		// Submitting uses up the voucher and empties user 1's local cart.
		assertTrue(new PreferenceVoucherDao(e).getVouchers("1").isEmpty());
		assertTrue(carts.findByUser("1").isEmpty());
		// Shadows the sent field and gathers the action of every broadcast the application sent.
		List<String> sent = new ArrayList<String>();
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent.add(broadcast.getAction());
		}
		assertTrue(sent.contains("ACTION_CREATE_ORDER") && sent.contains("ACTION_ADD_SHOPCART"));
		// The server cart-list call that filled the intent now answers code 24.
		assertEquals(24, api("orders_get_car_list_second", "userID", "1", "type", "1").get("code").getAsInt());
	}

	@Test
	public void aRefusedOrderShowsTheServerTextAndTheFormStaysUsable() throws Exception {
		// A guest with saved address 61 buys goods 8, which the server refuses for lack of stock.
		saveAddress("");
		AddressPrefs.getInstance().setUnloginAddressId(RuntimeEnvironment.getApplication(), "61");
		EnsureOrderActivity e = ensure(buyNow("8", "蓝牙版", "黑色"));
		View v = e.getWindow().getDecorView();
		tap(v, "支付宝");
		e.findViewById(R.id.aeo_commit_order).performClick();
		// The refusal text shows as a toast, and the screen stays open with its payment and
		// voucher rows still reacting.
		waitToast("商品库存不足");
		tap(v, "货到付款");
		assertEquals("总共：￥131.0", text(v, R.id.aeo_total_price));
		e.findViewById(R.id.aeo_use_cash_layout).performClick();
		assertEquals("你暂无可用现金券!", ShadowToast.getTextOfLatestToast());
	}
}

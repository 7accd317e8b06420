/*
 * Tests the cart tab of MainActivity and the invalid-items screen against the test server, using
 * the inherited api, login, row, text, tap and waitUntil helpers. openCart starts MainActivity on
 * pager page 3 and stores the activity and the view of the fragment tagged "ShopCartFragment" in
 * two fields. Every later helper and assertion reads those fields, so openCart must run before
 * cartRow or waitForInvalidBar. fillCart seeds user 1's cart on the server, lets user 2 buy one of
 * product 102 so that row falls short of stock, then logs in and waits for the invalid bar. The
 * tests cover totals and checkout, a guest cart kept locally, deleting rows with a confirm dialog,
 * the empty cart's way home, and clearing the invalid list.
 */
package com.pelvitec.taoai.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelvitec.i.model.SIList;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.EnsureOrderActivity;
import com.pelvitec.taoai.activity.InvalidationGoodsActivity;
import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.dao.ShopCartDao;
import com.pelvitec.taoai.goods.ShopTestCase;
import com.pelvitec.taoai.model.ItemShopCart;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J35 to J37: the cart, deleting a row and the invalid items. */
public class CartTest extends ShopTestCase {
	/**
	 * Set by openCart; the tests read started activities from it.
	 */
	private MainActivity main;
	/**
	 * The cart fragment's view, re-read each time openCart runs; all row and text lookups go
	 * through it.
	 */
	private View root;

	/** The main screen opened on the cart tab (the tab switch waits 300 ms). */
	private void openCart() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// Page 3 is the pager index that opens the cart tab.
		intent.putExtra("START_PAGER", 3);
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// 400 ms is past the tab switch's delay, so the fragment exists when it is looked up by
		// tag.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		root = main.getSupportFragmentManager().findFragmentByTag("ShopCartFragment").getView();
	}

	private void waitForInvalidBar() throws Exception {
		waitUntil(() -> root.findViewById(R.id.fscl_invalidation).getVisibility() == View.VISIBLE);
		// The bar must report exactly one invalid item, the short-stocked row.
		assertEquals("1件商品失效了", text(root, R.id.fscl_invalidation));
	}

	private View cartRow(int index) {
		// Index counts rows of the cart list, in the order the fragment shows them.
		return row(root, R.id.fsc_shop_cart_listview, index);
	}

	/** User 1's cart: a prize won by shaking, two rows (one at rush price) and one that another buyer left short of stock. */
	private void fillCart() throws Exception {
		api("user_get_yoyo_luck", "userID", "1");
		api("user_get_yoyo_luck", "userID", "1");
		// Only the third draw's rewardID is used, to attach the prize to the product 601 row.
		String reward = api("user_get_yoyo_luck", "userID", "1").getAsJsonObject("data").get("rewardID").getAsString();
		api("orders_add_car_second", "userID", "1", "goodsID", "6", "num", "1", "type", "0", "productID", "601",
				"rewardID", reward);
		// 5 of product 102 is the whole stock, so once another buyer takes 1 this row asks for
		// more than is left.
		api("orders_add_car_second", "userID", "1", "goodsID", "1", "num", "5", "type", "0", "productID", "102");
		api("orders_add_car_second", "userID", "1", "goodsID", "4", "num", "1", "type", "2", "productID", "401");
		api("orders_add_car_second", "userID", "1", "goodsID", "3", "num", "2", "type", "0", "productID", "301");
		anotherBuyerTakesOneOf102();
		// Login comes after the server rows exist, so the cart loads them all in one go.
		login("1");
		openCart();
		waitForInvalidBar();
	}

	/** User 2 buys one of product 102 (5 in stock). */
	private void anotherBuyerTakesOneOf102() throws Exception {
		api("orders_user_comfirm_second_second", "userID", "2", "consignee", "阿强", "mobile", "13800000002",
				"province", "440000", "city", "440100", "district", "440106", "address", "1号", "pay_id", "3",
				"goods_list", "[{\"goodsID\":\"1\",\"productID\":\"102\",\"num\":\"1\",\"cartID\":\"0\",\"type\":0}]");
	}

	@Test
	public void cartShowsRowsSelectionTotalsAndChecksOut() throws Exception {
		fillCart();
		// The row order is fixed: each index is checked against its own row.
		assertEquals("产后收腹带", text(cartRow(0), R.id.iscl_goods_name));
		assertTrue(text(cartRow(1), R.id.iscl_left_time).startsWith("剩余"));
		assertEquals(View.VISIBLE, cartRow(2).findViewById(R.id.iscl_gap_view).getVisibility());
		assertEquals("护理湿巾 独立装", text(cartRow(3), R.id.iscl_goods_name));
		assertTrue(text(cartRow(3), R.id.iscl_deadline).length() > 0);

		root.findViewById(R.id.fsc_all_select).performClick();
		// Select-all gives a checkout count of 3, one fewer than the four rows checked above.
		assertEquals("结算（3）", text(root, R.id.fsc_make_up_num));
		assertEquals("￥197.91", text(root, R.id.fsc_total_price));
		assertEquals("￥109.10", text(root, R.id.fsc_saving_price));
		cartRow(0).findViewById(R.id.iscl_plus).performClick();
		// One more unit of row 0 raises the total from ￥197.91 to ￥286.91, so that item costs
		// ￥89.00 per unit.
		assertEquals("￥286.91", text(root, R.id.fsc_total_price));

		root.findViewById(R.id.fsc_make_up_num).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(EnsureOrderActivity.class.getName(), next.getComponent().getClassName());
		// Checkout passes from=2 and an SIList of the 3 selected rows.
		assertEquals(2, next.getIntExtra("from", 0));
		assertEquals(3, ((SIList<?>) next.getSerializableExtra(SIList.class.getSimpleName())).getList().size());
	}

	@Test
	public void guestCartSetsApartWhatThePollFindsInvalid() throws Exception {
		ShopCartDao dao = new ShopCartDao(RuntimeEnvironment.getApplication());
		for (String[] p : new String[][] {{"3", "301", "1"}, {"1", "102", "5"}}) {
			// An empty userID makes these guest rows, and they are inserted locally because a
			// guest's cart lives in the local store.
			dao.insert2(new Gson().fromJson(api("orders_add_car_second", "userID", "", "goodsID", p[0], "num", p[2],
					"type", "0", "productID", p[1]).get("data"), ItemShopCart.class));
		}
		// The purchase leaves 4 of product 102 against the 5 in the guest row, so the poll marks
		// that row invalid.
		anotherBuyerTakesOneOf102();
		openCart();
		waitForInvalidBar();
		assertEquals("产后收腹带", text(cartRow(0), R.id.iscl_goods_name));
		// the quantity stops at 1
		cartRow(0).findViewById(R.id.iscl_reduce).performClick();
		// From 1, a reduce tap leaves the count at 1.
		assertEquals("1", text(cartRow(0), R.id.iscl_count));

		root.findViewById(R.id.fscl_invalidation).performClick();
		InvalidationGoodsActivity a = Robolectric.buildActivity(InvalidationGoodsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("凯格尔训练球套装", text(row(a.getWindow().getDecorView(), R.id.aig_refreshable_listview, 0), R.id.iscl_goods_name));
	}

	@Test
	public void deleteRemovesTheRowHereAndOnTheServer() throws Exception {
		login("1");
		// 4 of product 102 are added on the server after login, one short of its stock of 5.
		api("orders_add_car_second", "userID", "1", "goodsID", "1", "num", "4", "type", "0", "productID", "102");
		openCart();
		waitUntil(() -> root.findViewById(R.id.fsc_shop_cart_listview).getVisibility() == View.VISIBLE);
		// the quantity stops at the stock (5)
		cartRow(0).findViewById(R.id.iscl_plus).performClick();
		cartRow(0).findViewById(R.id.iscl_plus).performClick();
		// From 4, the first plus reaches 5 and the second is ignored.
		assertEquals("5", text(cartRow(0), R.id.iscl_count));
		cartRow(0).findViewById(R.id.iscl_dustbin).performClick();
		// The delete asks for confirmation first; the button is found by its label.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		// The row disappears locally at once, before the server call finishes.
		assertEquals(View.VISIBLE, root.findViewById(R.id.el_empty_layout).getVisibility());
		// The server side is polled until its cart list answers with code 24 for this user.
		waitUntil(() -> api("orders_get_car_list_second", "userID", "1", "type", "1").get("code").getAsInt() == 24);
	}

	@Test
	public void emptyCartSendsBackToHome() throws Exception {
		login("2");
		openCart();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("ShopCartFragment").isVisible());
		// User 2 has no cart rows, so the empty layout shows.
		assertEquals(View.VISIBLE, root.findViewById(R.id.el_empty_layout).getVisibility());
		root.findViewById(R.id.el_go).performClick();
		// The empty layout's button must bring the home fragment into view.
		waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("HomeFragment2").isVisible());
	}

	@Test
	public void invalidItemsListAndLeaveWhenAllDeleted() throws Exception {
		fillCart();
		root.findViewById(R.id.fscl_invalidation).performClick();
		InvalidationGoodsActivity a = Robolectric.buildActivity(InvalidationGoodsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Waits for the adapter because the invalid list is loaded after the screen is set up.
		waitUntil(() -> ((ListView) a.findViewById(R.id.aig_refreshable_listview)).getAdapter() != null);
		View r = row(a.getWindow().getDecorView(), R.id.aig_refreshable_listview, 0);
		assertEquals("凯格尔训练球套装", text(r, R.id.iscl_goods_name));
		r.findViewById(R.id.iscl_dustbin).performClick();
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		waitUntil(() -> {
			// Idles the looper inside the wait, so work posted after the delete, such as finishing
			// the screen, gets to run.
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			return a.isFinishing();
		});
	}
}

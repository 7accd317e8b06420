/*
 * Tests the review flow started from the 评价 button on an order card. A logged-in user places an
 * order and the fake server moves it to status 4. The card's second button then starts
 * CommentGoodsListActivity for a result with request code 100. Each goods row's comment button
 * starts CommentOrderActivity, which posts the star rating, the anonymity choice and the text. The
 * results are handed back with receiveResult at each step, so the goods list and then the order
 * card show the goods as reviewed. openReview builds the review screen directly, with the Order
 * and OrderGoods extras, for the validation and guest tests.
 */
package com.pelvitec.taoai.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.CommentGoodsListActivity;
import com.pelvitec.taoai.activity.CommentOrderActivity;
import com.pelvitec.taoai.activity.LoginActivity;
import com.pelvitec.taoai.activity.MyOrderListActivity;
import com.pelvitec.taoai.model.Order;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J46: review purchased goods, from an order card's "评价". */
public class CommentGoodsTest extends OrderTestCase {

	/**
	 * The goods list of the review list screen. Each of its rows has a name and a comment button.
	 */
	private static ListView goods(CommentGoodsListActivity a) {
		return (ListView) a.findViewById(R.id.acgl_listview);
	}

	private static String button(CommentGoodsListActivity a, int i) {
		return text(row(goods(a), i), R.id.icgl_comment);
	}

	/** The review screen for the first goods of a received order, opened as the list opens it. */
	private CommentOrderActivity openReview() throws Exception {
		login();
		Order order = placeOrder("3", 1);
		// Status 4 is the received state whose card offers 评价, as MyOrderListTest also shows.
		server.setOrderStatus(order.getOrder_sn(), 4);
		// The same extras the goods list sends: the whole order, and the one goods line to review.
		Intent intent = new Intent().putExtra("Order", order).putExtra("OrderGoods", order.getGoods_list().get(0));
		return Robolectric.buildActivity(CommentOrderActivity.class, intent).setup().get();
	}

	@Test
	public void reviewingGoodsMarksThemReviewed() throws Exception {
		login();
		Order order = placeOrder("3", 1);
		server.setOrderStatus(order.getOrder_sn(), 4);
		MyOrderListActivity orders = openOrders(order.getOrder_sn());
		card(orders, 0, order.getOrder_sn()).findViewById(R.id.vo_button2).performClick();
		ShadowActivity.IntentForResult toList = shadowOf(orders).getNextStartedActivityForResult();
		assertEquals(100, toList.requestCode);
		CommentGoodsListActivity list = Robolectric.buildActivity(CommentGoodsListActivity.class, toList.intent).setup().get();
		// The placed order has two goods lines, and each gets its own row and button.
		assertEquals(2, rows(goods(list)));
		assertEquals("电子体温计", text(row(goods(list), 1), R.id.icgl_name));
		assertEquals("评价", button(list, 0));

		row(goods(list), 0).findViewById(R.id.icgl_comment).performClick();
		ShadowActivity.IntentForResult toReview = shadowOf(list).getNextStartedActivityForResult();
		CommentOrderActivity review = Robolectric.buildActivity(CommentOrderActivity.class, toReview.intent).setup().get();
		// The fourth star and the check box show up on the posted comment as rand 4 and anonymous
		// 2.
		review.findViewById(R.id.aco_start_four).performClick();
		review.findViewById(R.id.aco_check).performClick();
		((EditText) review.findViewById(R.id.aco_content)).setText("吸水性好");
		tapHeaderRight(review);

		waitFinishing(review);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
		// The text is stored on the server order's first goods line and is listed first among the
		// comments for goods 4.
		JsonObject line = serverOrder(order.getOrder_sn()).getAsJsonArray("goods_list").get(0).getAsJsonObject();
		assertEquals("吸水性好", line.get("comment_cont").getAsString());
		JsonObject posted = api("api", "goods_get_comments", "goodsID", "4").getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals(4, posted.get("rand").getAsInt());
		assertEquals(2, posted.get("anonymous").getAsInt());

		// The goods list and, once it hands the order back, the order's card show the goods as reviewed.
		shadowOf(list).receiveResult(toReview.intent, Activity.RESULT_OK, null);
		assertEquals("已评价", button(list, 0));
		assertEquals("评价", button(list, 1));
		// Finishing the list returns RESULT_OK together with an intent that the order list takes
		// back.
		list.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(orders).receiveResult(toList.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		card(orders, 0, order.getOrder_sn()).findViewById(R.id.vo_button2).performClick();
		Intent again = shadowOf(orders).getNextStartedActivityForResult().intent;
		// The list opened again from the card still shows row 0 reviewed, so the reviewed state
		// travels in the order that was handed back.
		assertEquals("已评价", button(Robolectric.buildActivity(CommentGoodsListActivity.class, again).setup().get(), 0));
	}

	@Test
	public void anEmptyTextOrNoStarsIsRefused() throws Exception {
		// openReview logs in and places a received order, so only the form's contents can block
		// the save here.
		CommentOrderActivity review = openReview();
		tapHeaderRight(review);
		// Empty text is refused first. With text but no stars, the star message follows, and the
		// screen stays open.
		assertEquals("请填写评论！", ShadowToast.getTextOfLatestToast());

		((EditText) review.findViewById(R.id.aco_content)).setText("好");
		tapHeaderRight(review);
		assertEquals("请为商品打星星！", ShadowToast.getTextOfLatestToast());
		assertFalse(review.isFinishing());
	}

	@Test
	public void aGuestIsSentToLogin() throws Exception {
		CommentOrderActivity review = openReview();
		// Logged out after the screen is built. A complete form then leads to LoginActivity
		// instead of a post.
		CurrentUser.logout(review);
		review.findViewById(R.id.aco_start_five).performClick();
		((EditText) review.findViewById(R.id.aco_content)).setText("好");
		tapHeaderRight(review);

		assertEquals(LoginActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
	}
}

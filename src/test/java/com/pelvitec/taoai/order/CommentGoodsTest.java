package com.pelvitec.taoai.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import com.pelvitec.taoai.model.OrderGoods;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J46: review purchased goods, from an order card's "评价". */
public class CommentGoodsTest extends OrderTestCase {

	private static ListView goods(CommentGoodsListActivity a) {
		return (ListView) a.findViewById(R.id.acgl_listview);
	}

	private static String button(CommentGoodsListActivity a, int row) {
		return text(goods(a).getAdapter().getView(row, null, goods(a)), R.id.icgl_comment);
	}

	/** The review screen for the first goods of a received order, opened as the list opens it. */
	private CommentOrderActivity openReview() throws Exception {
		login();
		Order order = placeOrder("3", 1);
		server.setOrderStatus(order.getOrder_sn(), 4);
		Intent intent = new Intent().putExtra("Order", order).putExtra("OrderGoods", order.getGoods_list().get(0));
		return Robolectric.buildActivity(CommentOrderActivity.class, intent).setup().get();
	}

	/** Taps publish after the base screen's one-second click lock has passed. */
	private static void publish(Activity a) throws Exception {
		Thread.sleep(1100);
		a.findViewById(R.id.ab_header_right).performClick();
	}

	@Test
	public void reviewingGoodsMarksThemReviewed() throws Exception {
		login();
		final Order order = placeOrder("3", 1);
		server.setOrderStatus(order.getOrder_sn(), 4);
		final MyOrderListActivity orders = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return card(orders, 0, order.getOrder_sn()) != null;
			}
		});
		card(orders, 0, order.getOrder_sn()).findViewById(R.id.vo_button2).performClick();
		ShadowActivity.IntentForResult toList = shadowOf(orders).getNextStartedActivityForResult();
		CommentGoodsListActivity list = Robolectric.buildActivity(CommentGoodsListActivity.class, toList.intent).setup().get();
		assertEquals(2, goods(list).getAdapter().getCount());
		assertEquals("电子体温计", text(goods(list).getAdapter().getView(1, null, goods(list)), R.id.icgl_name));
		assertEquals("评价", button(list, 0));

		goods(list).getAdapter().getView(0, null, goods(list)).findViewById(R.id.icgl_comment).performClick();
		ShadowActivity.IntentForResult toReview = shadowOf(list).getNextStartedActivityForResult();
		final CommentOrderActivity review = Robolectric.buildActivity(CommentOrderActivity.class, toReview.intent).setup().get();
		review.findViewById(R.id.aco_start_four).performClick();
		review.findViewById(R.id.aco_check).performClick();
		((EditText) review.findViewById(R.id.aco_content)).setText("吸水性好");
		publish(review);

		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return review.isFinishing();
			}
		});
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
		JsonObject line = serverOrder(order.getOrder_sn()).getAsJsonArray("goods_list").get(0).getAsJsonObject();
		assertEquals("吸水性好", line.get("comment_cont").getAsString());
		JsonObject posted = api("api", "goods_get_comments", "goodsID", "4").getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals(4, posted.get("rand").getAsInt());
		assertEquals(2, posted.get("anonymous").getAsInt());

		// Back on the goods list the goods shows as reviewed, and the order goes back to the orders.
		shadowOf(list).receiveResult(toReview.intent, Activity.RESULT_OK, null);
		assertEquals("已评价", button(list, 0));
		assertEquals("评价", button(list, 1));
		list.finish();
		Intent back = shadowOf(list).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(orders).receiveResult(toList.intent, Activity.RESULT_OK, back);
		List<Order> shown = ReflectionHelpers.getField(ReflectionHelpers.getField(
				((List<?>) ReflectionHelpers.getField(orders, "fragments")).get(0), "orderList"), "list");
		assertEquals(1, ((OrderGoods) shown.get(0).getGoods_list().get(0)).getComment_status());
	}

	@Test
	public void anEmptyTextOrNoStarsIsRefused() throws Exception {
		CommentOrderActivity review = openReview();
		publish(review);
		assertEquals("请填写评论！", ShadowToast.getTextOfLatestToast());

		((EditText) review.findViewById(R.id.aco_content)).setText("好");
		publish(review);
		assertEquals("请为商品打星星！", ShadowToast.getTextOfLatestToast());
		assertFalse(review.isFinishing());
	}

	@Test
	public void starsLightUpToTheOneTapped() throws Exception {
		CommentOrderActivity review = openReview();
		review.findViewById(R.id.aco_start_five).performClick();
		review.findViewById(R.id.aco_start_two).performClick();
		assertTrue(review.findViewById(R.id.aco_start_two).isSelected());
		assertFalse(review.findViewById(R.id.aco_start_three).isSelected());
	}

	@Test
	public void aGuestIsSentToLogin() throws Exception {
		CommentOrderActivity review = openReview();
		CurrentUser.logout(review);
		review.findViewById(R.id.aco_start_five).performClick();
		((EditText) review.findViewById(R.id.aco_content)).setText("好");
		publish(review);

		assertEquals(LoginActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
	}
}

package com.pelvitec.taoai.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.MyOrderListActivity;
import com.pelvitec.taoai.activity.PhyDistributionActivity;
import com.pelvitec.taoai.model.Order;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J45: track a shipment from an order card's "查看物流". */
public class PhyDistributionTest extends OrderTestCase {

	private static ListView timeline(PhyDistributionActivity a) {
		return (ListView) a.findViewById(R.id.apd_listview);
	}

	private static int rows(PhyDistributionActivity a) {
		ListView l = timeline(a);
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	@Test
	public void logisticsShowsTheTimelineAndRefreshes() throws Exception {
		login();
		final Order order = placeOrder("3", 1);
		server.setOrderStatus(order.getOrder_sn(), 2);
		final MyOrderListActivity list = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return card(list, 0, order.getOrder_sn()) != null;
			}
		});
		card(list, 0, order.getOrder_sn()).findViewById(R.id.vo_button1).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();

		final PhyDistributionActivity a = Robolectric.buildActivity(PhyDistributionActivity.class, intent).setup().get();

		assertEquals("圆通速递", text(a.findViewById(android.R.id.content), R.id.apd_name));
		assertEquals("YT" + order.getOrder_id() + "0001", text(a.findViewById(android.R.id.content), R.id.apd_number));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(a) == 2;
			}
		});
		// The latest step comes first and is highlighted.
		View first = timeline(a).getAdapter().getView(0, null, timeline(a));
		assertEquals(View.VISIBLE, first.findViewById(R.id.ipdl_header_layout).getVisibility());
		assertEquals("快件运输中，发往 广东省广州市天河区 体育西路1号", text(first, R.id.ipdl_header_content));

		// Once delivered, the header's refresh icon shows the new step.
		server.setOrderStatus(order.getOrder_sn(), 4);
		a.findViewById(R.id.ab_header_right).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(a) == 3;
			}
		});
		first = timeline(a).getAdapter().getView(0, null, timeline(a));
		assertEquals("快件已签收，签收人：小美", text(first, R.id.ipdl_header_content));
		View second = timeline(a).getAdapter().getView(1, null, timeline(a));
		assertEquals(View.GONE, second.findViewById(R.id.ipdl_header_layout).getVisibility());
		assertEquals("快件运输中，发往 广东省广州市天河区 体育西路1号", text(second, R.id.ipdl_content));
	}

	@Test
	public void anUnknownShipmentShowsNoTimeline() throws Exception {
		Order order = new Order();
		order.setExpress_name("圆通速递");
		order.setExpress_url(server.getBaseUrl() + "/express/000");
		PhyDistributionActivity a = Robolectric.buildActivity(PhyDistributionActivity.class,
				new Intent().putExtra("Order", order)).setup().get();

		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, rows(a));
	}
}

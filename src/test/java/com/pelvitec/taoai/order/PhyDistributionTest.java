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

import org.junit.Test;
import org.robolectric.Robolectric;

/** J45: track a shipment from an order card's "查看物流". */
public class PhyDistributionTest extends OrderTestCase {

	@Test
	public void logisticsShowsTheTimelineAndRefreshes() throws Exception {
		login();
		Order order = placeOrder("3", 1);
		server.setOrderStatus(order.getOrder_sn(), 2);
		MyOrderListActivity list = openOrders(order.getOrder_sn());
		card(list, 0, order.getOrder_sn()).findViewById(R.id.vo_button1).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		PhyDistributionActivity a = Robolectric.buildActivity(PhyDistributionActivity.class, intent).setup().get();
		ListView timeline = (ListView) a.findViewById(R.id.apd_listview);

		assertEquals("圆通速递", text(a, R.id.apd_name));
		assertEquals("YT" + order.getOrder_id() + "0001", text(a, R.id.apd_number));
		waitRows(timeline, 2);
		// The latest step comes first, highlighted.
		assertEquals(View.VISIBLE, row(timeline, 0).findViewById(R.id.ipdl_header_layout).getVisibility());
		assertEquals("快件运输中，发往 广东省广州市天河区 体育西路1号", text(row(timeline, 0), R.id.ipdl_header_content));

		// Once delivered, the header's refresh icon shows the new step.
		server.setOrderStatus(order.getOrder_sn(), 4);
		a.findViewById(R.id.ab_header_right).performClick();
		waitRows(timeline, 3);
		assertEquals("快件已签收，签收人：小美", text(row(timeline, 0), R.id.ipdl_header_content));
		assertEquals(View.GONE, row(timeline, 1).findViewById(R.id.ipdl_header_layout).getVisibility());
		assertEquals("快件运输中，发往 广东省广州市天河区 体育西路1号", text(row(timeline, 1), R.id.ipdl_content));
	}
}

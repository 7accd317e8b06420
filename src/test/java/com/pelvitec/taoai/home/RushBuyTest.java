/*
 * Tests RushBuyActivity2, where the list mixes session rows with the goods rows of expanded
 * sessions. open builds the screen through a kept controller so a test can destroy it, and waits
 * for the adapter. row inflates a row from the adapter on every call, so text and badge always
 * read freshly bound views. badge gives 0 for a hidden status image, and otherwise the drawable
 * resource the shadow says the image was made from.
 */
package com.pelvitec.taoai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.activity.RushBuyActivity2;
import com.pelvitec.taoai.model.BaseGoods;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J25 flash sales: sessions, their state and countdown, badges, and a goods opening. */
public class RushBuyTest extends AppTestCase {
	private ActivityController<RushBuyActivity2> controller;
	private RushBuyActivity2 screen;
	private ListView list;

	private void open() throws Exception {
		controller = Robolectric.buildActivity(RushBuyActivity2.class).setup();
		screen = controller.get();
		list = (ListView) screen.findViewById(R.id.arb2_refreshable_listview);
		waitUntil(() -> list.getAdapter() != null);
	}

	private View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private String text(int row, int id) {
		return ((TextView) row(row).findViewById(id)).getText().toString();
	}

	private int badge(int row) {
		ImageView status = (ImageView) row(row).findViewById(R.id.irbl2_image_status);
		// Mapping GONE to 0 keeps a hidden badge apart from every real drawable, since Android
		// resource IDs are never 0.
		return status.getVisibility() == View.GONE ? 0 : shadowOf(status.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void sessionsShowTheirStateAndTheRunningOneIsOpen() throws Exception {
		open();
		assertEquals("限时抢购", screen.getHeaderText(10001).getText().toString());
		// Five rows at start: session rows at 0, 3 and 4, and at 1 a goods row of the session that
		// is running.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("今日场", text(0, R.id.irbl2_rush_activity_name));
		assertEquals("距结束", text(0, R.id.irbl2_rush_activity_label));
		// The regex accepts any seconds value, because the countdown may tick while the test runs.
		assertTrue(text(0, R.id.irbl2_rush_activity_time).matches("剩余 21:59:\\d\\d"));
		assertEquals("凯格尔训练球套装", text(1, R.id.irbl2_goodsDescription));
		assertEquals("已抢购12件", text(1, R.id.irbl2_limit_buy_num));
		assertEquals(0, badge(1));
		assertEquals("明日场", text(3, R.id.irbl2_rush_activity_name));
		assertTrue(text(3, R.id.irbl2_rush_activity_time).matches("剩余 21:59:\\d\\d"));
		assertEquals("昨日场", text(4, R.id.irbl2_rush_activity_name));
		assertEquals("已经结束", text(4, R.id.irbl2_rush_activity_label));

		row(1).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", ((BaseGoods) next.getSerializableExtra(BaseGoods.class.getSimpleName())).getGoodsID());
	}

	@Test
	public void aSessionsCountdownStopsWithTheScreen() throws Exception {
		open();
		TextView time = (TextView) row(0).findViewById(R.id.irbl2_rush_activity_time);
		// After the countdown runs 2 s, the screen is destroyed. The text must then stay the same
		// through 3 more seconds, which shows the countdown stopped.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		String shown = time.getText().toString();
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(shown, time.getText().toString());
	}

	@Test
	public void tappingASessionOpensOrClosesItsGoods() throws Exception {
		open();
		// Tapping the ended session at row 4 adds its goods: the count goes from 5 to 6, and row 5
		// shows the ended badge.
		row(4).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("私密护理液", text(5, R.id.irbl2_goodsDescription));
		assertEquals(R.drawable.icon_is_end, badge(5));

		// Tapping the next session at row 3 puts its goods at row 4, with a count of 0 and the
		// not-started badge.
		row(3).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("产后收腹带", text(4, R.id.irbl2_goodsDescription));
		assertEquals("已抢购0件", text(4, R.id.irbl2_limit_buy_num));
		assertEquals(R.drawable.icon_un_rush, badge(4));

		// Tapping the running session collapses its goods, so the count is back to 5 and row 1 is
		// the next session.
		row(0).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("明日场", text(1, R.id.irbl2_rush_activity_name));
	}

	@Test
	public void goodsBoughtUpShowsTheSoldOutBadge() throws Exception {
		// Another shopper buys the last 38 of goods 1 at the flash price.
		HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl()).openConnection();
		// Turning on output makes HttpURLConnection send a POST with the form body below.
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(("api=orders_user_comfirm&pay_id=1&consignee=x&mobile=13900000000&address=y&province=440000"
					+ "&city=440100&district=440106&goods_list=[{\"goodsID\":\"1\",\"productID\":\"101\",\"num\":38,\"type\":2}]")
					.getBytes("UTF-8"));
		}
		// The "\A" delimiter makes next() return the whole response, which must contain code 0 for
		// the order to count.
		assertTrue(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"code\":0"));

		open();
		// The 12 shown before plus the 38 just ordered gives 50.
		assertEquals("已抢购50件", text(1, R.id.irbl2_limit_buy_num));
		assertEquals(R.drawable.icon_rush_out, badge(1));
	}
}

/*
 * Tests the cash-voucher list, opened with a from extra and the goods price, after which open
 * waits for the expected rows. With from = 2 the list is only for viewing, and a tap leaves the
 * screen open. With from = 1 a tap picks a voucher: the screen finishes and returns it in the
 * result under the class's simple name. A logged-in user's vouchers come from the server. A
 * guest's vouchers are rows written to PreferenceVoucherDao by guestVoucher.
 */
package com.pelvitec.taoai.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.PreferenceVoucherActivity;
import com.pelvitec.taoai.dao.PreferenceVoucherDao;
import com.pelvitec.taoai.model.ItemPreferenceVoucher;
import com.pelvitec.taoai.order.OrderTestCase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J50: cash vouchers, to view (from Me) or to pick at checkout within their threshold. */
public class PreferenceVoucherTest extends OrderTestCase {

	private PreferenceVoucherActivity a;
	private ListView list;

	/**
	 * count is the number of rows to wait for. goodsPrice is the order amount that each voucher's
	 * threshold is compared against.
	 */
	private void open(int from, float goodsPrice, int count) throws Exception {
		a = Robolectric.buildActivity(PreferenceVoucherActivity.class,
				new Intent().putExtra("from", from).putExtra("goodsPrice", goodsPrice)).setup().get();
		list = (ListView) a.findViewById(R.id.apv_refreshable_listview);
		waitRows(list, count);
	}

	/** A guest's voucher from the shake, stored as the shake stores it; days may be negative (expired). */
	private static void guestVoucher(String id, String money, String min, int days) {
		ItemPreferenceVoucher v = new ItemPreferenceVoucher();
		v.setBonus_id(id);
		v.setType_money(money);
		v.setGoods_money(min);
		v.setType(2);
		// The expiry is in Unix seconds. days * 86400L is computed as a long, so days = -1 gives a
		// time 86400 seconds, one day, in the past.
		v.setOver_time(String.valueOf(System.currentTimeMillis() / 1000 + days * 86400L));
		new PreferenceVoucherDao(RuntimeEnvironment.getApplication()).insertVoucher(v);
	}

	@Test
	public void aUsersVouchersShowTheirThresholdAndDate() throws Exception {
		login();
		// Viewing mode with no goods price shows both of the user's vouchers.
		open(2, 0, 2);
		assertEquals("满199元使用", text(row(list, 0), R.id.ipv_goodsMoney));
		// Both sides use the same clock. The first voucher is expected to expire 30 days from now,
		// shown in the yyyy年MM月dd日 format.
		String date = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
		assertEquals("有效期至：" + date, text(row(list, 0), R.id.ipv_outOfDate));
		assertEquals("满50元使用", text(row(list, 1), R.id.ipv_goodsMoney));
		// Viewing only: a tap picks nothing.
		shadowOf(list).performItemClick(1);
		assertFalse(a.isFinishing());
	}

	@Test
	public void checkoutPicksAVoucherWithinItsThreshold() throws Exception {
		login();
		// At a price of 100 only the 满50 voucher is listed. The 满199 voucher is left out because
		// 100 is below its 199 threshold.
		open(1, 100f, 1);
		assertEquals("满50元使用", text(row(list, 0), R.id.ipv_goodsMoney));

		// Position 1 picks the single listed voucher, which comes back with bonus ID 42.
		shadowOf(list).performItemClick(1);

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		ItemPreferenceVoucher picked = (ItemPreferenceVoucher) shadowOf(a).getResultIntent()
				.getSerializableExtra(ItemPreferenceVoucher.class.getSimpleName());
		assertEquals("42", picked.getBonus_id());
	}

	@Test
	public void aGuestsExpiredVoucherIsMarkedAndCannotBePicked() throws Exception {
		guestVoucher("g1", "10", "99", 3);
		guestVoucher("g2", "5", "49", -1);
		// At a price of 120 both guest vouchers pass their thresholds (99 and 49), so two rows
		// show. The expired one is row 1 and is marked expired.
		open(1, 120f, 2);
		assertEquals("此现金券已过期", text(row(list, 1), R.id.ipv_outOfDate));

		// Position 2 is the expired row. It shows a toast and keeps the screen open instead of
		// returning a voucher.
		shadowOf(list).performItemClick(2);

		assertEquals("不能使用已过期现金券！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void noVouchersShowTheEmptyView() throws Exception {
		// No login and no stored vouchers, so no rows load and the empty view shows its text.
		open(2, 0, 0);
		assertTrue(a.findViewById(R.id.el_empty_layout).isShown());
		assertEquals("暂无优惠券", text(a, R.id.el_empty_show));
	}
}

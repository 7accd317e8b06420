/*
 * Tests the shake-for-prizes screen under Robolectric. A shadow accelerometer is registered before
 * the activity is built, sensor events with a chosen x acceleration make the shakes, and the main
 * looper is advanced so the shake animation ends and the result dialog appears. The shared
 * database's voucher and cart tables are emptied before each test, and the static CurrentUser is
 * cleared after each, because both outlive a single test. The tests cover the remaining-count text
 * for users and guests, a refusal from the server, and the three kinds of result dialog (no prize,
 * voucher, goods) with claiming, giving up, viewing and sharing.
 */
package com.pelvitec.taoai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.PreferenceVoucherActivity;
import com.pelvitec.taoai.activity.ShakeActivity;
import com.pelvitec.taoai.dao.DbOpenHelper;
import com.pelvitec.taoai.dao.PreferenceVoucherDao;
import com.pelvitec.taoai.dao.ShopCartDao;
import com.pelvitec.taoai.model.ItemPreferenceVoucher;
import com.pelvitec.taoai.model.ItemShopCart;
import com.pelvitec.taoai.model.ShakeTimes;
import com.pelvitec.taoai.model.User;
import com.pelvitec.taoai.store.ShakePrefs;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** J28 shake for prizes and J29 claiming, giving up, keeping and sharing a prize. */
public class ShakeTest extends AppTestCase {
	private ShakeActivity screen;
	private Sensor accelerometer;

	/** The app's database helper is one for the process, so the tables a prize fills are emptied first. */
	@Before
	public void emptyPrizeTables() {
		SQLiteDatabase db = DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.delete("preference_voucher", null, null);
		db.delete("shop_cart", null, null);
	}

	@After
	public void logOut() {
		// CurrentUser.user is static; without this a later guest test would run as user 1.
		CurrentUser.user = null;
	}

	private void logIn() {
		CurrentUser.user = new User();
		CurrentUser.user.setUserID("1");
	}

	private SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private void open() throws Exception {
		// The sensor is added before the activity is built, so the screen finds an accelerometer
		// when it starts.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors()).addSensor(accelerometer);
		screen = Robolectric.buildActivity(ShakeActivity.class, new Intent()).setup().get();
		// The remaining-count text is empty until the count has loaded, so later assertions wait
		// for it.
		waitUntil(() -> rest().length() > 0);
	}

	private String rest() {
		return ((TextView) screen.findViewById(R.id.as_rest_times)).getText().toString();
	}

	/** Moves the phone with this acceleration on the x axis, then lets the shake animation end. */
	private void move(float x) {
		// Only x varies; z carries gravity. An x of 25 counts as a shake and 15 does not, as the
		// first test shows.
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, 0, 9.8f}).setTimestamp(1).build());
		// Two seconds on the clock let the shake animation finish, which is when the result is
		// asked for.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/** Shakes and waits for the dialog the result brings. */
	private Dialog shake() throws Exception {
		move(25);
		// Waits for a showing dialog, because the result arrives asynchronously after the
		// animation.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static int image(Dialog dialog) {
		// Reports which drawable resource the dialog's image was made from, so a test can check
		// the result kind by its picture.
		return shadowOf(((ImageView) dialog.findViewById(R.id.di_image)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void shakesAskTheServerUntilNoChanceIsLeft() throws Exception {
		logIn();
		open();
		assertEquals("今日剩余次数：3", rest());
		ViewGroup ticker = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.as_push_up_roll)).getChildAt(0);
		assertEquals("138****0002 摇中了 10元现金券", ((TextView) ticker.getChildAt(0)).getText().toString());
		assertTrue(((TextView) ticker.getChildAt(1)).getText().toString().startsWith("3小时"));

		// Too weak to count as a shake, so no dialog may appear.
		move(15);
		assertNull(ShadowDialog.getLatestDialog());

		Dialog result = shake();
		// A no-prize result shows one of three pictures, so any of them is accepted.
		assertTrue(Arrays.asList(R.drawable.no_prize_one, R.drawable.no_prize_two, R.drawable.no_prize_three)
				.contains(image(result)));
		assertEquals("今日剩余次数:2", rest());
		// The saved count tracks the text: 3 before the shake, 2 after it.
		assertEquals(2, ShakePrefs.getInstance().loadShakeTimes(screen).getCount());
		result.dismiss();
		shake().dismiss();
		// Two more shakes use up the last chances, so the count reaches 0.
		shake().dismiss();
		assertEquals("今日剩余次数:0", rest());

		result = shake();
		// With no chance left, the dialog shows one of the two no-chance pictures instead.
		assertTrue(Arrays.asList(R.drawable.no_chance_one, R.drawable.no_chance_two).contains(image(result)));
		result.dismiss();

		screen.findViewById(R.id.as_help).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		// While the help dialog is showing, a shake opens no new dialog.
		move(25);
		assertEquals(help, ShadowDialog.getLatestDialog());
	}

	/** What ShakePrefs holds from the last shake of a guest. */
	private static void saveShakes(long time, int continuous, int count) {
		ShakeTimes saved = new ShakeTimes();
		// The time is stored as a string of epoch milliseconds.
		saved.setTime(String.valueOf(time));
		saved.setContinuous(continuous);
		saved.setCount(count);
		ShakePrefs.getInstance().saveShakeTimes(RuntimeEnvironment.getApplication(), saved);
	}

	@Test
	public void guestCountComesFromTheLastShakeDay() throws Exception {
		long day = 86400000L, now = System.currentTimeMillis();
		// Each row is last shake time, saved continuous value, saved count, and expected remaining
		// count. A shake yesterday with 4 expects 7, yesterday with 8 expects 10, three days ago
		// with 5 expects 3, and today with count 1 expects 1. So the saved count is kept only when
		// the last shake was today.
		long[][] cases = {{now - day, 4, 1, 7}, {now - day, 8, 1, 10}, {now - 3 * day, 5, 1, 3}, {now, 2, 1, 1}};
		for (long[] c : cases) {
			saveShakes(c[0], (int) c[1], (int) c[2]);
			// Reopens the screen for each case, so each count is computed from that case's saved
			// shakes.
			open();
			assertEquals("今日剩余次数:" + c[3], rest());
		}
	}

	@Test
	public void shakeRefusedByTheServerShowsItsError() throws Exception {
		// A guest saved today with count 5, so the local count still allows shakes after three.
		saveShakes(System.currentTimeMillis(), 1, 5);
		open();
		for (int i = 0; i < 3; i++) {
			shake().dismiss();
		}
		move(25);
		// The fourth shake is refused, and the screen then shows a count of 1.
		waitUntil(() -> "今天的摇奖次数已用完".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("今日剩余次数:1", rest());
	}

	/** Shakes past the first prizes of the pool (no prize, a voucher, goods) to the nth. */
	private Dialog prize(int n) throws Exception {
		open();
		for (int i = 1; i < n; i++) {
			// Each earlier result is dismissed, so the dialog returned is the nth one.
			shake().dismiss();
		}
		return shake();
	}

	@Test
	public void goodsPrizeIsClaimedIntoTheCartAfterAGiveUpIsTakenBack() throws Exception {
		logIn();
		Dialog goods = prize(3);
		assertEquals("护理湿巾 独立装", text(goods, R.id.dg_name));
		// A goods prize shows a price of zero, hides the original price, and gives an expiry date
		// as four digits, two and two, separated by dots.
		assertEquals("￥0", text(goods, R.id.dg_discount_price));
		assertEquals(View.GONE, goods.findViewById(R.id.dg_original_price).getVisibility());
		assertTrue(text(goods, R.id.dg_out_of_date).matches("过期时间：\\d{4}\\.\\d{2}\\.\\d{2}"));

		goods.findViewById(R.id.dg_nill).performClick();
		Dialog giveUp = ShadowDialog.getLatestDialog();
		assertEquals("确定放弃福利\n就这样与福利擦肩而过", text(giveUp, R.id.de_content));
		// The first button backs out of giving up, leaving the goods dialog open.
		giveUp.findViewById(R.id.de_button1).performClick();
		assertFalse(giveUp.isShowing());
		assertTrue(goods.isShowing());

		goods.findViewById(R.id.dg_add).performClick();
		assertFalse(goods.isShowing());
		final ShopCartDao cart = new ShopCartDao(screen);
		// The cart row is written asynchronously, so the test waits for it.
		waitUntil(() -> !cart.findByUser("1").isEmpty());
		ItemShopCart item = cart.findByUser("1").get(0);
		// Goods 6, product 601, with buy type 1.
		assertEquals("6|601|1", item.getGoodsID() + "|" + item.getProductID() + "|" + item.getBuyType());
		// Adding to the cart is also announced by broadcast.
		assertEquals("ACTION_ADD_SHOPCART", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void goodsPrizeThatCannotBeAddedIsOfferedAgain() throws Exception {
		logIn();
		Dialog goods = prize(3);
		// With the server stopped the add fails, and the goods dialog must come back.
		server.stop();
		goods.findViewById(R.id.dg_add).performClick();
		waitUntil(() -> goods.isShowing());
	}

	@Test
	public void goodsPrizeGivenUpLeavesTheCartEmpty() throws Exception {
		Dialog goods = prize(3);
		goods.findViewById(R.id.dg_nill).performClick();
		Dialog giveUp = ShadowDialog.getLatestDialog();
		// The second button confirms giving up, which closes both dialogs.
		giveUp.findViewById(R.id.de_button2).performClick();
		assertFalse(giveUp.isShowing());
		assertFalse(goods.isShowing());
		// Gives any pending save a second to run before the guest's cart (user "") is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(new ShopCartDao(screen).findByUser("").isEmpty());
	}

	@Test
	public void voucherPrizeIsSavedAndShownInTheVouchers() throws Exception {
		Dialog voucher = prize(2);
		assertEquals("10元现金券", text(voucher, R.id.dcv_content));
		// The voucher is saved for the guest ("") as soon as its dialog shows.
		List<ItemPreferenceVoucher> saved = new PreferenceVoucherDao(screen).getVouchers("");
		assertEquals(1, saved.size());
		ItemPreferenceVoucher kept = saved.get(0);
		// Name, value 10, minimum spend 99, and type 1.
		assertEquals("10元现金券|10|99|1", kept.getBonus_name() + "|" + kept.getType_money() + "|" + kept.getGoods_money() + "|" + kept.getType());

		voucher.findViewById(R.id.dcv_check_cash_voucher).performClick();
		assertFalse(voucher.isShowing());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PreferenceVoucherActivity.class.getName(), next.getComponent().getClassName());
		// The vouchers screen is told it was opened from here with the value 2.
		assertEquals(2, next.getIntExtra("from", 0));
		PreferenceVoucherActivity vouchers = Robolectric.buildActivity(PreferenceVoucherActivity.class, next).setup().get();
		ListView list = (ListView) vouchers.findViewById(R.id.apv_refreshable_listview);
		// Skips the list's headers to reach the first voucher row.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("满99元使用", ((TextView) row.findViewById(R.id.ipv_goodsMoney)).getText().toString());
	}

	@Test
	public void voucherPrizeIsSharedAndAClosedShareReopensIt() throws Exception {
		Dialog voucher = prize(2);
		voucher.findViewById(R.id.dcv_share).performClick();
		assertFalse(voucher.isShowing());
		Dialog share = ShadowDialog.getLatestDialog();
		share.cancel();
		// Cancelling the share dialog reopens the voucher dialog once the looper runs.
		ShadowLooper.idleMainLooper();
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again.isShowing());
		assertEquals("10元现金券", text(again, R.id.dcv_content));

		again.findViewById(R.id.dcv_share).performClick();
		share = ShadowDialog.getLatestDialog();
		// Choosing the WeChat friends platform closes the share dialog and the voucher dialog.
		share.findViewById(R.id.pws_wechat).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(share.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Platform wechat = ShareSDK.getPlatform(screen, Wechat.NAME);
		Map<String, Object> shared = wechat.getLastShare().toMap();
		assertEquals("现金券分享 http://voucher-share.example/mobile/share", shared.get("title") + " " + shared.get("url"));
		// completeShare triggers the platform's completion callback, after which a toast confirms
		// the share.
		wechat.completeShare();
		ShadowLooper.idleMainLooper();
		assertEquals("已分享至微信好友！", ShadowToast.getTextOfLatestToast());
	}
}

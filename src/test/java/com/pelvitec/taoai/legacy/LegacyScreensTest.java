/*
 * Tests the legacy screens. Every test builds its own activities, so no screen is shared between
 * tests. HomeHost mounts HomeFragment. fromDiscount opens DiscountActivity, waits for rows, taps a
 * position and returns the intent it started, and several tests build the next screen from that
 * intent so it gets the same extras. rows idles the main looper 50 ms on every call and counts
 * content rows only. next asserts that an activity was started and returns its intent.
 */
package com.pelvitec.taoai.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.fragment.FragmentFactory;
import com.pelvitec.taoai.background.JobTestCase;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.BrandSpecialPerActivity;
import com.pelvitec.taoai.activity.DiscountActivity;
import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.activity.LimitCountRushBuyActivity;
import com.pelvitec.taoai.activity.OnlyWebActivity;
import com.pelvitec.taoai.activity.OverflowComboActivity;
import com.pelvitec.taoai.activity.RushBuyActivity;
import com.pelvitec.taoai.activity.ShopCartActivity;
import com.pelvitec.taoai.activity.VideoPlayActivity;
import com.pelvitec.taoai.activity.WebMovementActivity;
import com.pelvitec.taoai.fragment.home.HomeFragment;
import com.pelvitec.taoai.dao.ShopCartDao;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.ItemShopCart;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLooper;

/** J60: the legacy discovery screens, reached from HomeFragment's blocks and DiscountActivity's rows. */
public class LegacyScreensTest extends JobTestCase {

	/** Mounts HomeFragment as ShopCartActivity mounts its fragment (MainActivity mounts HomeFragment2 instead). */
	public static class HomeHost extends SIActivity {
		@Override
		public void initLayoutParams() {
			super.initLayoutParams();
			setContentView(0);
		}

		@Override
		public void initData() {
			super.initData();
			// The fragment gets an empty Bundle, so it runs with no arguments.
			addContentFragment(FragmentFactory.getInstance().newFragment(HomeFragment.class, new Bundle()), false);
		}
	}

	@Test
	public void homeBlocksOpenTheirScreens() throws Exception {
		final HomeHost host = Robolectric.buildActivity(HomeHost.class).setup().get();
		// The list becoming visible is taken as the sign that the fragment's data has loaded.
		waitUntil(() -> host.findViewById(R.id.fh_refreshable_listview).getVisibility() == View.VISIBLE);
		ViewPager banner = (ViewPager) ((ViewGroup) host.findViewById(R.id.hfh_cBannerNaviPager)).getChildAt(0);
		assertEquals(2, banner.getAdapter().getCount());
		assertEquals("每日十点 准时开抢", text(host, R.id.hfh_desc1));

		host.findViewById(R.id.hfh_discountBt).performClick();
		assertEquals(DiscountActivity.class.getName(), next(host).getComponent().getClassName());
		host.findViewById(R.id.hfh_abandonBt).performClick();
		Intent web = next(host);
		assertEquals(OnlyWebActivity.class.getName(), web.getComponent().getClassName());
		// OnlyWebActivity receives its address in the "url" extra.
		assertEquals(server.getBaseUrl() + "/mobile/taoai_temp", web.getStringExtra("url"));
	}

	@Test
	public void discountRowsOpenTheScreenOfTheirListType() throws Exception {
		// List positions 2 to 5 map to four screens, and each call builds a fresh
		// DiscountActivity.
		assertEquals(BrandSpecialPerActivity.class.getName(), fromDiscount(2).getComponent().getClassName());
		assertEquals(OverflowComboActivity.class.getName(), fromDiscount(3).getComponent().getClassName());
		assertEquals(LimitCountRushBuyActivity.class.getName(), fromDiscount(4).getComponent().getClassName());
		assertEquals(WebMovementActivity.class.getName(), fromDiscount(5).getComponent().getClassName());
	}

	@Test
	public void limitCountRushBuyListsTheActivitysGoods() throws Exception {
		// Row 4 opens the limited-count screen, and its first goods cell is itcl_left_layout.
		firstGoodsOpensItsDetail(LimitCountRushBuyActivity.class, 4, R.id.altrb_listview, R.id.itcl_left_layout, "每人限购一件");
	}

	@Test
	public void brandSpecialListsTheBrandsGoods() throws Exception {
		// Both screens are checked through the same description view ID,
		// altrb_activity_description.
		firstGoodsOpensItsDetail(BrandSpecialPerActivity.class, 2, R.id.absp_listview, R.id.iotl_top_layout, "安康全场八折起");
	}

	@Test
	public void rushBuyOpensAGoodsOnSaleAndHoldsBackTheComingOnes() throws Exception {
		final HomeHost host = Robolectric.buildActivity(HomeHost.class).setup().get();
		waitUntil(() -> host.findViewById(R.id.fh_refreshable_listview).getVisibility() == View.VISIBLE);
		host.findViewById(R.id.hfh_rushbuyLayout).performClick();
		// Building RushBuyActivity from the intent the home tap started gives it the same extras.
		final RushBuyActivity rush = Robolectric.buildActivity(RushBuyActivity.class, next(host)).setup().get();
		waitUntil(() -> rows(rush, R.id.arb_refreshable_listview) > 0);
		ListView list = (ListView) rush.findViewById(R.id.arb_refreshable_listview);

		// Position 2 holds a goods on sale and opens goods 1. Position 5 holds one not yet on
		// sale, and tapping it shows a toast.
		list.performItemClick(null, 2, 2);
		assertEquals("1", ((BaseGoods) next(rush).getSerializableExtra(BaseGoods.class.getSimpleName())).getGoodsID());
		list.performItemClick(null, 5, 5);
		assertEquals("未开抢", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void overflowComboAddsTheComboToTheCart() throws Exception {
		final OverflowComboActivity combo = Robolectric.buildActivity(OverflowComboActivity.class, fromDiscount(3)).setup().get();
		// Waits on the discounted price, which is shown only once the combo data has loaded.
		waitUntil(() -> "￥169.00".equals(text(combo, R.id.aoc_goods_discount_price)));
		assertEquals("三件套立省77元", text(combo, R.id.aoc_activity_description));

		combo.findViewById(R.id.aoc_add_shop_cart).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// A format and a size are picked before confirming, to complete the choice in the popup.
		popup.findViewById(R.id.if_format).performClick();
		popup.findViewById(R.id.is_size).performClick();
		popup.findViewById(R.id.pwasc_ensure).performClick();
		waitUntil(() -> "已添加到购物车".equals(ShadowToast.getTextOfLatestToast()));
		// Reads back the first cart row stored for the key passed, and checks its product and buy
		// type.
		ItemShopCart row = new ShopCartDao(combo).findByUser("").get(0);
		assertEquals("1201", row.getProductID());
		assertEquals(4, row.getBuyType());
	}

	@Test
	public void shopCartActivityShowsTheCart() throws Exception {
		ItemShopCart row = new ItemShopCart();
		row.setCarID("900");
		row.setName("凯格尔训练球套装");
		row.setPrice("199.00");
		row.setDisprice("159.00");
		row.setBuyNum("2");
		// The row goes into the DAO before the activity starts, so the cart loads exactly one row.
		new ShopCartDao(RuntimeEnvironment.getApplication()).insert2(row);
		final ShopCartActivity cart = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
		waitUntil(() -> rows(cart, R.id.fsc_shop_cart_listview) == 1);
		assertEquals(cart.getString(R.string.shop_cart_name), cart.getHeaderText(10001).getText().toString());
	}

	@Test
	public void videoPlaysTheUrlItIsGiven() throws Exception {
		String url = server.getBaseUrl() + "/video/intro.mp4";
		// The shadow player needs media info registered for a data source before it will play it;
		// here the duration is 60000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("videoUrl", url);
		VideoPlayActivity video = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		SurfaceView surface = (SurfaceView) video.findViewById(R.id.avp_surfaceView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake holder creates no surface by itself, so each registered callback is told
		// directly that the surface exists.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		// After 300 ms the play button shows the pause icon, which is taken to mean playback has
		// started.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(R.drawable.icon_pause, shadowOf(((ImageView) video.findViewById(R.id.avp_playButton)).getDrawable()).getCreatedFromResId());

		video.findViewById(R.id.avp_complete).performClick();
		// 600 ms after the complete button is tapped, the activity must be finishing.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertTrue(video.isFinishing());
	}

	/** Opens the screen of the discount row, which shows the activity's text, and taps its first goods (goods 1 in the seed). */
	private void firstGoodsOpensItsDetail(Class<? extends Activity> screen, int row, final int listId, int cellId, String desc) throws Exception {
		// The screen is built from the intent the discount row started, so it gets that row's
		// extras.
		final Activity activity = Robolectric.buildActivity(screen, fromDiscount(row)).setup().get();
		waitUntil(() -> rows(activity, listId) > 0);
		assertEquals(desc, text(activity, R.id.altrb_activity_description));
		activity.findViewById(cellId).performClick();
		assertEquals("1", ((BaseGoods) next(activity).getSerializableExtra(BaseGoods.class.getSimpleName())).getGoodsID());
	}

	/** Opens DiscountActivity as HomeFragment does, taps the row at the list position and returns the intent it starts. */
	private Intent fromDiscount(int position) throws Exception {
		final DiscountActivity discount = Robolectric.buildActivity(DiscountActivity.class).setup().get();
		waitUntil(() -> rows(discount, R.id.ad_refreshable_listview) > 0);
		ListView list = (ListView) discount.findViewById(R.id.ad_refreshable_listview);
		list.performItemClick(null, position, position);
		return next(discount);
	}

	private static int rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		// Idling here is what moves posted work forward while a waitUntil condition polls this
		// method.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		// For example, an adapter count of 7 with one header and one footer gives 5 rows; a null
		// adapter counts as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// A missing intent fails here as an assertion, before a caller's getComponent would throw
		// a NullPointerException.
		assertTrue(next != null);
		return next;
	}
}

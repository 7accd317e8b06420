/*
 * Checks the goods detail screen and the screens it opens, using ShopTestCase helpers. openGoods
 * builds the activity for a goods id and waits until its name is shown. popup taps spec options in
 * the add-to-cart or buy popup. Results are read from views, the latest toast, the next started
 * intent and the local browse and cart tables. Tests run as a guest unless login() first sets the
 * current user, and follow-on screens are checked through the intent the detail starts, or built
 * from that intent by hand.
 */
package com.pelvitec.taoai.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelvitec.taoai.AppCounters;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.EnsureOrderActivity;
import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.activity.LoginActivity;
import com.pelvitec.taoai.activity.SubGoodsDetailActivity;
import com.pelvitec.taoai.dao.BrowseRecordDao;
import com.pelvitec.taoai.dao.ShopCartDao;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.Goods;
import com.pelvitec.taoai.model.ItemShopCart;
import com.pelvitec.taoai.model.ProductInfo;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J30 to J34: goods detail, its sub pages, favourites, add to cart and buy now. */
public class GoodsDetailTest extends ShopTestCase {

	@Test
	public void detailShowsPricesAndKeepsGuestBrowse() throws Exception {
		View a = openGoods("3").getWindow().getDecorView();
		assertEquals("产后收腹带", text(a, R.id.agd_goods_name));
		assertEquals("￥89.00", text(a, R.id.agd_discountPrice));
		assertEquals("￥129.00", text(a, R.id.agd_originalPrice));
		// The discount is 89 over 129, about 0.69, shown as 6.9 on a scale of ten.
		assertEquals("6.9折", text(a, R.id.agd_discount));
		assertEquals("540人已购买", text(a, R.id.agd_buy_count));
		assertTrue(a.findViewById(R.id.agd_buy).isEnabled());
		assertEquals(View.GONE, a.findViewById(R.id.agd_rush_layout).getVisibility());
		// A guest opening the detail records the goods as the first browse entry.
		assertEquals("产后收腹带", new BrowseRecordDao(a.getContext()).getBrowseRecords("").get(0).getName());
	}

	@Test
	public void rushGoodsShowTheRushPriceAndCountdown() throws Exception {
		View a = openGoods("1").getWindow().getDecorView();
		assertEquals("￥99.00", text(a, R.id.agd_discountPrice));
		assertEquals(View.VISIBLE, a.findViewById(R.id.agd_rush_layout).getVisibility());
		// Only a non-empty countdown is checked, since the remaining time depends on the clock.
		assertTrue(text(a, R.id.agd_rush_rest_time).length() > 0);
	}

	@Test
	public void goodsOffSaleCannotBeBought() throws Exception {
		GoodsDetailActivity a = openGoods("11");
		assertFalse(a.findViewById(R.id.agd_buy).isEnabled());
		assertFalse(a.findViewById(R.id.agd_add_shop_cart).isEnabled());
	}

	@Test
	public void unknownGoodsShowTheServerTextAndCannotBeBought() throws Exception {
		// startGoods is used here because openGoods would wait for a goods name; this test waits
		// on the server's toast instead.
		GoodsDetailActivity a = startGoods("99");
		waitToast("商品不存在");
		waitUntil(() -> !a.findViewById(R.id.agd_buy).isEnabled());
		assertFalse(a.findViewById(R.id.agd_add_shop_cart).isEnabled());
	}

	@Test
	public void relatedGoodsOpenTheirDetail() throws Exception {
		GoodsDetailActivity a = openGoods("3");
		// Related goods fill in after the name, so the test waits for the entry before tapping it.
		// tap climbs to the nearest parent that has a click listener.
		waitUntil(() -> find(a.findViewById(R.id.fr_extra_layout), "前开扣 无钢圈") != null);
		tap(a.findViewById(R.id.fr_extra_layout), "前开扣 无钢圈");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10", ((BaseGoods) next.getSerializableExtra(BaseGoods.class.getSimpleName())).getGoodsID());
	}

	@Test
	public void specsAndReviewsShowTheirSummaryRowsAndLastPage() throws Exception {
		GoodsDetailActivity a = openGoods("1");
		a.findViewById(R.id.agd_comments).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// The reviews button asks the sub-detail for page 2, and the sub-detail is then built from
		// that same intent.
		assertEquals(2, next.getIntExtra("pos", -1));
		View sub = Robolectric.buildActivity(SubGoodsDetailActivity.class, next).setup().get().getWindow().getDecorView();
		waitUntil(() -> find(sub, "匿名评论") != null);
		assertNotNull(find(sub, "4.0"));
		assertNotNull(find(sub, "50%"));
		assertNotNull(find(sub, "阿强"));
		assertNotNull(find(sub, "医用硅胶"));
		// N stars for a score of N, and the seeded reviews keep their times
		assertEquals(4, stars(sub.findViewById(R.id.hgc_total_rank)));
		// The anonymous review's star row is found through its label's parent; 3 of its stars are
		// selected.
		assertEquals(3, stars(((View) find(sub, "匿名评论").getParent()).findViewById(R.id.igc_starLayout)));
		// No review shows the epoch text that a zero time would format to.
		assertNull(find(sub, "1970-01-01 00:00"));
		assertTrue(shadowOf(webView(sub)).getLastLoadedUrl().endsWith("/goods/1"));

		// scrolled to the bottom with every review shown: no more pages
		ListView list = (ListView) find(sub, "阿强").getParent().getParent().getParent();
		// The list's scroll listener is private in AbsListView. It is read by reflection and told
		// the list went idle, as a finished scroll would.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertNotNull(find(list.getAdapter().getView(list.getCount() - 1, null, list), "没有更多"));
	}

	/**
	 * Counts selected children, so a star row with 4 of its children selected gives 4. The view
	 * must be a ViewGroup or the cast fails.
	 */
	private static int stars(View row) {
		int marked = 0;
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			marked += ((ViewGroup) row).getChildAt(i).isSelected() ? 1 : 0;
		}
		return marked;
	}

	/**
	 * Searches depth first in child order and returns the first WebView found, or null.
	 */
	private static WebView webView(View root) {
		if (root instanceof WebView) {
			return (WebView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) root).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void guestFavouriteGoesToLogin() throws Exception {
		GoodsDetailActivity a = openGoods("3");
		a.findViewById(R.id.ab_header_right).performClick();
		// A guest tapping the favourite button gets this toast, and the login screen is the next
		// started activity.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouriteAddsAndRemoves() throws Exception {
		login("1");
		GoodsDetailActivity a = openGoods("3");
		a.findViewById(R.id.ab_header_right).performClick();
		// The header image is selected as soon as it is tapped, before the server's toast arrives.
		assertTrue(a.getHeaderImage(10002).isSelected());
		waitToast("已收藏！");
		Thread.sleep(1500); // taps within a second of the last are dropped
		a.findViewById(R.id.ab_header_right).performClick();
		assertFalse(a.getHeaderImage(10002).isSelected());
		waitToast("已取消收藏！");
	}

	@Test
	public void addToCartStoresTheRowAndCountsTheBadge() throws Exception {
		// The badge count is a static shared across tests, so the check is made relative to its
		// value before the add.
		int badge = AppCounters.cartBadgeCount;
		GoodsDetailActivity a = openGoods("3");
		// 单条, 肤色 and L select product 302; one tap on plus raises the amount from 1 to 2.
		View p = popup(a, R.id.agd_add_shop_cart, "单条", "肤色", "L");
		p.findViewById(R.id.pwasc_plus).performClick();
		p.findViewById(R.id.pwasc_ensure).performClick();
		waitToast("已添加到购物车");
		assertEquals(badge + 1, AppCounters.cartBadgeCount);
		List<ItemShopCart> rows = new ShopCartDao(a).findByUser("");
		assertEquals(1, rows.size());
		assertEquals("302", rows.get(0).getProductID());
		assertEquals("2", rows.get(0).getBuyNum());
	}

	@Test
	public void anAddTheServerRefusesKeepsTheCartsRow() throws Exception {
		View p = popup(openGoods("3"), R.id.agd_add_shop_cart, "单条", "肤色", "L");
		// Starting at 1, 29 taps on plus make 30, which the first add stores.
		for (int i = 1; i < 30; i++) {
			p.findViewById(R.id.pwasc_plus).performClick();
		}
		p.findViewById(R.id.pwasc_ensure).performClick();
		waitToast("已添加到购物车");
		GoodsDetailActivity a = openGoods("3");
		// The second add of 1 from a new detail is refused, so the row stays at 30 rather than 31.
		popup(a, R.id.agd_add_shop_cart, "单条", "肤色", "L").findViewById(R.id.pwasc_ensure).performClick();
		waitIdle(); // the server refuses: 60 in stock
		List<ItemShopCart> rows = new ShopCartDao(a).findByUser("");
		assertEquals(1, rows.size());
		assertEquals("30", rows.get(0).getBuyNum());
	}

	@Test
	public void popupAsksForAFullChoice() throws Exception {
		// With only the colour chosen, ensure answers with 请选择.
		popup(openGoods("3"), R.id.agd_add_shop_cart, "肤色").findViewById(R.id.pwasc_ensure).performClick();
		assertEquals("请选择", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyNowOpensTheOrderWithTheChosenProduct() throws Exception {
		// M selects product 301. Buy now passes it with the default amount 1 and a from value of
		// 1, together with the goods.
		Intent next = buyNow("3", "单条", "肤色", "M");
		assertEquals(EnsureOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("from", 0));
		ProductInfo product = (ProductInfo) next.getSerializableExtra(ProductInfo.class.getSimpleName());
		assertEquals("301", product.getProductID());
		assertEquals(1, product.getBuyNum());
		assertEquals("3", ((Goods) next.getSerializableExtra(Goods.class.getSimpleName())).getGoodsID());
	}
}

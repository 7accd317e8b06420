package com.pelvitec.taoai.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.taoai.AppCounters;
import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.EnsureOrderActivity;
import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.activity.LoginActivity;
import com.pelvitec.taoai.activity.SubGoodsDetailActivity;
import com.pelvitec.taoai.dao.BrowseRecordDao;
import com.pelvitec.taoai.dao.DbOpenHelper;
import com.pelvitec.taoai.dao.ShopCartDao;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.Goods;
import com.pelvitec.taoai.model.ItemShopCart;
import com.pelvitec.taoai.model.ProductInfo;
import com.pelvitec.taoai.model.User;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J30 to J34: goods detail, its sub pages, favourites, add to cart and buy now. */
public class GoodsDetailTest extends AppTestCase {

	@Before
	public void guest() {
		CurrentUser.user = null;
		clearStores();
	}

	/** The app's database helper lives on between tests: empties its tables. */
	public static void clearStores() {
		SQLiteDatabase db = DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		for (String table : new String[] {"browse_record", "order_table", "order_goods", "preference_voucher", "shop_cart",
				"consignee_table"}) {
			db.delete(table, null, null);
		}
	}

	private GoodsDetailActivity open(String goodsID) throws Exception {
		BaseGoods base = new BaseGoods();
		base.setGoodsID(goodsID);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
		intent.putExtra(BaseGoods.class.getSimpleName(), base);
		final GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.agd_goods_name).length() > 0;
			}
		});
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view showing the text inside root. */
	public static void tap(View root, String label) {
		View v = find(root, label);
		assertNotNull(label, v);
		v.performClick();
	}

	public static View find(View root, String label) {
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), label);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private View popup(GoodsDetailActivity a, int button) {
		a.findViewById(button).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private void waitToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void detailShowsPricesAndKeepsGuestBrowse() throws Exception {
		GoodsDetailActivity a = open("3");
		assertEquals("产后收腹带", text(a, R.id.agd_goods_name));
		assertEquals("￥89.00", text(a, R.id.agd_discountPrice));
		assertEquals("￥129.00", text(a, R.id.agd_originalPrice));
		assertEquals("6.9折", text(a, R.id.agd_discount));
		assertEquals("540人已购买", text(a, R.id.agd_buy_count));
		assertTrue(a.findViewById(R.id.agd_buy).isEnabled());
		assertEquals(View.GONE, a.findViewById(R.id.agd_rush_layout).getVisibility());
		assertEquals("产后收腹带", new BrowseRecordDao(a).getBrowseRecords("").get(0).getName());
	}

	@Test
	public void rushGoodsShowTheRushPriceAndCountdown() throws Exception {
		GoodsDetailActivity a = open("1");
		assertEquals("￥99.00", text(a, R.id.agd_discountPrice));
		assertEquals(View.VISIBLE, a.findViewById(R.id.agd_rush_layout).getVisibility());
		assertTrue(text(a, R.id.agd_rush_rest_time).length() > 0);
	}

	@Test
	public void goodsOffSaleCannotBeBought() throws Exception {
		GoodsDetailActivity a = open("11");
		assertFalse(a.findViewById(R.id.agd_buy).isEnabled());
		assertFalse(a.findViewById(R.id.agd_add_shop_cart).isEnabled());
	}

	@Test
	public void relatedGoodsOpenTheirDetail() throws Exception {
		final GoodsDetailActivity a = open("3");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return find(a.findViewById(R.id.fr_extra_layout), "￥99.00") != null;
			}
		});
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.fr_extra_layout)).getChildAt(0)).getChildAt(1).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10", ((BaseGoods) next.getSerializableExtra(BaseGoods.class.getSimpleName())).getGoodsID());
	}

	@Test
	public void reviewsShowTheirSummaryAndRows() throws Exception {
		GoodsDetailActivity a = open("1");
		a.findViewById(R.id.agd_comments).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(2, next.getIntExtra("pos", -1));
		final SubGoodsDetailActivity sub = Robolectric.buildActivity(SubGoodsDetailActivity.class, next).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return find(sub.getWindow().getDecorView(), "匿名评论") != null;
			}
		});
		View root = sub.getWindow().getDecorView();
		assertNotNull(find(root, "4.0"));
		assertNotNull(find(root, "50%"));
		assertNotNull(find(root, "阿强"));
		assertNotNull(find(root, "医用硅胶"));

		// scrolled to the bottom with every review shown: no more pages
		ListView list = (ListView) findList(root);
		java.lang.reflect.Field f = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((android.widget.AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, 0);
		assertNotNull(find(list.getAdapter().getView(list.getCount() - 1, null, list), "没有更多"));
	}

	static View findList(View root) {
		if (root instanceof ListView) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = findList(((ViewGroup) root).getChildAt(i));
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void guestFavouriteGoesToLogin() throws Exception {
		GoodsDetailActivity a = open("3");
		a.findViewById(R.id.ab_header_right).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouriteAddsAndRemoves() throws Exception {
		User u = new User();
		u.setUserID("1");
		CurrentUser.user = u;
		GoodsDetailActivity a = open("3");
		a.findViewById(R.id.ab_header_right).performClick();
		assertTrue(a.getHeaderImage(10002).isSelected());
		waitToast("已收藏！");
		Thread.sleep(1100);
		a.findViewById(R.id.ab_header_right).performClick();
		waitToast("已取消收藏！");
		assertFalse(a.getHeaderImage(10002).isSelected());
	}

	@Test
	public void addToCartStoresTheRowAndCountsTheBadge() throws Exception {
		int badge = AppCounters.pendingRequests;
		GoodsDetailActivity a = open("3");
		View p = popup(a, R.id.agd_add_shop_cart);
		tap(p, "单条");
		tap(p, "肤色");
		tap(p, "L");
		p.findViewById(R.id.pwasc_plus).performClick();
		p.findViewById(R.id.pwasc_ensure).performClick();
		waitToast("已添加到购物车");
		assertEquals(badge + 1, AppCounters.pendingRequests);
		List<ItemShopCart> rows = new ShopCartDao(a).findByUser("");
		assertEquals(1, rows.size());
		assertEquals("302", rows.get(0).getProductID());
		assertEquals("2", rows.get(0).getBuyNum());
	}

	@Test
	public void popupAsksForAFullChoice() throws Exception {
		GoodsDetailActivity a = open("3");
		View p = popup(a, R.id.agd_add_shop_cart);
		tap(p, "肤色");
		p.findViewById(R.id.pwasc_ensure).performClick();
		assertEquals("请选择", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyNowOpensTheOrderWithTheChosenProduct() throws Exception {
		GoodsDetailActivity a = open("3");
		View p = popup(a, R.id.agd_buy);
		tap(p, "单条");
		tap(p, "肤色");
		tap(p, "M");
		p.findViewById(R.id.pwasc_ensure).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(EnsureOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("from", 0));
		assertEquals("301", ((ProductInfo) next.getSerializableExtra(ProductInfo.class.getSimpleName())).getProductID());
		assertEquals(1, ((ProductInfo) next.getSerializableExtra(ProductInfo.class.getSimpleName())).getBuyNum());
		assertEquals("3", ((Goods) next.getSerializableExtra(Goods.class.getSimpleName())).getGoodsID());
	}
}

/*
 * Exercises the home feed of MainActivity under Robolectric. Every test starts with openHome,
 * which builds the activity and waits until the refreshable list's wrapped adapter has rows.
 * Assertions then read views by id, the "home2" ObjectStore entry, or the intent the activity
 * started, which opened checks by class and home unpacks. Because getNextStartedActivity takes
 * started intents one at a time in order, each tap is followed by exactly one opened call or a
 * null check before the next tap. swipe sends raw touch events for pull-to-refresh.
 */
package com.pelvitec.taoai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.i.media.ObjectStore;
import com.pelvitec.i.model.SIData;
import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.activity.OneTwoListActivity;
import com.pelvitec.taoai.activity.PeriodicalListActivity;
import com.pelvitec.taoai.activity.PostDetailActivity;
import com.pelvitec.taoai.activity.RushBuyActivity2;
import com.pelvitec.taoai.activity.ShakeActivity;
import com.pelvitec.taoai.activity.WebMovementActivity;
import com.pelvitec.taoai.model.BaseHome;
import com.pelvitec.taoai.model.version21.Post;
import com.pelvitec.taoai.model.version2.HomeData2;
import com.pelvitec.taoai.tools.HomeData2Cache;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

/** J21 the home feed and J22 opening its entries. */
public class HomeFeedTest extends AppTestCase {
	/**
	 * Each openHome call sets this field, so text and opened read from the activity built most
	 * recently; the second openHome in the last test replaces the first activity.
	 */
	private MainActivity main;

	private ListView openHome() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.fh2_refreshable_listview);
		// The null check must come first: climaxCount casts the adapter to HeaderViewListAdapter
		// and would fail on a missing adapter.
		waitUntil(() -> list.getAdapter() != null && climaxCount(list) > 0);
		return list;
	}

	/**
	 * Counts only the rows of the wrapped adapter and leaves out the header and footer views the
	 * HeaderViewListAdapter adds, so the expected 2 counts content rows alone.
	 */
	private static int climaxCount(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void feedShowsEveryBlockAndIsKeptInTheCache() throws Exception {
		ListView list = openHome();

		ViewGroup banner = (ViewGroup) main.findViewById(R.id.hfh2_cBannerNaviPager);
		// The banner container's first child is the ViewPager, and its adapter count is the number
		// of banner pages.
		assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
		assertEquals("距结束", text(R.id.hfh2_rushbuy_label));
		assertEquals("限时抢购进行中", text(R.id.hfh2_rushbuy_tips));
		assertEquals("今日推荐", text(R.id.hfh2_shop_recommend_name));
		assertEquals("护理精选", text(R.id.hfh2_recommendTX2));
		assertEquals("盆底康复", text(R.id.hfh2_hotClass1_typeName));
		assertEquals("新品", text(R.id.hfh2_hotClass5_typeName));
		assertEquals("专题", text(R.id.hfh2_upsurge_name));
		assertEquals(2, climaxCount(list));

		// This is an unchecked cast: the stored object must be an SIData holding HomeData2, or
		// getData fails.
		SIData<HomeData2> cached = (SIData<HomeData2>) ObjectStore.open("home2").load();
		assertEquals(3, cached.getData().getTopList().size());
		assertEquals("30", cached.getData().getTopListActiveID());
	}

	@Test
	public void pullToRefreshAndTheFlashSalesEndAskAgainAndRewriteTheCache() throws Exception {
		ListView list = openHome();
		// The cache is cleared after the first load, so a later non-null load proves that a new
		// request wrote it again.
		ObjectStore.open("home2").clear();
		assertNull(ObjectStore.open("home2").load());

		// Drags from y=10 to y=400 in 50-pixel steps: moves at 60, 110 … 360, then the up event at
		// 400, because 410 exceeds toY and ends the loop.
		swipe(list, 10, 400);
		waitUntil(() -> ObjectStore.open("home2").load() != null);

		ObjectStore.open("home2").clear();
		// Advancing the shadow clock 22 hours lets delayed main-looper work due in that span run.
		// The test relies on the flash-sale end falling inside it, which triggers a new load.
		ShadowSystemClock.advanceBy(22, TimeUnit.HOURS);
		waitUntil(() -> ObjectStore.open("home2").load() != null);
	}

	/** A finger drawn over the list from one height to another, in steps. */
	static void swipe(View list, int fromY, int toY) {
		// Every event shares t as its down time, and each move adds 20 ms to the event time.
		long t = SystemClock.uptimeMillis();
		// The sign of step sets the direction. When fromY equals toY, step is -50 and the loop
		// test fromY-50 >= fromY fails at once, so only the down and up events are sent.
		int step = toY > fromY ? 50 : -50;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, 100, y, 0));
			// Idling the main looper after each move lets work the list posts while dragging run
			// before the next event arrives.
			shadowOf(Looper.getMainLooper()).idle();
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** The screen the tap started, checked to be of this class. */
	private Intent opened(Class<?> screen) {
		// getNextStartedActivity returns null when no activity was started, and then
		// next.getComponent throws a NullPointerException instead of failing the assertion.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private BaseHome home(Intent intent) {
		// The extra's key is the simple class name "BaseHome".
		return (BaseHome) intent.getSerializableExtra(BaseHome.class.getSimpleName());
	}

	@Test
	public void bannerEntriesOpenTheScreenTheirListTypeNames() throws Exception {
		openHome();
		ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.hfh2_cBannerNaviPager)).getChildAt(0);
		// Page i of the banner is expected to open screens[i], and every page carries active ID
		// "30".
		Class<?>[] screens = {OneTwoListActivity.class, GoodsDetailActivity.class, WebMovementActivity.class};
		for (int i = 0; i < 3; i++) {
			// Passing false skips the scroll animation, so pageView finds the page at the pager's
			// new scroll offset right away.
			pager.setCurrentItem(i, false);
			pageView(pager).performClick();
			assertEquals("30", home(opened(screens[i])).getActiveID());
		}
	}

	@Test
	public void communityBannerOfListType4OpensThePost() throws Exception {
		openHome();
		main.findViewById(R.id.am_tab_community).performClick();
		final ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.hfc_topBanner)).getChildAt(0);
		waitUntil(() -> pager.getAdapter() != null);
		pageView(pager).performClick();
		Intent intent = opened(PostDetailActivity.class);
		assertEquals("601", ((Post) intent.getSerializableExtra(Post.class.getSimpleName())).getPostID());
	}

	/** The page the pager shows. */
	private static View pageView(ViewPager pager) {
		// Measuring and laying out at a fixed 480×200 gives the children real left edges to
		// compare with the scroll offset.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 200);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page shown is the child whose left edge equals scrollX. For example, with
			// 480-wide pages and no margin, item 2 sits at left 960 when scrollX is 960.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	@Test
	public void tilesOpenTheirScreens() throws Exception {
		ListView list = openHome();

		main.findViewById(R.id.hfh2_recommendImage2).performClick();
		Intent intent = opened(OneTwoListActivity.class);
		assertEquals(2, home(intent).getShowType());
		assertEquals("37", home(intent).getSubActiveID());

		main.findViewById(R.id.hfh2_recommendImage1).performClick();
		assertEquals("2", home(opened(GoodsDetailActivity.class)).getConf());

		main.findViewById(R.id.hfh2_hotClass4_typeDesc).performClick();
		intent = opened(OneTwoListActivity.class);
		assertEquals(1, home(intent).getShowType());
		assertEquals("38", home(intent).getActiveID());
		assertEquals("健康监测", home(intent).getActiveName());

		main.findViewById(R.id.hfh2_yoyo).performClick();
		opened(ShakeActivity.class);
		main.findViewById(R.id.hfh2_discount).performClick();
		opened(PeriodicalListActivity.class);
		main.findViewById(R.id.hfh2_rushLayout).performClick();
		opened(RushBuyActivity2.class);

		// Position 1 starts nothing, which the null check proves before the next tap.
		list.performItemClick(null, 1, 1); // the header
		assertNull(shadowOf(main).getNextStartedActivity());
		// Position 3 is a feed row whose conf is the campaign URL on the stub server.
		list.performItemClick(null, 3, 3);
		assertEquals(server.getBaseUrl() + "/page/spring", home(opened(WebMovementActivity.class)).getConf());
	}

	@Test
	public void aFeedWithNoFlashSaleAndFewerTilesShowsAndItsEmptyTilesOpenNothing() throws Exception {
		openHome();
		// The cached HomeData2 is changed in place: no flash data, 2 recommends and 3 hot classes.
		// The server is then stopped, so the second MainActivity gets no fresh response from it.
		HomeData2 data = HomeData2Cache.getInstance().getHomeData().getData();
		data.setFlashData(null);
		data.setRecommendList(data.getRecommendList().subList(0, 2));
		data.setHotClassList(data.getHotClassList().subList(0, 3));
		server.stop();
		ListView list = openHome();
		waitIdle();
		assertEquals(View.VISIBLE, list.getVisibility());
		// These tap tile 3 and hot class 5, both past the trimmed lists, and the null check
		// confirms that neither started an activity.
		main.findViewById(R.id.hfh2_recommendImage3).performClick();
		main.findViewById(R.id.hfh2_hotClass5_typeName).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}

/*
 * Opens the goods grid with one kind of extra per test (a category, a keyword or a home activity)
 * and reads its rows through the adapter. open() returns once rows appear or the empty layout
 * shows, so later reads never see an unloaded grid. tap() clicks a sort tab and waits until the
 * first large goods changes, so a tab that leaves it unchanged would keep that wait going. The
 * paging test shrinks the shared page size by reflection and sets 20 back in a finally block, so
 * later tests see that size.
 */
package com.pelvitec.taoai.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvitec.app.AppConfig;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.activity.OneTwoListActivity;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.BaseHome;
import com.pelvitec.taoai.model.BaseSearch;
import com.pelvitec.taoai.model.ItemHotSearch;
import com.pelvitec.taoai.model.ItemSearch;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J23 the goods list of a category, a keyword or an activity: sort tabs and paging. */
public class GoodsListTest extends AppTestCase {
	/**
	 * Each open() replaces both fields, so the keyword test's second open reads the new screen.
	 */
	private OneTwoListActivity screen;
	private ListView list;

	private void open(String key, Serializable extra) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneTwoListActivity.class);
		intent.putExtra(key, extra);
		screen = Robolectric.buildActivity(OneTwoListActivity.class, intent).setup().get();
		list = (ListView) screen.findViewById(R.id.aotl_refreshable_listview);
		waitUntil(() -> rows() > 0 || screen.findViewById(R.id.el_empty_layout).getVisibility() == View.VISIBLE);
	}

	private ItemSearch category(String id) {
		// Makes a category item from JSON with cate_type 1; its name becomes the screen's header
		// title.
		return new Gson().fromJson("{\"id\":\"" + id + "\",\"cate_type\":1,\"name\":\"产后护理\"}", ItemSearch.class);
	}

	/** Rows of the grid (one large goods and two small ones each). */
	private int rows() {
		// Returns 0 while no adapter is set, so waits can poll before the first load. With a page
		// size of 3, one page fills exactly one row.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private View row(int row) {
		// Offsets by the header count so that row 0 is the first grid row.
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
	}

	private String cell(int row, int id) {
		return ((TextView) row(row).findViewById(id)).getText().toString();
	}

	/** The large goods of the first row. */
	private String first() {
		return first(0);
	}

	private String first(int row) {
		return cell(row, R.id.iotl_one_goodsDescription);
	}

	private void tap(int id) throws Exception {
		final String before = first();
		screen.findViewById(id).performClick();
		waitUntil(() -> !first().equals(before));
	}

	@Test
	public void categoryListSortsByEachTabAndOpensAGoods() throws Exception {
		open(BaseSearch.class.getSimpleName(), category("12"));
		assertEquals("产后护理", screen.getHeaderText(10001).getText().toString());
		assertEquals(2, rows());
		assertEquals("产后修复三件套", first());
		assertEquals("哺乳文胸 纯棉", cell(0, R.id.iotl_two_goodsDescription));
		assertEquals("产后收腹带 透气款", first(1));
		assertEquals("￥169.00", cell(0, R.id.iotl_one_discountPrice));

		tap(R.id.aotl_hot_goods);
		assertEquals("护理垫 60x90cm", first());
		// The first price tap puts 产后修复三件套 first. A second tap brings 护理垫, the first large goods
		// of row 1, to the front.
		tap(R.id.aotl_price_order);
		assertEquals("产后修复三件套", first());
		assertEquals("护理垫 60x90cm", first(1));
		tap(R.id.aotl_price_order);
		assertEquals("护理垫 60x90cm", first());
		// Clicked without tap(), so nothing waits here for the list to change.
		screen.findViewById(R.id.aotl_new_goods).performClick();
		assertEquals("产后修复三件套", first());

		// The bottom-left cell of row 0 opens the detail of goods 10.
		row(0).findViewById(R.id.iotl_bottom_left_layout).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10", ((BaseGoods) next.getSerializableExtra(BaseGoods.class.getSimpleName())).getGoodsID());
	}

	@Test
	public void typedKeywordSearchesAndNoMatchShowsTheEmptyImage() throws Exception {
		ItemHotSearch word = new ItemHotSearch();
		word.setName("训练球");
		open(BaseSearch.class.getSimpleName(), word);
		assertEquals(1, rows());
		assertEquals("凯格尔训练球 3只装", first());

		// The same keyword object is changed and passed to a new screen.
		word.setName("没有这种东西");
		open(BaseSearch.class.getSimpleName(), word);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.el_empty_layout).getVisibility());
		assertEquals("没有找到相关商品", ((TextView) screen.findViewById(R.id.el_empty_show)).getText().toString());
	}

	@Test
	public void activityOfShowType2HidesTheSortBar() throws Exception {
		BaseHome home = new BaseHome();
		home.setActiveID("31");
		home.setSubActiveID("37");
		home.setActiveName("护理精选");
		home.setShowType(2);
		open(BaseHome.class.getSimpleName(), home);
		assertEquals(View.GONE, screen.findViewById(R.id.aotl_selectCondition).getVisibility());
		assertEquals("湿巾 30片", first());
		assertEquals("护理液 250ml", cell(0, R.id.iotl_two_goodsDescription));
	}

	@Test
	public void pullingUpLoadsTheNextPageUntilAShortOne() throws Exception {
		Field size = AppConfig.class.getDeclaredField("pageSize");
		size.setAccessible(true);
		// A page size of 3 makes each page one grid row: the first page shows 1 row, with 护理垫 in
		// its third cell.
		size.setInt(AppConfig.getInstance(), 3);
		try {
			open(BaseSearch.class.getSimpleName(), category("12"));
			assertEquals(1, rows());
			assertEquals("护理垫 60x90cm", cell(0, R.id.iotl_three_goodsDescription));
			// Swiping up by 300 from y 370 pulls in the next page, giving 2 rows.
			HomeFeedTest.swipe(list, 370, -300);
			waitUntil(() -> rows() == 2);
			assertEquals("产后收腹带 透气款", first(1));

			// A third pull adds no row, and the footer text switches to say there is no more.
			HomeFeedTest.swipe(list, 370, -300);
			TextView footer = (TextView) ((MxxRefreshableListView) list).getListBottomView()
					.findViewById(R.id.mxx_refresh_listview_header_textview);
			assertEquals("没有更多了", footer.getText().toString());
			assertEquals(2, rows());
		} finally {
			size.setInt(AppConfig.getInstance(), 20);
		}
	}
}

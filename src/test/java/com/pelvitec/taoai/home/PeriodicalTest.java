/*
 * Covers PeriodicalListActivity and PeriodicalContentActivity. open builds the list screen through
 * a kept controller and waits until the list inside the parallax view has an adapter. Keeping the
 * controller lets a test destroy the screen, inspect the "already_read_periodical" entry, and call
 * open again to see the marks reloaded. rowRead inflates a row fresh from the adapter and treats
 * the selected state of its number view as the read mark.
 */
package com.pelvitec.taoai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.i.media.ObjectStore;
import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.PeriodicalContentActivity;
import com.pelvitec.taoai.activity.PeriodicalListActivity;
import com.pelvitec.taoai.model.version22.AlreadyReadData;
import com.pelvitec.taoai.model.version22.ItemPeriodical;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J26 the magazine: the issue, read marks kept across visits, an article opening. */
public class PeriodicalTest extends AppTestCase {
	private ActivityController<PeriodicalListActivity> controller;
	private PeriodicalListActivity screen;
	private ListView list;

	private void open() throws Exception {
		controller = Robolectric.buildActivity(PeriodicalListActivity.class).setup();
		screen = controller.get();
		// The assignment inside the condition sets the list field on every poll, and the null
		// check comes before getAdapter.
		waitUntil(() -> (list = findList(screen.findViewById(R.id.ap_listview))) != null && list.getAdapter() != null);
	}

	private static ListView findList(View parallax) {
		// The list is taken as the parallax view's second child (index 1); any other child type
		// makes the cast fail.
		return (ListView) ((android.view.ViewGroup) parallax).getChildAt(1);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private boolean rowRead(int position) {
		// Passing a null convertView makes the adapter inflate a new row, so the result reflects
		// the adapter's data at the time of the call.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.ipl_sortNum).isSelected();
	}

	@Test
	public void issueShowsAndAnOpenedArticleIsMarkedReadAndKept() throws Exception {
		open();
		assertEquals("第  12  期", text(R.id.ap_periodicalCount));
		assertEquals("轻杂志 第12期", text(R.id.ap_periodicalName));
		assertEquals("产后42天", text(R.id.ibvfp_name));
		assertEquals("产后复查要做什么", text(R.id.hpl_summar));
		// Adds one to the adapter count minus footers; for example, an adapter count of 4 with one
		// footer gives 4 - 1 + 1 = 4.
		assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount() + 1);

		// Position 2 is article 503, and opening it moves the counter to 1 of 3 and marks only
		// that row.
		list.performItemClick(null, 2, 2);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PeriodicalContentActivity.class.getName(), next.getComponent().getClassName());
		ItemPeriodical item = (ItemPeriodical) next.getSerializableExtra(ItemPeriodical.class.getSimpleName());
		assertEquals("503", item.getArticleID());
		assertEquals("已读 1/3", text(R.id.fpl_alreadyReadPercent));
		assertTrue(rowRead(2));
		assertFalse(rowRead(1));

		// Running the lifecycle down to destroy is what gets the marks saved before the store is
		// read.
		controller.pause().stop().destroy();
		AlreadyReadData saved = (AlreadyReadData) ObjectStore.open("already_read_periodical").load();
		assertEquals(12, saved.getPeriod());
		assertEquals(Arrays.asList("503"), saved.getAlreadyReadList());

		open();
		assertEquals("已读 1/3", text(R.id.fpl_alreadyReadPercent));
		assertTrue(rowRead(2));
		// Position 0 is article 501, whose read mark shows on the ibvfp_sortNum view above the
		// rows, not on a list row.
		list.performItemClick(null, 0, 0);
		assertEquals("501", ((ItemPeriodical) shadowOf(screen).getNextStartedActivity()
				.getSerializableExtra(ItemPeriodical.class.getSimpleName())).getArticleID());
		assertEquals("已读 2/3", text(R.id.fpl_alreadyReadPercent));
		assertTrue(screen.findViewById(R.id.ibvfp_sortNum).isSelected());
	}

	@Test
	public void marksOfAnotherPeriodAreWiped() throws Exception {
		// Seeds marks for period 11 while the feed serves issue 12. Opening the list must drop
		// them and leave the store empty.
		AlreadyReadData old = new AlreadyReadData();
		old.setPeriod(11);
		old.setAlreadyReadList(new ArrayList<String>(Arrays.asList("501", "502")));
		ObjectStore.open("already_read_periodical").save(old);

		open();
		assertFalse(screen.findViewById(R.id.ibvfp_sortNum).isSelected());
		assertFalse(rowRead(1));
		assertEquals("已读 0/3", text(R.id.fpl_alreadyReadPercent));
		assertNull(ObjectStore.open("already_read_periodical").load());
	}

	@Test
	public void articleOpensItsPageOnTheSite() throws Exception {
		// Gson builds an item that has only an ID and a name, which is all the content screen
		// needs here.
		ItemPeriodical item = new com.google.gson.Gson().fromJson("{\"articleID\":\"502\",\"articleName\":\"每天五分钟\"}",
				ItemPeriodical.class);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PeriodicalContentActivity.class);
		intent.putExtra(ItemPeriodical.class.getSimpleName(), item);
		PeriodicalContentActivity content = Robolectric.buildActivity(PeriodicalContentActivity.class, intent).setup().get();
		assertEquals("每天五分钟", content.getHeaderText(10001).getText().toString());
		String url = shadowOf((WebView) content.findViewById(R.id.apc_webview)).getLastLoadedUrl();
		assertEquals(server.getBaseUrl() + "/periodical/per_detail/502", url);
		// The same URL is fetched directly from the stub server to check the page body.
		assertTrue(WebMovementTest.fetch(url).contains("收缩盆底肌五秒"));
	}
}

/*
 * Opens the channel screen for a channel built from an id and a title, and checks its header
 * title, paging through posts, the pull-down reset, the post tap and the empty state.
 */
package com.pelvitec.taoai.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.ChannelActivity;
import com.pelvitec.taoai.activity.PostDetailActivity;
import com.pelvitec.taoai.model.version21.Post;
import com.pelvitec.taoai.model.version21.Theme;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J53: one channel's posts. */
public class ChannelTest extends CommunityTestCase {

	/**
	 * The channel arrives as a Theme extra under its simple name, with only its id and title set.
	 */
	private ChannelActivity open(String themeID, String title) {
		Theme theme = new Theme();
		theme.setThemeID(themeID);
		theme.setThemeTitle(title);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class);
		intent.putExtra(Theme.class.getSimpleName(), theme);
		return Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
	}

	@Test
	public void channelListsItsPostsPageByPage() throws Exception {
		server.addPosts("82", 21);
		ChannelActivity a = open("82", "妈妈圈");
		assertEquals("妈妈圈", text(a.getWindow().getDecorView(), R.id.ab_header_center_text));
		ListView list = (ListView) a.findViewById(R.id.ac_refreshable_listview);
		// The first page shows 20 rows. Pulling up at the end loads the next page, here 3 more.
		waitRows(list, 20);
		pull(list, false);
		waitRows(list, 23);
		assertEquals("产后收腹带怎么选", ((Post) list.getAdapter().getItem(23)).getPostTitle());
		// Pulling down starts again from the first page.
		pull(list, true);
		waitRows(list, 20);

		// The clicked position and the adapter item compared come from the same index, so header
		// rows need no adjusting.
		list.performItemClick(null, 20, 0);
		assertEquals(((Post) list.getAdapter().getItem(20)).getPostID(),
				extra(next(a, PostDetailActivity.class), Post.class).getPostID());
	}

	@Test
	public void aChannelWithNoPostsSaysSo() throws Exception {
		ChannelActivity a = open("99", "空");
		View empty = a.findViewById(R.id.el_empty_layout);
		// Channel 99 has no posts, so the empty layout replaces the list.
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("该频道还没有帖子", text(empty, R.id.el_empty_show));
		assertEquals(View.GONE, a.findViewById(R.id.ac_refreshable_listview).getVisibility());
	}
}

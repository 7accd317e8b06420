package com.pelvitec.taoai.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.ChannelActivity;
import com.pelvitec.taoai.activity.PostDetailActivity;
import com.pelvitec.taoai.model.version21.Post;
import com.pelvitec.taoai.model.version21.Theme;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J53: one channel's posts. */
public class ChannelTest extends CommunityTestCase {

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
		final ListView list = (ListView) a.findViewById(R.id.ac_refreshable_listview);
		waitRows(list, 20);

		pull(list, false);
		waitRows(list, 23);
		assertEquals("产后收腹带怎么选", ((Post) list.getAdapter().getItem(23)).getPostTitle());
		pull(list, true);
		waitRows(list, 20);

		list.performItemClick(null, 20, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(((Post) list.getAdapter().getItem(20)).getPostID(),
				((Post) next.getSerializableExtra(Post.class.getSimpleName())).getPostID());
	}

	@Test
	public void aChannelWithNoPostsSaysSo() throws Exception {
		final ChannelActivity a = open("99", "空");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.el_empty_layout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("该频道还没有帖子", text(a.findViewById(R.id.el_empty_layout), R.id.el_empty_show));
		assertEquals(View.GONE, a.findViewById(R.id.ac_refreshable_listview).getVisibility());
	}
}

/*
 * Opens the main screen on its community page and checks what that page's fragment shows and does:
 * channel rows, picked posts, the banner and their taps, the cache it writes, the cached fallback
 * when the server is stopped, pull-to-refresh and the reply bell. openTab keeps the activity in
 * main, which next needs in order to read the screens each tap started.
 */
package com.pelvitec.taoai.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvitec.i.media.ObjectStore;
import com.pelvitec.i.model.SIList;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.ChannelActivity;
import com.pelvitec.taoai.activity.CommunityMsgActivity;
import com.pelvitec.taoai.activity.LoginActivity;
import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.activity.PostDetailActivity;
import com.pelvitec.taoai.model.version21.Community;
import com.pelvitec.taoai.model.version21.Post;
import com.pelvitec.taoai.model.version21.Theme;
import com.pelvitec.taoai.service.TaoaiMessageService;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J52: the community tab. */
public class CommunityTabTest extends CommunityTestCase {

	private MainActivity main;

	/**
	 * START_PAGER 2 opens the main screen on the community page, whose fragment is found by tag to
	 * reach its views.
	 */
	private View openTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("START_PAGER", 2);
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		return main.getSupportFragmentManager().findFragmentByTag("CommunityFragment").getView();
	}

	@Test
	public void tabShowsChannelsBannerAndPickedPostsAndCachesThem() throws Exception {
		signIn(null, null);
		View root = openTab();
		LinearLayout channels = (LinearLayout) root.findViewById(R.id.hfc_channelList);
		ListView list = (ListView) root.findViewById(R.id.fc_refreshable_listview);
		// Adapter positions 2 and 3 hold the two picked posts. The channel row list fills
		// separately, so it is awaited too.
		waitRows(list, 2);
		waitUntil(() -> channels.getChildCount() == 2);
		assertEquals("康复打卡", text(channels.getChildAt(0), R.id.icl_channelName));
		assertEquals("每天训练打卡", text(channels.getChildAt(0), R.id.icl_channeDesc));
		// Picked posts, newest first.
		assertEquals("产后收腹带怎么选", ((Post) list.getAdapter().getItem(2)).getPostTitle());
		assertEquals("打卡第一天", ((Post) list.getAdapter().getItem(3)).getPostTitle());
		// The fragment saves the community data and picked post list in the background. The wait
		// ends once the stores hold two channels, two top entries and two posts.
		waitUntil(() -> {
			Community c = (Community) ObjectStore.open(AppConstants.communityKey).load();
			SIList<?> p = (SIList<?>) ObjectStore.open(AppConstants.postListKey).load();
			return c != null && c.getClassifyList().size() == 2 && c.getTopList().size() == 2 && p != null
					&& p.getList().size() == 2;
		});

		// A channel row, a post and the banner's post open their screens.
		channels.getChildAt(1).performClick();
		assertEquals("82", extra(next(main, ChannelActivity.class), Theme.class).getThemeID());
		list.performItemClick(null, 3, 0);
		assertEquals("601", extra(next(main, PostDetailActivity.class), Post.class).getPostID());
		// The banner's ViewPager is its first child. Instantiating page 0 gives the view whose tap
		// opens post 601.
		ViewPager pager = (ViewPager) ((ViewGroup) root.findViewById(R.id.hfc_topBanner)).getChildAt(0);
		((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
		assertEquals("601", extra(next(main, PostDetailActivity.class), Post.class).getPostID());
	}

	@Test
	public void withNoAnswerTheTabKeepsTheCachedChannels() throws Exception {
		signIn(null, null);
		// The cache holds one blank channel and the server is stopped, so the only channel row can
		// come from the cache.
		Community cached = new Community();
		cached.setClassifyList(new ArrayList<Theme>());
		cached.getClassifyList().add(new Theme());
		ObjectStore.open(AppConstants.communityKey).save(cached);
		server.stop();
		View root = openTab();
		// Two seconds of main-thread time let the failed load finish before the row count is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(1, ((LinearLayout) root.findViewById(R.id.hfc_channelList)).getChildCount());
		assertEquals(View.VISIBLE, root.findViewById(R.id.fc_refreshable_listview).getVisibility());
	}

	@Test
	public void pullDownReloadsInTheBackground() throws Exception {
		signIn(null, null);
		ListView list = (ListView) openTab().findViewById(R.id.fc_refreshable_listview);
		waitRows(list, 2);
		// User 2 comments on post 603, the post at position 2. Pulling down reloads it, and its
		// comment count becomes 1.
		comment("2", "603", null, "好帖");
		pull(list, true);
		waitUntil(() -> ((Post) list.getAdapter().getItem(2)).getPostComment() == 1);
	}

	@Test
	public void bellSendsAGuestToLoginAndClearsTheReplyDot() throws Exception {
		signIn(null, null);
		// A type 8 push sets the red dot before the tab opens.
		replyPushed();
		View root = openTab();
		View dot = root.findViewById(R.id.fc_red_dot);
		assertEquals(View.VISIBLE, dot.getVisibility());
		root.findViewById(R.id.fc_bell).performClick();
		next(main, LoginActivity.class);
		// As a guest, the bell opens login and the dot stays.
		assertEquals(View.VISIBLE, dot.getVisibility());

		signIn("1", "小美");
		root.findViewById(R.id.fc_bell).performClick();
		next(main, CommunityMsgActivity.class);
		// Once signed in, the bell opens the message screen, hides the dot and clears the type 8
		// notices in the message service.
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals(0, TaoaiMessageService.getInstance().countNotices(8));
	}
}

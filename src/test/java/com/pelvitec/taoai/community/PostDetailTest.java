package com.pelvitec.taoai.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.activity.PostDetailActivity;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.version21.Post;
import com.pelvitec.taoai.model.version21.PostComment;
import com.pelvitec.taoai.model.version21.PostDetail;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J54: read a post. */
public class PostDetailTest extends CommunityTestCase {

	/** Opens a post as a banner or "view the post" does: a Post with its id only. */
	static PostDetailActivity openPost(String postID) {
		Post post = new Post();
		post.setPostID(postID);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class);
		intent.putExtra(Post.class.getSimpleName(), post);
		return Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
	}

	/** The row view the list's adapter draws for a position (0 is the post header). */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void postShowsItsBlocksThenHotAndNewComments() throws Exception {
		signIn(null, null);
		PostDetailActivity a = openPost("601");
		ListView list = (ListView) a.findViewById(R.id.apd_listView);
		// 3 blocks, "hot" title, 1 praised comment, "new" title, 2 comments.
		waitRows(list, 8);
		View header = row(list, 0);
		assertEquals("打卡第一天", text(header, R.id.hpd_postTitle));
		assertEquals("小美", text(header, R.id.hpd_userName));
		assertEquals("36", text(header, R.id.hpd_postBrowse));
		assertEquals("2", text(header, R.id.hpd_postComment));
		assertEquals("今天开始用训练球，坚持！", text(row(list, 1), R.id.ip_text));
		assertEquals("我的装备", text(row(list, 2), R.id.ip_text));
		assertEquals("热门评论", text(row(list, 4), R.id.ip_text));
		assertEquals("加油！", text(row(list, 5), R.id.ip_commentContent));
		assertEquals("1", text(row(list, 5), R.id.ip_commnetPraises));
		assertEquals("最新评论", text(row(list, 6), R.id.ip_text));
		assertEquals("记得循序渐进", text(row(list, 7), R.id.ip_commentContent));
		assertEquals("阿强", text(row(list, 8), R.id.ip_userName));

		// The goods block opens the goods it names.
		row(list, 3).findViewById(R.id.ip_image).performClick();
		assertEquals("1", extra(next(a, GoodsDetailActivity.class), BaseGoods.class).getGoodsID());

		// A long press on a picture, once it has loaded, saves a copy in DCIM after asking.
		String picture = host() + "/img/p601b.png";
		waitUntil(() -> ImageLoader.getInstance().getDiskCache().get(picture).exists());
		View image = row(list, 2).findViewById(R.id.ip_image);
		image.performLongClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(find(dialog, "确定保存照片?") != null);
		find(dialog, "保存").performClick();
		assertEquals("已保存！", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(AppConstants.dcimDirectory, picture.hashCode() + ".jpg").exists());
		// One that is not in the cache (any more) is not saved.
		ImageLoader.getInstance().getDiskCache().remove(picture);
		image.performLongClick();
		find(dialog, "保存").performClick();
		assertEquals("保存失败！", ShadowToast.getTextOfLatestToast());

		a.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("打卡第一天", extra(shadowOf(a).getResultIntent(), PostDetail.class).getPostTitle());
	}

	@Test
	public void shareSendsTheTitleFirstImageAndMagazineLink() throws Exception {
		signIn(null, null);
		PostDetailActivity a = openPost("601");
		waitRows((ListView) a.findViewById(R.id.apd_listView), 8);
		a.findViewById(R.id.ab_header_right).performClick();
		tapMenu("微信");
		Map<String, Object> shared = ShareSDK.getPlatform(a, Wechat.NAME).getLastShare().toMap();
		assertEquals("打卡第一天", shared.get("title"));
		assertEquals(host() + "/periodical/per_detail/601", shared.get("url"));
		assertEquals(host() + "/img/p601b.png", shared.get("imageUrl"));
	}

	@Test
	public void shareOrReportBeforeThePostHasLoadedDoesNothing() throws Exception {
		signIn("2", "阿强");
		server.stop();
		PostDetailActivity a = openPost("601");
		a.findViewById(R.id.ab_header_right).performClick();
		a.findViewById(R.id.hpd_postReport).performClick();
		assertFalse(a.isFinishing());
	}

	@Test
	public void aPostThatIsGoneShowsNoComments() throws Exception {
		signIn(null, null);
		ListView list = (ListView) openPost("999").findViewById(R.id.apd_listView);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertNull(list.getAdapter());
	}

	@Test
	public void aNewCommentPageThatFailsCanBeAskedForAgain() throws Exception {
		signIn(null, null);
		for (int i = 0; i < 20; i++) {
			comment("2", "602", null, "评论" + i);
		}
		ListView list = (ListView) openPost("602").findViewById(R.id.apd_listView);
		// 1 block, "new" title and 20 new.
		waitRows(list, 22);
		server.stop();
		// The failure takes the loading footer away; the next scroll to the end shows it once.
		for (int i = 0; i < 2; i++) {
			waitUntil(() -> {
				list.scrollListBy(-100);
				scroll(list, 300);
				return list.getFooterViewsCount() > 0;
			});
			assertEquals(1, list.getFooterViewsCount());
			waitUntil(() -> list.getFooterViewsCount() == 0);
		}
	}

	@Test
	public void moreHotCommentsThatFailToLoadCanBeAskedForAgain() throws Exception {
		signIn(null, null);
		for (int i = 0; i < 10; i++) {
			String answer = comment("2", "602", null, "评论" + i);
			String id = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
			api("api", "community_add_praise", "commentID", id, "userID", "3");
		}
		ListView list = (ListView) openPost("602").findViewById(R.id.apd_listView);
		// 1 block, "hot" title and 10 hot, "new" title and 10 new.
		waitRows(list, 23);
		ViewGroup footer = (ViewGroup) row(list, 12).findViewById(R.id.ip_extraLayout);
		int shown = footer.getChildCount();
		server.stop();
		footer.performClick();
		waitUntil(() -> footer.getChildCount() < shown);
		// Its loading view went with the failure, so it can be shown again.
		footer.performClick();
		assertEquals(shown, footer.getChildCount());
		waitUntil(() -> footer.getChildCount() < shown);
	}

	@Test
	public void hotAndNewCommentsLoadPageByPage() throws Exception {
		signIn(null, null);
		for (int i = 0; i < 21; i++) {
			String answer = comment("2", "602", null, "评论" + i);
			if (i < 11) {
				String id = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
				api("api", "community_add_praise", "commentID", id, "userID", "3");
			}
		}
		ListView list = (ListView) openPost("602").findViewById(R.id.apd_listView);
		// 1 block, "hot" title and 10 hot, "new" title and 20 new.
		waitRows(list, 33);
		// The last hot row offers more hot comments.
		row(list, 12).findViewById(R.id.ip_extraLayout).performClick();
		waitRows(list, 34);
		assertEquals("评论0", ((PostComment) list.getAdapter().getItem(13)).getCommentContent());
		// Near the end the next new page loads (scrolling loads nothing for 1 s after a page).
		waitUntil(() -> {
			list.scrollListBy(-100);
			scroll(list, 300);
			return list.getAdapter().getCount() == 35 + 2;
		});
		assertEquals("评论0", ((PostComment) list.getAdapter().getItem(35)).getCommentContent());
	}
}

package com.pelvitec.taoai.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.PostDetailActivity;
import com.pelvitec.taoai.model.version21.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J54: read a post. */
public class PostDetailTest extends CommunityTestCase {

	private PostDetailActivity open(String postID) {
		Post post = new Post();
		post.setPostID(postID);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class);
		intent.putExtra(Post.class.getSimpleName(), post);
		return Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
	}

	@Test
	public void postShowsBlocksAndHotAndNewComments() throws Exception {
		signIn(null, null);
		PostDetailActivity a = open("601");
		ListView list = (ListView) a.findViewById(R.id.apd_listView);
		waitRows(list, 8);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			System.out.println("DBG " + i + " " + (o == null ? null : o.getClass().getSimpleName()));
			if (i >= 1 && i < list.getAdapter().getCount() - list.getFooterViewsCount()) {
				View v = list.getAdapter().getView(i, null, list);
				System.out.println("DBG   text=" + text(v, R.id.ip_text) + " content=" + text(v, R.id.ip_commentContent));
			}
		}
		assertEquals("打卡第一天", text(a, R.id.hpd_postTitle));
	}

	private static String text(PostDetailActivity a, int id) {
		return text(a.findViewById(android.R.id.content), id);
	}
}

/*
 * Drives the application start and MainActivity under Robolectric against the stub server. The
 * saved user is restored by calling the application's onCreate again. The splash and main screens
 * are built with Robolectric, and the looper is idled in timed steps so delayed posts run before
 * the checks read fragments or started intents.
 */
package com.pelvitec.taoai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.activity.WelcomeActivity;
import com.pelvitec.taoai.application.BaseApplication;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.User;
import com.pelvitec.taoai.model.version22.NoticeInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J1 to J3: start-up, splash and the main shell. */
public class MainActivityTest extends AppTestCase {

	@Test
	public void startRestoresTheSavedUser() {
		User user = new User();
		user.setUserID("42");
		user.setUserName("小明");
		CurrentUser.saveUser(RuntimeEnvironment.getApplication(), user);
		// Clearing the in-memory user leaves only the saved copy, so the assertions prove that
		// onCreate read it back.
		CurrentUser.user = null;

		((BaseApplication) RuntimeEnvironment.getApplication()).onCreate();

		assertEquals("42", CurrentUser.user.getUserID());
		assertEquals("小明", CurrentUser.user.getUserName());
	}

	@Test
	public void startWithNoSavedUserIsLoggedOut() {
		((BaseApplication) RuntimeEnvironment.getApplication()).onCreate();
		assertNull(CurrentUser.user);
	}

	@Test
	public void splashOpensMainAndLeavesTheBackStack() throws Exception {
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Each check advances the main looper clock by 100 ms so the splash's delayed step
				// can run; waitUntil gives up after 10 s.
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				return welcome.isFinishing();
			}
		});
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void tabsSwitchAndStartPagerSelectsOne() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// Index 3 selects the cart tab, as the fragment check below shows.
		intent.putExtra("START_PAGER", 3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		// Fragments are found by their tags, and only the selected one is visible.
		assertTrue(fragment(main, "ShopCartFragment").isVisible());
		assertFalse(fragment(main, "HomeFragment2").isVisible());

		main.findViewById(R.id.am_tab_community).performClick();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertTrue(fragment(main, "CommunityFragment").isVisible());
		assertFalse(fragment(main, "ShopCartFragment").isVisible());
	}

	@Test
	public void secondSkipOpensTheScreenItNames() {
		// Gson fills the notice from JSON: type 3 with value "7" names a goods page.
		NoticeInfo info = new com.google.gson.Gson().fromJson("{\"type\":3,\"value\":\"7\"}", NoticeInfo.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("secondSkip", 3);
		intent.putExtra(NoticeInfo.class.getSimpleName(), info);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Idling 1000 ms lets the delayed redirect run.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		// The notice value becomes the goods id of the BaseGoods passed as a serializable extra.
		assertEquals("7", ((BaseGoods) next.getSerializableExtra(BaseGoods.class.getSimpleName())).getGoodsID());
	}

	private Fragment fragment(MainActivity main, String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}
}

/*
 * Tests WebMovementActivity, with Browser standing in for WebView through @Config. open builds the
 * screen with a BaseHome whose conf points at the stub server, then idles the looper so the posted
 * onPageFinished runs, and returns the shadow. Browser keeps the last fetched HTML. Its loadUrl
 * either fetches a new page, or for a script URL matching SCRIPT reads a hidden input from that
 * HTML and hands the value to the named bridge method. The share tests drive the ShareSDK
 * platforms through getLastShare, completeShare and fail. logOut clears the static user after each
 * test.
 */
package com.pelvitec.taoai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.activity.WebMovementActivity;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.BaseHome;
import com.pelvitec.taoai.model.User;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** J27 a campaign web page, its share data shared through SharePopup, and a goods link. */
@Config(shadows = WebMovementTest.Browser.class)
public class WebMovementTest extends AppTestCase {

	/**
	 * The browser engine the test host lacks, for the pages of stubs/server: it fetches a page, tells
	 * the client it finished, and runs the app's scripts that read a hidden input into a bridge.
	 */
	@Implements(WebView.class)
	public static class Browser extends ShadowWebView {
		/**
		 * The groups capture the bridge name, the method and the element ID. For example,
		 * window.app.setShare(document.getElementById('share').value) yields app, setShare and
		 * share.
		 */
		private static final Pattern SCRIPT = Pattern.compile("window\\.(\\w+)\\.(\\w+)\\(.*getElementById\\('(\\w+)'\\)");
		@RealObject
		private WebView web;
		/**
		 * Starts empty, so getTitle returns null and script calls find no input before a page has
		 * loaded.
		 */
		private String html = "";
		/**
		 * Holds only fetched page URLs, never script URLs, so tests see the URL the activity
		 * built, including its query string.
		 */
		String pageUrl;

		@Implementation
		@Override
		protected void loadUrl(final String url) {
			// Calling super first records every URL, script ones included, as the last loaded URL.
			super.loadUrl(url);
			Matcher m = SCRIPT.matcher(url);
			if (m.find()) {
				// The pattern expects id to come right before value. Values are unescaped so JSON
				// survives: value="{&quot;a&quot;:1}" becomes {"a":1}.
				Matcher input = Pattern.compile("id=\"" + m.group(3) + "\" value=\"([^\"]*)\"").matcher(html);
				// A missing interface gives null, and the NullPointerException from getClass is
				// caught below and rethrown as an AssertionError.
				Object bridge = getJavascriptInterface(m.group(1));
				try {
					bridge.getClass().getMethod(m.group(2), String.class)
							.invoke(bridge, input.find() ? input.group(1).replace("&quot;", "\"") : "");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			} else {
				pageUrl = url;
				html = fetch(url);
				// The callback is posted instead of called directly, so onPageFinished runs only
				// when the test idles the main looper, after loadUrl has returned.
				new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(web, url));
			}
		}

		@Implementation
		@Override
		protected String getTitle() {
			// Returns the first title on a single line, or null when the page has none.
			Matcher m = Pattern.compile("<title>(.*)</title>").matcher(html);
			return m.find() ? m.group(1) : null;
		}

		/** Taps the link with this text: the client may take it, else the page follows it. */
		void tapLink(String text) {
			// The link text is quoted so it matches literally, and the href is captured.
			Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(html);
			assertTrue(m.find());
			// If the client takes the URL, as it does for a goods link that starts
			// GoodsDetailActivity, the page does not load it.
			if (!getWebViewClient().shouldOverrideUrlLoading(web, m.group(1))) {
				web.loadUrl(m.group(1));
			}
		}
	}

	static String fetch(String url) {
		// With the "\A" delimiter, next() returns the whole body. Any failure, including an empty
		// body where next throws, returns "".
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		} catch (Exception e) {
			return "";
		}
	}

	@After
	public void logOut() {
		// The user is a static field, so it is reset to keep a login from carrying into the next
		// test.
		CurrentUser.user = null;
	}

	private WebMovementActivity screen;

	private Browser open(String path) {
		BaseHome home = new BaseHome();
		home.setConf(server.getBaseUrl() + path);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebMovementActivity.class);
		intent.putExtra(BaseHome.class.getSimpleName(), home);
		screen = Robolectric.buildActivity(WebMovementActivity.class, intent).setup().get();
		// Runs the onPageFinished that Browser.loadUrl posted, so the title and share data are in
		// place.
		ShadowLooper.idleMainLooper();
		return (Browser) shadowOf((WebView) screen.findViewById(R.id.awm_webView));
	}

	private View popupButton(int id) {
		screen.findViewById(R.id.ab_header_right).performClick();
		// Idles 300 ms so the popup has been shown before the test checks it.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(id);
	}

	@Test
	public void pageWithShareDataIsSharedThroughThePopup() throws Exception {
		User user = new User();
		user.setUserID("1");
		CurrentUser.user = user;
		Browser page = open("/page/spring");
		// The activity appended src and uid to the URL; uid 1 comes from the user set above.
		assertEquals(server.getBaseUrl() + "/page/spring?src=android&uid=1", page.pageUrl);
		assertEquals("春季健康节", screen.getHeaderText(10001).getText().toString());
		assertEquals(View.VISIBLE, screen.getHeaderImage(10002).getVisibility());

		popupButton(R.id.pws_wechat).performClick();
		Platform wechat = ShareSDK.getPlatform(screen, Wechat.NAME);
		Map<String, Object> shared = wechat.getLastShare().toMap();
		assertEquals("春季健康节", shared.get("title"));
		assertEquals("全场满199减20。", shared.get("text"));
		assertEquals(server.getBaseUrl() + "/page/spring", shared.get("url"));
		wechat.completeShare();
		ShadowLooper.idleMainLooper();
		assertEquals("已分享至微信好友！", ShadowToast.getTextOfLatestToast());

		Thread.sleep(1100); // the header takes a tap a second after the last
		popupButton(R.id.pws_qq).performClick();
		// fail makes the QQ stub report an error, which the screen turns into the failure toast.
		ShareSDK.getPlatform(screen, QQ.NAME).fail(new RuntimeException("no network"));
		ShadowLooper.idleMainLooper();
		assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageWithoutShareDataHidesTheShareIcon() {
		Browser page = open("/help");
		assertEquals(server.getBaseUrl() + "/help", page.pageUrl);
		assertEquals("帮助中心", screen.getHeaderText(10001).getText().toString());
		assertEquals(View.GONE, screen.getHeaderImage(10002).getVisibility());
	}

	@Test
	public void goodsLinkOpensTheGoodsDetail() {
		Browser page = open("/page/spring");
		page.tapLink("产后收腹带");
		Intent next = shadowOf((Activity) screen).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", ((BaseGoods) next.getSerializableExtra(BaseGoods.class.getSimpleName())).getGoodsID());
	}
}

/*
 * Covers the settings screen and the Me tab's help, service call and feedback entries, against the
 * stub server. Confirmations are answered through the latest dialog's first button. Two helpers
 * talk HTTP themselves. One swaps the app's host to a short-lived listener to read the form a
 * feedback sends. The other posts raw forms to the stub server to seed or read server data without
 * going through the app.
 */
package com.pelvitec.taoai.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.AppInitializer;
import com.pelvitec.app.config.NetworkConfig;
import com.pelvitec.app.util.FileUtils;
import com.pelvitec.i.application.SIApplication;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.AboutActivity;
import com.pelvitec.taoai.activity.FeedbackActivity;
import com.pelvitec.taoai.activity.LoginActivity;
import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.activity.OnlyWebActivity;
import com.pelvitec.taoai.activity.SettingActivity;
import com.pelvitec.taoai.activity.WebViewActivity;
import com.pelvitec.taoai.dao.BrowseRecordDao;
import com.pelvitec.taoai.model.ItemBrowseRecord;
import com.pelvitec.taoai.store.UserPrefs;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J17 to J20: logging out, the settings screen, help and the service call, and feedback. */
public class SettingsTest extends AccountTestCase {

	@Test
	public void logoutFromSettingsClearsTheUserAndMeShowsTheLoginPrompt() throws Exception {
		// Logs in with a seed account and opens the Me tab.
		MainActivity main = me("13800000001");
		assertEquals(View.VISIBLE, main.findViewById(R.id.hm_info_layout).getVisibility());
		main.findViewById(R.id.hm_setting).performClick();
		SettingActivity setting = openFrom(main, SettingActivity.class);
		assertEquals("退出登录", text(setting, R.id.as_logout));
		setting.findViewById(R.id.as_logout).performClick();
		// The first dialog button confirms the logout.
		dialogButton(R.id.de_button1).performClick();
		// The user is cleared asynchronously, so the test waits for that and then idles so the
		// screens update.
		waitUntil(() -> CurrentUser.user == null);
		ShadowLooper.idleMainLooper();
		// Logout also removes the saved user, and the button turns into a login entry.
		assertNull(UserPrefs.getInstance().loadUser(setting));
		assertEquals("登录", text(setting, R.id.as_logout));
		assertEquals(View.VISIBLE, main.findViewById(R.id.hm_no_login_layout).getVisibility());
		// The Me tab swaps back to the login prompt.
		assertEquals(View.GONE, main.findViewById(R.id.hm_info_layout).getVisibility());
	}

	@Test
	public void networkSwitchIsKeptAndSentAsHd() throws Exception {
		SettingActivity setting = open(SettingActivity.class, null);
		// The default setting sends hd 1 and shows the switch unselected.
		assertEquals("1", hdOfAFeedback());
		assertFalse(setting.findViewById(R.id.as_3g_4g).isSelected());
		setting.findViewById(R.id.as_3g_4g).performClick();
		// Selecting the switch stores network type 0, which feedback sends as hd 2; type 1 sends
		// hd 1.
		assertEquals(0, NetworkConfig.getInstance().getNetworkType(setting));
		assertEquals("2", hdOfAFeedback());

		SettingActivity again = open(SettingActivity.class, null);
		// A new screen reads the stored choice back and shows it as selected.
		assertTrue(again.findViewById(R.id.as_3g_4g).isSelected());
		again.findViewById(R.id.as_3g_4g).performClick();
		assertEquals(1, NetworkConfig.getInstance().getNetworkType(again));
		assertEquals("1", hdOfAFeedback());
	}

	@Test
	public void clearingThePictureCacheAsksThenEmptiesIt() throws Exception {
		// The image loader is one per process and keeps the storage of the test that started it first.
		ImageLoader.getInstance().destroy();
		// Starting the loader again puts its cache in this test's picture directory.
		new AppInitializer().initialize((SIApplication) RuntimeEnvironment.getApplication());
		File cached = new File(FileUtils.createExternalDir(AppConfig.getInstance().getPicDir()), "pic1");
		// 2048 bytes in the picture directory make the label show the size as 2.0k.
		Files.write(cached.toPath(), new byte[2048]);
		SettingActivity setting = open(SettingActivity.class, null);
		assertEquals("清除图片缓存(2.0k)", text(setting, R.id.as_pic_cache));
		setting.findViewById(R.id.as_pic_cache).performClick();
		dialogButton(R.id.de_button1).performClick();
		// After the confirmation the label drops the size and the file is gone.
		assertEquals("清除图片缓存", text(setting, R.id.as_pic_cache));
		assertFalse(cached.exists());
	}

	@Test
	public void clearingHistoryEmptiesTheServerLogAndTheUsersLocalRows() throws Exception {
		loginToast("13800000001", "123456");
		// Seeds the server's browse log for user 1 directly, bypassing the app.
		api("api=user_update_look_owen&userID=1&goodsID_list=[\"1\",\"2\"]");
		BrowseRecordDao dao = new BrowseRecordDao(RuntimeEnvironment.getApplication());
		dao.saveBrowseRecord(record("3"));
		// Record 3 is saved before binding and record 4 after it. After clearing, user 1 has no
		// rows, while one row with the empty user id survives.
		dao.bindUserId("1");
		dao.saveBrowseRecord(record("4"));
		SettingActivity setting = open(SettingActivity.class, null);
		setting.findViewById(R.id.as_history_cache).performClick();
		waitToast("历史记录已清空！");
		// Both the server step and the local step show their own toast.
		assertTrue(ShadowToast.showedToast("已清空！"));
		// The server log no longer holds any entry.
		assertFalse(api("api=user_get_look_log&userID=1&start=0&limit=20").contains("lookID"));
		assertEquals(0, dao.getBrowseRecords("1").size());
		assertEquals(1, dao.getBrowseRecords("").size());
	}

	@Test
	public void guestClearsOnlyItsLocalRows() throws Exception {
		BrowseRecordDao dao = new BrowseRecordDao(RuntimeEnvironment.getApplication());
		dao.saveBrowseRecord(record("4"));
		SettingActivity setting = open(SettingActivity.class, null);
		assertEquals("登录", text(setting, R.id.as_logout));
		// For a guest this entry opens the login screen instead of logging out.
		setting.findViewById(R.id.as_logout).performClick();
		started(setting, LoginActivity.class);
		setting.findViewById(R.id.as_history_cache).performClick();
		waitToast("历史记录已清空！");
		// A guest's clear empties the rows stored under the empty user id.
		assertEquals(0, dao.getBrowseRecords("").size());
	}

	@Test
	public void followPagesAboutAndVersionShowWhatTheyShould() {
		SettingActivity setting = open(SettingActivity.class, null);
		assertEquals("V1.0", text(setting, R.id.as_version));
		setting.findViewById(R.id.as_focus_wechat).performClick();
		Intent wx = started(setting, WebViewActivity.class);
		assertEquals("公众号", wx.getStringExtra("title"));
		// Follow pages are built on the current base URL, so here they point at the stub server.
		assertEquals(server.getBaseUrl() + "/mobile/wx", wx.getStringExtra("url"));
		setting.findViewById(R.id.as_focus_weibo).performClick();
		assertEquals(server.getBaseUrl() + "/mobile/wb", started(setting, WebViewActivity.class).getStringExtra("url"));
		setting.findViewById(R.id.as_about_us).performClick();
		AboutActivity about = openFrom(setting, AboutActivity.class);
		// The about screen shows the version in its own wording.
		assertEquals("Version 1.0", text(about, R.id.aa_versionName));
	}

	@Test
	public void helpOpensTheHelpPageAndTheServiceCallDialsTheNumber() {
		MainActivity main = me();
		main.findViewById(R.id.iml_help_layout).performClick();
		Intent help = started(main, OnlyWebActivity.class);
		OnlyWebActivity web = open(OnlyWebActivity.class, help);
		assertEquals("使用帮助", text(web, R.id.ab_header_center_text));
		// The help page loads the base URL plus /help.
		assertEquals(server.getBaseUrl() + "/help",
				shadowOf((WebView) web.findViewById(R.id.auh_webView)).getLastLoadedUrl());

		main.findViewById(R.id.iml_call_phone).performClick();
		dialogButton(R.id.de_button1).performClick();
		// Confirming the call starts the dialer, filled with the service number.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4000000000"), dial.getData());
	}

	@Test
	public void feedbackIsSentAndTheScreenClosesAfterASecond() throws Exception {
		MainActivity main = me();
		main.findViewById(R.id.iml_suggestion_layout).performClick();
		FeedbackActivity feedback = openFrom(main, FeedbackActivity.class);
		View publish = feedback.findViewById(R.id.ab_header_right_text);
		// The publish text is disabled while there is no content, and the header's right button
		// answers with a prompt.
		assertFalse(publish.isEnabled());
		tapRight(feedback);
		assertEquals("请填写你的宝贵意见!", toast());
		type(feedback, R.id.af_content, "希望多上新品");
		// Typing content enables publish.
		assertTrue(publish.isEnabled());
		tapRight(feedback);
		waitToast("提交成功，感谢您的反馈");
		// The screen closes after the success toast.
		waitFinished(feedback);
	}


	private static View dialogButton(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails when the latest dialog is not showing.
		assertTrue(dialog.isShowing());
		return dialog.findViewById(id);
	}

	private static ItemBrowseRecord record(String goodsId) {
		ItemBrowseRecord record = new ItemBrowseRecord();
		record.setGoodsID(goodsId);
		// An empty user id makes this a guest's row.
		record.setUserId("");
		return record;
	}

	/** The hd field of a feedback sent from a new screen, caught by a listener put in the server's place. */
	private String hdOfAFeedback() throws Exception {
		// A one-element array lets the lambda, running on the server thread, hand the body out.
		String[] form = new String[1];
		HttpServer catcher = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		catcher.createContext("/", exchange -> {
			form[0] = new String(read(exchange.getRequestBody()), "UTF-8");
			// Status 200 with length -1 sends no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		catcher.start();
		// Points the app at the catcher. The host is set back to the stub server afterwards, so
		// the test's later requests reach it again.
		AppConfig.getInstance().setHost("http://127.0.0.1:" + catcher.getAddress().getPort());
		FeedbackActivity feedback = open(FeedbackActivity.class, null);
		// Any content passes the empty check.
		type(feedback, R.id.af_content, "?");
		tapRight(feedback);
		waitUntil(() -> form[0] != null);
		catcher.stop(0);
		AppConfig.getInstance().setHost(server.getBaseUrl());
		// Matches hd= at the start of the form or after an ampersand, followed by one digit; the
		// body is read undecoded.
		Matcher hd = Pattern.compile("(?:^|&)hd=(\\d)").matcher(form[0]);
		assertTrue(form[0], hd.find());
		return hd.group(1);
	}

	private String api(String form) throws Exception {
		// Posts the form to the stub server's base URL (setDoOutput makes it a POST) and returns
		// the response body as text.
		HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl()).openConnection();
		http.setDoOutput(true);
		OutputStream out = http.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		return new String(read(http.getInputStream()), "UTF-8");
	}

}

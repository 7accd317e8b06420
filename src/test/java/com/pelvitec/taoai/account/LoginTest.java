/*
 * Exercises LoginActivity through its views. It covers phone and password login against the stub
 * server's seed accounts, and local checks of empty fields. Third-party logins are driven through
 * the ShareSDK platform objects, which the test completes or fails by hand. Results are read from
 * the toast, CurrentUser, the user saved in UserPrefs and the broadcasts the application recorded.
 */
package com.pelvitec.taoai.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.LoginActivity;
import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.store.UserPrefs;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J10 and J11: logging in by phone and password, and through a third-party platform. */
public class LoginTest extends AccountTestCase {

	@Test
	public void phoneLoginFromMeSavesTheUserAndMeShowsNameAndRank() throws Exception {
		MainActivity main = me();
		// The logged-out prompt on the Me tab opens the login screen.
		main.findViewById(R.id.hm_no_login_layout).performClick();
		LoginActivity login = openFrom(main, LoginActivity.class);
		type(login, R.id.al_phone, "13800000001");
		type(login, R.id.al_passowrd, "123456");
		login.findViewById(R.id.al_login).performClick();
		// The screen closes after the successful login, so the checks below run once the answer
		// has been handled.
		waitFinished(login);

		assertEquals("登陆成功", toast());
		assertEquals("1", CurrentUser.user.getUserID());
		// Platform 0 marks a phone login; the tests below show 1 for Weibo and 2 for QQ.
		assertEquals(0, CurrentUser.user.getPlatform());
		assertEquals("小美", UserPrefs.getInstance().loadUser(login).getUserName());
		// The Me tab updates through the main looper, so it is idled before its views are read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("小美", text(main, R.id.hm_name));
		assertEquals("LV3", text(main, R.id.hm_level));
		assertEquals(View.GONE, main.findViewById(R.id.hm_no_login_layout).getVisibility());
	}

	@Test
	public void wrongPasswordShowsTheMappedTextAndBroadcastsTheFailureCode() throws Exception {
		LoginActivity login = typedLogin("13800000001", "654321");
		login.findViewById(R.id.al_login).performClick();
		waitToast("密码错误");
		Intent failed = last(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
		assertEquals("ACTION_LOGIN_FAILED", failed.getAction());
		// Code 3 is the failure code carried in the broadcast's "code" extra for a wrong password;
		// -1 would mean the extra is missing.
		assertEquals(3, failed.getIntExtra("code", -1));
		assertNull(CurrentUser.user);
		// A failed login keeps the screen open for another try.
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyPhoneThenEmptyPasswordEachShowTheirToast() {
		LoginActivity login = typedLogin("", "123456");
		login.findViewById(R.id.al_login).performClick();
		// Checked without waiting, because empty fields are refused locally before any request.
		assertEquals("请输入手机号", toast());
		type(login, R.id.al_phone, "13800000001");
		type(login, R.id.al_passowrd, "");
		login.findViewById(R.id.al_login).performClick();
		assertEquals("请输入密码", toast());
		// Neither case sends any broadcast.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void qqLoginSendsWhatTheSdkHandedWithTheAvatarSizeAt100AndKeepsThePlatform() throws Exception {
		LoginActivity login = typedLogin("", "");
		login.findViewById(R.id.al_qq).performClick();
		Platform qq = ShareSDK.getPlatform(login, QQ.NAME);
		// The tap only starts authorizing; the test then completes it with the account data the
		// SDK hands over.
		assertEquals(Platform.ACTION_AUTHORIZING, qq.getPendingAction());
		qq.completeAuthorize("qq-77", "小Q", "m", "http://q.qlogo.cn/qqapp/1101403/E40F77/40");
		waitFinished(login);
		assertEquals("小Q", CurrentUser.user.getUserName());
		// The size segment at the end of the avatar address changes from 40 to 100.
		assertEquals("http://q.qlogo.cn/qqapp/1101403/E40F77/100", CurrentUser.user.getAvatarUrl());
		// Gender "m" maps to sex 1.
		assertEquals(1, CurrentUser.user.getSex());
		assertEquals(2, CurrentUser.user.getPlatform());
		assertEquals(2, UserPrefs.getInstance().loadUser(login).getPlatform());
		assertEquals("ACTION_LOGIN_SUCCESS", last(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()).getAction());
	}

	@Test
	public void weiboLoginDropsTheOldSessionFirstAndKeepsType1() throws Exception {
		Platform weibo = ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), SinaWeibo.NAME);
		weibo.completeAuthorize("old", "旧号", "m", "");
		LoginActivity login = typedLogin("", "");
		login.findViewById(R.id.al_sina_weibo).performClick();
		// Tapping removes the previous Weibo session before authorizing again.
		assertFalse(weibo.isValid());
		weibo.completeAuthorize("wb-9", "微博君", "f", "http://tva.sinaimg.cn/9.jpg");
		waitFinished(login);
		assertEquals("微博君", CurrentUser.user.getUserName());
		// Gender "f" maps to sex 2.
		assertEquals(2, CurrentUser.user.getSex());
		assertEquals(1, CurrentUser.user.getPlatform());
	}

	@Test
	public void wechatFailureSaysTheAppIsNotInstalled() {
		LoginActivity login = typedLogin("", "");
		login.findViewById(R.id.al_wechat).performClick();
		ShareSDK.getPlatform(login, Wechat.NAME).fail(new RuntimeException("not installed"));
		// The failure is reported through the main looper, so it is idled before the toast is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals("您还没安装微信客户端！", toast());
		assertNull(CurrentUser.user);
	}

	private LoginActivity typedLogin(String phone, String password) {
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.al_phone, phone);
		type(login, R.id.al_passowrd, password);
		return login;
	}

	private static Intent last(java.util.List<Intent> intents) {
		// Returns the most recent broadcast; it throws on an empty list.
		return intents.get(intents.size() - 1);
	}
}

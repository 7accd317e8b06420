package com.pelvitec.taoai.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.LoginActivity;
import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.store.UserPrefs;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J10 and J11: logging in by phone and password, and through a third-party platform. */
public class LoginTest extends AppTestCase {

	@Test
	public void phoneLoginFromMeSavesTheUserAndMeShowsNameAndRank() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		start.putExtra("START_PAGER", 4);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		main.findViewById(R.id.hm_no_login_layout).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		((TextView) login.findViewById(R.id.al_phone)).setText("13800000001");
		((TextView) login.findViewById(R.id.al_passowrd)).setText("123456");
		login.findViewById(R.id.al_login).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});

		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", CurrentUser.user.getUserID());
		assertEquals(0, CurrentUser.user.getPlatform());
		assertEquals("小美", UserPrefs.getInstance().loadUser(login).getUserName());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("小美", ((TextView) main.findViewById(R.id.hm_name)).getText().toString());
		assertEquals("LV3", ((TextView) main.findViewById(R.id.hm_level)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.hm_no_login_layout).getVisibility());
	}

	@Test
	public void wrongPasswordShowsTheMappedTextAndBroadcastsTheFailureCode() throws Exception {
		final LoginActivity login = typedLogin("13800000001", "654321");
		login.findViewById(R.id.al_login).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		Intent failed = last(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
		assertEquals("ACTION_LOGIN_FAILED", failed.getAction());
		assertEquals(3, failed.getIntExtra("code", -1));
		assertNull(CurrentUser.user);
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyPhoneThenEmptyPasswordEachShowTheirToast() {
		LoginActivity login = typedLogin("", "123456");
		login.findViewById(R.id.al_login).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((TextView) login.findViewById(R.id.al_phone)).setText("13800000001");
		((TextView) login.findViewById(R.id.al_passowrd)).setText("");
		login.findViewById(R.id.al_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void qqLoginSendsWhatTheSdkHandedWithTheAvatarSizeAt100AndKeepsThePlatform() throws Exception {
		final LoginActivity login = typedLogin("", "");
		login.findViewById(R.id.al_qq).performClick();
		Platform qq = ShareSDK.getPlatform(login, QQ.NAME);
		assertEquals(Platform.ACTION_AUTHORIZING, qq.getPendingAction());
		qq.completeAuthorize("qq-77", "小Q", "m", "http://q.qlogo.cn/qqapp/77/40");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals("小Q", CurrentUser.user.getUserName());
		assertEquals("http://q.qlogo.cn/qqapp/77/100", CurrentUser.user.getAvatarUrl());
		assertEquals(1, CurrentUser.user.getSex());
		assertEquals(2, CurrentUser.user.getPlatform());
		assertEquals(2, UserPrefs.getInstance().loadUser(login).getPlatform());
		assertEquals("ACTION_LOGIN_SUCCESS", last(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()).getAction());
	}

	@Test
	public void weiboLoginDropsTheOldSessionFirstAndKeepsType1() throws Exception {
		Platform weibo = ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), SinaWeibo.NAME);
		weibo.completeAuthorize("old", "旧号", "m", "");
		final LoginActivity login = typedLogin("", "");
		login.findViewById(R.id.al_sina_weibo).performClick();
		assertFalse(weibo.isValid());
		weibo.completeAuthorize("wb-9", "微博君", "f", "http://tva.sinaimg.cn/9.jpg");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals("微博君", CurrentUser.user.getUserName());
		assertEquals(2, CurrentUser.user.getSex());
		assertEquals(1, CurrentUser.user.getPlatform());
	}

	@Test
	public void wechatFailureSaysTheAppIsNotInstalled() {
		LoginActivity login = typedLogin("", "");
		login.findViewById(R.id.al_wechat).performClick();
		ShareSDK.getPlatform(login, Wechat.NAME).fail(new RuntimeException("not installed"));
		ShadowLooper.idleMainLooper();
		assertEquals("您还没安装微信客户端！", ShadowToast.getTextOfLatestToast());
		assertNull(CurrentUser.user);
	}

	private LoginActivity typedLogin(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.al_phone)).setText(phone);
		((TextView) login.findViewById(R.id.al_passowrd)).setText(password);
		return login;
	}

	private static Intent last(java.util.List<Intent> intents) {
		return intents.get(intents.size() - 1);
	}
}

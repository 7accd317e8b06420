/*
 * Walks the registration and password reset screens against the stub server, reading the SMS codes
 * the server issued. Each flow is chained by hand: a click starts the next screen, whose intent is
 * checked and then built. Results are fed back with receiveResult so the calling screen's response
 * can be checked. A login on a fresh screen at the end shows which password the server now
 * accepts.
 */
package com.pelvitec.taoai.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.InputPhoneActivity;
import com.pelvitec.taoai.activity.LoginActivity;
import com.pelvitec.taoai.activity.RegisterActivity;
import com.pelvitec.taoai.activity.ResetPasswordActivity;
import com.pelvitec.taoai.store.UserPrefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J12 and J13: registering with an SMS code, and resetting a forgotten password. */
public class RegisterAndResetTest extends AccountTestCase {

	@Test
	public void quickRegisterSendsACodeCreatesTheAccountLogsInAndClosesLogin() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.al_fast_register).performClick();
		Intent next = started(login, RegisterActivity.class);
		RegisterActivity register = open(RegisterActivity.class, next);
		// askCode waits for the "sent" toast and returns the code the server issued for that
		// number.
		type(register, R.id.ar_code, askCode(register, R.id.ar_phone, R.id.ar_get_code, "13900000009"));
		type(register, R.id.ar_password, "abc123");
		// Submits through the header's right button, after the 1 s tap guard.
		tapRight(register);
		waitFinished(register);

		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals("13900000009", CurrentUser.user.getMobile());
		assertEquals(0, CurrentUser.user.getPlatform());
		// The registered user is both the current user and the saved one.
		assertEquals(CurrentUser.user.getUserID(), UserPrefs.getInstance().loadUser(register).getUserID());
		Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("ACTION_LOGIN_SUCCESS", broadcast.getAction());
		// Handing RESULT_OK back to the login screen makes it close as well.
		shadowOf(login).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		// The new account's password now works on the server.
		assertEquals("登陆成功", loginToast("13900000009", "abc123"));
	}

	@Test
	public void registerChecksThePhoneTheCodeAndATakenNumber() throws Exception {
		RegisterActivity register = open(RegisterActivity.class, null);
		// A seven-digit number is refused on the spot, without a request.
		type(register, R.id.ar_phone, "1390000");
		register.findViewById(R.id.ar_get_code).performClick();
		assertEquals("请输入正确的手机号！", toast());
		type(register, R.id.ar_phone, "13800000001");
		register.findViewById(R.id.ar_get_code).performClick();
		// A seed account's number is refused by the server.
		waitToast("该手机号已注册");

		type(register, R.id.ar_phone, "13900000009");
		tapRight(register);
		// An empty code and then an empty password are refused locally, in that order, before
		// anything is sent.
		assertEquals("请输入验证码！", toast());
		type(register, R.id.ar_code, "000000");
		tapRight(register);
		assertEquals("请输入密码！", toast());
		type(register, R.id.ar_password, "abc123");
		tapRight(register);
		// "000000" is not the issued code, so the server refuses it and no one is logged in.
		waitToast("验证码错误");
		assertNull(CurrentUser.user);
		assertFalse(register.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetBySmsCodeAndOnlyTheNewOneLogsIn() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.al_forget_password).performClick();
		Intent toInput = started(login, InputPhoneActivity.class);
		InputPhoneActivity input = open(InputPhoneActivity.class, toInput);
		type(input, R.id.aip_phone, "1380000000");
		// Next stays disabled for ten digits and becomes enabled at eleven.
		assertFalse(input.findViewById(R.id.aip_next_step).isEnabled());
		type(input, R.id.aip_phone, "13800000002");
		assertTrue(input.findViewById(R.id.aip_next_step).isEnabled());
		input.findViewById(R.id.aip_next_step).performClick();
		Intent toReset = started(input, ResetPasswordActivity.class);

		ResetPasswordActivity reset = open(ResetPasswordActivity.class, toReset);
		// The reset screen shows the phone it was given and asks for a code as soon as it opens,
		// before any tap.
		assertEquals("13800000002", text(reset, R.id.arp_phone));
		waitToast("验证码已发送");
		type(reset, R.id.arp_code, server.smsCode("13800000002"));
		type(reset, R.id.arp_password, "newpass");
		tapRight(reset);
		waitFinished(reset);

		// The reset screen's result goes back to the phone screen, which then closes. The login
		// screen, given the phone screen's result, stays open.
		shadowOf(input).receiveResult(toReset, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
		assertTrue(input.isFinishing());
		shadowOf(login).receiveResult(toInput, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		assertFalse(login.isFinishing());
		// After the reset, only the new password is accepted.
		assertEquals("密码错误", loginToast("13800000002", "123456"));
		assertEquals("登陆成功", loginToast("13800000002", "newpass"));
	}

	@Test
	public void resetWithAWrongCodeKeepsTheOldPassword() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class);
		// Opened directly with the phone in the "phone" extra, as the phone screen passes it.
		intent.putExtra("phone", "13800000002");
		ResetPasswordActivity reset = open(ResetPasswordActivity.class, intent);
		waitToast("验证码已发送");
		tapRight(reset);
		assertEquals("请输入验证码！", toast());
		type(reset, R.id.arp_code, "000000");
		type(reset, R.id.arp_password, "newpass");
		tapRight(reset);
		waitToast("验证码错误");
		assertFalse(reset.isFinishing());
		// The refused reset left the seed password working.
		assertEquals("登陆成功", loginToast("13800000002", "123456"));
	}
}

/*
 * Registers an account by phone: the get-code button requests an SMS code for an 11-character
 * number, and the header's right button checks that phone, code and password are filled before
 * onRefresh sends user_register. The shared presenter handles that reply; on code 0
 * onRegisterSuccess stores the returned User as the current user, broadcasts ACTION_LOGIN_SUCCESS
 * within this app's package and finishes with RESULT_OK. Server error codes are shown through
 * ErrorMessageManager; on failure or cancel the screen simply stays as it was.
 */
package com.pelvitec.taoai.activity;

import android.content.Intent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.DeviceUtil;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.widget.SIEditText;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.model.User;
import com.pelvitec.taoai.util.CommonUtils;

import org.apache.http.Header;

/**
 * 手机号注册：获取短信验证码，再以手机号、验证码和密码注册。注册成功即为登录，LoginActivity 收到
 * RESULT_OK 后关闭。
 */
public class RegisterActivity extends SIActivity {

	private SIEditText phoneInput;
	private SIEditText codeInput;
	private SIEditText passwordInput;
	private SITextView getCodeButton;

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_register);

		// Parses the user_register reply, whose data is the new User passed to onRegisterSuccess.
		presenter = new ResponseHandler<SIData<User>>(new TypeToken<SIData<User>>() {}.getType()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content, SIData<User> result) {
				if (result != null && result.getCode() == 0) {
					onRegisterSuccess(result.getData());
				} else if (result != null) {
					ErrorMessageManager.getInstance(null).showError(RegisterActivity.this, result.getCode(), result.getMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content, SIData<User> result) {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {}
		};
	}

	@Override
	public void initView() {
		super.initView();

		phoneInput		= (SIEditText) findViewById(R.id.ar_phone);
		codeInput		= (SIEditText) findViewById(R.id.ar_code);
		passwordInput	= (SIEditText) findViewById(R.id.ar_password);
		getCodeButton	= (SITextView) findViewById(R.id.ar_get_code);
	}

	@Override
	public void initListener() {
		super.initListener();

		setOnHeaderClickListener(new OnHeaderClickListener() {

			@Override
			public void onRightClick() {
				// Checks stop at the first empty field with a toast; only when all three are
				// filled is a request sent.
				if (CommonUtils.isEmpty3(phoneInput.getEditableText().toString())) {
					ToastUtils.showLongToast(RegisterActivity.this, "请输入手机号！");
				} else if (CommonUtils.isEmpty3(codeInput.getEditableText().toString())) {
					ToastUtils.showLongToast(RegisterActivity.this, "请输入验证码！");
				} else if (CommonUtils.isEmpty3(passwordInput.getEditableText().toString())) {
					ToastUtils.showLongToast(RegisterActivity.this, "请输入密码！");
				} else {
					onRefresh();
				}
			}

			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onCenterClick() {
			}
		});
		// Taps on the get-code button reach onClick below.
		getCodeButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();

		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderText(10001, "注册");
		setHeaderText(10002, "完成");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ar_get_code:
			sendCode();
			break;
		default:
			break;
		}
	}

	private void sendCode() {
		// Only the length is checked, not the characters: any 11-character entry passes.
		if (phoneInput.getEditableText().toString().length() != 11) {
			ToastUtils.showLongToast(this, "请输入正确的手机号！");
			return;
		}
		// The code request gets its own handler, so the shared presenter stays bound to the
		// register reply.
		UserManager.getInstance().requestAsync("user_regist_send_mobile_verification",
				new String[] { phoneInput.getEditableText().toString() },
				new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {}.getType()) {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String content, SIData<Void> result) {
						// Success only shows a toast; each further tap sends another code request.
						if (result != null && result.getCode() == 0) {
							ToastUtils.showLongToast(RegisterActivity.this, "验证码已发送");
						} else if (result != null) {
							ErrorMessageManager.getInstance(null).showError(RegisterActivity.this, result.getCode(), result.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable error, String content, SIData<Void> result) {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] content) {}
				});
	}

	/**
	 * The account is registered with its mobile as the user name.
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		// Read once and sent twice, as user name and as mobile.
		String phone = phoneInput.getEditableText().toString();
		// Parameters in order: user name (the phone), password, mobile (the phone), verification
		// code and device id.
		UserManager.getInstance().requestAsync("user_register", new String[] {
				phone,
				passwordInput.getEditableText().toString(),
				phone,
				codeInput.getEditableText().toString(),
				DeviceUtil.getDeviceId() }, presenter);
	}

	/**
	 * Saves and announces the new user as a phone login does, then returns RESULT_OK so that the
	 * login screen closes too.
	 */
	private void onRegisterSuccess(User user) {
		// The platform value is set before saving, so the stored user and the broadcast copy both
		// carry it.
		user.setPlatform(0);
		CurrentUser.saveUser(this, user);
		Intent intent = new Intent();
		intent.setAction("ACTION_LOGIN_SUCCESS");
		// Setting the package limits the broadcast to receivers inside this app.
		intent.setPackage(getPackageName());
		intent.putExtra(User.class.getSimpleName(), user);
		sendBroadcast(intent);
		ToastUtils.showLongToast(this, "注册成功");
		setResult(RESULT_OK);
		finish();
	}
}

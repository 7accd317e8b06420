/*
 * Second step of a password reset: the phone from the "phone" extra is shown, a reset code is
 * requested for it as soon as initData runs and again on each get-code tap, and the header's right
 * button checks code and new password before onRefresh submits phone, code and password. On code 0
 * the shared presenter shows a toast, returns RESULT_OK with the phone in the "phone" extra, and
 * finishes. Server error codes go through ErrorMessageManager; failures, cancels and null results
 * leave the screen as it is.
 */
package com.pelvitec.taoai.activity;

import android.content.Intent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.widget.SIEditText;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.util.CommonUtils;

import org.apache.http.Header;

/**
 * 找回密码第二步：向 InputPhoneActivity 传来的手机号发送验证码，再以验证码设置新密码。
 */
public class ResetPasswordActivity extends SIActivity {

	/**
	 * Replaced only by a non-null extra, so the phone text and every request parameter get a
	 * string, never null.
	 */
	private String phone = "";

	private SITextView phoneText;
	private SIEditText codeInput;
	private SIEditText passwordInput;
	private SITextView getCodeButton;

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_reset_password);

		presenter = new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {}.getType()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content, SIData<Void> result) {
				if (result != null && result.getCode() == 0) {
					ToastUtils.showLongToast(ResetPasswordActivity.this, "密码已重置，请登录");
					// InputPhoneActivity passes the result on only when it carries data.
					Intent intent = new Intent();
					intent.putExtra("phone", phone);
					setResult(RESULT_OK, intent);
					finish();
				} else if (result != null) {
					ErrorMessageManager.getInstance(null).showError(ResetPasswordActivity.this, result.getCode(), result.getMsg());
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
		};
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		// A missing extra keeps the default value.
		if (intent != null && intent.getStringExtra("phone") != null) {
			phone = intent.getStringExtra("phone");
		}
	}

	@Override
	public void initView() {
		super.initView();

		phoneText		= (SITextView) findViewById(R.id.arp_phone);
		codeInput		= (SIEditText) findViewById(R.id.arp_code);
		passwordInput	= (SIEditText) findViewById(R.id.arp_password);
		getCodeButton	= (SITextView) findViewById(R.id.arp_get_code);
	}

	@Override
	public void initListener() {
		super.initListener();

		setOnHeaderClickListener(new OnHeaderClickListener() {

			@Override
			public void onRightClick() {
				// The phone is not checked here; it comes from the caller and cannot be edited on
				// this screen.
				if (CommonUtils.isEmpty3(codeInput.getEditableText().toString())) {
					ToastUtils.showLongToast(ResetPasswordActivity.this, "请输入验证码！");
				} else if (CommonUtils.isEmpty3(passwordInput.getEditableText().toString())) {
					ToastUtils.showLongToast(ResetPasswordActivity.this, "请输入新密码！");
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
		setHeaderText(10001, "重置密码");
		setHeaderText(10002, "完成");
		phoneText.setText(phone);
		// The code is sent as soon as the screen opens, since the caller's "next" asked for it.
		sendCode();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.arp_get_code:
			sendCode();
			break;
		default:
			break;
		}
	}

	private void sendCode() {
		// The code request gets its own handler, so the shared presenter stays bound to the reset
		// reply; success only shows a toast.
		UserManager.getInstance().requestAsync("user_get_resetpw_code", new String[] { phone },
				new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {}.getType()) {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String content, SIData<Void> result) {
						if (result != null && result.getCode() == 0) {
							ToastUtils.showLongToast(ResetPasswordActivity.this, "验证码已发送");
						} else if (result != null) {
							ErrorMessageManager.getInstance(null).showError(ResetPasswordActivity.this, result.getCode(), result.getMsg());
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

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Parameters in order: phone, verification code and new password.
		UserManager.getInstance().requestAsync("user_forget_passwod_to_update_password_by_phone", new String[] {
				phone,
				codeInput.getEditableText().toString(),
				passwordInput.getEditableText().toString() }, presenter);
	}
}

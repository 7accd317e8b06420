package com.pelvitec.taoai.activity;

import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.widget.SIEditText;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.util.CommonUtils;

import org.apache.http.Header;

/**
 * 绑定手机：第三方账号绑定手机号并设置密码，之后按手机账号（platform 0）登录。
 */
public class BindPhoneActivity extends SIActivity {

	private SIEditText phoneInput;
	private SIEditText codeInput;
	private SIEditText passwordInput;
	private SITextView getCodeButton;

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_bind_phone);

		// Handles the final bind request. Code 0 binds; any other code is shown as an error. A
		// failure or a null result shows nothing.
		presenter = new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {}.getType()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content, SIData<Void> result) {
				if (result != null && result.getCode() == 0) {
					onBindSuccess();
				} else if (result != null) {
					ErrorMessageManager.getInstance(null).showError(BindPhoneActivity.this, result.getCode(), result.getMsg());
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
	public void initView() {
		super.initView();

		phoneInput		= (SIEditText) findViewById(R.id.abp_phone);
		codeInput		= (SIEditText) findViewById(R.id.abp_code);
		passwordInput	= (SIEditText) findViewById(R.id.abp_password);
		getCodeButton	= (SITextView) findViewById(R.id.abp_get_code);
	}

	@Override
	public void initListener() {
		super.initListener();

		setOnHeaderClickListener(new OnHeaderClickListener() {

			@Override
			public void onRightClick() {
				// Fields are checked in order phone, code, password; only the first empty one is
				// reported.
				if (CommonUtils.isEmpty3(phoneInput.getEditableText().toString())) {
					ToastUtils.showLongToast(BindPhoneActivity.this, "请输入手机号！");
				} else if (CommonUtils.isEmpty3(codeInput.getEditableText().toString())) {
					ToastUtils.showLongToast(BindPhoneActivity.this, "请输入验证码！");
				} else if (CommonUtils.isEmpty3(passwordInput.getEditableText().toString())) {
					ToastUtils.showLongToast(BindPhoneActivity.this, "请输入密码！");
				} else {
					onRefresh();
				}
			}

			@Override
			public void onLeftClick() {
				// The caller gets RESULT_CANCELED and keeps its current login platform.
				setResult(RESULT_CANCELED);
				finish();
			}

			@Override
			public void onCenterClick() {
			}
		});
		getCodeButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();

		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderText(10001, "绑定手机");
		setHeaderText(10002, "完成");
	}

	@Override
	public void onClick(View v) {
		// super handles its own views first.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.abp_get_code:
			sendCode();
			break;
		default:
			break;
		}
	}

	private void sendCode() {
		// Length 11 is the only check before a code is requested.
		if (phoneInput.getEditableText().toString().length() != 11) {
			ToastUtils.showLongToast(this, "请输入正确的手机号！");
			return;
		}
		// Arguments: phone number, then user ID.
		UserManager.getInstance().requestAsync("user_get_mobile_code",
				new String[] { phoneInput.getEditableText().toString(), CurrentUser.user.getUserID() },
				new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {}.getType()) {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String content, SIData<Void> result) {
						if (result != null && result.getCode() == 0) {
							ToastUtils.showLongToast(BindPhoneActivity.this, "验证码已发送");
						} else if (result != null) {
							ErrorMessageManager.getInstance(null).showError(BindPhoneActivity.this, result.getCode(), result.getMsg());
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
		// With no current user nothing is sent and nothing is shown.
		if (CurrentUser.user != null) {
			// Argument order: code, password, phone, user ID.
			UserManager.getInstance().requestAsync("user_submit_mobile_code", new String[] {
					codeInput.getEditableText().toString(),
					passwordInput.getEditableText().toString(),
					phoneInput.getEditableText().toString(),
					CurrentUser.user.getUserID() }, presenter);
		}
	}

	/**
	 * The account now logs in by phone: PersonalInfoActivity re-reads the platform on RESULT_OK.
	 */
	private void onBindSuccess() {
		CurrentUser.user.setMobile(phoneInput.getEditableText().toString());
		CurrentUser.user.setPlatform(0);
		CurrentUser.saveUser(this, CurrentUser.user);
		ToastUtils.showLongToast(this, "绑定成功");
		setResult(RESULT_OK);
		finish();
	}
}

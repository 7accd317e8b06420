/*
 * Lets a signed-in user change their password by typing the current password, a new one and the
 * new one again. A click on the right header item checks the three fields in order and shows a
 * toast for the first problem it finds. When all checks pass, onRefresh sends a
 * "user_update_password" request, and its reply goes to the presenter built in initLayoutParams. A
 * zero result code shows a success toast and closes the screen. Any other code is shown through
 * ErrorMessageManager.
 */
package com.pelvitec.taoai.activity;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.model.SIData;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.widget.SIEditText;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.util.CommonUtils;

import org.apache.http.Header;

public class ModifyPasswordActivity extends SIActivity {
	
	/** 原始密码 */
	private SIEditText originalPasswordInput;
	
	/** 新密码 */
	private SIEditText newPasswordInput;
	
	/** 再次输入密码 */
	private SIEditText ensurePasswordInput;
	
	
	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_modify_password);
		
		// presenter is the inherited field that onRefresh passes to the request; its type is
		// SIData<Void>, so only the code and message of a reply are read.
		presenter = new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {}.getType()) {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content, SIData<Void> result) {
				// A null result matches neither branch, so nothing is shown and the screen stays
				// open.
				if(result != null && result.getCode() == 0) {
					CommonUtils.showLongToast(ModifyPasswordActivity.this, "修改成功");
					finish();
				} else if(result != null) {
					ErrorMessageManager.getInstance(null).showError(ModifyPasswordActivity.this, result.getCode(), result.getMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content, SIData<Void> result) {
				// Failures and cancellations show nothing here; they are only posted as message
				// codes to the inherited handler.
				handler.sendEmptyMessage(90002);
			}

			@Override
			public void onCancel() {
				handler.sendEmptyMessage(90001);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {}
			
		};
	}
	
	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
	}
	
	@Override
	public void initView() {
		super.initView();
		
		originalPasswordInput		= (SIEditText) findViewById(R.id.amp_original_password);
		newPasswordInput			= (SIEditText) findViewById(R.id.amp_new_password);
		ensurePasswordInput			= (SIEditText) findViewById(R.id.amp_ensure_password);
	}

	@Override
	public void initListener() {
		super.initListener();
		
		setOnHeaderClickListener(new OnHeaderClickListener() {
			
			@Override
			public void onRightClick() {
				// The checks stop at the first failure, so only one toast appears. The match test
				// runs only once all three fields are filled, and it compares the exact text, so
				// "abc" and "abc " count as different.
				if (CommonUtils.isEmpty3((Object) originalPasswordInput.getEditableText().toString())) {
					CommonUtils.showLongToast(ModifyPasswordActivity.this, "请填写原始密码！");
				} else if(CommonUtils.isEmpty3((Object) newPasswordInput.getEditableText().toString())) {
					CommonUtils.showLongToast(ModifyPasswordActivity.this, "请填写新密码！");
				} else if(CommonUtils.isEmpty3((Object) ensurePasswordInput.getEditableText().toString())) {
					CommonUtils.showLongToast(ModifyPasswordActivity.this, "请再输入一次密码！");
				} else if(!(newPasswordInput.getEditableText().toString()).equals(ensurePasswordInput.getEditableText().toString())) {
					CommonUtils.showLongToast(ModifyPasswordActivity.this, "两次输入的密码不一致！");
				} else {
					onRefresh();
				}
			}

			@Override
			public void onLeftClick() {
				// RESULT_CANCELED tells a caller waiting for a result that no change was made.
				setResult(RESULT_CANCELED);
				finish();
			}

			@Override
			public void onCenterClick() {
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		
		setHeaderImageRes(10000,		R.drawable.icon_arrow_left_black);
		setHeaderTextRes(10001, 	R.string.title_personal_modify_pwd);
		setHeaderTextRes(10002,		R.string.complete);
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();

		// With no signed-in user the request is skipped without any message. The array order is
		// current password, new password, user ID.
		if(CurrentUser.user != null) {
			UserManager.getInstance().requestAsync("user_update_password", new String[] {
					originalPasswordInput.getEditableText().toString(), 
					newPasswordInput.getEditableText().toString(), 
					CurrentUser.user.getUserID()
				}, presenter);
		}
	}
}

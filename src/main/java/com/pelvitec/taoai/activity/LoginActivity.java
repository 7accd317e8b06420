/*
 * Login screen that signs a user in by phone and password or through WeChat, Sina Weibo or QQ
 * authorization, sending every request through UserManager with one shared presenter. The
 * presenter is built in initLayoutParams; its onSuccess stores the response in userData and, on
 * code 0, posts message 90000 so completeLogin saves the user and broadcasts ACTION_LOGIN_SUCCESS,
 * while other codes broadcast ACTION_LOGIN_FAILED. thirdPlatformType is set before each request
 * and stamped onto the returned user. loadingDialog is created in handleIntent and is used by the
 * request and authorization callbacks, so it must exist before any request starts.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.sharesdk.sina.weibo.SinaWeibo;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.model.SIThirdPlatform;
import com.pelvitec.app.share.ThirdPartyShare;
import com.pelvitec.app.share.sina.SinaWeiboShare;
import com.pelvitec.app.share.weibo.DefaultWeiboShare;
import com.pelvitec.app.util.DensityUtil;
import com.pelvitec.app.util.DeviceUtil;
import com.pelvitec.app.util.IntParser;
import com.pelvitec.i.widget.SIEditText;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.app.widget.dialog.LoadingDialog;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.model.User;
import com.pelvitec.taoai.util.CommonUtils;

import org.apache.http.Header;

public class LoginActivity extends SIActivity {

	private SIEditText phoneEdit;

	private SIEditText passwordEdit;

	private SITextView forgetPasswordView;

	private SITextView fastRegisterView;

	private SITextView loginView;

	private SITextView wechatView;

	private SITextView sinaWeiboView;
	private SITextView qqButton;
	
	private LoadingDialog loadingDialog;
	
	/**
	 * Zero marks a phone and password login; otherwise it holds the type reported by
	 * SIThirdPlatform.getType() for the pending third-party login.
	 */
	private int thirdPlatformType = 0;

	@Override
	@SuppressLint("HandlerLeak")
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_login);

		// Message 70000 focuses the phone field and opens the keyboard; 90000 finishes a
		// successful login; any other code is ignored.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 70000:
					phoneEdit.setFocusable(true);
					phoneEdit.setFocusableInTouchMode(true);
					phoneEdit.requestFocus();
					DensityUtil.showKeyboard(phoneEdit);
					break;
				case 90000:
					completeLogin();
					break;
				default:
					break;
				}
			}
		};

		// The anonymous TypeToken subclass keeps the generic type, so responses are parsed as
		// SIData<User> rather than a raw SIData.
		presenter = new ResponseHandler<SIData<User>>(
				new TypeToken<SIData<User>>() {
				}.getType()) {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2,
					SIData<User> arg3) {
				loadingDialog.dismiss();
				// Kept even on failure so notifyLoginFailed can put the server code into the failure
				// broadcast.
				userData = arg3;
				// Code 0 is the only success case; completeLogin is posted through the handler
				// rather than called directly, so it runs on the thread that created the handler.
				if (arg3 != null && arg3.getCode() == 0) {
					handler.sendEmptyMessage(90000);

				} else {
					notifyLoginFailed();
					// A null response still sends the failure broadcast, but with no code extra
					// and no error dialog.
					if (arg3 != null)
						ErrorMessageManager.getInstance(null).showError(
								LoginActivity.this, arg3.getCode(), arg3.getMsg());
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3,SIData<User> response) {
				// The handler here only acts on 70000 and 90000, so 90002 does nothing in this
				// class; the loading dialog is dismissed here instead.
				handler.sendEmptyMessage(90002);
				loadingDialog.dismiss();
			}

			// Raw byte responses are ignored; results arrive through the typed onSuccess overload.
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

			}

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onCancel() {
				// Like 90002, message 90001 falls into the handler's default case and does nothing
				// here.
				handler.sendEmptyMessage(90001);
				loadingDialog.dismiss();
			}

		};
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		// The loading dialog is created here; the presenter's onStart and onSuccess and the
		// authorization callbacks all use it.
		loadingDialog = new LoadingDialog(this);
	}

	@Override
	public void initView() {
		super.initView();

		phoneEdit = (SIEditText) findViewById(R.id.al_phone);
		passwordEdit = (SIEditText) findViewById(R.id.al_passowrd);
		forgetPasswordView = (SITextView) findViewById(R.id.al_forget_password);
		fastRegisterView = (SITextView) findViewById(R.id.al_fast_register);
		loginView = (SITextView) findViewById(R.id.al_login);
		wechatView = (SITextView) findViewById(R.id.al_wechat);
		sinaWeiboView = (SITextView) findViewById(R.id.al_sina_weibo);
		qqButton = (SITextView) findViewById(R.id.al_qq);
	}

	@Override
	public void initListener() {
		super.initListener();

		setOnHeaderClickListener(new SIActivity.OnHeaderClickListener() {

			@Override
			public void onRightClick() {

			}

			@Override
			public void onLeftClick() {
				// The left header button closes the screen without logging in.
				finish();
			}

			@Override
			public void onCenterClick() {

			}
		});
		forgetPasswordView.setOnClickListener(this);
		fastRegisterView.setOnClickListener(this);
		loginView.setOnClickListener(this);
		wechatView.setOnClickListener(this);
		sinaWeiboView.setOnClickListener(this);
		qqButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		setHeaderImageRes(10000,
				R.drawable.icon_arrow_left_black);
		setHeaderTextRes(10001, R.string.login);

	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
		case R.id.al_forget_password:
			Intent intent = new Intent();
			intent.setClass(this, InputPhoneActivity.class);
			// Request code 1 is for forgot password and 0 for registration; onActivityResult acts
			// only on 0.
			startActivityForResult(intent, 1);
			break;
		case R.id.al_fast_register:
			Intent intent1 = new Intent();
			intent1.setClass(this, RegisterActivity.class);
			startActivityForResult(intent1, 0);
			
			break;
		case R.id.al_login:

			// Empty phone or password shows a toast and stops; onRefresh is reached only when
			// CommonUtils.isEmpty3 reports both fields filled.
			if(CommonUtils.isEmpty3(phoneEdit.getEditableText().toString())){
				CommonUtils.showLongToast(this,getResources().getString(R.string.please_input_phone));
				break;
				
			}else if(CommonUtils.isEmpty3(passwordEdit.getEditableText().toString())){
				CommonUtils.showLongToast(this,getResources().getString(R.string.please_input_pass));
				break;
			}
			onRefresh();
			break;
		case R.id.al_wechat:
			// WeChat authorization: on completion the dialog is shown and the platform data is
			// sent to the server; on error a toast reports the client as not installed; cancel
			// does nothing.
			DefaultWeiboShare wechat1 = new DefaultWeiboShare(this);
			wechat1.setPlatform(cn.sharesdk.wechat.friends.Wechat.NAME);
			wechat1.setCallback(new ThirdPartyShare.ShareCallback() {

				@Override
				public void onComplete3(SIThirdPlatform data) {
					loadingDialog.show();
					loginWithThirdPlatform(data);
				}

				@Override
				public void onError3() {
					CommonUtils.showLongToast(LoginActivity.this,"您还没安装微信客户端！");
				}

				@Override
				public void onCancel3() {
					
				}
			});
			wechat1.authorize();
			break;
		case R.id.al_sina_weibo:
			
			// Sina Weibo authorization; errors and cancels are silently ignored, so the user gets
			// no feedback in those cases.
			SinaWeiboShare auth = new SinaWeiboShare(this);
			auth.setPlatform(SinaWeibo.NAME);
			auth.logout();
			auth.setCallback(new ThirdPartyShare.ShareCallback() {

						@Override
						public void onComplete3(SIThirdPlatform data) {
							loadingDialog.show();
							loginWithThirdPlatform(data);

						}

						@Override
						public void onError3() {
							
						}

						@Override
						public void onCancel3() {
							
						}
					});

			auth.authorize();

			break;
		case R.id.al_qq:
			// QQ authorization goes through the SinaWeiboShare class with the QQ platform name;
			// errors and cancels are ignored.
			SinaWeiboShare qq = new  SinaWeiboShare(this);
			qq.setPlatform(cn.sharesdk.tencent.qq.QQ.NAME);
			
			qq.setCallback(new ThirdPartyShare.ShareCallback() {

								@Override
								public void onComplete3(SIThirdPlatform data) {
									// Replace the numeric size at the end of the avatar URL with 100
									String[] re = data.getUserimg().split("/");
									// Rewrites the last path segment of a QQ avatar URL when it
									// parses as an int, e.g. ".../40" becomes ".../100".
									if(re != null && re.length > 0){
										
										// Integer.MIN_VALUE is the sentinel for a segment that is
										// not an int, so a segment that really equals MIN_VALUE is
										// left unchanged too.
										int value = IntParser.parseIntOrDefault(re[re.length-1], Integer.MIN_VALUE);
										
										if(value !=  Integer.MIN_VALUE){
											data.setUserimg(data.getUserimg().substring(0, data.getUserimg().lastIndexOf('/') + 1) + "100");
										}
										
									}

									loadingDialog.show();
									loginWithThirdPlatform(data);

								}

								@Override
								public void onError3() {
									
								}

								@Override
								public void onCancel3() {
									
								}
							});
			qq.authorize();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Records the platform type before the request so that, on success, completeLogin stamps it
	 * onto the returned user. The argument order is what "user_login_third" is sent with.
	 */
	private void loginWithThirdPlatform(SIThirdPlatform info){
		
		thirdPlatformType = info.getType();
		
		UserManager.getInstance().requestAsync(
				"user_login_third",
				new String[] {
						String.valueOf(info.getType()),info.getNickname(),info.getUserimg(),
						info.getUid(),info.getSex(),info.getDeviceID() }, presenter);
		
	}
	
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		// Reset so a phone login made after a third-party attempt is not stamped with the earlier
		// platform type.
		thirdPlatformType = 0;
		UserManager.getInstance().requestAsync(
				"user_login",
				new String[] { phoneEdit.getEditableText().toString(),
						passwordEdit.getEditableText().toString(),DeviceUtil.getDeviceId() }, presenter);
		
	}

	@Override
	public void onPostCreateHook() {
		super.onPostCreateHook();
		// Sends the same login synchronously with whatever text the fields hold at this point, and
		// its result goes through the same presenter as the asynchronous path.
		UserManager.getInstance().requestSync(
				"user_login",
				new String[] { phoneEdit.getEditableText().toString(),
						passwordEdit.getEditableText().toString(),DeviceUtil.getDeviceId() }, presenter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Latest parsed response, written by the presenter's onSuccess and read by completeLogin and
	 * both notify methods.
	 */
	private SIData<User> userData;

	private void completeLogin() {
		
		if (userData != null) {
			// On code 0, getData() is expected to be non-null; the platform type recorded before
			// the request is copied onto the user here.
			userData.getData().setPlatform(thirdPlatformType);

			notifyLoginSuccess();
			CommonUtils.showLongToast(this, "登陆成功");
			finish();

		}

	}

	private void notifyLoginSuccess() {
		
		// The user is saved before the broadcast is sent; setPackage limits delivery to receivers
		// inside this app, and the user travels under the extra key "User".
		CurrentUser.saveUser(this, userData.getData());
		Intent intent1  = new Intent();
		intent1.setAction("ACTION_LOGIN_SUCCESS");
		intent1.setPackage(getPackageName());
		intent1.putExtra(User.class.getSimpleName(), userData.getData());
		sendBroadcast(intent1);
	}

	private void notifyLoginFailed() {
		Intent intent1  = new Intent();
		intent1.setAction("ACTION_LOGIN_FAILED");
		intent1.setPackage(getPackageName());
		if (userData != null) {
			// The server code is attached only when a response was parsed; a failure with no
			// response sends the broadcast without it.
			intent1.putExtra("code", userData.getCode());
		}
		sendBroadcast(intent1);
	}
	

	@Override
	protected void onActivityResult(int key, int value, Intent argvs) {
		
		super.onActivityResult(key, value, argvs);
		if (value == RESULT_OK) {
			switch (key) {
			// A successful registration (request 0 with RESULT_OK) also closes this screen; a
			// result from the forgot password flow leaves it open.
			case 0:
				finish();
				break;

			default:
				break;
			}
		} 

	}

}

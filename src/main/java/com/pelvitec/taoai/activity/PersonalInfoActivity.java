/*
 * Shows the signed-in user's avatar, nickname and sex from CurrentUser.user, and sends every
 * change to the server as one "user_updateinfo" request. Edits update the screen and the nickname,
 * sex and avatarPath fields first, then call onRefresh, which uploads all three. On a zero
 * response code, message 90000 writes the values into CurrentUser, saves it and broadcasts
 * ACTION_REFRESH_INFO. On an error code or a failed request, message 90002 restores the screen
 * from CurrentUser.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.media.PictureSelector;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.widget.SICircleImageView;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.model.Head;
import com.pelvitec.taoai.model.User;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.popup.SexSelectorPopup;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

public class PersonalInfoActivity extends SIActivity {
	/**
	 * nickname and sex hold the values to send; they run ahead of CurrentUser.user until the
	 * server confirms.
	 */
	private String nickname = null;
	/**
	 * 0 is shown as blank, 1 as 男 and 2 as 女.
	 */
	private int sex = 0;
	private LinearLayout headLayout;
	private SICircleImageView avatarImage;
	private SITextView nickText, sexText, modifyPassText;
	private RelativeLayout nickLayout, sexLayout;
	private SexSelectorPopup sexPicker;
	private PictureSelector avatarPicker;
	/**
	 * Local path of a newly picked avatar. Empty or null means no file is attached to the next
	 * update.
	 */
	private String avatarPath = "";
	/**
	 * Holds the last successful response, which saveUpdatedInfo reads for the server's avatar URL.
	 */
	private SIData<Head> headData;

	@Override
	@SuppressLint("HandlerLeak")
	public void initLayoutParams() {
		super.initLayoutParams();

		setContentView(R.layout.activity_personal_info);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 90000:
					saveUpdatedInfo();
					break;
				// Rollback path: the pending values are replaced with CurrentUser's and the picked
				// file is dropped, so a failed change doesn't stay on screen or get sent again.
				case 90002:
					if (CurrentUser.user != null) {
						nickname = CurrentUser.user.getUserName();
						sex = CurrentUser.user.getSex();
						nickText.setText(nickname);
						sexText.setText(sex == 0 ? "" : (sex == 1 ? "男" : "女"));
						ImageLoader.getInstance().displayImage(CurrentUser.user.getAvatarUrl(), avatarImage);
					}
					avatarPath = null;
					break;
				default:
					break;
				}
			}
		};

		presenter = new ResponseHandler<SIData<Head>>(
				new TypeToken<SIData<Head>>() {
				}.getType()) {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int code, Header[] h, String rawJsonResponse,
					SIData<Head> response) {

				// Stores the response before posting 90000, because saveUpdatedInfo runs later on
				// the handler and reads headData.
				if (response != null && response.getCode() == 0) {
					headData = response;
					handler.sendEmptyMessage(90000);
				} else if (response != null) {
					ErrorMessageManager.getInstance(null).showError(PersonalInfoActivity.this, response.getCode(), response.getMsg());
					handler.sendEmptyMessage(90002);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] h, Throwable e,
					String rawJsonData, SIData<Head> errorResponse) {
				// Network failure shows a toast and reverts the screen just like an error code.
				CommonUtils.showLongToast(PersonalInfoActivity.this, "修改失败，请重试！");
				handler.sendEmptyMessage(90002);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] response) {
			}

			@Override
			public void onCancel() {
				handler.sendEmptyMessage(90001);
			}
		};

		// Created here so initListener can attach its result listener and onActivityResult can
		// forward to it.
		avatarPicker = new PictureSelector(this);
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
	}

	@Override
	public void initView() {
		super.initView();
		headLayout = (LinearLayout) findViewById(R.id.api_head_layout);
		avatarImage = (SICircleImageView) findViewById(R.id.api_head);
		nickText = (SITextView) findViewById(R.id.api_nick);
		sexText = (SITextView) findViewById(R.id.api_sex);
		modifyPassText = (SITextView) findViewById(R.id.api_modify_pass);
		nickLayout = (RelativeLayout) findViewById(R.id.api_nick_layout);
		sexLayout = (RelativeLayout) findViewById(R.id.api_sex_layout);
	}

	@Override
	public void initListener() {
		super.initListener();
		avatarPicker.setResultListener(new PictureSelector.ResultListener() {
			@Override
			public void onResult(Uri uri, File file) {
				if (file != null && file.exists()) {
					ImageLoader.getInstance().displayImage("file://"+ file.getAbsolutePath(), avatarImage);
					avatarPath = file.getAbsolutePath();
					onRefresh();
				}
			}
		});

		setOnHeaderClickListener(new OnHeaderClickListener() {
			@Override
			public void onRightClick() {

			}

			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onCenterClick() {
			}
		});

		// All five views go to this activity's onClick, which switches on the view ID.
		headLayout.setOnClickListener(this);
		nickLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		modifyPassText.setOnClickListener(this);
		avatarImage.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();

		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderTextRes(10001, R.string.personal_info);

		if (CurrentUser.user != null) {
			nickname = CurrentUser.user.getUserName();
			sex = CurrentUser.user.getSex();
			nickText.setText(CurrentUser.user.getUserName());
			sexText.setText(CurrentUser.user.getSex() == 0 ? "" : (CurrentUser.user.getSex() == 1 ? "男"	: "女"));

			ImageLoader.getInstance().displayImage(CurrentUser.user.getAvatarUrl(), avatarImage);
			updatePassLabel();
		}

		sexPicker = new SexSelectorPopup(this);
		sexPicker.setListener(sexPickListener);
	}

	private void updatePassLabel() {
		// Platform 0 means phone login, which gets "modify password"; any other platform gets
		// "bind phone".
		if (CurrentUser.user.getPlatform() != 0)// 0代表的手机登录，所有其他都修改绑定手机
			modifyPassText.setText(R.string.bind_phone);
		else
			modifyPassText.setText(R.string.modify_password);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.api_head_layout:
			avatarPicker.startSelect();
			break;
		case R.id.api_head:
			// Opens the zoom viewer with the single avatar URL, and only when a URL exists.
			if (CurrentUser.user != null
					&& !CommonUtils.isEmpty3(CurrentUser.user.getAvatarUrl())) {
				ArrayList<String> listData = new ArrayList<String>();
				listData.add(CurrentUser.user.getAvatarUrl());
				Intent intent = new Intent();
				intent.setClass(this, ZoomPictureActivity.class);
				intent.putExtra("current", 0);
				intent.putStringArrayListExtra("pics", listData);
				startActivity(intent);
			}
			break;
		case R.id.api_nick_layout:
			Intent intent = new Intent(this, ModifyNicknameActivity.class);
			// Request code 1 is matched in onActivityResult to read the new nickname back.
			startActivityForResult(intent, 1);
			break;
		case R.id.api_sex_layout:
			sexPicker.setSex(sex);
			sexPicker.show();
			break;
		case R.id.api_modify_pass:
			// Uses the same platform split as updatePassLabel. Bind phone uses request code 2 so
			// the label can be updated when it returns.
			if(CurrentUser.user.getPlatform()==0){
				intent = new Intent(this, ModifyPasswordActivity.class);
				startActivity(intent);
			}else{
				 intent = new Intent(this, BindPhoneActivity.class);
				 startActivityForResult(intent,2);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so a cancelled nickname edit or picker changes
		// nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// A changed nickname is shown and uploaded, then break falls through to the picker
				// forwarding below.
				if (!nickname.equals(data.getStringExtra("nickname"))) {
					nickname = data.getStringExtra("nickname");
					nickText.setText(nickname);
					onRefresh();
					break;
				}
				// An unchanged nickname returns early, which skips both the upload and the picker
				// forwarding.
				return;
			case 2:
				updatePassLabel();
				break;

			}
			// Request codes other than 1 and 2 come from the picture selector and are passed to it
			// here.
			avatarPicker.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		if (CurrentUser.user != null) {
			// With no picked file the paths are null, so only the text fields are sent.
			String[] filePaths = CommonUtils.isEmpty3(avatarPath)? null: new String[] { avatarPath };
			// Every call sends the user ID, nickname and sex together with an optional avatar
			// file, so one changed field also resends the others.
			UserManager.getInstance().requestAsyncWithFiles("user_updateinfo", new String[] { "avatar" },filePaths, new String[] { CurrentUser.user.getUserID(), nickname, sex + ""}, presenter);
		}
	}

	private void saveUpdatedInfo() {
		// Runs only after a zero-code response; a response without data leaves CurrentUser
		// unchanged.
		if (headData != null && headData.getData()!=null) {
			// The avatar URL is replaced only when the server returned one, so nickname-only
			// updates keep the current URL.
			if (!CommonUtils.isEmpty3(headData.getData().getAvatarUrl())) {
				ImageLoader.getInstance().displayImage(headData.getData().getAvatarUrl(),avatarImage);
				CurrentUser.user.setAvatarUrl(headData.getData().getAvatarUrl());
			}
			CurrentUser.user.setUserName(nickname);
			CurrentUser.user.setSex(sex);
			CurrentUser.saveUser(this, CurrentUser.user);
			// Clearing the path stops later nickname or sex updates from uploading the same file
			// again.
			avatarPath = null;
			broadcastInfoChanged();
		}
	}

	private void broadcastInfoChanged() {
		// Sends the updated user object under its class's simple name to any receiver listening
		// for this action.
		Intent intent = new Intent("ACTION_REFRESH_INFO");
		intent.putExtra(User.class.getSimpleName(), CurrentUser.user);
		sendBroadcast(intent);
	}

	/**
	 * Attached to the sex popup in initData; it always closes the popup first.
	 */
	private SexSelectorPopup.SexSelectorListener sexPickListener = new SexSelectorPopup.SexSelectorListener() {

		@Override
		public void onWomanSelected(View v) {
			sexPicker.dismiss();
			// Selecting the sex already set sends no request.
			if (sex != 2) {
				sex = 2;
				sexText.setText("女");
				onRefresh();
			}
		}

		@Override
		public void onManSelected(View v) {
			sexPicker.dismiss();
			if (sex != 1) {
				sex = 1;
				sexText.setText("男");
				onRefresh();
			}
		}
	};
}

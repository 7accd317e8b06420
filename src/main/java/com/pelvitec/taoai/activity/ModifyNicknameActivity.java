/*
 * Lets the user type a new nickname and hands it back to the activity that started this one. The
 * base class hooks set the layout, bind the input field, attach header click handling and fill the
 * header with a back arrow, title and save text. A right header click returns RESULT_OK with the
 * typed text, unless the input is empty; a left click returns RESULT_CANCELED.
 */
package com.pelvitec.taoai.activity;

import android.app.Activity;
import android.content.Intent;

import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.widget.SIEditText;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.util.CommonUtils;

public class ModifyNicknameActivity extends SIActivity {
	private SIEditText nicknameInput;

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_modify_nickname);
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
	}

	@Override
	public void initView() {
		super.initView();
		// onRightClick dereferences this field, so it must be set before that handler runs.
		nicknameInput = (SIEditText) findViewById(R.id.amn_nickname);

	}

	@Override
	public void initListener() {
		super.initListener();
		setOnHeaderClickListener(new OnHeaderClickListener() {

			@Override
			public void onRightClick() {
				String input = nicknameInput.getEditableText().toString();
				// On empty input only a toast appears; no result is set and the activity stays
				// open.
				if (CommonUtils.isEmpty3((Object) input)) {

					CommonUtils.showShortToast(ModifyNicknameActivity.this,
							"请填写昵称！");
				} else {
					Intent intent = new Intent();
					// Callers read the new nickname under the "nickname" extra key.
					intent.putExtra("nickname", nicknameInput
							.getEditableText().toString());
					ModifyNicknameActivity.this.setResult(Activity.RESULT_OK,
							intent);
					ModifyNicknameActivity.this.finish();
				}
			}

			@Override
			public void onLeftClick() {
				// Cancelling sets no data intent, so the caller gets only the result code.
				ModifyNicknameActivity.this.setResult(Activity.RESULT_CANCELED);
				ModifyNicknameActivity.this.finish();
			}

			@Override
			public void onCenterClick() {

			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		setHeaderImageRes(10000,
				R.drawable.icon_arrow_left_black);
		setHeaderTextRes(10001,
				R.string.title_personal_nickname);

		setHeaderTextRes(10002, R.string.save);
	}
}

/*
 * Collects an 11-character phone number, passes it to ResetPasswordActivity and relays that
 * screen's successful result back to this screen's caller. onResume posts message 70000 so handler
 * sets focus and opens the keyboard, the TextWatcher enables the next button only at exactly 11
 * characters, and onActivityResult finishes with the same result when request 500 returns
 * RESULT_OK with data.
 */
package com.pelvitec.taoai.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.app.util.DensityUtil;
import com.pelvitec.i.widget.SIEditText;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.R;

public class InputPhoneActivity extends SIActivity
{
	private SIEditText phoneInput;
	private SITextView nextButton;

	@Override
	public void initLayoutParams()
	{
		super.initLayoutParams();
		setContentView(R.layout.activity_input_phone);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what) {
				case 70000:
					// The field is made focusable in touch mode before requestFocus, so it can
					// take focus and showKeyboard has a target.
					phoneInput.setFocusable(true);
					phoneInput.setFocusableInTouchMode(true);
					phoneInput.requestFocus();
					DensityUtil.showKeyboard(phoneInput);
					break;
				default:
					break;
				}
			}

		};
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Posted rather than run inline, so focus and keyboard are requested after onResume has
		// returned.
		handler.sendEmptyMessage(70000);
	}

	@Override
	public void handleIntent(Intent intent)
	{
		super.handleIntent(intent);
	}

	@Override
	public void initView()
	{
		super.initView();
		phoneInput=(SIEditText) findViewById(R.id.aip_phone);
		nextButton=(SITextView) findViewById(R.id.aip_next_step);
		// Stays disabled until afterTextChanged sees 11 characters.
		nextButton.setEnabled(false);
	}

	@Override
	public void initListener()
	{
		super.initListener();
		setOnHeaderClickListener(new OnHeaderClickListener() {

			@Override
			public void onRightClick()
			{}

			@Override
			public void onLeftClick()
			{
				InputPhoneActivity.this.finish();
			}

			@Override
			public void onCenterClick()
			{}
		});
		nextButton.setOnClickListener(this);
		phoneInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				if (s!=null) {
					// Only the length is checked: 11 characters enable the button, while 10 or 12
					// leave it disabled.
					if (s.toString().length()==11) {
						nextButton.setEnabled(true);
					}else {
						nextButton.setEnabled(false);
					}
				}
			}
		});
	}

	@Override
	public void initData()
	{
		super.initData();
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderTextRes(10001, R.string.title_input_phone);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId()) {
		case R.id.aip_next_step:
			Intent intent=new Intent();
			intent.setClass(this, ResetPasswordActivity.class);
			intent.putExtra("phone", phoneInput.getEditableText().toString());
			// Request code 500 is the one matched in onActivityResult.
			startActivityForResult(intent,500);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled return or one without data keeps this screen open so another number can be
		// entered.
		if (resultCode==RESULT_OK&&data!=null) {
			switch (requestCode) {
			case 500:
				// Passes the reset screen's result code and data straight to whoever started this
				// screen, then closes it.
				setResult(resultCode, data);
				finish();
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Confirmation dialog that shows the customer service number; the left button dials it through
 * PhoneUtils, and the right button only closes the dialog.
 */
package com.pelvitec.taoai.widget.dialog;

import android.content.Context;
import android.view.View;

import com.pelvitec.app.widget.dialog.EnsureDialog;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.tools.PhoneUtils;

public class CallServiceDialog extends EnsureDialog {

	public CallServiceDialog(Context context) {
		super(context);
		setupDialog();
	}

	private void setupDialog() {
		// TITLE ends with a newline, so the phone number appears on its own line under the
		// heading.
		setTextAt(100, TITLE+AppConstants.servicePhone);
		setTextAt(101, "拨打");
		setTextAt(102, "取消");

		setOnButtonClickListener(new OnEnsureClickListener() {

			@Override
			public void onRightClick(View v) {
				dismiss();

			}

			@Override
			public void onLeftClick(View v) {
				dismiss();
				PhoneUtils.dial(dialog.getContext(), AppConstants.servicePhone);

			}
		});
	}

	private static final String TITLE = "拨打客服电话\n";
}

/*
 * Confirmation dialog about giving up a welfare offer; it sets only the title and button texts and
 * attaches no click handler.
 */
package com.pelvitec.taoai.widget.dialog;

import android.content.Context;

import com.pelvitec.app.widget.dialog.EnsureDialog;

public class GiveUpWelfareDialog extends EnsureDialog {

	public GiveUpWelfareDialog(Context context) {
		super(context);
		findViews();
	}

	private void findViews() {
		setTextAt(100, "确定放弃福利\n就这样与福利擦肩而过");
		setTextAt(101, "再瞄一瞄");
		setTextAt(102, "放弃");
	}
}

/*
 * Asks the user to confirm leaving the app and calls an ExitListener on confirm.
 */
package com.pelvitec.taoai.widget.dialog;

import android.content.Context;
import android.view.View;

import com.pelvitec.app.widget.dialog.EnsureDialog;

public class ExitDialog extends EnsureDialog {

	private ExitListener listener4;

	public interface ExitListener {
		public void onExit();
	}

	public ExitDialog(Context context) {
		super(context);
		findViews();
	}

	/**
	 * Overloads the inherited setOnButtonClickListener by parameter type: it only stores the exit
	 * callback, while findViews wires the buttons through the inherited version.
	 */
	public void setOnButtonClickListener(ExitListener callBack) {
		listener4 = callBack;
	}

	private void findViews() {
		setTextAt(100, "确定要退出淘爱吗 ");
		setTextAt(101, "确定");
		setTextAt(102, "取消");
		setOnButtonClickListener(new OnEnsureClickListener() {

			@Override
			public void onRightClick(View v) {
				dismiss();
			}

			@Override
			public void onLeftClick(View v) {
				dismiss();
				listener4.onExit();
			}
		});
	}
}

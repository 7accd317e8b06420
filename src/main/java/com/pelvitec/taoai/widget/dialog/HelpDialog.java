/*
 * Displays the help layout and dismisses it when the close image is tapped.
 */
package com.pelvitec.taoai.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.pelvitec.app.widget.dialog.BaseDialog;
import com.pelvitec.taoai.R;

public class HelpDialog extends BaseDialog implements OnClickListener {

	private ImageView closeView;

	public HelpDialog(Context context) {
		super(context, R.layout.dialog_help);
		closeView = (ImageView) dialog.findViewById(R.id.dh_close);
		closeView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the close image is registered with this listener, so this is the sole case handled.
		case R.id.dh_close:
			dialog.dismiss();
			break;
		}
	}
}

/*
 * Shows a voucher hint popup as a drop-down below an anchor view, dimming the host Activity window
 * meanwhile. The content lives in a separate BasePopup, popupWindow2, which showAlignedRight and
 * dismiss act on instead of this object; its dismiss listener restores the window.
 */
package com.pelvitec.taoai.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.pelvitec.app.util.WindowUtils;
import com.pelvitec.app.widget.popup.BasePopup;
import com.pelvitec.taoai.R;

/**
 * 代金券提示窗
 * 
 *
 */
public class VoucherInfoPopup extends BasePopup {

	private BasePopup popupWindow2;

	public VoucherInfoPopup(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.window_popup_voucher_info, null);
		popupWindow2 = new BasePopup(context, view);
		popupWindow2.setDimBackground(true);
		popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowUtils.restoreWindow((Activity) popupWindow2.getContext());
			}
		});
	}

	@Override
	public void showAlignedRight(View anchor) {
		// Dims now and shows popupWindow2 200 ms later, passing the anchor through the message's
		// obj; popupWindow2's context must be an Activity.
		WindowUtils.dimWindow((Activity) popupWindow2.getContext());
		Message msg = handler.obtainMessage(3000);
		msg.obj = anchor;
		handler.sendMessageDelayed(msg, 200);
	}
	
	@Override
	public void dismiss() {
		popupWindow2.dismiss();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3000:
				popupWindow2.setAnimStyle(R.style.anim_scale_alpha);
				// Drops down directly under the anchor with zero offsets.
				popupWindow2.showAsDropDown((View) msg.obj, 0, 0);
				break;
			default:
				break;
			}
		}
	};

}

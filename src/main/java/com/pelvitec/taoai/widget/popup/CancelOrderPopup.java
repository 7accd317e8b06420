/*
 * Full-screen popup asking whether to cancel an order, reporting the choice through a
 * CancelOrderListener. show dims the host window and posts message 3000, whose handler shows the
 * popup at the bottom with the anim_popup style 200 ms later.
 */
package com.pelvitec.taoai.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.pelvitec.app.util.WindowUtils;
import com.pelvitec.app.widget.popup.BasePopup;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.R;

/**
 * 
 * 取消订单弹出窗口
 * 
 * 
 */
public class CancelOrderPopup extends BasePopup implements OnClickListener {

	private SITextView cancelButton;
	private SITextView keepButton;
	private CancelOrderListener listener;

	public CancelOrderPopup(Context context) {
		super(context, R.layout.popup_window_cancel_order,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		initViews();
	}

	private void initViews() {
		// The popup's own dim is off; show dims the Activity window through WindowUtils instead.
		setDimBackground(false);
		cancelButton = (SITextView) this.getContentView().findViewById(
				R.id.pwco_cancel);
		keepButton = (SITextView) this.getContentView().findViewById(
				R.id.pwco_not_cancel);

		cancelButton.setOnClickListener(this);
		keepButton.setOnClickListener(this);
	}

	public void setListener(CancelOrderListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Both buttons only report to the listener, which is left to close the popup; clicks are
		// ignored when no listener is set.
		switch (v.getId()) {
		case R.id.pwco_cancel:
			if (listener != null) {
				listener.onCancelClick(v);
			}
			break;
		case R.id.pwco_not_cancel:
			if (listener != null) {
				listener.onNotCancelClick(v);
			}
			break;
		}
	}

	public interface CancelOrderListener {
		void onCancelClick(View v);

		void onNotCancelClick(View v);
	}

	/**
	 * Created with no Looper argument, so the delayed show runs on the looper of the thread that
	 * built the popup.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3000:
				CancelOrderPopup.this
						.setAnimStyle(R.style.anim_popup);
				CancelOrderPopup.this
						.showAtLocation(CancelOrderPopup.this.getContentView(),
								Gravity.BOTTOM, 0, 0);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Requires an Activity context for the cast; the popup appears 200 ms after the window is
	 * dimmed.
	 */
	@Override
	public void show() {
		// 模糊背景
		WindowUtils.dimWindow((Activity) getContext());
		handler.sendEmptyMessageDelayed(3000, 200);

	}
}

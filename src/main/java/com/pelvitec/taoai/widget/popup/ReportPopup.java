/*
 * A bottom popup with one report action. show hides the soft keyboard, then posts message 3000
 * with a 200 ms delay. The handler then sets the animation style and shows the popup at the bottom
 * of the window. Tapping report closes the popup and then calls the listener. The handler binds to
 * the looper of the thread that constructs this object.
 */
package com.pelvitec.taoai.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvitec.app.util.WindowUtils;
import com.pelvitec.app.widget.popup.BasePopup;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.R;

public class ReportPopup implements View.OnClickListener
{
	private BasePopup popup;
	private SITextView reportView;
	private ReportListener listener;

	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 3000:
					popup.setAnimStyle(R.style.anim_popup);
					popup.showAtLocation(popup.getContentView(), Gravity.BOTTOM, 0, 0);
					break;
				default:
					break;
			}
		};
	};

	public ReportPopup(Context context)
	{
		View popupView = LayoutInflater.from(context).inflate(R.layout.popup_window_report, null);
		this.popup = new BasePopup(context, popupView);
		this.reportView = (SITextView) popupView.findViewById(R.id.pwr_report);

		this.reportView.setOnClickListener(this);
	}

	public void show()
	{
		// The popup's context must be an Activity, or this cast throws.
		WindowUtils.hideSoftInput((Activity) popup.getContext());
		// The popup is shown only after the delay, not during this call.
		handler.sendEmptyMessageDelayed(3000, 200);
	}

	public void dismiss()
	{
		popup.dismiss();
	}

	public void setListener(ReportListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.pwr_report:
				// The popup is closed before the listener runs, so the listener can open other
				// windows.
				dismiss();
				if (listener != null)
					listener.onReport();
				break;
		}
	}

	public interface ReportListener
	{
		void onReport();
	}
}

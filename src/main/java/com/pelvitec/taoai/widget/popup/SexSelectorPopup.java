/*
 * A bottom popup with a man choice and a woman choice. setSex marks which one is selected, and a
 * tap passes the tapped view to the listener. Like the other popups here, show hides the soft
 * keyboard and posts message 3000 so the popup appears after 200 ms. A tap neither changes the
 * selection nor closes the popup. The listener must call setSex or dismiss for that.
 */
package com.pelvitec.taoai.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.pelvitec.app.util.WindowUtils;
import com.pelvitec.app.widget.popup.BasePopup;
import com.pelvitec.taoai.R;

public class SexSelectorPopup implements View.OnClickListener
{
	private BasePopup popup;
	private ImageView manSelector;
	private ImageView womanSelector;

	private SexSelectorListener listener;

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

	public SexSelectorPopup(Context context)
	{
		View popupView = LayoutInflater.from(context).inflate(R.layout.popup_window_sex_selector, null);
		this.popup = new BasePopup(context, popupView);
		this.manSelector = (ImageView) popupView.findViewById(R.id.pwss_man_selector);
		this.womanSelector = (ImageView) popupView.findViewById(R.id.pwss_woman_selector);

		this.manSelector.setOnClickListener(this);
		this.womanSelector.setOnClickListener(this);
	}

	public void setListener(SexSelectorListener listener)
	{
		this.listener = listener;
	}

	/**
	 * 0 clears both choices, 1 selects man and 2 selects woman. Any other value leaves the current
	 * state as it is.
	 */
	public void setSex(int sex)
	{
		if (sex == 0)
		{
			manSelector.setSelected(false);
			womanSelector.setSelected(false);
		}
		if (sex == 1)
		{
			manSelector.setSelected(true);
			womanSelector.setSelected(false);
		}
		if (sex == 2)
		{
			manSelector.setSelected(false);
			womanSelector.setSelected(true);
		}
	}

	public void show()
	{
		// The popup's context must be an Activity. The popup appears only after the 200 ms delay.
		WindowUtils.hideSoftInput((Activity) popup.getContext());
		handler.sendEmptyMessageDelayed(3000, 200);
	}

	public void dismiss()
	{
		popup.dismiss();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.pwss_man_selector:
				// No listener means the tap has no effect.
				if (listener != null)
					listener.onManSelected(v);
				break;
			case R.id.pwss_woman_selector:
				if (listener != null)
					listener.onWomanSelected(v);
				break;
		}
	}

	public interface SexSelectorListener
	{
		void onManSelected(View view);

		void onWomanSelected(View view);
	}
}

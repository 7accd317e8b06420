package com.pelvitec.i.widget.numberdisk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvitec.i.widget.SIPagerSlidingViewStrip;

/**
 * A scrolling row of number views. A tap reports the index; selectNumber marks a number and turns
 * the row to it.
 */
public class NumberDiskView extends SIPagerSlidingViewStrip {

	public interface OnNumberClickListener {
		void onNumberClick(int index, View v);
	}

	public NumberDiskView(Context context) {
		super(context);
	}

	public NumberDiskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnNumberClickListener(final OnNumberClickListener listener) {
		setListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (listener != null) {
					listener.onNumberClick(position, view);
				}
			}
		});
	}

	/**
	 * Marks the number as selected (read) and scrolls it to the centre, smoothly or at once.
	 */
	public void selectNumber(int index, boolean smooth) {
		// The strip's only child is the row of number views.
		LinearLayout container = (LinearLayout) getChildAt(0);
		if (index < 0 || index >= container.getChildCount()) {
			return;
		}
		View view = container.getChildAt(index);
		// Numbers selected before stay selected.
		view.setSelected(true);
		// Centres the view. Example: left 300, strip width 400, view width 100 gives x = 150.
		int x = view.getLeft() - (getWidth() - view.getWidth()) / 2;
		if (smooth) {
			smoothScrollTo(x, 0);
		} else {
			scrollTo(x, 0);
		}
	}
}

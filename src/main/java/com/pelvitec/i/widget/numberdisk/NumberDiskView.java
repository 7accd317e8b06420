package com.pelvitec.i.widget.numberdisk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A scrolling row of number views. A tap reports the index; selectNumber marks a number and turns
 * the row to it.
 */
public class NumberDiskView extends HorizontalScrollView {

	private LinearLayout container;
	private OnNumberClickListener listener;

	public interface OnNumberClickListener {
		void onNumberClick(int index, View v);
	}

	public NumberDiskView(Context context) {
		super(context);
		initViews();
	}

	public NumberDiskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(getContext());
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnNumberClickListener(OnNumberClickListener listener) {
		this.listener = listener;
	}

	public void setViews(List<View> views) {
		container.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			final int index = i;
			View view = views.get(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onNumberClick(index, v);
					}
				}
			});
			container.addView(view);
		}
	}

	/**
	 * Marks the number as selected (read) and scrolls it to the centre, smoothly or at once.
	 */
	public void selectNumber(int index, boolean smooth) {
		if (index < 0 || index >= container.getChildCount()) {
			return;
		}
		View view = container.getChildAt(index);
		view.setSelected(true);
		int x = view.getLeft() - (getWidth() - view.getWidth()) / 2;
		if (smooth) {
			smoothScrollTo(x, 0);
		} else {
			scrollTo(x, 0);
		}
	}
}

/*
 * Scrolls a horizontal LinearLayout holding views supplied by the caller. setViews replaces all
 * the children and gives each one a click listener that passes its index to whichever listener is
 * set at the time of the tap.
 */
package com.pelvitec.i.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A horizontally scrolling row of views; a tap reports the view and its index in the list given to
 * setViews.
 */
public class SIPagerSlidingViewStrip extends HorizontalScrollView {

	private LinearLayout container;
	/**
	 * Read on every tap, so a listener set after setViews still gets clicks; when it is null, taps
	 * do nothing.
	 */
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public SIPagerSlidingViewStrip(Context context) {
		super(context);
		initViews();
	}

	public SIPagerSlidingViewStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(getContext());
		// A HorizontalScrollView holds a single child, so every item goes into this container
		// instead.
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setViews(List<View> views) {
		// Old views are removed first, so calling setViews again does not pile up items.
		container.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			// Captured for each item, so a tap on the third view reports 2.
			final int position = i;
			View view = views.get(i);
			// Replaces any click listener the view already had.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(v, position);
					}
				}
			});
			container.addView(view);
		}
	}
}

/*
 * A ScrollView that passes every scroll change to an OnScrollChangedListener. After the finger
 * lifts, it polls the vertical position every 20 ms until two readings match, then reports
 * onScrollStopped, which catches the end of a fling. Below API level 11 the top and bottom fading
 * edges are turned off while suppressFadingEdge is set.
 */
package com.pelvitec.i.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SINotifyingScrollView extends ScrollView {
	//~ Interfaces ============================================================
	public interface OnScrollChangedListener {
		void onScrolled(ScrollView view, int x, int y, int oldx, int oldy);

		void onScrollStopped(ScrollView view, int x, int y);
	}
	
	//~ Internal fields =======================================================
	private OnScrollChangedListener mOnScrollChangedListener;
	private boolean suppressFadingEdge = true;
	
	//~ Constructors ==========================================================
	
	public SINotifyingScrollView(Context context) {
		super(context);
	}
	  
	public SINotifyingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	  
	public SINotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	  
	//~ Methods ===========================================================
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (null != mOnScrollChangedListener) {
			mOnScrollChangedListener.onScrolled(this, l, t, oldl, oldt);
		}
	}
	
	/**
	* Polls the scroll position until it stops changing, then reports the stop.
	*/
	int lastScrollY = 0;
	/**
	 * Each run compares the current scrollY with the last reading. A change records the new value
	 * and schedules another check, and an equal value reports the stop without rescheduling.
	 */
	Runnable scrollCheckRunnable = new Runnable() {
		@Override
		public void run() {
			int newScroll = getScrollY();
			if (lastScrollY == newScroll) {
				if (null != mOnScrollChangedListener) {
					mOnScrollChangedListener.onScrollStopped(SINotifyingScrollView.this, getScrollX(), getScrollY());
				}
			} else {
				lastScrollY = getScrollY();
				postDelayed(scrollCheckRunnable, 20);
			}
		}
	};
  
	/**
	* Register for onScrollChanged events.
	* 
	* @param listener
	*            The listener for onScrollChanged events.
	*/
	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mOnScrollChangedListener = listener;
	}
	
	/**
	* Intercept touch events, and if "up", start a runnable that checks whether or not we've
	* stopped scrolling.
    */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Records the position at release, so the first check 20 ms later detects whether a
			// fling is still moving.
			lastScrollY = getScrollY();
			postDelayed(scrollCheckRunnable, 20);
		}
		// The event still goes to ScrollView, so normal scrolling and flinging are unchanged.
		return super.onTouchEvent(ev);
	}
	
	@Override
	protected float getTopFadingEdgeStrength() {
		// Returning 0 hides the edge shading on those older releases; newer releases keep
		// ScrollView's value.
		if (suppressFadingEdge && Build.VERSION.SDK_INT < 11) {
			return 0.0f;
		}
		return super.getTopFadingEdgeStrength();
	}
	  
	@Override
	protected float getBottomFadingEdgeStrength() {
		if (suppressFadingEdge && Build.VERSION.SDK_INT < 11) {
			return 0.0f;
		}
		return super.getBottomFadingEdgeStrength();
	}
	
	
}

package com.pelvitec.i.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pages: a zoom gesture can make ViewPager throw on intercept, which is
 * swallowed here. A locked pager ignores swipes; setCurrentItem still works.
 */
public class HackyViewPager extends ViewPager {

	private boolean locked = false;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (locked) {
			// Returning false hands every touch to the children, so zoom and taps still work while
			// the pager is locked.
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the gesture with the child that is zooming.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When locked, super is never called, so no drag can start.
		return !locked && super.onTouchEvent(ev);
	}
}

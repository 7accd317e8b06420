/*
 * A ViewPager subclass created from layout attributes; its scrollTo passes the position straight
 * to ViewPager.
 */
package com.pelvitec.i.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class UnSlidingViewPager extends ViewPager {

	public UnSlidingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public void setIsCanScroll(boolean canScroll) {
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

}

package com.pelvitec.i.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Tabs for a ViewPager: one tab per page, titled by the adapter's page titles. A tap turns to the
 * page and a turned page selects its tab.
 */
public class MxxPagerSlidingTabStrip extends SITabHeader {

	public MxxPagerSlidingTabStrip(Context context) {
		super(context);
	}

	public MxxPagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Call after the pager has its adapter. It takes the pager's page change listener.
	 */
	public void setViewPager(final ViewPager pager) {
		PagerAdapter adapter = pager.getAdapter();
		// The titles are read once. Later changes to the adapter do not update the tabs.
		String[] titles = new String[adapter.getCount()];
		for (int i = 0; i < titles.length; i++) {
			// String.valueOf turns a null title into the text "null".
			titles[i] = String.valueOf(adapter.getPageTitle(i));
		}
		setTabs(titles);
		// Marks the current page's tab now, since onPageSelected fires only on later changes.
		setSelected(pager.getCurrentItem());
		setOnClickTabListener(new OnClickTabListener() {
			@Override
			public void onTabClick(View v, int position) {
				pager.setCurrentItem(position);
			}
		});
		// Any later setOnPageChangeListener on the pager replaces this one, and the tabs stop
		// following.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelected(position);
			}
		});
	}
}

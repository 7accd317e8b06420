/*
 * Builds one SITextView per title, each with equal weight, its index as its tag and this header as
 * its click handler. onClick reads the tag back and reports it to the listener, while setSelected
 * switches the selected flag that picks each tab's colour.
 */
package com.pelvitec.i.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of equal-width text tabs, one per title; the selected tab's text is red.
 */
public class SITabHeader extends LinearLayout implements View.OnClickListener {

	private OnClickTabListener tabListener;
	/**
	 * The selected state takes the first colour and every other state the second, so the colour
	 * follows each tab's selected flag.
	 */
	private ColorStateList textColors = new ColorStateList(
			new int[][] { { android.R.attr.state_selected }, {} }, new int[] { 0xfffc125f, 0xff383c3c });

	public interface OnClickTabListener {
		void onTabClick(View v, int position);
	}

	public SITabHeader(Context context) {
		super(context);
	}

	public SITabHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClickTabListener(OnClickTabListener listener) {
		this.tabListener = listener;
	}

	public void setTabs(String[] tabs) {
		// Old tabs are cleared first so that positions start at 0 on each call.
		removeAllViews();
		for (int i = 0; i < tabs.length; i++) {
			SITextView tab = new SITextView(getContext());
			tab.setText(tabs[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(textColors);
			// onClick casts this tag to Integer, so it must stay the tab's position.
			tab.setTag(i);
			tab.setOnClickListener(this);
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	/**
	 * Marks the tab at position as selected and the others as not.
	 */
	public void setSelected(int position) {
		// A position outside 0 to count - 1 leaves every tab unselected.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	public void onClick(View v) {
		if (tabListener != null) {
			// A tap only reports the position; selection changes only when setSelected is called.
			tabListener.onTabClick(v, (Integer) v.getTag());
		}
	}
}

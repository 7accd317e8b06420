/*
 * Wraps one SIDeleteableEditText in a LinearLayout, sets the search keyboard action on it, and
 * passes its text and its enter listener straight through.
 */
package com.pelvitec.i.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

/**
 * Search box: a deletable input whose keyboard action is "search".
 */
public class SISearchInputView extends LinearLayout {

	private SIDeleteableEditText deleteEditText;

	public SISearchInputView(Context context) {
		super(context);
		initViews();
	}

	public SISearchInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setGravity(Gravity.CENTER_VERTICAL);
		deleteEditText = new SIDeleteableEditText(getContext());
		// 回车键显示为搜索，SIDeleteableEditText 只在搜索动作时回调
		deleteEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Width 0 with weight 1 makes the input fill the row.
		addView(deleteEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public SIDeleteableEditText getDeleteEditText() {
		return deleteEditText;
	}

	public String getText() {
		return deleteEditText.getText();
	}

	public void setOnEnterClickListener(SIDeleteableEditText.OnEnterClickListener listener) {
		// The listener goes directly to the inner input, and a later call replaces it.
		deleteEditText.setOnEnterClickListener(listener);
	}
}

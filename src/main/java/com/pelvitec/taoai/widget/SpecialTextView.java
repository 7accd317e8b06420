/*
 * Groups a quote mark, a line and a content text view in a RelativeLayout and forwards text and
 * color settings to them. Each setter does nothing while its target view is null.
 */
package com.pelvitec.taoai.widget;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelvitec.i.widget.SITextView;

/**
 * 包含三部分：左引号（“），一根线，TextView
 * */
public class SpecialTextView extends RelativeLayout{
	private SITextView quotesView;
	private View lineView;
	private SITextView contentView;
	
	public void setText(String str) {
		if(contentView != null)
			contentView.setText(str);
	}
	
	/**
	 * Takes a string resource id and resolves it through the content view.
	 */
	public void setText(int redId) {
		if(contentView != null)
			contentView.setText(redId);
	}
	
	public void setTextColor(int color) {
		if(contentView != null)
			contentView.setTextColor(color);
	}
	
	public void setQuotesColor(int color) {
		if(quotesView != null)
			quotesView.setTextColor(color);
	}
	
	public void setLineColor(int color) {
		if(lineView != null)
			lineView.setBackgroundColor(color);
	}
	
	protected SpecialTextView() {
		super(null);
	}
}

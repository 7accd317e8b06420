package com.pelvitec.i.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvitec.app.AppConfig;

public class SITextView extends TextView {

	/**
	 * Stays 0 (Typeface.NORMAL) when the view has no typeface of its own.
	 */
	private int typefaceStyle = 0;

	public SITextView(Context context) {
		super(context);
		applyTypeface();
	}

	public SITextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public SITextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	/**
	 * Same as SIButton: the app-wide typeface, when one is configured, with the view's own bold or
	 * italic style.
	 */
	private void applyTypeface() {
		// AppConfig is read only in the constructor. Views created before the typeface is set keep
		// the default.
		if (null == AppConfig.getInstance().getTypeface()) {
			return;
		}
		if (null != getTypeface()) {
			typefaceStyle = getTypeface().getStyle();
		}
		setTypeface(AppConfig.getInstance().getTypeface(), typefaceStyle);
	}

}

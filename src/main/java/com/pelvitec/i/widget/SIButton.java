/*
 * Extends Button and, when AppConfig holds a shared typeface, applies it at construction. The
 * style (bold or italic) of the button's existing typeface is kept, falling back to
 * typefaceStyle's default 0 when there is no typeface.
 */
package com.pelvitec.i.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelvitec.app.AppConfig;

public class SIButton extends Button {

    private int typefaceStyle = 0;
    
	public SIButton(Context context) {
		super(context);
	    applyTypeface();
	}

	public SIButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	    applyTypeface();
	}
	
    public SIButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    private void applyTypeface() {
    	// With no shared typeface the button keeps whatever the superclass constructor set up.
    	if (null == AppConfig.getInstance().getTypeface()) {
    		return;
    	}
        if (null != getTypeface()) {
            typefaceStyle = getTypeface().getStyle();
        }
        setTypeface(AppConfig.getInstance().getTypeface(), typefaceStyle);
    }

}

package com.pelvitec.i.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * A {@link EditText} whose text size is managed by an {@link AutofitHelper}.
 */
public class AutofitEditText extends EditText implements
		AutofitHelper.OnTextSizeChangeListener {

	private AutofitHelper autofitHelper;

	/**
	 * 设置是否自适应字号。
	 */
	public void setSizeToFit(boolean sizeToFit) {
		autofitHelper.setSizeToFit(sizeToFit);
	}

	/**
	 * 获取最大字号
	 */
	public float getMaxTextSize() {
		return autofitHelper.getMaxTextSize();
	}

	/**
	 * Sets the maximum size of the text.
	 */
	public void setMaxTextSize(float maxTextSize) {
		autofitHelper.setMaxTextSize(maxTextSize);
	}

	/**
	 * Returns the minimum size of the text.
	 */
	public float getMinTextSize() {
		return autofitHelper.getMinTextSize();
	}

	/**
	 * Sets the minimum size of the text, in sp.
	 */
	public void setMinTextSize(int minTextSize) {
		// The value is always read as sp, unlike setMaxTextSize, which forwards the raw float.
		autofitHelper.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize);
	}

	/**
	 * Returns the amount of precision used to calculate the correct text size
	 * to fit within its bounds.
	 */
	public float getPrecision() {
		return autofitHelper.getPrecision();
	}

	/**
	 * Set the amount of precision used to calculate the correct text size to
	 * fit within its bounds.
	 */
	public void setPrecision(float precision) {
		autofitHelper.setPrecision(precision);
	}

	public AutofitEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		autofitHelper = new AutofitHelper(this, this);
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// The guard covers calls that reach this override before autofitHelper is assigned, which
		// the superclass constructor can make.
		if (autofitHelper != null) {
			autofitHelper.setTextSize(unit, size);
		}
	}

	@Override
	public void setLines(int lines) {
		// The helper gets the same limit as the line count so its fitting stays consistent with
		// the view's own line limits.
		super.setLines(lines);
		if (autofitHelper != null) {
			autofitHelper.setMaxLines(lines);
		}
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		if (autofitHelper != null) {
			autofitHelper.setMaxLines(maxlines);
		}
	}

	public AutofitHelper getAutofitHelper() {
		return autofitHelper;
	}

	@Override
	public void onTextSizeChange(float textSize, float oldTextSize) {
	}
}

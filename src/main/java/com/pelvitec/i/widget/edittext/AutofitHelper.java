package com.pelvitec.i.widget.edittext;

import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Shrinks a TextView's text size, between the minimum and the maximum size, until the text fits
 * its width in maxLines lines. It refits when the text, the width or a setting changes.
 */
public class AutofitHelper {

	/**
	 * The view whose text size is fitted; its padding is taken off the width that the text must
	 * fit.
	 */
	private TextView textView;
	private OnTextSizeChangeListener listener;
	private TextPaint paint = new TextPaint();
	private boolean sizeToFit = true;
	/**
	 * True only while autofit sets the view's size, so a setTextSize call made during that change
	 * is not taken as a new maximum.
	 */
	private boolean autofitting = false;
	private int maxLines = 1;
	private float minTextSize;
	private float maxTextSize;
	private float precision = 0.5f;

	public interface OnTextSizeChangeListener {
		void onTextSizeChange(float textSize, float oldTextSize);
	}

	/**
	 * The view's current text size becomes the maximum; the minimum is 8sp.
	 */
	public AutofitHelper(TextView textView, OnTextSizeChangeListener listener) {
		this.textView = textView;
		this.listener = listener;
		maxTextSize = textView.getTextSize();
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
				textView.getResources().getDisplayMetrics());
		textView.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				autofit();
			}
		});
		textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				// Only a change in width can change the line count, so a change in height alone
				// does not refit.
				if (right - left != oldRight - oldLeft) {
					autofit();
				}
			}
		});
	}

	public void setSizeToFit(boolean sizeToFit) {
		this.sizeToFit = sizeToFit;
		autofit();
	}

	public float getMaxTextSize() {
		return maxTextSize;
	}

	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = maxTextSize;
		autofit();
	}

	public float getMinTextSize() {
		return minTextSize;
	}

	public void setMinTextSize(int unit, float size) {
		minTextSize = TypedValue.applyDimension(unit, size, textView.getResources().getDisplayMetrics());
		autofit();
	}

	public float getPrecision() {
		return precision;
	}

	public void setPrecision(float precision) {
		this.precision = precision;
		autofit();
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
		autofit();
	}

	/**
	 * A size set on the view from outside becomes the new maximum.
	 */
	public void setTextSize(int unit, float size) {
		if (!autofitting) {
			maxTextSize = TypedValue.applyDimension(unit, size, textView.getResources().getDisplayMetrics());
			autofit();
		}
	}

	// 二分查找能放下的最大字号
	private void autofit() {
		int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
		// Before the first layout the width is 0. Fitting is skipped then, and the layout listener
		// refits once a width exists.
		if (!sizeToFit || width <= 0) {
			return;
		}
		CharSequence text = textView.getText();
		float size = maxTextSize;
		// Text that fits at the maximum keeps the maximum, with no search.
		if (lineCount(text, size, width) > maxLines) {
			float low = minTextSize;
			// Low is the largest size tried that fits, and size the smallest that does not.
			// Example: max 40, min 10, precision 0.5 takes 6 halvings (30, 15, 7.5, 3.75, 1.9,
			// 0.9). Text that does not fit even at the minimum ends at the minimum.
			while (size - low > precision) {
				float mid = (low + size) / 2;
				if (lineCount(text, mid, width) > maxLines) {
					size = mid;
				} else {
					low = mid;
				}
			}
			size = low;
		}
		float oldSize = textView.getTextSize();
		// The listener hears only real changes.
		if (size != oldSize) {
			autofitting = true;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			autofitting = false;
			if (listener != null) {
				listener.onTextSizeChange(size, oldSize);
			}
		}
	}

	private int lineCount(CharSequence text, float size, int width) {
		// A copy of the view's paint, so typeface and style match without changing the view's own
		// paint.
		paint.set(textView.getPaint());
		paint.setTextSize(size);
		return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true).getLineCount();
	}
}

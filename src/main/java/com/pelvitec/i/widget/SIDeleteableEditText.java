/*
 * Wraps an SIEditText and a clear-button ImageView in a RelativeLayout, with the button overlaid
 * at the right edge of the text field. An internal TextWatcher shows the button only while the
 * field holds text and forwards each callback to textWatcher when that field is set. Tapping the
 * button empties the field, which through the same watcher hides the button again. setImeOptions
 * with the search action connects the keyboard's search key to OnEnterClickListener. The setImage*
 * methods change the clear button's icon, not the field.
 */
package com.pelvitec.i.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvitec.app.AppConfig;
import com.pelvitec.app.R2;

public class SIDeleteableEditText extends RelativeLayout {

	private SIEditText editText;
	private ImageView clearButton;
	private TextWatcher textWatcher;
	private OnEnterClickListener enterListener;

	private int typefaceStyle = 0;

	/**
	 * Fixed ids; the button's ALIGN_RIGHT rule refers to editTextId.
	 */
	private int editTextId = 1;
	private int clearButtonId = 2;

	private int textSizeRes = R2.DimenRes.text_size_large;
	private int textColorRes = R2.ColorRes.text_color_black_383c3c;
	public SIDeleteableEditText(Context context) {
		super(context);
		initViews();
	}

	public SIDeleteableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SIDeleteableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public void setOnEnterClickListener(final OnEnterClickListener listener){
		enterListener = listener;
	}
	
	/**
	 * Only the search action gets an editor listener. The listener reads enterListener when the
	 * key is pressed, so it may be set before or after this call. The search action is consumed
	 * even when no listener is set.
	 */
	public void setImeOptions(int imeOptions){
		editText.setImeOptions(imeOptions);
		if (imeOptions == EditorInfo.IME_ACTION_SEARCH){
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean rc = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						if (null != enterListener){
							enterListener.onEnterClick(v, actionId, event);
						}
		                rc = true;
		            }
		            return rc;
				}
			});
		}
	}
	
	/**
	 * 事件接口
	 */
	public interface OnEnterClickListener{
		public void onEnterClick(View v, int actionId, KeyEvent event);
	}
	
	private void initViews() {
		editText = new SIEditText(getContext());
		editText.setId(editTextId);
		editText.setMaxLines(1);
		// A transparent background, zero padding and zero minimum height leave the field's look
		// and height to the enclosing layout and the text size.
		editText.setBackgroundColor(getResources().getColor(R2.ColorRes.translate_color));
		editText.setMinHeight(0);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeRes));
		editText.setGravity(Gravity.CENTER_VERTICAL);
		editText.setPadding(0, 0, 0, 0);
		editText.setTextColor(getResources().getColor(textColorRes));
		editText.setSingleLine();
		editText.setCursorVisible(true);
		// Same typeface handling as SIButton: the shared typeface is applied with the field's
		// current style, or 0 when it has no typeface.
		if (null != AppConfig.getInstance().getTypeface()) {
			int ts = typefaceStyle;
			if (null != editText.getTypeface()) {
				ts = editText.getTypeface().getStyle();
			}
			editText.setTypeface(AppConfig.getInstance().getTypeface(), ts);
		}
		
		clearButton = new ImageView(getContext());
		clearButton.setId(clearButtonId);
		clearButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		clearButton.setImageResource(R2.DrawableRes.icon_delete);
		// Starts hidden because the field starts empty.
		clearButton.setVisibility(View.GONE);
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (null != textWatcher) {
					textWatcher.onTextChanged(s, start, before, count);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (null != textWatcher) {
					textWatcher.beforeTextChanged(s, start, count, after);
				}
			}
			public void afterTextChanged(Editable s) {
				// 当输入框不为空时显示清除按钮，否则不显示
				if (s != null && !"".equals(s.toString())) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
				if (null != textWatcher) {
					textWatcher.afterTextChanged(s);
				}
			}
		});
		// 清除按钮点击事件，点击时清空输入框
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Clearing the text fires afterTextChanged, which hides the button.
				editText.setText("");
			}
		});
		
		android.widget.RelativeLayout.LayoutParams elp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		elp.addRule(RelativeLayout.CENTER_IN_PARENT);
		elp.leftMargin = 0;
		elp.rightMargin = 0;
		elp.topMargin = 0;
		elp.bottomMargin = 0;
		android.widget.RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ilp.addRule(CENTER_VERTICAL);
		// Aligning the button's right edge with the field's right edge puts it on top of the text
		// area, 5 px in from the edge.
		ilp.addRule(ALIGN_RIGHT, editTextId);
		ilp.rightMargin = 5;
		
		// The button is added after the field, so it draws above the field where they overlap.
		addView(editText, elp);
		addView(clearButton, ilp);
	}

	public void setEidtTextHint(int hintTextId){
		editText.setHint(hintTextId);
	}
	
	@SuppressLint("NewApi")
	public void setEditTextBackground(Drawable background) {
		editText.setBackground(background);
	}

	public void setEditTextBackgroundColor(int color) {
		editText.setBackgroundColor(color);
	}

	public void setEditTextBackgroundResource(int resid) {
		editText.setBackgroundResource(resid);
	}

	public void setImageBitmap(Bitmap bm) {
		clearButton.setImageBitmap(bm);
	}

	public void setImageDrawable(Drawable drawable) {
		clearButton.setImageDrawable(drawable);
	}

	public void setImageResource(int resId) {
		clearButton.setImageResource(resId);
	}

	public void setText(String text) {
		editText.setText(text);
	}

	public String getText() {
		return editText.getText().toString();
	}

	public EditText getEditText() {
		return editText;
	}

	
}

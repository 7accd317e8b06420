/*
 * Hours:minutes:seconds countdown display built from a horizontal row of five TextViews: three
 * digit fields and two ':' separators, all styled in initViews. setSecondsInFuture replaces any
 * running TimerWithListener with a new one for that many seconds. Each tick splits the remaining
 * milliseconds through TimeUtils.splitHourMinSec into the fields, and finishing resets them to
 * "00"; both events are forwarded to an optional outside CountDownListener. updateText and
 * resetText set the fields directly without a timer, cancelTimer stops and drops the timer, and
 * the styling setters change the digit fields or separators and then request a redraw.
 */
package com.pelvitec.i.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvitec.app.AppConfig;
import com.pelvitec.app.R;
import com.pelvitec.app.util.LogUtils;
import com.pelvitec.app.util.TimeUtils;
import com.pelvitec.app.util.TimerWithListener;
import com.pelvitec.app.util.TimerWithListener.CountDownListener;

public class CountDownView extends LinearLayout {
	private TextView hours = null;
	private TextView minutes = null;
	private TextView seconds = null;
	private TextView separator1 = null;
	private TextView separator2 = null;
	/**
	 * Outside callback notified after the fields are updated; it may stay null.
	 */
	private CountDownListener listener;
	/**
	 * At most one live timer: setSecondsInFuture replaces it and cancelTimer clears it.
	 */
	private TimerWithListener timer;
	/**
	 * Style passed with the app typeface to each digit field, overwritten from that field's
	 * current typeface just before use.
	 */
	private int typeStyle = Typeface.NORMAL;
	/**
	 * The separators always get bold together with the app typeface, whatever their current style.
	 */
	private int separatorStyle = Typeface.BOLD;
	
	public CountDownView(Context context) {
		super(context);
		initViews();
	}
	
	public CountDownView(Context context, AttributeSet attrs){
		super(context, attrs);
		initViews();
	}
	
	@SuppressLint("NewApi")
	public CountDownView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initViews();
	}
	
	public void setOnCountDownListener(CountDownListener l){
		listener = l;
	}
	
	private void initViews(){
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		hours = new TextView(getContext());
		minutes = new TextView(getContext());
		seconds = new TextView(getContext());
		separator1 = new TextView(getContext());
		separator2 = new TextView(getContext());
		
		// Dimensions are truncated to whole pixels and later applied with COMPLEX_UNIT_PX, so the
		// text size is not scaled a second time.
		int paddingTB = (int) getResources().getDimension(R.dimen.frame_padding_normal);
		int paddingLR = (int) getResources().getDimension(R.dimen.frame_padding_small);
		int textSize = (int) getResources().getDimension(R.dimen.text_size_middle);
		int textColor = this.getResources().getColor(R.color.text_color_white);
		// The digit background color also serves as the separator text color below, so the colons
		// match the boxes.
		int textBgColor = this.getResources().getColor(R.color.text_color_black_383c3c);
		
		hours.setBackgroundColor(textBgColor);
		hours.setTextColor(textColor);
		hours.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		hours.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		hours.setText("00");
		
		minutes.setBackgroundColor(textBgColor);
		minutes.setTextColor(textColor);
		minutes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		minutes.setPadding(paddingLR, paddingTB, paddingLR, paddingLR);
		minutes.setText("00");
		
		seconds.setBackgroundColor(textBgColor);
		seconds.setTextColor(textColor);
		seconds.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		seconds.setPadding(paddingLR, paddingTB, paddingLR, paddingLR);
		seconds.setText("00");
		
		separator1.setTextColor(textBgColor);
		separator1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		separator1.setPadding(paddingLR, paddingTB, paddingLR, paddingLR);
		separator1.setText(":");
		
		separator2.setTextColor(textBgColor);
		separator2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		separator2.setPadding(paddingLR, paddingTB, paddingLR, paddingLR);
		separator2.setText(":");
		
		// The app-wide typeface is applied only when AppConfig provides one; otherwise the
		// platform default stays.
		if(AppConfig.getInstance().getTypeface() != null) {
			if(hours.getTypeface() != null) {
				typeStyle = hours.getTypeface().getStyle();
			}
			hours.setTypeface(AppConfig.getInstance().getTypeface(), typeStyle);
			if(minutes.getTypeface() != null) {
				typeStyle = minutes.getTypeface().getStyle();
			}
			minutes.setTypeface(AppConfig.getInstance().getTypeface(), typeStyle);
			if(seconds.getTypeface() != null) {
				typeStyle = seconds.getTypeface().getStyle();
			}
			seconds.setTypeface(AppConfig.getInstance().getTypeface(), typeStyle);
			if(separator1.getTypeface() != null) {
				typeStyle = separator1.getTypeface().getStyle();
			}
			separator1.setTypeface(AppConfig.getInstance().getTypeface(), separatorStyle);
			if(separator2.getTypeface() != null) {
				typeStyle = separator2.getTypeface().getStyle();
			}
			separator2.setTypeface(AppConfig.getInstance().getTypeface(), separatorStyle);
		}
		
		// The order of addView fixes the visible layout as hours : minutes : seconds.
		addView(hours);
		addView(separator1);
		addView(minutes);
		addView(separator2);
		addView(seconds);
	}
	
	/**
	 * Fills the fields from the first three parts returned by TimeUtils.splitHourMinSec and logs
	 * the raw millis at debug level. A result with fewer than three parts leaves the fields
	 * unchanged.
	 */
	public void updateText(long millis){
		LogUtils.logDebug("CountDownView", millis+"");
		String [] result = TimeUtils.splitHourMinSec(millis);
		if(result.length >= 3){
			hours.setText(result[0]);
			minutes.setText(result[1]);
			seconds.setText(result[2]);
		}
	}
	
	/**
	 * Shows 00 in all three fields without touching the timer.
	 */
	public void resetText(){
		hours.setText("00");
		minutes.setText("00");
		seconds.setText("00");
	}
	
	/**
	 * Zero or below is ignored and leaves any running timer going. Otherwise the old timer is
	 * cancelled first so that two timers never write the fields. Seconds become milliseconds: 90
	 * gives a 90,000 ms timer.
	 */
	public void setSecondsInFuture(long seconds){
		if(seconds > 0){
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			timer = new TimerWithListener(seconds * 1000);
			timer.setListener(new CountDownListener(){
				@Override
				public void onTick(long millis) {
					String [] result = TimeUtils.splitHourMinSec(millis);
					if(result.length >= 3){
						CountDownView.this.hours.setText(result[0]);
						CountDownView.this.minutes.setText(result[1]);
						CountDownView.this.seconds.setText(result[2]);
						// The outside onTick fires only when the split gave at least three parts,
						// in step with the fields.
						if(CountDownView.this.listener != null){
							CountDownView.this.listener.onTick(millis);
						}
					}
				}

				@Override
				public void onFinish() {
					CountDownView.this.hours.setText("00");
					CountDownView.this.minutes.setText("00");
					CountDownView.this.seconds.setText("00");
					if(CountDownView.this.listener != null){
						CountDownView.this.listener.onFinish();
					}
				}
			});
			// The listener is attached before start, so the timer has a receiver from its first
			// callback on.
			timer.start();
		}
	}
	
	/**
	 * Takes a color resource id, not a color value, and applies it to the three digit fields only;
	 * the separators keep their color.
	 */
	public void setTextBackground(int colorResId){
		hours.setBackgroundColor(this.getResources().getColor(colorResId));
		minutes.setBackgroundColor(this.getResources().getColor(colorResId));
		seconds.setBackgroundColor(this.getResources().getColor(colorResId));
		postInvalidate();
	}
	/**
	 * Takes a drawable resource id for the digit backgrounds; the separators keep no background.
	 */
	public void setTextBackgroundResource(int resid){
		hours.setBackgroundResource(resid);
		minutes.setBackgroundResource(resid);
		seconds.setBackgroundResource(resid);
		postInvalidate();
	}
	/**
	 * Color resource id for the digit text only; setGapColor sets the separator color.
	 */
	public void setTextColor(int resId){
		hours.setTextColor(this.getResources().getColor(resId));
		minutes.setTextColor(this.getResources().getColor(resId));
		seconds.setTextColor(this.getResources().getColor(resId));
		postInvalidate();
	}
	
	public void setGapColor(int resId){
		separator1.setTextColor(this.getResources().getColor(resId));
		separator2.setTextColor(this.getResources().getColor(resId));
		postInvalidate();
	}
	
	/**
	 * Pixel padding applied the same way to all five views, replacing the mixed paddings from
	 * initViews.
	 */
	public void setPaddings(int left,int top,int right,int bottom){
		hours.setPadding(left, top, right, bottom);
		minutes.setPadding(left, top, right, bottom);
		seconds.setPadding(left, top, right, bottom);
		separator1.setPadding(left,top,right,bottom);
		separator2.setPadding(left,top,right,bottom);
		postInvalidate();
	}
	
	/**
	 * Does nothing when no timer exists; the fields keep whatever values they last showed.
	 */
	public void cancelTimer() {
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
}

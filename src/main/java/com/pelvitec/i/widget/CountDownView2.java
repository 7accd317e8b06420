/*
 * Shows a countdown as three side-by-side two-digit boxes for hours, minutes and seconds, built in
 * code rather than from XML. setSecondsInFuture starts a TimerWithListener. Each tick is split
 * into hour, minute and second strings, written into the boxes, and then passed on to an optional
 * outside CountDownListener. When the timer finishes, the boxes reset to "00". The timer field is
 * the only state shared between starting and cancelling, and starting again cancels the previous
 * timer first. Colors, backgrounds and extra child views can be changed at any time after
 * construction.
 */
package com.pelvitec.i.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvitec.app.AppConfig;
import com.pelvitec.app.R2;
import com.pelvitec.app.util.TimeUtils;
import com.pelvitec.app.util.TimerWithListener;
import com.pelvitec.app.util.TimerWithListener.CountDownListener;

public class CountDownView2 extends LinearLayout {

    private RelativeLayout hourContainer;
    private RelativeLayout minuteContainer;
    private RelativeLayout secondContainer;

    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    /**
     * Style carried across the three text views during setup; when a view reports no typeface, the
     * style read from the previous view is reused.
     */
    private int typefaceStyle = 0;
    /**
     * At most one timer is held: setSecondsInFuture cancels the previous one before replacing it,
     * and cancelTimer drops it.
     */
    private TimerWithListener timer;

    /**
     * Read on every tick and finish rather than captured when the timer starts, so a listener set
     * after the countdown begins still receives later events.
     */
    private CountDownListener countDownListener;

    public CountDownView2(Context context) {
        super(context);
        initViews();
    }

    public CountDownView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @SuppressLint("NewApi")
    public CountDownView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setOnCountDownListener(CountDownListener l) {
        this.countDownListener = l;
    }

    /**
     * Builds three identical boxes, each a RelativeLayout holding a centered TextView, and adds
     * them left to right as hours, minutes and seconds, all starting at "00".
     */
    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        hourContainer = new RelativeLayout(getContext());
        minuteContainer = new RelativeLayout(getContext());
        secondContainer = new RelativeLayout(getContext());

        hourText = new TextView(getContext());
        minuteText = new TextView(getContext());
        secondText = new TextView(getContext());

        // One two-character length filter is shared by all three fields; TextView applies filters
        // in setText, so any longer string, including one produced by the timer, is cut to its
        // first two characters.
        InputFilter[] filter = new InputFilter[] { new InputFilter.LengthFilter(2) };

        hourText.setFilters(filter);
        minuteText.setFilters(filter);
        secondText.setFilters(filter);

        hourText.setPadding(0, 0, 0, 0);
        minuteText.setPadding(0, 0, 0, 0);
        secondText.setPadding(0, 0, 0, 0);

        // One params object centers each text in its own container and is passed to all three
        // addView calls below.
        RelativeLayout.LayoutParams cdLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        cdLP.addRule(RelativeLayout.CENTER_IN_PARENT);

        hourContainer.addView(hourText, cdLP);
        minuteContainer.addView(minuteText, cdLP);
        secondContainer.addView(secondText, cdLP);
        int paddingTB = (int) getResources().getDimension(R2.DimenRes.frame_padding_small_xx);
        // Horizontal padding is a single pixel, while top and bottom use the small frame
        // dimension.
        int paddingLR = 1;
        int textSize = (int) getResources().getDimension(R2.DimenRes.text_size_large);
        int textColor = getResources().getColor(R2.ColorRes.text_color_white);
        int textBgColor = getResources().getColor(R2.ColorRes.text_color_black_383c3c);

        hourContainer.setBackgroundColor(textBgColor);
        hourContainer.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        hourText.setTextColor(textColor);
        hourText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        hourText.setText("00");

        minuteContainer.setBackgroundColor(textBgColor);
        minuteContainer.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        // A freshly created container has no layout params yet, so the null branch supplies
        // LinearLayout params; the margins on both sides of the minute box are what separate it
        // from the hour and second boxes.
        LayoutParams mlp = (LayoutParams) minuteContainer.getLayoutParams();
        if (mlp == null) {
            mlp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        mlp.leftMargin = mlp.rightMargin = (int) getResources().getDimension(R2.DimenRes.frame_padding_small_xx);
        minuteContainer.setLayoutParams(mlp);

        minuteText.setTextColor(textColor);
        minuteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        minuteText.setText("00");

        secondContainer.setBackgroundColor(textBgColor);
        secondContainer.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        secondText.setTextColor(textColor);
        secondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        secondText.setText("00");

        // Only when an app-wide typeface is configured: each text switches to that typeface while
        // keeping its current style, such as bold or italic.
        if (AppConfig.getInstance().getTypeface() != null) {

            if (hourText.getTypeface() != null) {
                typefaceStyle = hourText.getTypeface().getStyle();
            }
            hourText.setTypeface(AppConfig.getInstance().getTypeface(), typefaceStyle);
            if (minuteText.getTypeface() != null) {
                typefaceStyle = minuteText.getTypeface().getStyle();
            }
            minuteText.setTypeface(AppConfig.getInstance().getTypeface(), typefaceStyle);
            if (secondText.getTypeface() != null) {
                typefaceStyle = secondText.getTypeface().getStyle();
            }
            secondText.setTypeface(AppConfig.getInstance().getTypeface(), typefaceStyle);

        }

        addView(hourContainer);
        addView(minuteContainer);
        addView(secondContainer);
    }

    /**
     * 设定计时时间
     *
     * @param secondsInFuture
     */
    public void setSecondsInFuture(long secondsInFuture) {
        // Zero or negative seconds return immediately, leaving any running timer and the displayed
        // digits untouched.
        if (secondsInFuture <= 0) {
            return;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Seconds become milliseconds here, e.g. 90 becomes 90000.
        timer = new TimerWithListener(secondsInFuture * 1000);
        timer.setListener(new CountDownListener() {
            @Override
            public void onTick(final long millisUntilFinished) {
                // If the split returns fewer than three entries, the tick skips both the display
                // update and the outer listener.
                String[] result = TimeUtils.splitHourMinSec(millisUntilFinished);
                if (result.length >= 3) {
                    hourText.setText(result[0]);
                    minuteText.setText(result[1]);
                    secondText.setText(result[2]);
                    if (countDownListener != null) {
                        countDownListener.onTick(millisUntilFinished);
                    }
                }
            }

            @Override
            public void onFinish() {
                // The display resets to zeros before the outer listener hears of the finish.
                hourText.setText("00");
                minuteText.setText("00");
                secondText.setText("00");
                if (countDownListener != null) {
                    countDownListener.onFinish();
                }
            }
        });
        timer.start();
    }

    /**
     * 设置计时时间背景
     *
     * @param resId
     */
    public void setTextBackground(int resId) {
        // resId names a color resource, resolved once per box; the drawable-based variant is
        // setTextBackgroundResource.
        hourContainer.setBackgroundColor(getResources().getColor(resId));
        minuteContainer.setBackgroundColor(getResources().getColor(resId));
        secondContainer.setBackgroundColor(getResources().getColor(resId));
        postInvalidate();
    }

    /**
     * Extra children are added next to the existing centered text inside the hour box; the minute
     * and second variants below work the same way.
     */
    public void addHourView(View child, ViewGroup.LayoutParams params) {
        hourContainer.addView(child, params);
    }

    public void addMinuteView(View child, ViewGroup.LayoutParams params) {
        minuteContainer.addView(child, params);
    }

    public void addSecondView(View child, ViewGroup.LayoutParams params) {
        secondContainer.addView(child, params);
    }


    /**
     * Takes a drawable resource, which replaces any background color set earlier.
     */
    public void setTextBackgroundResource(int resid) {
        hourContainer.setBackgroundResource(resid);
        minuteContainer.setBackgroundResource(resid);
        secondContainer.setBackgroundResource(resid);
    }

    /**
     * 设置计时时间文字颜色
     *
     * @param resId
     */
    public void setTextColor(int resId) {
        // resId is a color resource id, not a color value.
        hourText.setTextColor(getResources().getColor(resId));
        minuteText.setTextColor(getResources().getColor(resId));
        secondText.setTextColor(getResources().getColor(resId));
    }

    /**
     * Stops and drops the current countdown; with no timer it does nothing, and the digits are not
     * reset here.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}

/*
 * Wraps a ViewPager with an overlaid page counter in the bottom-right corner that shows the
 * current page number and the page total. Page changes reach an inner forwarder, which updates the
 * current number and then relays each event to an optional outside listener. setAdapter installs
 * the adapter and resets the counter to page 1 of the adapter's count.
 */
package com.pelvitec.i.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvitec.app.R2;

public class ImageNaviPager extends RelativeLayout {

    private ViewPager viewPager;
    private SITextView indexText;
    private SITextView totalText;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Both action cases are empty, so touch handling is exactly RelativeLayout's.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;

            case MotionEvent.ACTION_UP:

                break;
        }

        return super.onTouchEvent(event);
    }

    public ImageNaviPager(Context context) {
        super(context);
        initViews();
    }

    public ImageNaviPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ImageNaviPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {

        // The pager fills the whole layout, and its page changes go through PageForwarder so the
        // counter stays current.
        viewPager = new ViewPager(getContext());
        LayoutParams vpLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(vpLP);
        viewPager.setOnPageChangeListener(new PageForwarder());
        addView(viewPager);

        // The indicator is inflated without attaching and added after the pager, so it draws on
        // top of it: bottom-right, 40 px from the right and 20 px from the bottom.
        View view = LayoutInflater.from(getContext()).inflate(R2.LayoutRes.indication_image_navi_pager, this, false);
        LayoutParams dlLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dlLP.addRule(ALIGN_PARENT_RIGHT);
        dlLP.addRule(ALIGN_PARENT_BOTTOM);
        dlLP.rightMargin = 40;
        dlLP.bottomMargin = 20;
        view.setLayoutParams(dlLP);
        indexText = (SITextView) view.findViewById(R2.IdRes.iinp_indication_num);
        totalText = (SITextView) view.findViewById(R2.IdRes.iinp_indication_total);

        addView(view);
    }

    /**
     * Pages are zero-based and the label is one-based: position 2 shows "3".
     */
    private void updateIndex(int position) {
        indexText.setText(String.valueOf(position + 1));
    }

    /**
     * A null adapter is ignored. The total is read only here, so a later change in the adapter's
     * count does not update it.
     */
    public void setAdapter(PagerAdapter adapter) {
        if (viewPager != null && adapter != null) {
            viewPager.setAdapter(adapter);
            indexText.setText("1");
            totalText.setText(String.valueOf(adapter.getCount()));
        }
    }

    /**
     * Optional outside listener called by PageForwarder after its own work; while null, events are
     * not passed on.
     */
    private OnPageChangeListener pageChangeListener;

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Calling setOnPageChangeListener directly on the returned pager replaces PageForwarder, and
     * the counter then no longer follows the pages.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    private class PageForwarder implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (pageChangeListener != null) pageChangeListener.onPageScrolled(arg0, arg1, arg2);
        }

        @Override
        public void onPageSelected(int arg0) {
            // The label is updated before the outside listener runs, so it already shows the new
            // page.
            updateIndex(arg0);
            if (pageChangeListener != null) pageChangeListener.onPageSelected(arg0);
        }

    }
}

/*
 * A ListView whose vertical overscroll is damped and capped. Each overscroll step is first passed,
 * unchanged, to an optional listener. The step is then halved and handed to the framework, with
 * the limit replaced by this view's own maximum distance, which defaults to 150 dp.
 */
package com.pelvitec.taoai.widget.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ListView;

public class ExListView extends ListView {
    /**
     * Pixel cap on overscroll, set from screen density at construction. For example, density 2
     * gives 300 px. It replaces whatever maxOverScrollY the framework passes in.
     */
    private int maxOverScrollDistance;
    private float overScrollScale = 0.5f;
    private OverScrollListener overScrollListener;
    private Context context;

    public ExListView(Context context) {
        super(context);
        this.context = context;
        initDistance();
    }

    public ExListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDistance();
    }

    public ExListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initDistance();
    }

    private void initDistance() {
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        float density = dm.density;
        // Computed in every constructor. A later setMaxOverScrollDistance call overrides it.
        this.maxOverScrollDistance = (int) (150 * density);
    }

    public void setMaxOverScrollDistance(int maxOverScrollDistance) {
        this.maxOverScrollDistance = maxOverScrollDistance;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        Log.d("overScrollBy", "deltaX:" + deltaX + "--deltaY:" + deltaY + "--scrollX" + scrollX + "--scrollY" + scrollY + "--scrollRangeX" + scrollRangeX + "--scrollRangeY:"
                + scrollRangeY + "--maxOverScrollX:" + maxOverScrollX + "--maxOverScrollY:" + maxOverScrollY);
        if (overScrollListener != null) {
            // The listener sees the raw deltaY and the framework's own maxOverScrollY, not the
            // damped and capped values. Its boolean result is ignored.
            overScrollListener.onOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        // damp the vertical scroll unless the scaled step would be zero
        int delta = (int) (deltaY * overScrollScale);
        // Small steps are not lost to truncation. deltaY -1 gives (int)(-0.5) = 0, so -1 is kept.
        // deltaY -7 gives -3.
        if (delta != 0) {
            deltaY = delta;
        }
        // The framework applies the scroll, clamped to maxOverScrollDistance beyond the scroll
        // range.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, this.maxOverScrollDistance, isTouchEvent);
    }


    public void setOnOverScrollByListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    public interface OverScrollListener {
        boolean onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                               boolean isTouchEvent);
    }
}

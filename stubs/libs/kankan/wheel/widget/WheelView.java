// Stand-in for the android-wheel library, which no registry serves: shows the current item; a vertical drag steps through the items.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends FrameLayout {
    private kankan.wheel.widget.a.b adapter;
    private int currentItem;
    private final List<b> changingListeners = new ArrayList<b>();
    private final List<d> scrollingListeners = new ArrayList<d>();

    private float lastY;
    private boolean scrolling;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(kankan.wheel.widget.a.b adapter) {
        this.adapter = adapter;
        showCurrentItem();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Clamps index to the adapter's items and tells the changed listeners when it moves. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.a();
        index = Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            showCurrentItem();
            for (b listener : changingListeners) {
                listener.a(this, old, index);
            }
        }
    }

    public void a(b listener) {
        changingListeners.add(listener);
    }

    public void a(d listener) {
        scrollingListeners.add(listener);
    }

    private void showCurrentItem() {
        View cached = getChildCount() > 0 ? getChildAt(0) : null;
        removeAllViews();
        View view = adapter == null ? null : adapter.a(currentItem, cached, this);
        if (view != null) {
            addView(view);
        }
    }

    /** Dragging up by one item's height moves to the next item, dragging down to the previous one. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            float step = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
            if (step <= 0) {
                step = 40 * getResources().getDisplayMetrics().density;
            }
            int items = (int) ((lastY - event.getY()) / step);
            if (items != 0) {
                if (!scrolling) {
                    scrolling = true;
                    for (d listener : scrollingListeners) {
                        listener.a(this);
                    }
                }
                lastY -= items * step;
                setCurrentItem(currentItem + items);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (scrolling) {
                scrolling = false;
                for (d listener : scrollingListeners) {
                    listener.b(this);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}

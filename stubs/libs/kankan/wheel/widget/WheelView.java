// Stand-in for the android-wheel library, which no registry serves: shows the current item; a vertical drag steps through the items.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends FrameLayout {
    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private float lastY;
    private boolean scrolling;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        showCurrentItem();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Clamps index to the adapter's items and tells the changed listeners when it moves. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // An index past either end lands on the first or last item here, and on item 0 when there
        // is no adapter or no items, whereas android-wheel leaves a non-cyclic wheel where it is
        // for an out-of-range index and wraps the index on a cyclic one.
        index = Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            showCurrentItem();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void showCurrentItem() {
        View cached = getChildCount() > 0 ? getChildAt(0) : null;
        removeAllViews();
        View view = adapter == null ? null : adapter.getItem(currentItem, cached, this);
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
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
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
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}

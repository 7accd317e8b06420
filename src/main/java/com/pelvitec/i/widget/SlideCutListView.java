/*
 * A ListView whose rows can be dragged sideways to reveal a strip up to maxDistance pixels wide.
 * dispatchTouchEvent records where a gesture starts, picks the row view under the finger and
 * decides whether the motion is horizontal. Only after that does onTouchEvent scroll that row
 * instead of the list. On release the row is moved toward open or closed through a Scroller, whose
 * steps computeScroll applies frame by frame, and the velocity tracker is recycled.
 */
package com.pelvitec.i.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * ListView with slide off function.
 */
@SuppressLint("HandlerLeak")
public class SlideCutListView extends ListView {
    /**
     * While sliding, this is updated on every move, so each move scrolls by the difference since
     * the previous event.
     */
    private int downX;
    private int downY;

    private VelocityTracker velocityTracker;

    private Scroller scroller;

    /**
     * Return true if sliding.
     */
    private boolean isSlidingHorizontally;

    /**
     * Return true if item is opening or is open.
     */
    private boolean isOpenItem;

    /**
     * If larger than this value,we recognize as sliding.
     */
    private int touchSlop;

    /**
     * List position of the row under the last down event; INVALID_POSITION when the touch missed
     * every row.
     */
    private int downPosition;
    /**
     * Stays 0 until setMaxDistance is called; with 0, every drag is clamped back to an offset of 0
     * and nothing is revealed.
     */
    private int maxDistance;
    private View slidingView;
    private OnRemoveListener removeListener;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg)
        {
        }
    };

    /**
     * Init Widget.
     */
    public SlideCutListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        scroller = new Scroller(context, new AccelerateInterpolator());
    }

    /**
     * @param distance sliding maxDistance
     */
    public void setMaxDistance(int distance) {
        maxDistance = distance;
    }

    /**
     * Set remove listener.
     */
    public void setRemoveListener(OnRemoveListener l) {
        removeListener = l;
    }

    /**
     * Set item status.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = (int) ev.getX();
                downY = (int) ev.getY();

                // While a row is open, a down on a different row only records the new position and
                // goes to the list, without tracking velocity or picking a new sliding row.
                if (isOpenItem
                        && pointToPosition(downX, downY) != downPosition) // another
                {
                    Log.d("dispatchTouchEvent", "down with send");
                    downPosition = pointToPosition(downX, downY);

                    handler.sendEmptyMessage(1);
                    return super.dispatchTouchEvent(ev);
                }
                Log.d("dispatchTouchEvent", "down with down");
                trackVelocity(ev);
                // A down during a running settle animation keeps the previous sliding row.
                if (!scroller.isFinished())
                    return super.dispatchTouchEvent(ev);

                downPosition = pointToPosition(downX, downY);
                if (downPosition == INVALID_POSITION)
                    return super.dispatchTouchEvent(ev);

                // Child indices count only the visible rows, so the position is offset by the
                // first visible one: position 12 with first visible 10 is child 2.
                slidingView = getChildAt(downPosition - getFirstVisiblePosition());

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Ensure that no other items are slid out
                if (isOpenItem
                        && pointToPosition(downX, downY) != downPosition) {
                    Log.d("dispatchTouchEvent", "move with isOpenItem:"
                            + isOpenItem + "equal:"
                            + (pointToPosition(downX, downY) != downPosition));
                    return super.dispatchTouchEvent(ev);
                }
                Log.d("dispatchTouchEvent", "move with isOpenItem:"
                        + isOpenItem + "equal:"
                        + (pointToPosition(downX, downY) != downPosition));
                int velocityX = getScrollVelocity();
                // The move counts as horizontal when the speed exceeds 600 pixels per second, or
                // when the finger moved more than touchSlop sideways while staying within
                // touchSlop vertically.
                if (Math.abs(velocityX) > 600 || (Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getY() - downY) < touchSlop)) {
                    isSlidingHorizontally = true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // The UP event goes through super first, so onTouchEvent can still read the
                // velocity before the tracker is recycled; recycleTracker ignores a tracker
                // already freed there.
                boolean handled = super.dispatchTouchEvent(ev);
                recycleTracker();
                return handled;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private void scrollOpen() {
        int delta = maxDistance + slidingView.getScrollX();
        scroller.startScroll(slidingView.getScrollX(), 0, 0, 0,
                Math.abs(delta));
        postInvalidate();
    }

    /**
     * Scrolls the item to the max distance.
     */
    private void scrollClose() {
        // The distance left to full reveal is also used as the duration in milliseconds:
        // maxDistance 300 and scrollX 120 give 180 pixels over 180 ms.
        int delta = maxDistance - slidingView.getScrollX();
        scroller.startScroll(slidingView.getScrollX(), 0, delta, 0,
                Math.abs(delta));
        postInvalidate();
    }

    /**
     * Settles the item depending on how far it was slid.
     */
    private void settleSlide() {
        // The threshold is one third of maxDistance. With 300, a release at offset 120 goes to
        // full reveal, while a release at 50 snaps back to 0 and clears isOpenItem.
        if (slidingView.getScrollX() >= maxDistance / 3)
        {
            scrollClose();
        } else if (slidingView.getScrollX() <= -maxDistance / 3)
        {
            scrollOpen();
        } else {
            slidingView.scrollTo(0, 0);
            isOpenItem = false;
        }
    }

    @SuppressWarnings("incomplete-switch")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a gesture marked horizontal on a valid row is handled here; anything else is normal
        // list scrolling.
        if (isSlidingHorizontally && downPosition != INVALID_POSITION) {
            trackVelocity(ev);
            int action = ev.getAction();
            int position = (int) ev.getX();
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    // deltaX is positive when the finger moves left, which raises the row's
                    // scrollX and reveals more of the strip.
                    int deltaX = downX - position;
                    downX = position;

                    if (slidingView.getScrollX() < 0
                            || slidingView.getScrollX() > maxDistance)
                        break;

                    // The new offset is clamped to the range 0 to maxDistance: with maxDistance
                    // 300, scrollX 250 and deltaX 80, the row scrolls by 50 to exactly 300.
                    if (slidingView.getScrollX() + deltaX > maxDistance) {
                        isOpenItem = true;
                        slidingView.scrollBy(maxDistance
                                - slidingView.getScrollX(), 0);
                    } else if (slidingView.getScrollX() + deltaX < 0) {
                        isOpenItem = false;
                        slidingView.scrollBy(0 - slidingView.getScrollX(), 0);
                    } else {
                        isOpenItem = true;
                        slidingView.scrollBy(deltaX, 0);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                    int velocityX = getScrollVelocity();
                    // A fast release picks the direction without looking at the offset; slower
                    // releases fall through to settleSlide.
                    if (velocityX > 600)
                    {
                        scrollOpen();
                    } else if (velocityX < -600)
                    {
                        scrollClose();
                    } else {
                        settleSlide();
                    }
                    recycleTracker();
                    isSlidingHorizontally = false;
                    break;
            }
        } else {
            return super.onTouchEvent(ev);
        }

        return true;
    }

    @Override
    public void computeScroll() {
        // Called while drawing; each step moves the sliding row and requests another frame until
        // the scroller finishes.
        if (scroller.computeScrollOffset()) {
            slidingView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished()) {
            }
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * The result is in pixels per second, since the velocity is computed over 1000 ms; it is 0
     * when no tracker exists.
     */
    private int getScrollVelocity() {
        if (velocityTracker == null)
            return 0;
        velocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) velocityTracker.getXVelocity();
        return velocity;
    }

    /**
     * Click to remove callback interface
     */
    public interface OnRemoveListener {
    }
}

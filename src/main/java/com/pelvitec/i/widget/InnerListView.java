/*
 * A ListView meant to sit inside a ScrollView, deciding on each touch move whether that outer
 * ScrollView may take over the gesture. dispatchTouchEvent compares each move with the down point.
 * Mostly horizontal swipes and most vertical drags stay inside the list because the parent is
 * asked not to intercept. A downward drag with the list at its top, or the end of the gesture,
 * lets the parent scroll again. The parent must be handed over through setParentScrollView, and a
 * height cap limits how tall the list measures.
 */
package com.pelvitec.i.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

public class InnerListView extends ListView {

    protected InnerListView(){
        super(null);
    }

    public InnerListView(Context context) {
        super(context);
    }

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be set by the caller because it is not looked up in the view hierarchy; while null, the
     * touch logic has no effect on scrolling.
     */
    ScrollView parentScrollView;


    public ScrollView getParentScrollView() {
        return parentScrollView;
    }
    public void setParentScrollView(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }


    /**
     * Height cap in pixels applied in onMeasure.
     */
    private int maxHeight;
    public int getMaxHeight() {
        return maxHeight;
    }
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A value of -1 or lower passes the parent's spec through. Zero or more replaces it with
        // AT_MOST that value, e.g. 300 lets the list be at most 300 px tall even inside a
        // ScrollView that offers unlimited height.
        super.onMeasure(widthMeasureSpec, maxHeight > -1 ? MeasureSpec
                .makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
        System.out.println(getChildAt(0));
    }

    /**
     * Position of the last ACTION_DOWN relative to this list, against which every move is
     * compared.
     */
    private int downX;
    private int downY;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d("dispatchTouchEvent",  "getScrollY:"+this.getScrollY());
        switch (ev.getAction()) {
            // There is no break here: after the down point is stored, the move logic runs with
            // zero distances, which match neither branch, so a down alone changes nothing.
            case MotionEvent.ACTION_DOWN:
                Log.d("onInterceptTouchEvent", "ACTION_DOWN");
                this.downX = (int) ev.getX();
                this.downY = (int) ev.getY();
                Log.d("onInterceptTouchEvent", "ACTION_DOWN downX:"+downX+"----downY:"+downY);
            case MotionEvent.ACTION_MOVE:
                Log.d("onInterceptTouchEvent", "ACTION_MOVE ACTION_MOVE");
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                Log.d("onInterceptTouchEvent", "ACTION_MOVE moveX:"+moveX+"----moveY:"+moveY);
                // mostly horizontal swipe: keep the touch inside the list
                if (Math.abs(moveX - this.downX) > 10 && Math.abs(moveX - this.downX) > Math.abs(moveY - this.downY)&& Math.abs(moveY - this.downY)<80) {
                    setParentScrollAble(false);
                    Log.d("onInterceptTouchEvent", "ACTION_MOVE setParentScrollAble(false);");
                }else if (Math.abs(moveX - this.downX) <Math.abs(moveY - this.downY)) {
                    if (moveY > this.downY) {
                        if(getFirstVisiblePosition()==0){
                            if(getChildAt(0) == null || getChildAt(0).getTop()>=0){
                                setParentScrollAble(true);
                            }else{
                                setParentScrollAble(false);
                            }
                            Log.d("onInterceptTouchEvent", "ACTION_MOVE setParentScrollAble(true);");
                        }else{
                            setParentScrollAble(false);
                            Log.d("onInterceptTouchEvent", "ACTION_MOVE setParentScrollAble(false);");
                        }
                    } else if (moveY < this.downY) {
                        setParentScrollAble(false);
                        Log.d("onInterceptTouchEvent", "ACTION_MOVE setParentScrollAble(false);");
                    }
                }
                break;
            // UP falls through to CANCEL, so either way of ending the gesture gives interception
            // back to the parent.
            case MotionEvent.ACTION_UP:
                Log.d("onInterceptTouchEvent", "ACTION_UP");
            case MotionEvent.ACTION_CANCEL:
                Log.d("onInterceptTouchEvent", "ACTION_CANCEL");
                setParentScrollAble(true);
                break;
            default:
                Log.d("onInterceptTouchEvent", "ACTION_DEFAULT:"+ev.getAction());
                break;
        }
        // The list always handles the event itself; only the parent's permission to intercept
        // changes.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * true lets the parent ScrollView intercept later events and false forbids it; nothing happens
     * when no parent is set.
     */
    private void setParentScrollAble(boolean flag) {
        if(parentScrollView!=null){
            parentScrollView.requestDisallowInterceptTouchEvent(!flag);
        }
    }
}

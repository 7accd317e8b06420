/*
 * Sends every touch through a GestureDetector with itself as the listener, and onTouchEvent always
 * consumes the event. A single tap calls the click listener stored by setOnClickListener. A long
 * press starts ProgressTimer with the record listener, and every ACTION_UP stops it, whether a
 * long press happened or not. The other gesture callbacks only log.
 */
package com.pelvitec.i.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvitec.app.listener.ItemEventListener;
import com.pelvitec.app.util.LogUtils;
import com.pelvitec.i.media.ProgressTimer;

public class SILinearLayout extends LinearLayout implements GestureDetector.OnGestureListener{

	private GestureDetector gestureDetector;
	private View.OnClickListener clickListener;
	
	private ItemEventListener recordListener;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees the event first, so on release onSingleTapUp runs before the ACTION_UP
		// branch stops the timer.
		gestureDetector.onTouchEvent(event);
		if(event.getAction() ==MotionEvent.ACTION_DOWN){ 
			LogUtils.logDebug("CLinearLayout", "ACTION_DOWN");
		}else if(event.getAction() ==MotionEvent.ACTION_CANCEL){
			LogUtils.logDebug("CLinearLayout", "ACTION_CANCEL");
		}else if(event.getAction() ==MotionEvent.ACTION_UP){
			LogUtils.logDebug("CLinearLayout", "ACTION_UP");
			if(null != recordListener) {
				ProgressTimer.getInstance(recordListener, false).stop();
			}
			
			
		}
		// super.onTouchEvent is never called, so View's own click handling does not run and clicks
		// arrive only through onSingleTapUp.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		LogUtils.logDebug("CLinearLayout", "onDown");
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		LogUtils.logDebug("CLinearLayout", "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		LogUtils.logDebug("CLinearLayout", "onSingleTapUp");
		if (null != clickListener) {
			clickListener.onClick(this);
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		LogUtils.logDebug("CLinearLayout", "onScroll");
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e1) {
		LogUtils.logDebug("CLinearLayout", "onLongPress");
		if(null != recordListener) {
			ProgressTimer.getInstance(recordListener, true).start();
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		LogUtils.logDebug("CLinearLayout", "onFling");
		return true;
	}

    /** 
     * @param listener the onClickListener to set 
     */  
    @Override
    public void setOnClickListener( View.OnClickListener listener )  
    {  
        super.setOnClickListener( listener );  
        // Kept locally so onSingleTapUp can call it; the super call also marks the view clickable.
        this.clickListener = listener;  
    }
    
    /** 
     * @param listener 开始录制
     */  
    public void setOnRecordListener( ItemEventListener listener )  
    {  
        // Stays null unless set, in which case long press and release leave ProgressTimer
        // untouched.
        this.recordListener = listener;  
    }

    /**
     * Passes a null Context; gestureDetector is created here with this layout as its listener.
     */
    protected SILinearLayout() {
        super(null);
        gestureDetector = new GestureDetector(getContext(), this);
    }
	
}

/*
 * Process-wide countdown that reports progress to one ItemEventListener through a Handler created
 * with the instance. start posts a begin event and schedules a java.util.Timer that adds interval
 * to elapsed every 50 ms; each tick is posted, and an end event is posted when elapsed reaches
 * duration. stop ends early and also posts the end event. The Handler calls onClick for begin,
 * onItemSelected for each tick and onItemLongClick for the end, the last two with elapsed and
 * interval. running blocks a second start.
 */
package com.pelvitec.i.media;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.pelvitec.app.listener.ItemEventListener;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ProgressTimer {
    private boolean running = false;
    private long elapsed = 0;// ms
    private int interval = 50;// ms
    /**
     * With interval 50, elapsed reaches 15000 after exactly 300 ticks; the end check uses ==, so
     * it fires only when interval divides duration.
     */
    private long duration = 15000L;
    private static ProgressTimer instance;
    private Timer timer;
    private TimerTask timerTask;
    private ItemEventListener listener;
    
    // 计时Handler：100100 开始，100101 结束，100102 计时
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 100100:
                if (listener != null) {
                    listener.onClick(null);
                }
                break;
            case 100101:
                // On a natural end, running is cleared here on the handler's thread, so start
                // works again once this message is handled.
                running = false;
                
                if (timer != null) {
                    // The message already captured elapsed in arg1, so reset zeroing it does not
                    // change what the listener receives.
                    reset();
                }
                
                if (listener != null) {
                    listener.onItemLongClick(null, msg.arg1, msg.arg2);
                }
                break;
            case 100102:
                if (listener != null) {
                    listener.onItemSelected(null, msg.arg1, msg.arg2);
                }
                break;
            }
        }
    };
    
    public static ProgressTimer getInstance(ItemEventListener listener, boolean isCover) {
        // The first call creates the single instance; later calls return it and replace the
        // listener only when isCover is true.
        if (instance == null) {
            instance = new ProgressTimer();
        }
        
        if (isCover) {
            instance.setListener(listener);
        }
        
        return instance;
    }
    
    public void setListener(ItemEventListener listener) {
        this.listener = listener;
    }
    
    private void createTask() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; results reach the listener through Handler
                // messages.
                elapsed += interval;
                
                Message msg = handler.obtainMessage();
                msg.what = 100102;
                msg.arg1 = (int) elapsed;
                msg.arg2 = interval;
                msg.sendToTarget();
                
                if (elapsed == duration) {
                    Message msg1 = handler.obtainMessage();
                    msg1.what = 100101;
                    msg1.arg1 = (int) elapsed;
                    msg1.arg2 = interval;
                    msg1.sendToTarget();
                    
                }
                
            }
        };
    }
    
    public void start() {
        if (!running) {
            running = true;
            handler.sendEmptyMessage(100100);
            // reset cancels any leftover timer and sets elapsed to 0, so each run counts from
            // zero.
            reset();
            createTask();
            if (timer != null) {
                // The first tick comes one interval after start, then every interval.
                timer.schedule(timerTask, (long) interval, (long) interval);
            }
        }
    }
    
    public void stop() {
        if (timer != null) {
            if (running) {
                running = false;
                // reset sets elapsed to 0 before the message is built, so an end event from stop
                // carries arg1 = 0, while a natural end carries the full duration.
                reset();
                
                Message msg1 = handler.obtainMessage();
                msg1.what = 100101;
                msg1.arg1 = (int) elapsed;
                msg1.arg2 = interval;
                msg1.sendToTarget();
            }
        }
    }
    
    private void reset() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        elapsed = 0;
    }
}

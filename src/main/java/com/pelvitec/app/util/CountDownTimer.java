package com.pelvitec.app.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer
{

	/**
	 * Total duration of the countdown in millis.
	 */
	private final long millisInFuture;

	/**
	 * The interval in millis that the user receives callbacks
	 */
	private final long countDownInterval;

	/**
	 * Absolute deadline on the elapsedRealtime clock, so wall-clock changes do not shift the
	 * countdown.
	 */
	private long stopTimeMillis;

	/**
	 * Set by cancel, so a cancel from inside onTick also stops the next tick.
	 */
	private boolean cancelled;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)} callbacks.
	 */
	public CountDownTimer(long millisInFuture, long countDownInterval)
	{
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	/**
	 * Cancel the countdown.
	 */
	public final void cancel()
	{
		// Removes pending messages; calling start again re-arms the timer from the full
		// duration.
		cancelled = true;
		handler.removeMessages(MSG);
	}

	/**
	 * Start the countdown.
	 */
	public synchronized final CountDownTimer start()
	{
		if (millisInFuture <= 0)
		{
			// A zero or negative duration finishes immediately and synchronously, with no tick.
			onFinish();
		}
		else
		{
			cancelled = false;
			stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
			// The first tick is delivered through the handler rather than inline, so onTick always
			// runs on the handler's thread.
			handler.sendMessage(handler.obtainMessage(MSG));
		}
		return this;
	}

	/**
	 * Callback fired on regular interval.
	 * 
	 * @param millisUntilFinished
	 *            The amount of time until finished.
	 */
	public abstract void onTick(long millisUntilFinished);

	/**
	 * Callback fired when the time is up.
	 */
	public abstract void onFinish();

	private static final int MSG = 1;

	// handles counting down
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			// Shares the lock with start so a restart cannot change stopTimeMillis
			// mid-calculation.
			synchronized (CountDownTimer.this)
			{
				if (cancelled)
				{
					return;
				}
				final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

				if (millisLeft <= 0)
				{
					onFinish();
				}
				else if (millisLeft < countDownInterval)
				{
					// no tick, just delay until done
					onTick(millisLeft);
					// Waits exactly the remainder, so the next message lands at or past the
					// deadline and calls onFinish.
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				}
				else
				{
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					// take into account user's onTick taking time to execute
					long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

					// special case: user's onTick took more than interval to
					// complete, skip to next interval
					while (delay < 0)
						delay += countDownInterval;

					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};
}

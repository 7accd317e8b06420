/*
 * Countdown that ticks once per second and forwards each tick and the finish to an optional
 * listener, keeping the last remaining time it saw.
 */
package com.pelvitec.app.util;

public class TimerWithListener extends CountDownTimer
{
	private long remainingMillis = 0;
	
	public TimerWithListener()
	{
		// A zero duration makes start() finish at once without ticking.
		super(0, 1000);
	}
	
	public TimerWithListener(long millisInFuture)
	{
		super(millisInFuture, 1000);
	}

	public interface CountDownListener
	{
		public void onFinish();
		public void onTick(long millisUntilFinished);
	}
	
	private CountDownListener listener;
	@Override
	public void onFinish()
	{
		if (listener != null)
		{
			listener.onFinish();
		}
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		this.remainingMillis = millisUntilFinished;
		if (listener != null)
		{
			listener.onTick(remainingMillis);
		}
	}
	
	public void setListener(CountDownListener listener)
	{
		this.listener = listener;
	}
}

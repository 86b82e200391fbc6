/*
 * Runs a subclass's run on a named Timer thread at a fixed rate, starting at once, until stop
 * cancels it.
 */
package com.pelnotia.lorrizo.loggers;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TimerExecutor extends TimerTask {

	private Timer timer;
	private String threadName;
	
	public TimerExecutor(String threadName)
	{
		this.threadName = threadName;
	}
	
	public void start(int period) throws IOException
	{
		timer = new Timer(threadName);
		// A TimerTask can be scheduled only once, so start after stop throws
		// IllegalStateException.
		timer.scheduleAtFixedRate(this, 0, period);
	}

	public void stop() throws IOException
	{
		timer.cancel();
		timer.purge();
		timer = null;
	}

}

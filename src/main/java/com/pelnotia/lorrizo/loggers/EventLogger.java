/*
 * Queues session events for an EventWriter on a single background thread so logging never waits on
 * file I/O, while close blocks its caller until the writer has been closed behind all queued
 * events.
 */
package com.pelnotia.lorrizo.loggers;

import com.lanneren.sessiondata.SUEvent;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventLogger
{
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private EventWriter eventWriter;
	private Object lock = new Object();
	
	
	public EventLogger(File logTo, boolean append) throws IOException 
	{
		this.eventWriter = new EventWriter(logTo, append);
	}

	public synchronized void logEvent(final SUEvent event)
	{
		executor.execute(new Runnable()
		{
			public void run() 
			{
	            try 
	            {
					eventWriter.writeEvent(event);
				}
				catch (IOException e) 
				{
					System.out.println("Couldnt write event " + String.valueOf(event));
					e.printStackTrace();
				}
			}
		});
	}
	public synchronized void close()
	{
		// close holds lock while queuing the task and until wait releases it, so the task's notify
		// cannot fire before wait starts.
		synchronized (lock)
		{
			executor.execute(new Runnable()
			{
				public void run()
				{
					try
					{
						synchronized (lock)
						{
							try
							{
								eventWriter.close();
							}
							finally
							{
								// a failed close still wakes close()
								lock.notify();
							}
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			});

			try
			{
				// wait releases lock, letting the close task enter and notify.
				lock.wait();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}

/*
 * Adds a CSV LogWriter to a timed task, opened on the given file at start and closed at stop.
 */
package com.pelnotia.lorrizo.loggers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public abstract class TimerLogger extends TimerExecutor
{
	private File logTo;
	private boolean append;
	protected LogWriter logWriter;
	
	public TimerLogger(String name, File toFile, boolean append) 
	{
		super(name);
		this.logTo = toFile;
		this.append = append;
	}
	
	public void start(int period) throws IOException
	{
		// Opened before scheduling because the first tick runs with no delay.
		logWriter = new LogWriter(new FileWriter(logTo, append));
		super.start(period);
	}

	@Override
	public void stop() throws IOException
	{
		super.stop();
		logWriter.close();
	}
}

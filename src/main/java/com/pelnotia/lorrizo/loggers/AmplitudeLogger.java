/*
 * Records amplitude samples three ways at once: a CSV text line of time and amplitude, a binary
 * file of long timestamps and a binary file of double amplitudes. Callers hand samples to
 * logAmplitude, which queues the writes on one background thread so they land in call order
 * without blocking the caller, and stop queues the close behind them.
 */
package com.pelnotia.lorrizo.loggers;

import com.obtarex.Global;
import com.lanneren.sessiondata.TimeUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AmplitudeLogger
{
	/**
	 * One worker thread keeps the sample writes and the final close strictly in order.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final DataOutputStream ts;
	private final DataOutputStream samples;
	protected LogWriter logWriter;
	private final NumberFormat formatter = NumberFormat.getInstance();
	
	public AmplitudeLogger(File file, boolean append) throws IOException
	{
		formatter.setGroupingUsed(false);
		logWriter = new LogWriter(new FileWriter(file, append));
		// The binary files sit at paths given by Global, not by the file argument; append applies
		// to all three.
		samples = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(Global.getGraphVOFileSamples(), append)));
		ts = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(Global.getGraphVOFileTS(), append)));
	}

	public synchronized void logAmplitude(final long currentTime, final double amplitude)
	{
		executor.execute(new Runnable()
		{
			public void run() 
			{
	            try 
	            {
	            	// Locale.US keeps a dot as the decimal point, so amplitude 0.456 is written as
	            	// 0.46; the time passes through TimeUtils.unix2iosTime before formatting.
	            	logWriter.writeCSVLine(String.format(Locale.US,"%.2f", TimeUtils.unix2iosTime(currentTime)), String.format(Locale.US,"%.2f", amplitude));
					ts.writeLong(currentTime);
					ts.flush();
					samples.writeDouble(amplitude);
					samples.flush();
				}
				catch (IOException e) 
				{
					System.out.println("Couldnt write amplitude " + amplitude);
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The CSV writer and the binary streams are closed by a task queued behind the pending writes,
	 * and get() blocks until that task finishes.
	 */
	public void stop() throws IOException
	{
		try
		{
			executor.submit(new Runnable()
			{
				public void run()
				{
					try
					{
						logWriter.close();
						ts.close();
						samples.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}).get();
		}
		catch(Exception e)
		{
			// Interruption or a failure of the close task is only printed, so stop returns
			// normally.
			e.printStackTrace();
		}
	}

}

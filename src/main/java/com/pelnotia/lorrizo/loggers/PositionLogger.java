/*
 * Samples device orientation on a timer and logs each tick as a CSV line of time, droll, dpitch
 * and dyaw, plus two binary files of timestamps and a combined movement value. It also listens for
 * position changes and turns each into a position event, stamped with the algorithm thread's
 * current threshold and handed to the EventLogger. start opens the CSV writer and begins ticking,
 * then starts the provider and registers the listener; stop reverses this and closes the binary
 * streams.
 */
package com.pelnotia.lorrizo.loggers;

import android.content.Context;

import com.pelnotia.lorrizo.db.datatypes.events.EventPositionChanged;
import com.pelnotia.lorrizo.position_handle.Position;
import com.pelnotia.lorrizo.position_handle.PositionInfoProvider;
import com.pelnotia.lorrizo.position_handle.PositionListener;
import com.lanneren.sessiondata.handlers.PositionSample;
import com.lanneren.sessiondata.handlers.PositionSamplesHandler;
import com.obtarex.Global;
import com.obtarex.sessionrecorder.AlgorithmThread;
import com.lanneren.sessiondata.TimeUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class PositionLogger extends TimerLogger implements PositionListener
{

	private PositionInfoProvider positionInfoProvider;
	private EventLogger eventLogger;
	private AlgorithmThread algorithm;
	private DataOutputStream ts;
	private DataOutputStream samples;
	/**
	 * One sample object reused on every tick rather than allocated each time.
	 */
	private PositionSample position;
	
	public PositionLogger(File logTo, boolean append, EventLogger eventLogger, Context ctx, AlgorithmThread algorithm, Position startPosition) throws FileNotFoundException
	{
		super("Postion Logger", logTo, append);
		this.position = new PositionSample();
		this.algorithm = algorithm;
		this.positionInfoProvider = new PositionInfoProvider(ctx, startPosition);
		this.eventLogger = eventLogger;
		// The binary streams open here, at paths from Global, while the CSV writer only opens in
		// start.
		samples = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(Global.getGraphMVFileSamples(), append)));
		ts = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(Global.getGraphMVFileTS(), append)));
	}
	
	public void start(int period) throws IOException
	{
		super.start(period);
		positionInfoProvider.start();
		positionInfoProvider.registerPositionListener(this);
	}

	/**
	 * Shares the object lock with stop, so a tick already writing finishes before stop closes the
	 * streams.
	 */
	@Override
	public synchronized void run() 
	{
		positionInfoProvider.getPositionSample(position);
		long currentTimeMillis = System.currentTimeMillis();
		try 
		{
			logWriter.writeCSVLine(String.format(Locale.US,"%.2f", TimeUtils.unix2iosTime(currentTimeMillis)) ,String.format(Locale.US, "%.2f",position.droll), String.format(Locale.US, "%.2f",position.dpitch), String.format(Locale.US, "%.2f",position.dyaw));
			ts.writeLong(currentTimeMillis);
			ts.flush();
			// Only the combined value from PositionSamplesHandler goes to the binary file, not the
			// three angles.
			samples.writeDouble(PositionSamplesHandler.getMoveSampleValue(position.droll, position.dpitch, position.dyaw));
			samples.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void stop() throws IOException
	{
		super.stop();
		positionInfoProvider.stop();
		positionInfoProvider.unregisterPositionListener(this);
		ts.close();
		samples.close();
	}

	@Override
	public synchronized void onPositionChange(Position curPos)
	{
		eventLogger.logEvent(new EventPositionChanged(curPos, algorithm.getThreshold()));
	}

}

/*
 * Computes and holds the summary of one recorded session; the no-argument constructor leaves it
 * empty so the JSON serializer can fill it. The other constructor takes times and device settings
 * from the events handler and its first event, and position shares from the position-change info.
 * It gets the snore figures by running the snore algorithm over the amplitude samples and their
 * timestamps. Fields are public so they can be serialized directly; SummaryField attaches a
 * display format to the numeric ones.
 */
package com.pelnotia.lorrizo.db.datatypes;

import com.pelnotia.lorrizo.position_handle.Position;
import com.lanneren.algorithm.SnoreAlgorithmUtils;
import com.lanneren.algorithm.SnoreDataAnalyzer;
import com.lanneren.sessiondata.SUEvent;
import com.lanneren.sessiondata.SessionData;
import com.lanneren.sessiondata.SessionDir;
import com.lanneren.sessiondata.handlers.AmpSamplesHandler;
import com.lanneren.sessiondata.handlers.EventsHandler;
import com.lanneren.sessiondata.handlers.PositionsChangeInfo;
import com.obtarex.SummaryField;
import com.lanneren.sessiondata.Utils;

public class SummaryInfo {
	public SummaryInfo(){}
	public SummaryInfo(SessionDir sesDir) {
		SessionData sesData = new SessionData(sesDir);
		AmpSamplesHandler sh = sesData.getAmpSamplesHandler();
		EventsHandler eh = sesData.getEventsHandler();
		this.startTime = eh.getStartTime();
		this.endTime = eh.getEndTime();
		long timeRange = endTime - startTime;

		this.start = Utils.getTimeDateFormat(startTime);
		this.end = Utils.getTimeDateFormat(endTime);
		this.length = Utils.getTimeRangeFormat(timeRange, true);
		thresholdLevel = eh.getThresholdLevel();
		SUEvent firstEvent = eh.getFirstEvent();
		this.deviceId = firstEvent.getSettings("DeviceID");
		this.deviceName = firstEvent.getSettings("DeviceName");
		this.recordQuality = firstEvent.getSettings("RecordFormat");
		try {
			// Any exception while looking up the device position falls back to Position.NONE.
			startPosition = Position.valueOf(firstEvent.getSettings("DevicePosition"));
		} catch (Exception e) {
			startPosition = Position.NONE;
		}
		String nudge = firstEvent.getSettings("Nudge");
		// A missing Nudge setting counts as nudges on; any value other than exactly "ON" counts as
		// off, so "on" gives false.
		withNudges = nudge == null || nudge.equals("ON");
		PositionsChangeInfo posChangeInfo = eh.getPositionsChangeInfo();
		// Each share is multiplied by 100 to match the percent formats, so 0.25 becomes 25.0.
		back = posChangeInfo.back*100;
		front = posChangeInfo.front*100;
		left = posChangeInfo.left*100;
		right = posChangeInfo.right*100;
		numOfChanges = posChangeInfo.numOfChanges;
		
		//sound info
		long[] ts = sh.getTimestamps();
		double[] samples = sh.getSamples();
		for (double sample : samples)
			averageNoise += sample;
		// Mean of the samples: 2, 4 and 6 give 4.0; an empty array gives 0.0/0, which is NaN.
		averageNoise /= samples.length;
		SnoreDataAnalyzer snoreDataAnalyzer = new SnoreDataAnalyzer();
		SnoreAlgorithmUtils.runAlgorithm(ts, samples, snoreDataAnalyzer);
		long calcTime = snoreDataAnalyzer.getActiveTime();
		activeTime = Utils.getTimeRangeFormat(calcTime, true);
		size = Utils.getDiskSizeFormat(sesDir.getSizeOnDisk());
		// Snore time as a percentage of active time: 30 out of 120 gives 25.0; an active time of
		// zero gives infinity or NaN.
		relativeSnoreTime = (double)snoreDataAnalyzer.getTotalSnoreTime()/calcTime*100;
		snoreTime = Utils.getTimeRangeFormat(snoreDataAnalyzer.getTotalSnoreTime(), true);
		snoreScore = snoreDataAnalyzer.getSnoreScore();
		// These flags record only whether the directory reports a file or folder, not what it
		// contains.
		hasMV = sesDir.getMVFile() != null;
		hasSound = sesDir.getSoundDir() != null;
		nudgeCount = eh.getNudgeEventsCount();
		thresholdCrossing = snoreDataAnalyzer.getThresholdCrossings();
	}

	/**
	 * Raw duration in the same unit as the timestamps, unlike the formatted length string.
	 */
	public long getLength() {
		return endTime-startTime;
	}
	public String start;
	public String end;
	public String length;
	@SummaryField(format = "%.1f")
	public double thresholdLevel;
	public String deviceId;
	public String deviceName;
	public String recordQuality;
	public Position startPosition;
	public boolean withNudges;
	@SummaryField(format = "%.1f")
	public double averageNoise;
	@SummaryField(format = "%.1f%%")
	public double back;
	@SummaryField(format = "%.1f%%")
	public double front;
	@SummaryField(format = "%.1f%%")
	public double left;
	@SummaryField(format = "%.1f%%")
	public double right;
	public int numOfChanges;
	public String activeTime;

	public String size;
	@SummaryField(format = "%.1f%%")
	public double relativeSnoreTime;
	public String snoreTime;
	@SummaryField(format = "%.1f%%")
	public double snoreScore;
	public long startTime;
	public long endTime;
	public boolean hasMV;
	public boolean hasSound;
	public int nudgeCount;
	public int thresholdCrossing;
}

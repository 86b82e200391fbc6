package com.lanneren.sessiondata;

/**
* implementation of a snoring event. every snoring event has :
* start time, end time, peak value (relative to the events threshold) and the current sleep position
*/

public class SUSnoringEvent 
{
	
	private long startTime;
	private long endTime;
	private double peakValue;
	private PositionType currPosition;
	/**
	 * A public, mutable flag. The full constructor starts it false.
	 */
	public boolean isThresholdCrossedAfter;
	
	/**
	 * Leaves both times at 0, peak at 0 and position null. toString then formats time 0.
	 */
	public SUSnoringEvent()
	{
	}
	
	public SUSnoringEvent(long startTime, long endTime, double peakValue, PositionType currPosition)
	{
		this.startTime = startTime;
		this.endTime = endTime;
		this.peakValue = peakValue;
		this.currPosition = currPosition;
		this.isThresholdCrossedAfter = false;
	}
	
	
	public long getStartTime()
	{
		return startTime;
	}
	
	public long getEndTime()
	{
		return endTime;
	}
	
	public double getPeakValue()
	{
		return peakValue;
	}
	
	public PositionType getCurrPosition()
	{
		return currPosition;
	}
	
	public String toString()
	{
		String str = "start time=" + TimeUtils.format(startTime); 
		str += " ,end time=" + TimeUtils.format(endTime); 
		str += " ,peak value=" + this.peakValue;
		str += " ,current position=" + this.currPosition;
		return "Snoring event[" + str + "]";
		
	}

}

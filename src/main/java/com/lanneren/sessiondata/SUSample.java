/*
 * Holds one timestamped double sample, with setters for both fields, a time-zone shift that adds
 * an offset to the timestamp and a toString that prints both the raw and the formatted time.
 */
package com.lanneren.sessiondata;

/**
* Class to hold a threshold sample 
*/

public class SUSample implements Comparable<SUSample>
{
	private long timestamp;
	private double sample;
	
	public SUSample()
	{
		this.timestamp = 0;
		this.sample = 0;
	}
	
	public SUSample( long timestamp, double sample)
	{
		this.timestamp = timestamp;
		this.sample = sample;
	}
	
	public long getTimestamp()
	{
		return timestamp;
	}
	
	public void setTimestamp( long timestamp)
	{
		this.timestamp = timestamp;
	}
	
	public double getSample()
	{
		return sample;
	}
	
	public void setSample(double sample)
	{
		this.sample = sample;
	}
	
	public void fixTimeZone(int millis) {
		timestamp+=millis;
		
	}
	
	@Override
	public String toString()
	{
		String str = "Time=" + this.timestamp; 
		str += " ; " + TimeUtils.format(timestamp);
		str += " ,Threshold=" + this.sample; 
		return "Sample[" + str + "]";
		
	}

	/**
	 * Orders by sample value, not by time, so sorting ranks samples from lowest to highest value;
	 * e.g. 2.5 sorts before 7.0 whatever their timestamps.
	 */
	@Override
	public int compareTo(SUSample o) 
	{
		return this.sample<o.sample?-1: this.sample==o.sample? 0: 1;
	}
}

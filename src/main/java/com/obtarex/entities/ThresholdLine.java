/*
 * A threshold level recorded at a millisecond timestamp. Lines order by that timestamp, so a
 * sorted collection runs oldest first. The no-argument constructor stamps the current time with
 * level 0.
 */
package com.obtarex.entities;

public class ThresholdLine implements Comparable<ThresholdLine>{


	private long 	TimeStamp;	
	private float 	TRValue;
	
	public ThresholdLine(){
		setTimeStamp(System.currentTimeMillis());
		setTRValue(0.0f);
	}
	
	public ThresholdLine(long timeStamp, float level){
		TimeStamp = timeStamp;
		TRValue = level;
	}
	
	
	public void setTimeStamp(long timeStamp) {
		this.TimeStamp = timeStamp;
	}

	public long getTimeStamp() {
		return TimeStamp;
	}

	public void setTRValue(float tRValue) {
		TRValue = tRValue;
	}

	public float getTRValue() {
		return TRValue;
	}



	@Override
	public int compareTo(ThresholdLine another){
		// Maps the sign of the long difference to -1, 0 or 1 instead of casting it to int. Equal
		// timestamps compare as 0 whatever their levels.
		long diffDate = this.TimeStamp - another.TimeStamp;

		return (diffDate< 0 ? -1 : (diffDate > 0 ? 1 : 0));
	}


}

/*
 * Immutable record of a threshold level, its type and its timestamp. getTimestamp returns the long
 * widened to double, and toString prints the time, level and type on one newline-terminated line.
 */
package com.lanneren.sessiondata;

public class Threshold {

	private final long ts;
	final public double myThreshold;
	final public EThresholdType myType;

	public enum EThresholdType {
		NORMAL, DURING_NUDGE, INACTIVE, INACTIVE_NOT_LISTENING;

	}

	public Threshold(long ts, double myThreshold, EThresholdType myType) {
		super();
		this.ts = ts;
		this.myThreshold = myThreshold;
		this.myType = myType;
	}

	public EThresholdType getType() {
		return myType;
	}

	public double getThreshold() {
		return myThreshold;
	}

	public double getTimestamp() {
		return ts;
	}

	@Override
	public String toString() {
		return TimeUtils.format(ts) + " " + myThreshold + " " + myType + "\n";
	}
}

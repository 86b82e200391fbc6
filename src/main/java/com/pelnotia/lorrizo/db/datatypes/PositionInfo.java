/*
 * Plain record of sleep statistics for one body position; both constructors leave every field at
 * its default except positionType, which only the first one sets.
 */
package com.pelnotia.lorrizo.db.datatypes;

public class PositionInfo{
	public PositionInfo(PositionType positionType) {
		this.positionType = positionType;
	}
	public PositionInfo(){};
	public PositionType positionType;
	public double snoreTimePercent;
	public double rdi;
	public double manualRdi;
	public double sleepEfficiencyPercent;
	public double timeSleptPercent;
	public double arousalsIndex;
	/**
	 * Starts as null, since neither constructor allocates the array.
	 */
	public double aucPercent[];
	public int numOfApneas;
	public int approvedApneas;
}

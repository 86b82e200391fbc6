/*
 * Holds totals for a whole session alongside a list of per-position records, which are added one
 * at a time and looked up by position type.
 */
package com.pelnotia.lorrizo.db.datatypes;

import java.util.ArrayList;
import java.util.Iterator;

public class PositionsInfo{
	public int totalNumOfApneas;
	public int totalApprovedApneas;
	public double totalSleptTime;
	public double totalManualRDI;
	public double[] totalAucPercent;
	public double arousalsIndex;
	public double sleepEfficiencyPercent;
	public double totalSnoreTime;
	public double totalRDI;
	
	private ArrayList<PositionInfo> positionsInfo = new ArrayList<PositionInfo>();
	/**
	 * Walks the list in insertion order and returns the first record whose type equals posType, or
	 * null when none matches; addPosition does not reject duplicates, so a later record of the
	 * same type is never returned here.
	 */
	public PositionInfo getPosition(PositionType posType){
		Iterator<PositionInfo> iterator = positionsInfo.iterator();
		while (iterator.hasNext()) {
			PositionInfo posInfo = iterator.next();
			// A stored record whose positionType is null makes this call throw.
			if(posInfo.positionType.equals(posType))
				return posInfo;
		}
		return null;
	}
	
	public void addPosition(PositionInfo positionInfo){
		positionsInfo.add(positionInfo);
	}
}

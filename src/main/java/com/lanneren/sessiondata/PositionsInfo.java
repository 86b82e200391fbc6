/*
 * Collects per-position statistics and holds session-wide totals as public fields. Entries are
 * looked up by PositionType.
 */
package com.lanneren.sessiondata;

import java.util.ArrayList;

public class PositionsInfo
{
    private final ArrayList<PositionInfo> positionsInfo;

    /**
     * Linear scan in insertion order: if addPosition added several entries of one type, the first
     * wins, and null means no entry for that type.
     */
    public PositionInfo getPosition(PositionType posType)
    {
        for (PositionInfo info : positionsInfo)
            if (info.positionType.equals(posType)) return info;
        return null;
    }

    public PositionsInfo()
    {
        positionsInfo = new ArrayList<>();
    }

    public void addPosition(PositionInfo positionInfo)
    {
        positionsInfo.add(positionInfo);
    }

    // totals

    public int virtualNudgeCount;
    public int totalNumOfSnores;
    public int totalNumOfApneas;
    public double totalSnoreTime;
    public double totalSleptTime;
    public double[] totalAucPercent;
    public int totalApprovedApneas;
    public double totalManualRDI;
    public double totalRDI;
    public double totalSnoreScore;
    public double arousalsIndex;
    public double sleepEfficiencyPercent;
}

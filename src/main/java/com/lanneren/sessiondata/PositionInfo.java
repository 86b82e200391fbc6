/*
 * Public, mutable snore, apnea and sleep statistics for one body position, filled in by the
 * caller.
 */
package com.lanneren.sessiondata;

public class PositionInfo
{
    /**
     * Leaves positionType null; PositionsInfo.getPosition calls equals on it, so such an entry
     * there throws NullPointerException.
     */
    public PositionInfo() {}

    public PositionInfo(PositionType positionType)
    {
        this.positionType = positionType;
    }

    public PositionType positionType;
    public double snoreTimePercent;
    public double[] aucPercent;
    public double sleepEfficiencyPercent;
    public double timeSleptPercent;
    public double arousalsIndex;
    public int approvedApneas;
    public double manualRdi;
    public int numOfApneas;
    public int numOfSnores;
    public double rdi;
}

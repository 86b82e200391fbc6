/*
 * Holds one session's summary: note, device, position data, start and end times, and public score
 * fields. The one-argument start and end setters reject any value that would put start after end,
 * checking against the other field's current value. Since both fields start at 0, a new object
 * needs setEnd before a positive setStart, or else the quiet overloads.
 */
package com.lanneren.sessiondata;

public class SummaryInfo {

	
	private String note;
	

	private String device;
	
	private PositionsInfo positionsInfo;

	

	private long start;
	private long end;


	public boolean isValid;

	public double snoreScore = -1;
	public double averageLen;
	public double maxLen;
	public long thresholdCrossings;
	public boolean hasMv;

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		if (start > end) {
			throw new IllegalArgumentException("start>end");
		}
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		if (start > end) {
			throw new IllegalArgumentException("start>end");
		}
		this.end = end;
	}

	public long getLength() {
		return end - start;
	}

	public PositionsInfo getPositionsInfo() {
		return positionsInfo;
	}

	public void setPositionsInfo(PositionsInfo positionsInfo) {
		this.positionsInfo = positionsInfo;
	}

	/**
	 * With quietly true, no ordering check is made, so getLength can come out negative.
	 */
	public void setStart(long start, boolean quietly) {
		if (quietly) {
			this.start = start;
		} else {
			setStart(start);
		}
	}

	public void setEnd(long end, boolean quietly) {
		if (quietly) {
			this.end = end;
		} else {
			setEnd(end);
		}
	}

}

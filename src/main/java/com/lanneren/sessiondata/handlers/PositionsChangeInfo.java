/*
 * Public mutable totals, one per position, plus move time and change count, with no logic of their
 * own.
 */
package com.lanneren.sessiondata.handlers;

/**
 * Time per position (summed, then turned into shares by EventsHandler) and the number of changes.
 */
public class PositionsChangeInfo {
	public double back;
	public double front;
	public double left;
	public double right;
	public double sumOfMVTime;
	public int numOfChanges;
}

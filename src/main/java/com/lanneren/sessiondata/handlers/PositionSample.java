/*
 * Plain holder of one sample's per-axis change values.
 */
package com.lanneren.sessiondata.handlers;

/**
 * Position change of one tick, per axis.
 */
public class PositionSample {
	public float droll;
	public float dpitch;
	public float dyaw;
}

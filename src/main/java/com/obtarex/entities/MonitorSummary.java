/*
 * A mutable holder for one monitoring session's totals: start and end strings, length, average
 * noise, threshold level, nudge count and threshold crossings. Every field is public and also has
 * a getter and setter, and both routes reach the same value.
 */
package com.obtarex.entities;

public class MonitorSummary {

	/**
	 * Strings start empty rather than null, and the numbers start at zero, so an unfilled summary
	 * can still be shown or compared.
	 */
	public String Start="";
	public String End="";

	public int Length = 0;
	public float Avg_noise = 0;
	public float Threshold_lvl = 0; 
	public int Nudges = 0;
	public int Threshold_crossings = 0;



	public String getStart() {
		return Start;
	}
	public void setStart(String start) {
		Start = start;
	}
	public String getEnd() {
		return End;
	}
	public void setEnd(String end) {
		End = end;
	}
	public int getLength() {
		return Length;
	}
	public void setLength(int length) {
		Length = length;
	}
	public float getAvg_noise() {
		return Avg_noise;
	}
	public void setAvg_noise(float avg_noise) {
		Avg_noise = avg_noise;
	}
	public float getThreshold_lvl() {
		return Threshold_lvl;
	}
	public void setThreshold_lvl(float threshold_lvl) {
		Threshold_lvl = threshold_lvl;
	}
	public int getNudges() {
		return Nudges;
	}
	public void setNudges(int nudges) {
		Nudges = nudges;
	}
	public int getThreshold_crossings() {
		return Threshold_crossings;
	}
	public void setThreshold_crossings(int threshold_crossings) {
		Threshold_crossings = threshold_crossings;
	}



}

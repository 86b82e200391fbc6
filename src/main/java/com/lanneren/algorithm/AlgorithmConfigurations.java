/*
 * Holds the tuning values for the snore state machine as public mutable fields, with a shared
 * DEFAULTS instance filled in by the static block. Durations are in milliseconds and are compared
 * against differences of sample timestamps.
 */
package com.lanneren.algorithm;

public class AlgorithmConfigurations {
	
	// data update frequency
	public int samplesPerSecond;
	
	public boolean useDynamicThreshold;
	/**
	 * Noise ends once the level drops below TR*(1-factor); with the defaults that is
	 * 1.2*(1-0.125)=1.05.
	 */
	public double hystersisFactor; // [0-1]
	public double initialThreshold;
	public long dynMinInterval;
	
	public boolean useTolerance; 
	
	public long longestSilence;
	public long longestSnore;
	
	public int numberOfSnoresForNudge;
	public long shortestSilence;
	public long shortestSnore;
	public long waitAfterNudge;
	
	/**
	 * One mutable instance shared by every caller of the defaults; SnoreAlgorithm's constructor
	 * may write useTolerance on it.
	 */
	public static AlgorithmConfigurations DEFAULTS = new AlgorithmConfigurations();
	
	static {
		DEFAULTS.samplesPerSecond = 4;
		DEFAULTS.useDynamicThreshold = true;
		DEFAULTS.hystersisFactor = 0.125;
		DEFAULTS.initialThreshold = 1.2;
		DEFAULTS.dynMinInterval = 30 * 1000;
		DEFAULTS.longestSilence = 6 * 1000;
		DEFAULTS.longestSnore = 4 * 1000;
		DEFAULTS.numberOfSnoresForNudge = 4;
		DEFAULTS.shortestSilence = 300;
		DEFAULTS.shortestSnore = 400;
		DEFAULTS.waitAfterNudge = 0;
	}

}

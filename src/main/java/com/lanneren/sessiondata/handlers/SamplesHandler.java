/*
 * Base for the session file handlers. It holds the parallel timestamp and sample arrays, where
 * index i of each describes the same reading, and hands both to SnoreAlgorithmUtils to split them
 * into sections.
 */
package com.lanneren.sessiondata.handlers;

import com.lanneren.algorithm.SamplesSection;
import com.lanneren.algorithm.SnoreAlgorithmUtils;

import java.util.ArrayList;

/**
 * Timestamps and samples of one session file, index by index; the subclasses parse and fill them.
 */
public class SamplesHandler {

	protected long[] timestamps;
	protected double[] samples;

	public long[] getTimestamps()
	{
		// The getters return the arrays themselves, so a caller's changes show up in later
		// sections.
		return timestamps;
	}
	public double[] getSamples()
	{
		return samples;
	}
	/**
	 * Splits where two samples are more than gap ms apart; the sections share the arrays.
	 */
	public ArrayList<SamplesSection> getSections(long gap)
	{
		return SnoreAlgorithmUtils.computeSessionSections(timestamps, samples, gap);
	}
}

/*
 * Marks one contiguous run inside shared timestamp and sample arrays by start index and count,
 * without copying. The getters return the full arrays, so callers must offset by getStartIndex.
 */
package com.lanneren.algorithm;

public class SamplesSection {

	private long[] timestamps;
	private double[] samples;
	private int mStartIndex, mSampleCount;
	
	public SamplesSection(long[] timestamps, double[] samples, int start, int length) {
		this.timestamps = timestamps;
		this.samples = samples;
		mStartIndex = start;
		mSampleCount = length;
	}
	
	public int getSamplesCount() { return mSampleCount; }
	public int getStartIndex() { return mStartIndex; }
	public double[] getSamples() { return samples; }
	public long[] getTimestamps() { return timestamps; }

}

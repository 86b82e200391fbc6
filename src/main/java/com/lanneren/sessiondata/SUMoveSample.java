package com.lanneren.sessiondata;

import java.util.ArrayList;

public class SUMoveSample extends SUSample
{
	private double[] mSamples;

	public SUMoveSample(long ts, double[] samples)
	{
		super(ts,getMoveSampleValue(samples));
		this.mSamples = samples;
	}
	/**
	 * The value is the mean of the first three axes times 50, clamped to [0, 10]. For example,
	 * (0.1+0.05+0.03)/3*50 = 3.0. The array needs at least three entries.
	 */
	private static double getMoveSampleValue(double[] samples)
	{
		//take the average of the 3 axis and after multiplying by 50 and bounding them
		double val = (samples[0]+samples[1]+samples[2])/3*50;
		if (val>10)
			val = 10;
		if (val<0)
			val = 0;
		return val;
	}
	//get 8 samples and get their average as the current sample
	public static void avg8(ArrayList<SUSample> mvsamples)
	{
		// Each pass averages indices i-4..i+3 in place, so the earlier entries already hold
		// smoothed values. The first 4 and last 3 entries are never changed, and lists shorter
		// than 8 stay untouched.
		for (int i=4; i<mvsamples.size()-3; i++)
		{
			double avg=0;
			for (int j=0; j<8; j++)
				avg += mvsamples.get(i + j-4).getSample();
			avg /= 8.0;
			mvsamples.get(i).setSample(avg);
		}

	}
	public double[] getMoveSamples()
	{
		return mSamples;
	}

}

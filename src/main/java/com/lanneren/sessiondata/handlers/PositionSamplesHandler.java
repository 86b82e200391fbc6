/*
 * Loads the session's move file into parallel arrays, index by index: timestamps shifted by the
 * timezone, the three axis values, and one combined level per line that the inherited section
 * splitting uses. The file is read twice, once to size the arrays and once to fill them.
 */
package com.lanneren.sessiondata.handlers;

import com.lanneren.sessiondata.IOUtils;
import com.lanneren.sessiondata.SessionDir;
import com.lanneren.sessiondata.TimeUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class PositionSamplesHandler extends SamplesHandler {

	/**
	 * droll, dpitch and dyaw per line, axis first: [3][lines].
	 */
	private double[][] mvSamples;

	/**
	 * Returns null when the session has no move samples file. Each line is "iosTime,droll,dpitch,dyaw";
	 * the sample is the move value of the three axes.
	 */
	public static PositionSamplesHandler parse(SessionDir _session, int _timezone) throws IOException
	{
		if(_session.getMVFile()==null)
			return null;
		// Counting first lets every array be allocated once at its final length, and index then
		// fills them all in step.
		int lineCount=(int) IOUtils.countLines(_session.getMVFile());
		BufferedReader br=new BufferedReader(new FileReader(_session.getMVFile()));
		PositionSamplesHandler res=new PositionSamplesHandler();
		res.timestamps=new long[lineCount];
		res.samples=new double[lineCount];
		res.mvSamples=new double[3][lineCount];
		String line;
		int index=0;
		try
		{
			while((line=br.readLine())!=null)
			{
				String[] splitted=line.split(",");
				// Column 0 goes through TimeUtils and then has _timezone added to it as given.
				res.timestamps[index]=TimeUtils.convertTimeStamp(Double.parseDouble(splitted[0]))+_timezone;
				for(int axis=0;axis<3;axis++)
					res.mvSamples[axis][index]=Double.parseDouble(splitted[axis+1]);
				// For example, 0.06, 0.03 and 0.03 have a mean of 0.04, and 0.04 times 50 is 2.0.
				res.samples[index]=getMoveSampleValue(res.mvSamples[0][index],res.mvSamples[1][index],res.mvSamples[2][index]);
				index++;
			}
		}
		finally
		{
			br.close();
		}
		return res;
	}
	/**
	 * The mean of the three axes times 50, clamped to [0, 10].
	 */
	public static double getMoveSampleValue(double droll,double dpitch,double dyaw)
	{
		// For example, 0.3 on each axis gives 15, which is clamped to 10; a negative sum gives 0.
		return Math.max(0, Math.min(10, (droll+dpitch+dyaw)/3*50));
	}
	public double[][] getMVSamples()
	{
		return mvSamples;
	}
	public void recycle()
	{
		// After recycle every getter returns null.
		timestamps=null;
		samples=null;
		mvSamples=null;
	}
}

/*
 * Loads the file from getHRFile into parallel timestamp and sample arrays sized by its line count.
 * Each comma-separated line is parsed into a reused AmpSample, its time is converted with
 * TimeUtils.convertTimeStamp, and the time-zone offset is added. get fills a caller's AmpSample
 * from one index without allocating. recycle nulls both arrays, so get and length throw
 * NullPointerException afterwards.
 */
package com.lanneren.sessiondata.handlers;

import com.lanneren.sessiondata.IOUtils;
import com.lanneren.sessiondata.SessionDir;
import com.lanneren.sessiondata.TimeUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class HeartSamplesHandler extends SamplesHandler {

	public static HeartSamplesHandler parse(SessionDir _session, int _timezone) throws IOException {
		// With no such file, this returns null without opening a reader.
		if(_session.getHRFile()==null)
			return null;
		BufferedReader br;
		br=new BufferedReader(new FileReader(_session.getHRFile()));
		long lineCount=IOUtils.countLines(_session.getHRFile());
		String line=null;
		int index=0;
		HeartSamplesHandler res=new HeartSamplesHandler(); 
		res.timestamps=new long[(int) lineCount];
		// The arrays are allocated once from the count, so more lines than counted overflow them
		// with ArrayIndexOutOfBoundsException.
		res.samples=new double[(int) lineCount];
		AmpSample cacheSampe=new AmpSample();
		// After an OutOfMemoryError the outer loop parses the line it was on again, and index keeps
		// its value. The end of the file ends the parse, even with fewer lines than counted.
		while(index<lineCount)
		{
			try
			{
				while(line!=null||(line=br.readLine())!=null)
				{
					cacheSampe.initFromString(line);
					res.timestamps[index]=TimeUtils.convertTimeStamp(cacheSampe.ts)+_timezone;
					res.samples[index]=cacheSampe.amp;
					index++;
					line=null;
				}
				break;
			}
			catch(OutOfMemoryError e)
			{
				e.printStackTrace();
				System.gc();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
				}
			}
		}
		System.gc();
		br.close();
		return res;
	}
	public void get(int index,AmpSample cache)
	{
		cache.ts=timestamps[index];
		cache.amp=samples[index];
	}
	public long length()
	{
		return this.timestamps.length;
	}
	public void recycle() throws IOException
	{
		timestamps=null;
		samples=null;
	}
}

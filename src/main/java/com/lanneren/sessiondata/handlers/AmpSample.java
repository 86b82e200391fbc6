/*
 * Holds one timestamp and amplitude pair read from a comma-separated line. Only the first two
 * fields are parsed, and fewer fields or a non-number throws.
 */
package com.lanneren.sessiondata.handlers;

public class AmpSample{
	public double ts;
	public double amp;
	public AmpSample()
	{
		
	}
	public AmpSample(double ts,double amp)
	{
		this.ts=ts;
		this.amp=amp;
	}
	public static AmpSample readFromString(String line)
	{
		String[]splitted=line.split(",");
		AmpSample res=new AmpSample();
		res.ts=Double.parseDouble(splitted[0]);
		res.amp=Double.parseDouble(splitted[1]);
		return res;
	}
	/**
	 * Overwrites this instance, so a parser can reuse one object for every line.
	 */
	public void initFromString(String line) {
		String[]splitted=line.split(",");
		this.ts=Double.parseDouble(splitted[0]);
		this.amp=Double.parseDouble(splitted[1]);
	}
	
}

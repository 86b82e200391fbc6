/*
 * Views the mapped file as doubles, indexed by element rather than by byte, and copies them into
 * double arrays.
 */
package com.lanneren.sessiondata.handlers;

import java.io.File;
import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.MappedByteBuffer;

public class BufferedDoubleArrayWrapper extends BufferedArrayWrapper<Double> {
	private DoubleBuffer buffer;
	public BufferedDoubleArrayWrapper(File f) throws IOException 
	{
		super(f);
	}
	@Override
	public Double get(int index) {
		return buffer.get(index);
	}

	@Override
	public void set(int index, Double val) {
		buffer.put(index, val);
	}

	/**
	 * This runs inside the superclass constructor. buffer has no initializer, so this assignment
	 * is not overwritten afterwards.
	 */
	@Override
	protected void use(MappedByteBuffer result) {
		buffer=result.asDoubleBuffer();
	}

	@Override
	public void get(Object samples) {
		double[] storage=(double[])samples;
		// Copies from element 0 to fill the whole array, which must fit in the buffer.
		buffer.rewind();
		buffer.get(storage);
	}

	@Override
	public void get(Object storage, int offset, int length) {
		double[] result=(double[])storage;
		buffer.position(offset);
		buffer.get(result, 0, length);
	}	
	
}

/*
 * Views the mapped file as longs, indexed by element, and copies them into long arrays.
 */
package com.lanneren.sessiondata.handlers;

import java.io.File;
import java.io.IOException;
import java.nio.LongBuffer;
import java.nio.MappedByteBuffer;

public class BufferedLongArrayWrapper extends BufferedArrayWrapper<Long>{
	protected LongBuffer buffer;

	public BufferedLongArrayWrapper(File f)
			throws IOException {
		super(f);
	}

	@Override
	public Long get(int index) {
		return buffer.get(index);
	}

	@Override
	public void set(int index, Long val) {
		buffer.put(index,val);
	}

	/**
	 * Called from the superclass constructor. buffer has no initializer that could reset it
	 * afterwards.
	 */
	@Override
	protected void use(MappedByteBuffer result) {
		buffer=result.asLongBuffer();	
	}
	
	
	@Override
	public void get(Object samples) {
		long[] storage=(long[])samples;
		buffer.rewind();
		buffer.get(storage);
	}

	@Override
	public void get(Object storage, int offset, int length) {
		long[] result=(long[])storage;
		// Copies length elements, starting at element offset, into result from its index 0.
		buffer.position(offset);
		buffer.get(result, 0, length);
	}
	
}

/*
 * Plain start and end pair; isInside counts both ends as inside.
 */
package com.lanneren.algorithm;

public class TimeInterval {
	
	public long start;
	public long end;
	
	public boolean isInside(long ts) {
		return start <= ts && end >= ts;
	}
	
}

/*
 * Measures elapsed milliseconds with System.nanoTime, which wall-clock changes do not affect.
 */
package com.obtarex.util;

public class Stopwatch
{
	private long startNanos;

	public void start()
	{
		startNanos = System.nanoTime();
	}

	/**
	 * Milliseconds since start.
	 */
	public long stop()
	{
		// Integer division truncates: 1999999 ns gives 1 ms.
		return (System.nanoTime() - startNanos) / 1000000;
	}
}

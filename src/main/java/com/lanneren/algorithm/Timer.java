package com.lanneren.algorithm;

public final class Timer {
		private long startTime;
		private long currTime;
		
		public Timer() {
			// Until the first reset, startTime is the wall clock, while currTime comes from
			// callers.
			startTime = System.currentTimeMillis();
		}
		
		/**
		 * 
		 * @param time Sets current time for the timer
		 */
		public void setCurrTime(long time) {
			currTime = time;
		}
		
		/**
		 * 
		 * @return The amount of time elapsed since the reset of this timer
		 * 
		 */
		public long elapsed() {
			return currTime - startTime;
		}
		
		public boolean elapsed(long time) {
			return (currTime - startTime) >= time;
		}
		
		/**
		 * Reset the timer to a specific time
		 * @param time
		 */
		public void reset(long time) {
			startTime = time;
		}
		
		/**
		 * Reset the timer
		 */
		public void reset() {
			// Uses the last setCurrTime value, so call setCurrTime first.
			startTime = currTime;
		}
	}

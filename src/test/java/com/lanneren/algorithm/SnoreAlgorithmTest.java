/*
 * Runs the snore algorithm over a 30 s synthetic amplitude trace and checks the counts the
 * analyzer gathers: snores, nudges, episodes and the average threshold. run builds the trace and
 * switches the shared dynamic-threshold default just for that call.
 */
package com.lanneren.algorithm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SnoreAlgorithmTest {

	/** 4 samples a second for 30 s: quiet, then six 1 s bursts 2 s apart from 10 s, then quiet. */
	private SnoreDataAnalyzer run(double quiet, boolean dynamicThreshold) {
		// 120 samples at 250 ms apart cover 30 s.
		long[] ts = new long[120];
		double[] amp = new double[120];
		for (int i = 0; i < ts.length; i++) {
			ts[i] = 1000000000L + i * 250L;
			// Samples 40 to 87 are 48 samples, six cycles of 8; in each cycle the first 4 (1 s)
			// are loud and the next 4 quiet. Bursts therefore start at 10, 12, ..., 20 s, each 4.5
			// above the quiet level.
			amp[i] = i >= 40 && i < 88 && i % 8 < 4 ? quiet + 4.5 : quiet;
		}
		SnoreDataAnalyzer analyzer = new SnoreDataAnalyzer();
		// DEFAULTS is static and shared, so the finally block puts it back to true even when the
		// run throws.
		AlgorithmConfigurations.DEFAULTS.useDynamicThreshold = dynamicThreshold;
		try {
			SnoreAlgorithmUtils.runAlgorithm(ts, amp, analyzer);
		} finally {
			AlgorithmConfigurations.DEFAULTS.useDynamicThreshold = true;
		}
		return analyzer;
	}

	@Test
	public void burstsAboveTheInitialThresholdAreSnoresAndTheFourthNudges() {
		SnoreDataAnalyzer a = run(0.5, false);
		assertEquals(6, a.getSnoreCount());
		assertEquals(1, a.getNudgeCount());
		// one episode; the resets at the nudge and at the long silence are no snores
		assertEquals(1, a.getSnoreEpisodes().size());
		assertEquals(6, a.getSnoreEpisodes().get(0).snoreCount);
	}

	@Test
	public void dynamicThresholdRisesAboveALoudRoom() {
		// with the fixed 1.2 threshold a room at 1.5 is all noise; the dynamic one moves to 2.0
		assertEquals(0, run(1.5, false).getSnoreCount());
		SnoreDataAnalyzer a = run(1.5, true);
		assertEquals(2.0, a.getAvgTR(), 1e-9);
		assertEquals(6, a.getSnoreCount());
		assertEquals(1, a.getNudgeCount());
	}
}

/*
 * Batch helpers. runAlgorithm builds a SnoreAlgorithm, registers the given listeners, feeds each
 * timestamp and sample pair in order, then calls end(). computeSessionSections splits the arrays
 * into runs separated by time gaps.
 */
package com.lanneren.algorithm;

import com.lanneren.algorithm.SnoreAlgorithm.AlgorithmListener;

import java.util.ArrayList;

public class SnoreAlgorithmUtils {

	public static void runAlgorithm(long[] timestamps, double[] samples, AlgorithmConfigurations configurations, final AlgorithmListener... listeners) {
		// A new algorithm is built per call, but the configuration object is passed through, so
		// the DEFAULTS overload shares it across runs.
		SnoreAlgorithm snoreEpisodesAlgorithm = new SnoreAlgorithm(configurations);
		// The loop length comes from timestamps, so samples needs at least as many entries.
		int length = timestamps.length;
		for (final AlgorithmListener algorithmListener : listeners) {
			snoreEpisodesAlgorithm.registerAlgorithmListener(algorithmListener);
		}
		
		for (int i = 0; i < length; i++) {
			snoreEpisodesAlgorithm.next(timestamps[i], samples[i]);
		}
		
		snoreEpisodesAlgorithm.end();
	}

	public static void runAlgorithm(long[] timestamps, double[] samples, AlgorithmListener... listeners) {
		runAlgorithm(timestamps, samples, AlgorithmConfigurations.DEFAULTS,
				listeners);
	}
	
	public static ArrayList<SamplesSection> computeSessionSections(long[] timestamps, double[] samples) {
		return computeSessionSections(timestamps, samples, 1000);
	}

	/**
	 * A gap strictly larger than gap ms starts a new section. For example, 0,250,500,2000,2250
	 * with gap 1000 gives (start 0, count 3) and (start 3, count 2).
	 */
	public static ArrayList<SamplesSection> computeSessionSections(long[] timestamps, double[] samples, long gap) {
		ArrayList<SamplesSection> samplesSection = new ArrayList<SamplesSection>();
		int start = 0, i;
		for (i = 1; i < timestamps.length; i++) {
			long prev = timestamps[i - 1], curr = timestamps[i];
			if (curr - prev > gap) {
				samplesSection.add(new SamplesSection(
						timestamps, samples, 
						start, i - start));
				start = i;
			}
		} samplesSection.add(new SamplesSection(timestamps, samples, start, i - start));
		return samplesSection;
	}
	
}

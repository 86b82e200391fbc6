/*
 * Listens to a SnoreAlgorithm and accumulates statistics: a running mean of thresholds, nudge and
 * snore counts, spans spent in PROCESS_SILENCE, snore episodes bounded by LONG_SILENCE, and
 * session sections bounded by onAlgorithmBegin and onAlgorithmEnd. Callbacks fill the current
 * interval objects; each closed one is added to its list and replaced by a fresh instance. The
 * getters derive a density factor and a score of 0 to 100 from these totals.
 */
package com.lanneren.algorithm;

import com.lanneren.algorithm.SnoreAlgorithm.AlgorithmState;

import java.util.ArrayList;

public class SnoreDataAnalyzer implements SnoreAlgorithm.AlgorithmListener {
	
	private double avgTR;
	private int currChanges;
	private int nudgeCount;
	private int snoreCount;
	

	public class SnoreEpisode extends TimeInterval {
		public int snoreCount;
		public double density;
	}
	

	
	
	/**
	 * Counts finished PROCESS_SILENCE spans, one per entry in thresholdCrossingsIntervals.
	 */
	private int thresholdCrossings;
	private long totalSnoreTime;
	

	
	private long activeTime;
	
	/*
	 * Pairs of times for session sections
	 */
	private final ArrayList<TimeInterval> sessionSections;
	private SnoreEpisode currentSnoreEpisode;
	private TimeInterval currentSection;
	private TimeInterval currentThrsholdCrossing;
	
	public double getAvgTR() {
		return avgTR;
	}
	
	public ArrayList<SnoreEpisode> getSnoreEpisodes() {
		return snoreEpisodes;
	}
	public ArrayList<TimeInterval> getThresholdCrossingsIntervals() {
		return thresholdCrossingsIntervals;
	}
	public int getThresholdCrossings() {
		return thresholdCrossings;
	}

	public long getTotalSnoreTime() {
		return totalSnoreTime;
	}

	/**
	 * Time-weighted mean of (1+density)/2 over episodes. For example, 10 s at density 0.5 and 30 s
	 * at 0 give (7500+15000)/40000=0.5625.
	 */
	public double getSnoreDensityFactor() {
		double sum = 0;
		for (SnoreEpisode snoreEpisode : snoreEpisodes) {
			sum += 0.5 * (1 + snoreEpisode.density) * (snoreEpisode.end - snoreEpisode.start);
		}
		
		return sum / totalSnoreTime;
	}

	public SnoreDataAnalyzer() {
		// Starting at 1 rather than 0 gives getSnoreScore a non-zero divisor before any section
		// closes.
		activeTime = 1;
		sessionSections = new ArrayList<TimeInterval>();
		totalSnoreTime = 0;
		currentSnoreEpisode = new SnoreEpisode();
		currentThrsholdCrossing = new TimeInterval();
		currentSection = new TimeInterval();
	}
	
	private final ArrayList<SnoreEpisode> snoreEpisodes = new ArrayList<SnoreEpisode>();;
	private final ArrayList<TimeInterval> thresholdCrossingsIntervals = new ArrayList<TimeInterval>();



	@Override
	public void onThresholdChanged(SnoreAlgorithm algo, double newTR, double oldTr) {
		// Incremental mean: changes to 1.2 and then 2.0 give 1.2 and then 1.6. The equal-value
		// notice sent on a restart counts as a change too.
		avgTR = (avgTR * currChanges + newTR) / ++currChanges;
	}
	
	@Override
	public void onStateChanged(SnoreAlgorithm algo, AlgorithmState newState, AlgorithmState oldState) {
		// These intervals cover each stay in PROCESS_SILENCE, from entering it to leaving it.
		if (!oldState.equals(AlgorithmState.PROCESS_SILENCE) && newState.equals(AlgorithmState.PROCESS_SILENCE)) {
			currentThrsholdCrossing.start = algo.currentTime();
		}
		
		else if (oldState.equals(AlgorithmState.PROCESS_SILENCE) && !newState.equals(AlgorithmState.PROCESS_SILENCE)) {
			currentThrsholdCrossing.end = algo.currentTime();
			thresholdCrossingsIntervals.add(currentThrsholdCrossing);
			currentThrsholdCrossing = new TimeInterval();
			thresholdCrossings++;
		}

		// An episode opens on leaving LONG_SILENCE (not for a restart) and closes on returning to
		// it. The START to LONG_SILENCE transition does not close one.
		if (oldState.equals(AlgorithmState.LONG_SILENCE) && !newState.equals(AlgorithmState.START)) { 
			currentSnoreEpisode.start = algo.currentTime();

		} else if (newState.equals(AlgorithmState.LONG_SILENCE) && !oldState.equals(AlgorithmState.START)) {
			currentSnoreEpisode.end = algo.currentTime();

			totalSnoreTime += currentSnoreEpisode.end - currentSnoreEpisode.start;
			AlgorithmConfigurations con = algo.configurations;
			
			if (currentSnoreEpisode.snoreCount == 0) {
				currentSnoreEpisode.density = 0;
			} else {
				// Example with the defaults, a 40 s episode and 4 snores: (40000-600)/4=9850, then
				// 9850/10000=0.985, so density is 0.015. The 600 is twice shortestSilence.
				currentSnoreEpisode.density = 1
						- (((double) (currentSnoreEpisode.end - currentSnoreEpisode.start - 
								(con.shortestSilence + con.shortestSilence))) / currentSnoreEpisode.snoreCount) / (con.longestSilence + con.longestSnore);
			}
			
			snoreEpisodes.add(currentSnoreEpisode);
			currentSnoreEpisode = new SnoreEpisode();
		}

	}

	public long getActiveTime() {
		return activeTime;
	}
	
	public double getSnoreScore() {
		// Nudges per hour of active time. For example, 10 per hour scores 50, 100 or more per hour
		// scores 100, and 1 or fewer scores 0.
		double averageVirtaulNudge = nudgeCount / (activeTime / (double) (60 * 60 * 1000));
				
		return averageVirtaulNudge > 1 ? Math.min(100, ((50 * Math.log10(averageVirtaulNudge)))) : 0;
	}

	public ArrayList<TimeInterval> getSessionSections() {
		return sessionSections;
	}



	public int getSnoreCount() {
		return snoreCount;
	}

	@Override
	public void onAlgorithmBegin(SnoreAlgorithm algo) {
		currentSection.start = algo.currentTime();
	}

	@Override
	public void onNudge(SnoreAlgorithm algo) {
		nudgeCount++;
	}

	@Override
	public void onSnoreCountChanged(SnoreAlgorithm algo) {
		// Only changes to a positive count add to the totals, so resets to 0 are not counted.
		if (algo.currentSnoreCount() > 0) {
			snoreCount++;
			currentSnoreEpisode.snoreCount++;
		}
	}

	@Override
	public void onAlgorithmEnd(SnoreAlgorithm algo) {
		// close the current session section and any open snore episode
		if (currentSection.start > 0) { 
			currentSection.end = algo.currentTime();
			
			activeTime += currentSection.end - currentSection.start;
			sessionSections.add(currentSection);
			currentSection = new TimeInterval();
		}
		// Episodes closed here keep density 0, because density is only computed in onStateChanged;
		// getSnoreDensityFactor weighs them at 0.5.
		if (currentSnoreEpisode.start > 0) {
			currentSnoreEpisode.end = algo.currentTime();

			totalSnoreTime += currentSnoreEpisode.end - currentSnoreEpisode.start;
			snoreEpisodes.add(currentSnoreEpisode);
			System.out.println("currentSnoreEpisode" + currentSnoreEpisode.start + " to " + currentSnoreEpisode.end);
			currentSnoreEpisode = new SnoreEpisode();
		}

	}

	public int getNudgeCount() {
		return nudgeCount;
	}


}

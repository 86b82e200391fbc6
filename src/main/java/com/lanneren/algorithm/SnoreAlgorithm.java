/*
 * Runs a per-sample state machine that turns timestamped amplitude levels into snore counts and
 * nudge events. next() gives every Timer the sample time and derives the level NL, optionally
 * through a tolerance queue. It then either restarts on a time gap or steps processAlgorithm, and
 * finally lets handleTR move the threshold TR from a sliding window. Timers measure how long the
 * current silence or noise has lasted. State, threshold, count and nudge changes are broadcast by
 * method name to registered AlgorithmListeners, and end() should follow the last sample.
 */
package com.lanneren.algorithm;

import com.lanneren.broadcast.Broadcaster;

public class SnoreAlgorithm {
	
	private final Broadcaster<AlgorithmListener> algorithmListeners = new Broadcaster<AlgorithmListener>();
	
	private AlgorithmState algoState;
	
	private final SortedCyclicQueue<Double> window;
	/**
	 * NL is the level compared on this step; TR is the noise threshold, starting at
	 * initialThreshold and later moved by handleTR.
	 */
	private double NL, TR;
	private long currTime, lastDynThrshTime;
	
	// Timers
	private final Timer nudgeTimer, waitAfterNudgeTimer, silenceTimer, snoreTimer;
	
	private int snoreCount;
	
	private SortedCyclicQueue<Double> toleranceQueue;
	
	protected AlgorithmConfigurations configurations;

	
	public static interface AlgorithmListener {
		void onAlgorithmBegin(SnoreAlgorithm algo);
		void onAlgorithmEnd(SnoreAlgorithm algo);
		void onStateChanged(SnoreAlgorithm algo, SnoreAlgorithm.AlgorithmState newState, SnoreAlgorithm.AlgorithmState oldState);
		void onThresholdChanged(SnoreAlgorithm algo, double newTR, double oldTR);
		void onNudge(SnoreAlgorithm algo);
		void onSnoreCountChanged(SnoreAlgorithm algo);
	}

	public enum AlgorithmState {
		PROCESS_SILENCE,
		PROCESS_NOISE,
		NUDGE,
		WAIT_AFTER_NUDGE,
		LONG_SILENCE,
		LONG_NOISE,
		START
	}
	
	public void registerAlgorithmListener(AlgorithmListener algorithmListener) {
		algorithmListeners.register(algorithmListener);
	}
	
	public void unregisterAlgorithmListener(AlgorithmListener algorithmListener) {
		algorithmListeners.unregister(algorithmListener);
	}
	
	public SnoreAlgorithm(AlgorithmConfigurations algorithmConfigurations) {
		configurations = algorithmConfigurations;
		TR = configurations.initialThreshold;
		// Holds 20 seconds of samples: 80 entries at the default 4 per second.
		window = new SortedCyclicQueue<Double>(configurations.samplesPerSecond * 20);
		nudgeTimer = new Timer();
		waitAfterNudgeTimer = new Timer();
		silenceTimer = new Timer();
		snoreTimer = new Timer();
		setAlgoState(AlgorithmState.START);
		// A tolerance queue needs more than one slot, so at least 8 samples per second. At the
		// default 4, 4/4=1, so useTolerance is forced false on the passed configuration.
		if (configurations.samplesPerSecond / 4 > 1)
			toleranceQueue = new SortedCyclicQueue<>(configurations.samplesPerSecond / 4);
		else
			configurations.useTolerance = false;
	}
	
	public void next(long currTime, double sample) {
		
		// Update Timers
		nudgeTimer.setCurrTime(currTime);
		waitAfterNudgeTimer.setCurrTime(currTime);
		waitAfterNudgeTimer.setCurrTime(currTime);
		silenceTimer.setCurrTime(currTime);
		snoreTimer.setCurrTime(currTime);
		
		// Noise and the other states read opposite ends of the sorted recent samples. Leaving a
		// state therefore depends on the recent run of samples and not only on the newest one.
		if (configurations.useTolerance) {
			// Update tolerance queue
			toleranceQueue.enq(sample);
			
			// update NL:
			NL = (algoState == AlgorithmState.PROCESS_NOISE)
			? toleranceQueue.get(toleranceQueue.size() - 1) 
			: toleranceQueue.get(0);
			
		} else
			NL = sample;
		
		// a gap of more than a second between samples restarts the algorithm
		if (this.currTime > 0 && (this.currTime + 1000) < currTime) {
			// Broadcasting before currTime is updated lets listeners read the last time before the
			// gap as the end of the section.
			algorithmListeners.broadcast("onAlgorithmEnd", this);
			this.currTime = currTime;
			// processAlgorithm is skipped for this sample; the START case runs on the next one and
			// broadcasts onAlgorithmBegin at that sample's time.
			setAlgoState(AlgorithmState.START);
			lastDynThrshTime = this.currTime;
			// lastDynThrshTime was just set to now, so no dynamic update happens for
			// dynMinInterval. The window keeps its old samples, and the equal-value threshold
			// notice still reaches listeners.
			this.TR = configurations.initialThreshold;
			onThresholdChanged(TR, TR);
		} else {
			// On the first call this.currTime is 0, so the gap test is skipped and START is
			// processed at once.
			this.currTime = currTime;
			processAlgorithm(this.currTime);
		}
		// Runs after the state step, so a new TR takes effect from the next sample.
		handleTR(currTime, sample);
	}
	
	public void end() {
		// be sure to call it when the algorithm ended naturally
		algorithmListeners.broadcast("onAlgorithmEnd", this);
	}
	
	public long currentTime() {
		return currTime;
	}
	
	public double currentSample() {
		return NL;
	}
	
	private void processAlgorithm(long currTime) {
		
		switch (currentState()) {
		case PROCESS_SILENCE:
			// A rise keeps the running snore count only if the silence before it lasted at least
			// shortestSilence (300 ms by default); a shorter silence resets the count.
			if (NL >= TR) {
				if (silenceTimer.elapsed(configurations.shortestSilence)) {
					snoreTimer.reset();
					setAlgoState(AlgorithmState.PROCESS_NOISE);
				} else {
					silenceTimer.reset();
					snoreTimer.reset();
					setSnoreCount(0);
					setAlgoState(AlgorithmState.PROCESS_NOISE);
				}
			}
			else if (silenceTimer.elapsed(configurations.longestSilence)) {
				// Silence reaching longestSilence (6 s by default) ends the run of snores.
				setSnoreCount(0);
				setAlgoState(AlgorithmState.LONG_SILENCE);
			}
			break;
		case PROCESS_NOISE:
			// Using the lowered exit level means small dips just under TR do not end the noise.
			if (NL < (TR - TR * configurations.hystersisFactor)) {
				// Noise lasting at least shortestSnore counts as a snore; shorter bursts reset the
				// count.
				if (snoreTimer.elapsed(configurations.shortestSnore)) {
					setSnoreCount(snoreCount + 1);
					// With numberOfSnoresForNudge 4, snores one to three return to silence and the
					// fourth goes to NUDGE.
					if (snoreCount < configurations.numberOfSnoresForNudge) {
						silenceTimer.reset();
						setAlgoState(AlgorithmState.PROCESS_SILENCE);
					} else {
						nudgeTimer.reset();
						setAlgoState(AlgorithmState.NUDGE);
					}
				} else {
					silenceTimer.reset();
					snoreTimer.reset();
					setSnoreCount(0);
					setAlgoState(AlgorithmState.PROCESS_SILENCE);
				}
			} else if (snoreTimer.elapsed(configurations.longestSnore)) {
				// Noise lasting longestSnore (4 s by default) is treated as continuous noise, not
				// a snore.
				setSnoreCount(0);
				setAlgoState(AlgorithmState.LONG_NOISE);
			}
			break;
		// Acts on the sample after NUDGE is entered; the count is cleared before onNudge, so
		// listeners see 0.
		case NUDGE:
			setSnoreCount(0);
			algorithmListeners.broadcast("onNudge", this);
			waitAfterNudgeTimer.reset();
			setAlgoState(AlgorithmState.WAIT_AFTER_NUDGE);
			break;
		case WAIT_AFTER_NUDGE:
			// With waitAfterNudge 0, elapsed(0) is true at once, so the next sample already
			// returns to PROCESS_SILENCE.
			if (waitAfterNudgeTimer.elapsed(configurations.waitAfterNudge)) {
				silenceTimer.reset();
				setAlgoState(AlgorithmState.PROCESS_SILENCE);
			}
			break;
		case LONG_SILENCE:
			// After a long silence any rise starts noise directly, without the shortestSilence
			// check.
			if (NL >= TR) {
				snoreTimer.reset();
				setAlgoState(AlgorithmState.PROCESS_NOISE);
			}
			break;
		case LONG_NOISE:
			if (NL < (TR - TR * configurations.hystersisFactor)) {
				silenceTimer.reset();
				setAlgoState(AlgorithmState.PROCESS_SILENCE);
			}
			break;
		// Resetting sets every timer's start to the current sample time, so durations count from
		// the first sample of the run rather than from construction.
		case START:
			nudgeTimer.reset();
			waitAfterNudgeTimer.reset();
			silenceTimer.reset();
			snoreTimer.reset();
			
			algorithmListeners.broadcast("onAlgorithmBegin", this);
			setSnoreCount(0);
			// Starting in LONG_SILENCE means the first rise above TR begins noise without a
			// minimum-silence check.
			setAlgoState(AlgorithmState.LONG_SILENCE);
			break;
		default:
			break;
		}
	}

	private void onThresholdChanged(double newTR, double oldTr) {
		algorithmListeners.broadcast("onThresholdChanged", this, newTR, oldTr);
	}
	
	/**
	 * Adds currAmp to the sliding window and, when dynamic thresholds are enabled and
	 * enough time has passed, derives a new threshold from the window: the spread of
	 * the samples around the median selects an index into the sorted window, and the
	 * value at that index (plus 0.5) becomes the threshold if it differs enough.
	 * 
	 * @param currAmp 
	 */
	private void handleTR(long currTime, double currAmp) {
		
		window.enq(currAmp);
		
			
			// lastDynThrshTime moves only when TR changes, so once dynMinInterval has passed the
			// check repeats on every sample until a change exceeds 0.3. It starts at 0, so the
			// first check comes as soon as currTime reaches dynMinInterval.
			if (configurations.useDynamicThreshold && currTime - lastDynThrshTime >= configurations.dynMinInterval) {
				
				// compute median
				double median = window.get(window.size() / 2);
				
				// compute std. dev.
				double std_dev = 0;
				// The spread is the root mean square distance from the median entry (not the
				// mean), over the entries now in the window.
				for (int i = 0; i < window.size(); i++) {
					std_dev += Math.pow(window.get(i) - median, 2);
				}
				std_dev /= (window.size());
				std_dev = Math.sqrt(std_dev);
				// Shifting by 0.5 and clamping to [0,5] keeps the index computed below inside the
				// window.
				std_dev -= 0.5;
				if (std_dev < 0) std_dev = 0;
				if (std_dev > 5) std_dev = 5;
				// A spread of 0 gives index size/2 (the median), and a spread of 5 gives 0. For
				// example, a spread of 1 with 80 entries gives (int)(80*0.4)=32.
				int avgIndex = (int) (window.size() * ((5 - std_dev) / 10.));
				// The window is never empty here because currAmp was just added.
				double ANL = window.get(avgIndex) + 0.5;
				
				// Changes of 0.3 or less are ignored; listeners hear the new value before TR is
				// assigned.
				if (Math.abs(ANL - TR) > 0.3) {
					onThresholdChanged(ANL, TR);
					synchronized (SnoreAlgorithm.this) {
						TR = ANL;
					}
					lastDynThrshTime = currTime;
				}
			}
		
	}
	
	public AlgorithmState currentState() {
		return algoState;
	}
	
	private void setAlgoState(AlgorithmState algoState) {
		// Only real changes are broadcast, and this happens before algoState is overwritten, so
		// the old state can still be passed along.
		if (algoState != null && algoState != currentState()) {
			algorithmListeners.broadcast("onStateChanged", this, algoState, this.algoState);
		}
		this.algoState = algoState;
	}
	
	public int currentSnoreCount() {
		return snoreCount;
	}
	
	/**
	 * Listeners hear only of actual changes, so setting 0 when already 0 sends nothing.
	 */
	private void setSnoreCount(int snoreCount) {
		if (snoreCount != this.snoreCount) {
			this.snoreCount = snoreCount;
			algorithmListeners.broadcast("onSnoreCountChanged", this);
		} else {
			this.snoreCount = snoreCount;
		}
	}
	
	public double getThreshold() {
		return TR;
	}



}

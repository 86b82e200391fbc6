/*
 * Samples the recorder's RMS amplitude in a loop and feeds each timestamped sample into a
 * SnoreAlgorithm whose settings are read from shared preferences; every eighth sample is also
 * written to the amplitude logger. When the algorithm asks for a nudge, a single worker thread
 * plays a randomly chosen sound, vibrates, or does both, while holding a partial wake lock. It
 * then blocks on a shared monitor until the player finishes, fails, or times out. State changes,
 * snore counts and threshold changes are logged as events and broadcast, and stopAlg ends the
 * loop.
 */
package com.obtarex.sessionrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.pelnotia.lorrizo.broadcast.AlgorithmEventBroadcast;
import com.pelnotia.lorrizo.broadcast.EventThresholdChange;
import com.pelnotia.lorrizo.db.datatypes.events.EventAlgorithmEvent;
import com.pelnotia.lorrizo.db.datatypes.events.EventContinue;
import com.pelnotia.lorrizo.db.datatypes.events.EventNudge;
import com.pelnotia.lorrizo.db.datatypes.events.EventNudgeEnd;
import com.pelnotia.lorrizo.db.datatypes.events.EventThresholdChanged;
import com.pelnotia.lorrizo.loggers.AmplitudeLogger;
import com.pelnotia.lorrizo.loggers.EventLogger;
import com.pelnotia.lorrizo.session_handling.Recorder;
import com.lanneren.algorithm.AlgorithmConfigurations;
import com.lanneren.algorithm.SnoreAlgorithm;
import com.lanneren.qs.R;
import com.obtarex.ObtaRexApplication;
import com.obtarex.settings.nudgeSelect.DefaultNudges;
import com.obtarex.util.Log;
import com.obtarex.util.Logging;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlgorithmThread extends Thread implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, SnoreAlgorithm.AlgorithmListener {

	private final SharedPreferences spref;

	/**
	 * Runs nudges on the worker's own thread instead of the caller of onNudge, and runs queued
	 * nudges one after another.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	PowerManager powerManager;
	
	private MediaPlayer nudgePlayer;

	PowerManager.WakeLock wakeLock;

	private boolean shouldSound;

	private boolean shouldVibrate;

	private String soundName;

	private final SnoreAlgorithm snoreAlgorithm;

	private final Context service;

	private boolean stopped;

	private long waitAfterNudge;

	private float autoIncrease;

	private final AlgorithmConfigurations configurations;

	/**
	 * vibrateAndNudge waits on this monitor, and notifyNudgeEnd wakes it from the player callbacks
	 * or the failure path.
	 */
	private final Object syncer = new Object();

	private final Recorder mRecorder;

	private final AmplitudeLogger mAmplitudeLogger;
	
	private final EventLogger mEventLogger;
	
	public static final String TAG = "MicThread";

	String[] theFileNames;

	String theKey;

	int nudgeIndex = 0;
	
	private int maxNumberOfNudges;
	
	/**
	 * Counts every nudge attempt, even one that plays nothing, and is compared against
	 * maxNumberOfNudges; continueFrom carries it over to a new thread.
	 */
	private int nudgeCount;

	private float nudgeVolume;

	public AlgorithmThread(AmplitudeLogger amplitudeLogger, EventLogger eventWriter, Recorder recorder,
			Context service) {
		
		this.service = service;
		this.spref = PreferenceManager
				.getDefaultSharedPreferences(ObtaRexApplication.instance);
		mRecorder = recorder;
		mEventLogger = eventWriter;
		mAmplitudeLogger = amplitudeLogger;
		powerManager = (PowerManager) service
				.getSystemService(Context.POWER_SERVICE);
		theKey = service.getResources().getString(
				R.string.Settings_selected_sound_key);
		// The preference holds a comma-separated list of nudge names; the default "0" yields one
		// entry, later parsed as index 0 of the predefined nudges.
		String nudgesListString = spref.getString(theKey, "0");
		theFileNames = nudgesListString.split(",");
		// Must come before the volume calculation, because algorithmDefaults fills nudgeVolume,
		// maxNumberOfNudges, waitAfterNudge and autoIncrease.
		configurations = algorithmDefaults();
		snoreAlgorithm = new SnoreAlgorithm(configurations);
		snoreAlgorithm.registerAlgorithmListener(this);
		
		AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		int maxvolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Logging.d(TAG,"max volume = " + maxvolume);
		// Rescales the stored preference against the stream maximum, and the 0.5 makes the later
		// int cast round to nearest: a value of 5 with a maximum of 15 gives 0.5 + 7.5 = 8.0, so
		// 8.
		nudgeVolume = 0.500000f + nudgeVolume * maxvolume / 10.0f;
		
		// A value of 10 with a maximum of 15 gives 15.5, which is clamped to 15.
		if(nudgeVolume > maxvolume) {
			nudgeVolume = maxvolume;
		}
		Logging.d(TAG,"correlated nudge volume = " + nudgeVolume);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) nudgeVolume, AudioManager.FLAG_SHOW_UI);
	}

	private static final long MAX_REC_LENGTH = 12 * 60 * 60 * 1000L;
	private static final long HALF_HOUR_LENGTH = 30 * 60 * 1000L;
	private static final long CHECK_DYN_THRESHOLD_LENGTH = 60 * 1000L;
	public static final int ONE_SECOND = 1000;
	/**
	 * Together with the run loop this logs one amplitude in eight, about 4 per second at 32
	 * samples per second.
	 */
	private static final int CYCLE = 8;
	public static final int SAMPLES_PER_SECOND = 32;

	/**
	 * Target a sample rate of 32 times per second.
	 */
	private synchronized AlgorithmConfigurations algorithmDefaults() {
		// Preferences store durations as float seconds, which are converted to milliseconds; a
		// short snore of 0.3 becomes 300 ms. A missing key falls back to -2. As a side effect it
		// also fills waitAfterNudge, autoIncrease, nudgeVolume and maxNumberOfNudges.
		AlgorithmConfigurations ac = new AlgorithmConfigurations();
		Resources resources = service.getResources();
		ac.samplesPerSecond = SAMPLES_PER_SECOND;
		ac.shortestSnore = (long) (spref.getFloat(resources.getString(R.string.AdvancedSettings_short_snore_key), -2) * ONE_SECOND);
		ac.longestSnore = (long) (spref.getFloat(resources.getString(R.string.AdvancedSettings_long_snore_key), -2) * ONE_SECOND);
		// The int cast truncates toward zero, so 2.9 becomes 2.
		ac.numberOfSnoresForNudge = (int) spref.getFloat(resources.getString(R.string.AdvancedSettings_snores_wait_key), -2);
		ac.waitAfterNudge = (long) (spref.getFloat(resources.getString(R.string.AdvancedSettings_nudge_wait_time_key), -2) * ONE_SECOND);
		waitAfterNudge = ac.waitAfterNudge;
		// With the default of 1 the wait after a nudge never grows.
		autoIncrease = spref.getFloat(resources.getString(R.string.AdvancedSettings_auto_inc_key), 1);
		
		nudgeVolume = spref.getFloat(resources.getString(R.string.Settings_nudge_volume_key), -2);
		
		maxNumberOfNudges = (int) spref.getFloat(resources.getString(R.string.Settings_nudge_amount_key), -2);
		
		ac.longestSilence = (long) (spref.getFloat(resources.getString(R.string.AdvancedSettings_silence_term_key), -2) * ONE_SECOND);
		ac.initialThreshold = spref.getFloat(resources.getString(R.string.Settings_sensitivity_key), -2);
		ac.useDynamicThreshold = spref.getBoolean(resources.getString(R.string.Settings_dyn_thr_key), false);
		// These three values are fixed here, not read from preferences.
		ac.shortestSilence = 500L;
		ac.hystersisFactor = .125D;
		ac.dynMinInterval = 30000L;
		ac.useTolerance = spref.getBoolean("useTolerance", false);
		return ac;
	}

	
	/**
	 * Sound and vibration settings are reread on each nudge, so a changed preference applies to
	 * the next one. Because nudgeCount is incremented during the comparison, a maximum of 3 allows
	 * counts 0, 1 and 2 through and skips every later call.
	 */
	private void vibrateAndNudge() {
		Resources resources = service.getResources();
		shouldVibrate = spref.getBoolean(resources.getString(R.string.Settings_vibrate_key), true);
		shouldSound = spref.getBoolean(resources.getString(R.string.Settings_nudge_play_key), true);
		if (nudgeCount++ < maxNumberOfNudges) {
			if (shouldVibrate || shouldSound) {
				try {
					wakeLock = powerManager.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK, "nudge");
					wakeLock.acquire();
					if (shouldVibrate || shouldSound) {
						if (shouldSound) {// check playing sound here
							nudgePlayer = new MediaPlayer();
							double nudge = Math.random();
							// Math.random() is in [0, 1), so the index runs from 0 to length-1;
							// with 3 names, 0.7 picks index 2.
							String theFileName = theFileNames[(int) (nudge * theFileNames.length)];
							// Names ending in .amr are files in the nudges directory. Any other
							// name is parsed as a decimal index into the predefined nudges, and a
							// non-numeric one throws, which the outer catch handles.
							if (theFileName.endsWith(".amr")) {
								File folderSub = new File(
										ObtaRexApplication.getNudgesDir() + "/"
												+ theFileName);
								nudgePlayer.setDataSource(folderSub
										.getAbsolutePath());
								nudgePlayer.prepare();
								soundName = theFileName.toString();// needed for
																	// logger
															
							} else {
								int nudgeChoice = Integer.parseInt(theFileName,
										10);
								String assetFileName = DefaultNudges.getInstance(
										service).getPredefinedNudges().get(
										nudgeChoice).getFileName();
								AssetFileDescriptor afd = service.getAssets()
										.openFd(assetFileName);
								nudgePlayer.setDataSource(
										afd.getFileDescriptor(),
										afd.getStartOffset(), afd.getLength());
								nudgePlayer.prepare();
								soundName = assetFileName.toString();
							}
							nudgePlayer.setOnCompletionListener(this);
							nudgePlayer.setOnErrorListener(this);
							// The nudge event is logged before playback starts.
							mEventLogger.logEvent(new EventNudge(soundName, shouldVibrate));
							try {
								// The player is started while this thread holds the monitor, so a
								// completion notify can only arrive once wait has released it and
								// cannot be missed. The wait lasts at most 120 seconds.
								synchronized (syncer) {
									nudgePlayer.start();
									syncer.wait(ONE_SECOND * 120);
								}
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
						if (shouldVibrate) {// check vibrate here
								Vibrator vibrate = (Vibrator) ObtaRexApplication.instance
										.getSystemService(Context.VIBRATOR_SERVICE);
								if (vibrate != null) {
									try {
										// Waiting about as long as the vibration keeps the wake
										// lock held while the device vibrates.
										synchronized (syncer) {
											vibrate.vibrate(ONE_SECOND);
											syncer.wait(ONE_SECOND);
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
						}

					}
				} catch (Exception e) {
					// Any failure here, whether I/O, parsing or a bad index, drops the player and
					// notifies the monitor; the wake lock is still released in finally.
					e.printStackTrace();
					nudgePlayer = null;
					notifyNudgeEnd();
				} finally {
					// onCompletion and onError also release this lock, so a second release that
					// throws is ignored.
					try {
						wakeLock.release();
					} catch (Exception e) {
					}
					;
				}
			}
		}
	}

	private void notifyNudgeEnd() {
		synchronized (syncer) {
			syncer.notify();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("onCompletion");
		try {
			wakeLock.release();
		} catch (Exception e) {
		}
		;
		notifyNudgeEnd();
		nudgePlayer.release();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("onError");
		try {
			wakeLock.release();
		} catch (Exception e) {
		}
		;
		notifyNudgeEnd();
		nudgePlayer.release();
		return true;
	}

	/**
	 * A continued night goes on counting the nudges of the one it continues.
	 */
	public void continueFrom(AlgorithmThread previous) {
		nudgeCount = previous.nudgeCount;
	}

	/**
	 * The flag is checked at the top of each loop pass, so the loop ends after the sample in
	 * progress.
	 */
	public void stopAlg() {
		stopped = true;
	}

	/**
	 * Sleeps 1000/32 = 31 ms per pass because of integer division, and processing time adds to
	 * that, so the real rate is slightly below 32 samples per second.
	 */
	public void run() {
		int skip = 0;
		while (!stopped) {
			snoreAlgorithm.next(System.currentTimeMillis(),
					mRecorder.getRMSAmplitude());
			// skip cycles through 1..7 and then 0, so a log happens on every eighth pass.
			skip = (++skip % CYCLE);
			if (skip == 0) {
				mAmplitudeLogger.logAmplitude(snoreAlgorithm.currentTime(),
						snoreAlgorithm.currentSample());
			}
			try {
				Thread.sleep(ONE_SECOND/SAMPLES_PER_SECOND);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public void onAlgorithmBegin(SnoreAlgorithm algorithm) {
	}

	@Override
	public void onAlgorithmEnd(SnoreAlgorithm algorithm) {

	}

	@Override
	public void onNudge(final SnoreAlgorithm algorithm) {
		// The end event is logged after vibrateAndNudge returns and uses whatever soundName was
		// last set, which may come from an earlier nudge if this one played nothing.
		worker.execute(new Runnable() {

			@Override
			public void run() {
				vibrateAndNudge();
				mEventLogger.logEvent(new EventNudgeEnd(soundName, shouldVibrate));				
			}
		});
	}

	@Override
	public void onThresholdChanged(SnoreAlgorithm algorithm, double newTR, double oldTR) {
		mEventLogger.logEvent(new EventThresholdChanged(newTR, "Thrshold Changed from " + oldTR + " to " + newTR));
		(new EventThresholdChange(newTR)).broadcast();
	}

	@Override
	public void onStateChanged(final SnoreAlgorithm algorithm, SnoreAlgorithm.AlgorithmState newState,
			SnoreAlgorithm.AlgorithmState oldState) {
		// Leaving the wait-after-nudge state logs a continue event with the current threshold
		// before the state event.
		if (oldState.equals(SnoreAlgorithm.AlgorithmState.WAIT_AFTER_NUDGE)) {
			mEventLogger.logEvent(new EventContinue(algorithm.getThreshold()));
		}
		EventAlgorithmEvent e = new EventAlgorithmEvent(newState);
		(new AlgorithmEventBroadcast(e)).broadcast();
		mEventLogger.logEvent(e);
	}

	@Override
	public void onSnoreCountChanged(SnoreAlgorithm algorithm) {
		final int snoreCount = algorithm.currentSnoreCount();
		// Each counted snore multiplies the wait after a nudge by the auto increase factor.
		if (snoreCount > 0) {
			// With a wait of 60000 ms and a factor of 1.5 the wait becomes 90000, then 135000. The
			// new value is also written into the configurations object that was passed to the
			// SnoreAlgorithm.
			waitAfterNudge = configurations.waitAfterNudge = (long) (waitAfterNudge * autoIncrease);
		}
		EventAlgorithmEvent e = new EventAlgorithmEvent(snoreCount);
		(new AlgorithmEventBroadcast(e)).broadcast();
		mEventLogger.logEvent(e);
	}

	/**
	 * Locks on this object, the same lock held by algorithmDefaults.
	 */
	public synchronized double getThreshold() {
		return snoreAlgorithm.getThreshold();
	}

}

/*
 * Records audio, optionally to a file, and samples its RMS and peak amplitude on timers. start()
 * launches the recorder and two 31 ms timer tasks, which store the latest samples under separate
 * locks. The getters convert these samples to a logarithmic scale relative to a device maximum
 * read from configuration. A peak above that maximum raises it and writes it back to the
 * configuration. stop() cancels the timer and waits for the recorder.
 */
package com.pelnotia.lorrizo.session_handling;

import android.os.Looper;

import com.pelnotia.lorrizo.util.configuration.Configuration;
import com.pelnotia.lorrizo.util.configuration.ConfigurationUtils;
import com.obtarex.audio.ExtAudioRecorder;
import com.obtarex.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class Recorder {

	private ExtAudioRecorder mRecorder = null;

	private boolean swap;

	private int tempMax;

	/**
	 * Shared by all instances: every constructor reloads it from configuration, and getAmpSample
	 * raises it.
	 */
	private static double DEVICE_MAX = 100;

	private Object lockMaxAmp = new Object();

	private Object lockRmsAmp = new Object();

	private Object lock = new Object();

	/**
	 * Offset added inside the logarithm so that a zero sample maps to 0 rather than negative
	 * infinity.
	 */
	private static double UP = 0.01;

	private int maxAmplitude;

	private int rmsSample;

	private Timer timer;

	private Looper looper;

	public Recorder() {
		DEVICE_MAX = ConfigurationUtils.read().deviceMax;
	}

	public boolean start(String sessionFileName) throws Exception {

		if (mRecorder != null && mRecorder.isRecording()) {
			return false;
		} else {
			timer = new Timer();
			if (sessionFileName == null) {
				// Without a file name, no output file is set.
				mRecorder = new ExtAudioRecorder(false);
				Log.d("start " + Thread.currentThread());
			} else {
				mRecorder = new ExtAudioRecorder(true);
				mRecorder.setOutputFile(sessionFileName);
			}

			mRecorder.prepare();
			mRecorder.start();
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					getRmsSample(); // called every 31 ms
				}

			}, 31, 31);
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					getAmpSample(); // called every 31 ms
				}

			}, 31, 31);
			// Wakes any thread waiting on lock once recording has begun.
			synchronized (lock) {
				lock.notify();
			}
			return mRecorder.isRecording();
		}
	}

	private void getRmsSample() { // called every 31 ms
		if (mRecorder != null) {
			int rmsAmplitude = mRecorder.getRMSAmplitude();
			synchronized (lockRmsAmp) {
				rmsSample = rmsAmplitude;
			}
		}

	}

	public boolean start() throws Exception {
		return start(null);
	}

	protected void getAmpSample() {
		synchronized (lockMaxAmp) {
			maxAmplitude = mRecorder.getMaxAmplitude();
			if (maxAmplitude > DEVICE_MAX) {
				swap = true;
				tempMax = maxAmplitude;
			}
		}
		// a louder peak than the known device maximum raises and persists it
		if (swap) {
			swap = false;
			Configuration config = ConfigurationUtils.read();
			config.deviceMax = tempMax;
			DEVICE_MAX = tempMax;
			ConfigurationUtils.write(config);
			System.out.println(DEVICE_MAX);
		}

	}

	public boolean stop() {

		if (mRecorder != null && mRecorder.isRecording()) {
			timer.cancel();
			timer.purge();
			timer = null;
			mRecorder.stopAndWait();
			boolean recording = mRecorder.isRecording();
			mRecorder = null;
			// Reports success only if the recorder is no longer recording after stopAndWait.
			return !recording;
		} else {
			return false;
		}

	}

	/**
	 * Converts the last RMS sample, relative to the device maximum, to a
	 * logarithmic level between 0 and 10.
	 * 
	 * @return the level, or 0 when not recording or no sample is available
	 */
	public double getRMSAmplitude() {

		if (mRecorder != null) {
			int lastRMS;
			synchronized (lockRmsAmp) {
				if (rmsSample == 0) {
					return 0;
				}
				lastRMS = rmsSample;
			}
			// The sample is scaled to x = sample / DEVICE_MAX and mapped to
			// 10·ln((x+0.01)/0.01)/ln(101). So x = 1 gives 10, and x = 0.1 gives about 5.2.
			double numerator = Math.log(((lastRMS / DEVICE_MAX) + UP) / UP);
			double denominator = Math.log((1 + UP) / UP);
			return 10 * (numerator / denominator);
		} else {
			return 0;
		}
	}

	public boolean isRecording() {
		return mRecorder != null && mRecorder.isRecording();
	}

	public int getRawMaxAmplitude() {
		synchronized (lockMaxAmp) {
			return maxAmplitude;
		}
	}

	public int getRawRMSAmplitude() {
		synchronized (lockRmsAmp) {
			return rmsSample;
		}
	}
	
	public double getMaxAmplitude() {
		synchronized (lockMaxAmp) {
		double numerator = Math.log(((maxAmplitude / DEVICE_MAX) + UP) / UP);
		double denominator = Math.log((1 + UP) / UP);
		return 10 * (numerator / denominator);
		}
	}

	public int getMaxAmplitudePossible() {
		return (int) DEVICE_MAX;
	}

}

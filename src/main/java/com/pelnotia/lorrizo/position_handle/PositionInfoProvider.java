/*
 * Turns magnetometer and accelerometer readings into roll, pitch and yaw in degrees, and sums how
 * much each angle changes between readings. start() registers both sensors, and getPositionSample
 * turns the sums into per-reading averages. The PositionMonitor created in the constructor reads
 * getRoll() every 250 ms to classify the body position. stop() unregisters the sensors and stops
 * the monitor.
 */
package com.pelnotia.lorrizo.position_handle;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lanneren.sessiondata.handlers.PositionSample;

public class PositionInfoProvider implements SensorEventListener {

	public static final int RIGHT = 0;
	public static final int LEFT = 1;
	public static final int FRONT = 2;
	public static final int BED = 3;
	public static final int BACK = 4;
	private SensorManager mSensorManager;
	private Sensor magnetic;
	private Sensor accel;
	private PositionMonitor positionMonitor;
	private float[] mGravity;
	private float[] mGeomagnetic;
	private float roll;
	private float pitch;
	private float yaw;
	public float dpitch;
	public float dyaw;
	public float droll;
	/**
	 * Angles from the previous reading, used as the baseline for the next change.
	 */
	public float lpitch;
	public float lyaw;
	public float lroll;
	private boolean init;

	private boolean isHardwarePresent = true;
	protected float[] accelVals;
	private static final float ALPHA = 0.2f;
	private float[] orientation = new float[3];

	/**
	 * Readings added to the sums since the last getPositionSample. After each read it restarts at
	 * 1, not 0.
	 */
	public float sampleCount = 0f;

	public PositionInfoProvider(Context ctx, Position startingPosition) {
		mSensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		accel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Orientation needs both sensors, so hardware counts as present only if both exist. The
		// position monitor is created either way; without them the position stays as it starts.
		if (magnetic == null || accel == null) {
			isHardwarePresent = false;
		}
		positionMonitor = new PositionMonitor(this, startingPosition);
	}

	public boolean hasHardware() {
		return isHardwarePresent;
	}

	public void start() {
		mSensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_FASTEST);
		mSensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_FASTEST);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			mGravity = event.values;
		if (event.sensor.getType()== Sensor.TYPE_MAGNETIC_FIELD)
			mGeomagnetic = event.values;
		// Each array holds its sensor's newest values, so every reading from either sensor
		// recomputes orientation from the latest pair.
		if (mGravity != null && mGeomagnetic != null) {
			float R[] = new float[9];
			float I[] = new float[9];

			boolean success = SensorManager.getRotationMatrix(R, I, mGravity,
					mGeomagnetic);
			if (success) {
				
				SensorManager.getOrientation(R, orientation);
				// Locks on this provider, as getPositionSample does, so the sums and sampleCount are
				// read and reset together.
				synchronized (this) {
					// The first reading only sets the baseline angles; changes are summed from the
					// second reading on.
					if (!init) {
						init = true;
						// Orientation radians become degrees shifted into the 0 to 360 range, so
						// -90 becomes 270.
						roll =  (float) ((Math.toDegrees(orientation[2]) + 360.0) % 360.0);
						yaw = (float) ((Math.toDegrees(orientation[0]) + 360.0) % 360.0);
						pitch = (float) ((Math.toDegrees(orientation[1]) + 360.0) % 360.0);
						yaw = event.values[0];
					} else {
						lpitch = pitch;
						lyaw = yaw;
						lroll = roll;
						pitch = (float) ((Math.toDegrees(orientation[1]) + 360.0) % 360.0);
						roll =  (float) ((Math.toDegrees(orientation[2]) + 360.0) % 360.0);
						yaw = (float) ((Math.toDegrees(orientation[0]) + 360.0) % 360.0);
						dpitch += getMinDiff(pitch, lpitch);

						dyaw += getMinDiff(yaw, lyaw);
						droll += getMinDiff(roll, lroll);
					}
					sampleCount++;
				}

			}
		}
	}
	
	public float getRoll(){
		return roll;
	}

	// signed shortest angular distance between two samples, in degrees
	private static float getMinDiff(float newSample, float oldSample) {
		float sign = 1;
		float diff;
		if (newSample < oldSample) {
			diff= newSample + 360 - oldSample;
			sign= -1;
		} else {
			diff= oldSample +360 -newSample ;
		}
		// For new 20 and old 10, diff is 350 and the method returns -10. For new 10 and old 350,
		// diff is 20 and it returns -20.
		return (diff > 360-diff) ? -1*sign*(360-diff) : 1*sign*diff;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	public void registerPositionListener(PositionListener positionListener) {
		positionMonitor.registerPositionListener(positionListener);
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
		positionMonitor.stop();
	}

	public void getPositionSample(PositionSample positionSample) {
		synchronized (this) {
			if (sampleCount == 0) {
				positionSample.droll = 0;
				positionSample.dpitch = 0;
				positionSample.dyaw = 0;
				
			} else {
				// Turns each sum into its average over the readings since the last call.
				dyaw /= sampleCount;
				dpitch /= sampleCount;
				droll /= sampleCount;
				lpitch = pitch;
				lyaw = yaw;
				lroll = roll;
				// The yaw and pitch averages are scaled down by 50; roll is reported unscaled.
				positionSample.dyaw = Math.abs(dyaw) / 50;
				positionSample.dpitch = Math.abs(dpitch) / 50;
				positionSample.droll = Math.abs(droll);
				// Each average is kept and counted as one reading, so it carries into the next
				// window instead of the sums being cleared.
				sampleCount = 1;
			}
		}

	}

	public void unregisterPositionListener(PositionListener positionListener) {
		positionMonitor.unregisterPositionListener(positionListener);
	}

	protected float[] lowPass(float[] input, float[] output) {
		// Exponential smoothing: each output moves 20% toward its input, so output 10 with input
		// 20 gives 12. With no previous output, the input array itself is returned.
		if (output == null)
			return input;

		for (int i = 0; i < input.length; i++) {
			output[i] = output[i] + ALPHA * (input[i] - output[i]);
		}
		return output;

	}

	public float getPitch() {
		return pitch;
	}

	public float getYaw() {
		return yaw;
	}


}

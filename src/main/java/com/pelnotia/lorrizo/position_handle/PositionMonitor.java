/*
 * Classifies body position from roll and reports a new position only after it has lasted five
 * seconds. A timer task reads the provider's roll every 250 ms and calls push, which maps the
 * offset roll to a position. A changed position cancels any pending report and schedules a new
 * one. The report sends whatever position is current when it fires.
 */
package com.pelnotia.lorrizo.position_handle;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PositionMonitor {
	private Position currentPos;
	private int startingOffset;
	private Object lockPos = new Object();
	private ArrayList<PositionListener> listeners=new ArrayList<PositionListener>();
	private TimerTask lastPositionBroadcat;
	private Timer positionChangeTimer=new Timer();
	private TimerTask positionMonitoringTask;

	public PositionMonitor(final PositionInfoProvider sensorInfo, Position startingPos){
		startingOffset=startingPos.getOffset();
	    positionMonitoringTask = new TimerTask() {
			@Override
			public void run() {
				push(sensorInfo.getRoll());
			}
		};

		positionChangeTimer.scheduleAtFixedRate(positionMonitoringTask, 250, 250);
	}

	public void push(float roll) {
		if (currentPos==Position.BED) {
			// roll samples are ignored while the position is BED
		} else {
			// The starting offset shifts the roll: starting LEFT (180) with roll 30 gives 210,
			// which maps to LEFT.
			Position newPosition=understandPosition((startingOffset+roll)%360);
			synchronized(lockPos){
				if (newPosition==currentPos) {
					return;
				}else {
					currentPos=newPosition;
				}
			}

			if (lastPositionBroadcat!=null){
				lastPositionBroadcat.cancel();
				positionChangeTimer.purge();
			}

			// the change is reported only if it persists for 5 seconds
			positionChangeTimer.schedule((lastPositionBroadcat=new TimerTask() {
				@Override
				public void run() {
					fireOnPositionChanged(currentPos);
				}
			}), 5000);
		}
	}

	public void stop() {
		listeners.clear();
		if (lastPositionBroadcat!=null) {
			lastPositionBroadcat.cancel();
		}

		if (positionMonitoringTask!=null) {
			positionMonitoringTask.cancel();
		}
		positionChangeTimer.cancel();
		positionChangeTimer.purge();
		positionChangeTimer=null;
	}

	private Position understandPosition(double relativeRoll) {
		// The ranges are (45,135] BACK, (135,225] LEFT and (225,315] FRONT. Anything else,
		// including exactly 45, is RIGHT.
		Position position = Position.RIGHT;
		if(relativeRoll>135 && relativeRoll<=225 )
			position = Position.LEFT;
		else if(relativeRoll>45 && relativeRoll<=135)
			position = Position.BACK;
		else if(relativeRoll>225 && relativeRoll<=315)
			position = Position.FRONT;
		return position;
	}
	private void fireOnPositionChanged(Position position) {
		System.out.println("Position = "+position.name());
		for (PositionListener l: listeners){
			l.onPositionChange(position);
		}
	}

	public void registerPositionListener(PositionListener listener) {
		if (listener!=null && !listeners.contains(listener)) {
			// A new listener is told the current position at once if one is known. A listener that
			// is already registered is ignored.
			if (currentPos!=null) {
				listener.onPositionChange(currentPos);
			}
			listeners.add(listener);
		}
	}

	public void unregisterPositionListener(PositionListener positionListener) {
		listeners.remove(positionListener);
	}

}

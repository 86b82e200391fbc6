/*
 * Broadcast event carrying a new threshold value, which listeners can read and also overwrite
 * through the setter.
 */
package com.pelnotia.lorrizo.broadcast;

public class EventThresholdChange extends BroadcastEvent {
	
	private double newThreshold;

	public EventThresholdChange(double newThreshold) {
		super();
		this.newThreshold = newThreshold;
	}
	
	public double getThreshold() {
		return newThreshold;
	}
	
	public void setThreshold(double newThreshold) {
		this.newThreshold = newThreshold;
	}

}

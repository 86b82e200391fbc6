/*
 * Same record shape and defaults as the single-event class: timestamp, description, type code,
 * threshold level and parameter string. The no-argument constructor gives an app event at time 0,
 * threshold 2.4 and "#" parameters. Here the five fields are public, so callers may bypass the
 * accessors; both routes touch the same storage.
 */
package com.obtarex.entities;

public class SnoringEvents {

	/**
	 * Type codes are plain ints; nothing here limits EventType to these four values.
	 */
	public static final int APP_EVENT_TYPE = 0;
	public static final int USER_EVENT_TYPE = 1;
	public static final int EXT_EVENT_TYPE = 2;
	public static final int INT_EVENT_TYPE = 3;
	
	
	public SnoringEvents(){
		
		TimeStamp = 0;
		EventDescription = "";
		EventType = APP_EVENT_TYPE;
		ThresholdLevel = 2.4f;
		AdditionalParams = "#";
	}
	
	public SnoringEvents(long timeStamp,
						String eventDescription,
						int eventType,
						float thresholdLevel,
						String additionalParams){
		TimeStamp = timeStamp;
		EventDescription = eventDescription;
		EventType = eventType;
		ThresholdLevel = thresholdLevel;
		AdditionalParams = additionalParams;	
	}
	
	/**
	 * A direct write to any of these fields has the same effect as the matching setter.
	 */
	public long TimeStamp;
	
	public String EventDescription;
	
	public int EventType;
	
	public float ThresholdLevel;
	
	public String AdditionalParams; 

	
	public long getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		TimeStamp = timeStamp;
	}

	public String getEventDescription() {
		return EventDescription;
	}

	public void setEventDescription(String eventDescription) {
		EventDescription = eventDescription;
	}

	public int getEventType() {
		return EventType;
	}

	public void setEventType(int eventType) {
		EventType = eventType;
	}

	public float getThresholdLevel() {
		return ThresholdLevel;
	}

	public void setThresholdLevel(float thresholdLevel) {
		ThresholdLevel = thresholdLevel;
	}

	public String getAdditionalParams() {
		return AdditionalParams;
	}

	public void setAdditionalParams(String additionalParams) {
		AdditionalParams = additionalParams;
	}




}

/*
 * A mutable record of one event in a session: a timestamp, a description, an integer type code,
 * the threshold level at that moment and a free-form parameter string. The no-argument constructor
 * gives an app event at time 0 with threshold 2.4 and "#" as its parameters. The five-argument
 * constructor copies its arguments unchanged.
 */
package com.obtarex.entities;

public class SnoringEvent {

	/**
	 * Type codes are plain ints, not an enum; setEventType and the constructor accept any int,
	 * including values outside 0 to 3.
	 */
	public static final int APP_EVENT_TYPE = 0;
	public static final int USER_EVENT_TYPE = 1;
	public static final int EXT_EVENT_TYPE = 2;
	public static final int INT_EVENT_TYPE = 3;
	public SnoringEvent(){
		
		TimeStamp = 0;
		EventDescription = "";
		EventType = APP_EVENT_TYPE;
		ThresholdLevel = 2.4f;
		AdditionalParams = "#";
	}

	public SnoringEvent(long timeStamp,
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
	
	private long TimeStamp;
	
	private String EventDescription;
	
	private int EventType;
	
	private float ThresholdLevel;
	
	private String AdditionalParams;

	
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

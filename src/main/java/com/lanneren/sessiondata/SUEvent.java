/*
 * Models one timestamped session event: a name string from the EVENT_ constants (or any other
 * text), an int category from the TYPE_ constants, a threshold value and a string-to-string
 * settings map keyed by the PARAM_ constants. Constructors set the timestamp and, for drop pins
 * and apnea markers, the name and type as well. The is... predicates then classify an event by
 * comparing its name or type against fixed sets of constants. Events sort by timestamp through
 * compareTo, while equals matches on the name alone, so two events at different times with the
 * same name are equal. fixTimeZone shifts the stored time after loading.
 */
package com.lanneren.sessiondata;

import java.util.HashMap;

/**
* This class holds the different event in app
*/
public class SUEvent implements Comparable<SUEvent>
{

	public final static String PARAM_CLIP = "Clip"; //clip count
	public final static String PARAM_NUDGES = "Nudge"; //nudge count
	public final static String PARAM_VOLUME = "Volume"; //sound volume
	public final static String PARAM_RECORD_FORMAT = "RecordFormat"; //sound format
	public final static String PARAM_DELAYED_START = "DelayedStart"; //delay start
	public final static String PARAM_NOTE = "Note";	//note that the UserDropPin event is titled with
	public final static String PARAM_NOTE_HEIGHT = "NoteHeight";
	public final static String PARAM_DEVICE_ID = "DeviceID";
	public final static String PARAM_DEVICE_NAME = "DeviceName";
	public final static String PARAM_DEVICE_POSITION = "DevicePosition";
	public final static String PARAM_ANSWER = "Answer";
	public final static String SECOND_QUESTION = "SecondQuestion";
	public final static String FIRST_QUESTION = "FirstQuestion";
	public final static String PARAM_EXTRA = "PARAM_SNORE_COUNT";
	public final static String PARAM_TIME_ZONE = "TimeZone";	//the time zone of the session

	public final static String EVENT_APP_START = "SU App Started";	//when the app opens
	public final static String EVENT_APP_EXIT = "SU App Exited";	//when the app shuts down
	public final static String EVENT_INTERNAL_ALGORITHM_STATE = "EVENT_INTERNAL_ALGORITHM_STATE";	//when the algorithm changes state
	public final static String EVENT_INTERNAL_ALGORITHM_SNORE_COUNT = "EVENT_INTERNAL_ALGORITHM_SNORE_COUNT"; //snore count
	public final static String EVENT_START_PLAY_SOUND = "StartPlaySound"; 	//when the app plays sound
	public final static String EVENT_STOP_PLAY_SOUND = "StopPlaySound";		//when the app stops playing sound
	public final static String EVENT_NUDGE_STOPPED = "Nudge stopped"; 		//when the nudge stops
	public final static String EVENT_USER_DROP_PIN = "UserDropPin"; 		//when the user drops a pin on the graph
	public final static String EVENT_USER_PLAY_SOUND = "User Play Sound";	//when the user plays sound
	public final static String EVENT_USER_VIBRATE = "User Vibrate";			//when the user plays vibrate
	public final static String EVENT_USER_VIBRATE_PLAY_SOUND = "User Vibrate & Play Sound"; //when the user plays vibrate and sound together
	public final static String EVENT_THRESHOLD_CHANGE = "Threshold Changed";	//when the user changes the snore threshold
	public final static String EVENT_CONTINUE = "Continue";
	public final static String EVENT_VIRTUAL_NUDGE = "Virtual Nudge";
	
	public final static String EVENT_START_RECORDING = "StartRecording"; 
	public final static String EVENT_STOP_RECORDING = "StopRecording"; 
	
	public final static String EVENT_START_APPNEA = "Appnea started"; 	//when the app starts sense apnea
	public final static String EVENT_START_APPNEA_SUS = "Suspecious Appnea started";
	
	public final static String EVENT_APPROVED_START_APPNEA = "Approved appnea started";
	
	public final static String EVENT_END_APPNEA = "Appnea ended"; 	//when the app ends sense apnea
	public final static String EVENT_END_APPNEA_SUS = "Suspecious Appnea ended";
	
	public final static String EVENT_APPROVED_END_APPNEA = "Approved appnea ended";
	
	public final static String EVENT_START_LISTENING = "Start Listening"; 	//start sensing
	public final static String EVENT_STOP_LISTENING = "Stop Listening"; 	//stop sensing
	
	public final static String EVENT_MAX_RETRIES_REACHED = "Max Retries Reached"; 	//when max sensing retries reached
	
	public final static String EVENT_MAX_MONITOR_TIME_REACHED = "Max Monitoring Time Reached"; //when monitor time reached
	
	public final static String RECORD_QUALITY_LOW = "Low";
	public final static String RECORD_QUALITY_MEDIUM = "Medium";
	
	public final static String EVENT_HISTORY_OPEN = "History Open";
	
	final public static String EXTERNAL_EVENT_START = "External Start";
	final public static String EXTERNAL_EVENT_STOP = "External Stop";

	final public static String EVENT_USER_TURN_LEFT = "UserTurnToLeft";
	final public static String EVENT_USER_TURN_RIGHT = "UserTurnToRight";
	final public static String EVENT_USER_TURN_BACK = "UserTurnToBack";
	final public static String EVENT_USER_TURN_FRONT = "UserTurnToFront";
	
	public static final int TYPE_APP_EVENT = 0; 		//app event
	public static final int TYPE_USER_EVENT = 1;		//user event
	public static final int TYPE_EXT_EVENT = 2;		//external app event
	public static final int TYPE_INT_EVENT = 3; 		//internal event
	public static final int TYPE_USER_DROP_EVENT = 4;
	public static final int TYPE_USER_POSITION_EVENT = 5;
	public static final int TYPE_APPNEA_EVENT = 6;
	public static final int TYPE_ALGORITHM_EVENT = 7;
	
	/**
	 * Milliseconds; the no-argument and threshold constructors fill it from
	 * System.currentTimeMillis, the others take it from the caller.
	 */
	private long timestamp;
	/**
	 * Compared by value in every name-based predicate and in equals; only the note and (what,
	 * time) constructors set it, so it stays null until setEvent is called.
	 */
	private String event; 
	private int eventType;
	private double threshold;
	/**
	 * Extra parameters keyed by the PARAM_ constants; the note of a drop-pin event lives here
	 * under PARAM_NOTE rather than in a field of its own.
	 */
	private HashMap<String, String> settings = new HashMap<String, String>();

	public SUEvent()
	{
		setTimestamp(System.currentTimeMillis());
	}
	//create an event holding the threshold instanteniously
	public SUEvent(double threshold)
	{
		setTimestamp(System.currentTimeMillis());
		setThreshold(threshold);

	}

	public SUEvent(long time_stamp)
	{
		setTimestamp(time_stamp);

	}

	/**
	 * Type TYPE_USER_DROP_EVENT and name EVENT_USER_DROP_PIN are fixed here, and the note goes
	 * into settings, so getNote returns it.
	 */
	public SUEvent(long time_pos, String note)
	{
		setEventType(SUEvent.TYPE_USER_DROP_EVENT);
		setEvent(SUEvent.EVENT_USER_DROP_PIN);
		setTimestamp(time_pos);
		setNote(note);

	}

	/**
	 * Every event built here gets type TYPE_APPNEA_EVENT whatever name is passed, so isAppneaEvent
	 * is true for it even when the name is not an apnea constant.
	 */
	public SUEvent(String what, long time_pos)
	{
		setEventType(SUEvent.TYPE_APPNEA_EVENT);
		setEvent(what);
		setTimestamp(time_pos);
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public String getEvent()
	{
		return event;
	}

	public void setEvent(String eventDescription)
	{
		this.event= eventDescription;
	}
	
	public int getEventType()
	{
		return this.eventType;
	}

	public void setEventType(int type)
	{
		this.eventType = type;
	}

	public double getThreshold()
	{
		return threshold;
	}

	public void setThreshold(double threshold)
	{
		this.threshold = threshold;
	}

	/**
	 * Returns the live map, not a copy, so puts made through it change this event.
	 */
	public HashMap<String, String> getSettings()
	{
		return settings;
	}
	
	/**
	 * Returns null when the key was never set.
	 */
	public String getSettings(String key)
	{
		return settings.get(key);
	}

	public void setSetting(String setting, String value)
	{
		settings.put(setting, value);
	}

	/**
	 * Gives for example "Event: [Time=1000 ,event=Start Listening ,type=0 ,threshold=0.0
	 * ,settings={}]", with the map printed by HashMap.toString.
	 */
	public String toString()
	{
		String str = "Time=" + this.getTimestamp();
		str += " ,event=" + this.getEvent();
		str += " ,type=" + this.getEventType();
		str += " ,threshold=" + this.getThreshold();
		str += " ,settings=" + this.getSettings();


		return "Event: [" + str + "]";
	}

	/**
	 * Like the other name-based predicates, this calls equals on the name, so the event name must
	 * have been set first.
	 */
	public boolean isPositionEvent()
	{
		return (getEvent().equals(EVENT_USER_TURN_BACK) || getEvent().equals(EVENT_USER_TURN_FRONT) || getEvent().equals(EVENT_USER_TURN_LEFT) ||
				getEvent().equals(EVENT_USER_TURN_RIGHT));
	}
	/**
	 * Covers both listening and recording boundaries, while isStartEvent and isStopEvent below
	 * match only the recording pair.
	 */
	public boolean isStopStartEvent()
	{
		return (getEvent().equals(EVENT_START_LISTENING) || getEvent().equals(EVENT_STOP_LISTENING) ||
				getEvent().equals(EVENT_START_RECORDING) || getEvent().equals(EVENT_STOP_RECORDING));
	}
	public boolean isStopEvent() 
	{
		return (getEvent().equals(EVENT_STOP_RECORDING));
	}
	public boolean isStartEvent() 
	{
		return (getEvent().equals(EVENT_START_RECORDING));
	}
	/**
	 * True for the three user nudge kinds, the nudge-stopped marker and the app's own start and
	 * stop of sound playback.
	 */
	public boolean isNudgeEvent()
	{
		return (getEvent().equals(EVENT_USER_VIBRATE)||getEvent().equals(EVENT_USER_PLAY_SOUND)||
				getEvent().equals(EVENT_USER_VIBRATE_PLAY_SOUND)|| getEvent().equals(EVENT_NUDGE_STOPPED) ||
				getEvent().equals(EVENT_START_PLAY_SOUND)||getEvent().equals(EVENT_STOP_PLAY_SOUND));
	}
	//normal appnea
	public boolean isAppneaEvent()
	{
		// The type test comes first, so any event built by the (what, time) constructor passes;
		// for other types only the plain start and end names count, not the suspicious or approved
		// ones.
		return (getEventType() == TYPE_APPNEA_EVENT  || getEvent().equals(EVENT_END_APPNEA) || getEvent().equals(EVENT_START_APPNEA));
	}

	/**
	 * Keeps the caller's map itself, so later changes to that map show up here, and a map without
	 * PARAM_NOTE makes getNote return null.
	 */
	public void setSettings(HashMap<String, String> settingsMap) 
	{
		settings = settingsMap;
	}
	public boolean equals(Object obj)
	{
		// True for the same object, for another SUEvent with an equal name regardless of timestamp
		// or type, or for a String equal to the name; e.g. an event named "Continue" equals the
		// string "Continue".
		return super.equals(obj) 
		|| (obj instanceof SUEvent && this.getEvent().equals(((SUEvent)obj).getEvent()))
		|| (obj instanceof String && (this.getEvent().equals(obj)));
	}
	public boolean isAlgorithm()
	{
		return (getEventType() == TYPE_ALGORITHM_EVENT);
	}
	public boolean isManualAppneaEvent()
	{
		return getEvent().equals(EVENT_END_APPNEA_SUS) || getEvent().equals(EVENT_START_APPNEA_SUS);
	}
	/**
	 * Matches all three start variants, plain, suspicious and approved; isEndAppneaEvt mirrors it
	 * for the end names.
	 */
	public boolean isStartAppneaEvt()
	{
		return getEvent().equals(EVENT_START_APPNEA) || getEvent().equals(EVENT_START_APPNEA_SUS) ||
		getEvent().equals(EVENT_APPROVED_START_APPNEA);
	}
	public boolean isEndAppneaEvt()
	{
		return getEvent().equals(EVENT_END_APPNEA) || getEvent().equals(EVENT_END_APPNEA_SUS) ||
		getEvent().equals(EVENT_APPROVED_END_APPNEA);
	}
	public String getNote()
	{
		return settings.get(PARAM_NOTE);
	}
	public void setNote(String note)
	{
		settings.put(PARAM_NOTE, note);
	}
	/**
	 * Hides events of the internal, external, user-position and algorithm types, plus the
	 * question, nudge-stopped, continue, threshold-change, app-start and app-exit names;
	 * everything else, such as drop pins and apnea markers, passes.
	 */
	public boolean isDisplayable()
	{
		return getEventType() != TYPE_INT_EVENT && getEventType() != TYPE_EXT_EVENT &&
		!getEvent().equals(SUEvent.FIRST_QUESTION) && !getEvent().equals(SUEvent.SECOND_QUESTION) &&
		!getEvent().equals(SUEvent.EVENT_NUDGE_STOPPED) && !getEvent().equals(SUEvent.EVENT_CONTINUE) && 
		!getEvent().equals(SUEvent.EVENT_THRESHOLD_CHANGE) && !getEvent().equals(SUEvent.EVENT_APP_START) &&
		!getEvent().equals(SUEvent.EVENT_APP_EXIT) && getEventType() != TYPE_USER_POSITION_EVENT &&
		getEventType() != TYPE_ALGORITHM_EVENT;
	}
	
	@Override
	public int compareTo(SUEvent o) {
		// Orders by timestamp only, ascending, so sorting a list of events puts them in time
		// order; equal timestamps give 0 even for different names.
		return new Long(timestamp).compareTo(o.timestamp);
	}
	/**
	 * Adds the offset in milliseconds, e.g. a stored 1000 with millis 3600000 becomes 3601000; a
	 * negative offset moves the time earlier.
	 */
	public void fixTimeZone(int millis) {
		timestamp+=millis;
		
	}

}

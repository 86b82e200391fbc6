package com.obtarex;

/**
 * Tuning values for detection and nudging. The non-final fields can be changed at runtime; the
 * final ones cannot. Times are in seconds except max_interval, which is 5000 ms, or 5 s.
 * auto_increase of 1 leaves nudge_wait_time unchanged after each snore.
 */
public class FactorySettings {
	/**
	 * dynamic threshold feature
	 * */
	public static final boolean dynamic_threshold = true;
	/**
	 * threshold for updating tracking in long boring sounds
	 * */
	public static float snores_to_wait = 4;
	
	/**
	 * play sound on nudge feature
	 * */
	public static final boolean play_sound_on_nudge = true;
	
	/**
	 * seconds of time to wait from a start of a nudge state to the next
	 * nudge, if in nudge state. I.e: if we are in a 10-20 seconds nudging
	 * sleep cycle, this factor determines how much time passes between two
	 * nudges
	 * */
	public static float nudge_wait_time = 30;
	
	/**
	 * maximum number of nudges
	 * */
	public static final float maxNumberOfNudges = 50;
	
	/**
	 * multiplies the nudge_wait_time variable by this factor every snore
	 * */
	public static float auto_increase = 1;

	/**
	 * shortest snore duration, in seconds
	 * */
	public static final float shortestSnore = 0.3f;
	
	/**
	 * time in seconds above which a period of time 
	 * is considered to continusly produce sounds IF
	 * the period length exceeds max_interval.
	 * 
	 * Used to reduce AI updates when a constant sound is present for too long.
	 * 
	 * */
	public static float longestSnore = 5;
	
	/**
	 * time in seconds below which a period of time 
	 * is considered to continusly produce silence IF
	 * the period length exceeds max_interval.
	 * 
	 * Used to reduce AI updates when there is long continues nearly-silence present for too long.
	 * 
	 * */
	public static final float longestSilence = 6.0f;
	
	
	/**
	 * if silence from the mic isn't updated for more then max_interval then
	 * try to reduce thresholds.
	 * This is because tracking compares with the highest 1% and lowest 1%
	 * values over the past max_interval period - if the mic fails to record
	 * we want the "noise" to go away and later start to look for spikes.
	 * 
	 * In milliseconds.
	 * */
	public static final long max_interval = 5000;
	
	/**
	 * multiplied by 100 and used as amplitude for nudge sound effect
	 * */
	public static final float nudgeVolume = 3;
	
	/**
	 * enable vibrate on nudge feature
	 * */
	public static final boolean vibrate_on_nudge = false;
	
	/**
	 * multiplied by positive differences and truncated to short to be used as the start sensitivity
	 * */
	public static final float sensitivity = 1.2f;

	/**
	 * use the tolerance of the snore algorithm
	 * */
	public static final boolean useTolerance = false;
}

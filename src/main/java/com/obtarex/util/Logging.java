/*
 * Wraps android.util.Log so every message, at debug, error, info, verbose or warning level, goes
 * out under one fixed tag with the caller's label prepended. Each method checks LOG_ENABLED first,
 * so setting it to false would silence all of them. The overloads that take a Throwable also pass
 * it on, so the stack trace is logged.
 */
package com.obtarex.util;

public class Logging 
{
	/**
	 * Only read in this class and never reassigned, so every call here logs.
	 */
	private static boolean LOG_ENABLED = true;
	private static final String tag = "LorriZo";
	/**
	 * All messages share the tag LorriZo with the label prefixed: d("Db", "open") logs "Db:
	 * open".
	 */
	public static void d( String t, String mssg )
	{
		if(LOG_ENABLED)
			android.util.Log.d(tag, t+": "+mssg);
	}
	public static void d( String t, String mssg, Throwable tr )
	{
		if(LOG_ENABLED)
			android.util.Log.d(tag, t+": "+mssg,tr);
	}
	public static void e( String t, String mssg  )
	{
		if(LOG_ENABLED)
			android.util.Log.e(tag, t+": "+mssg);
	}
	public static void e( String t, String mssg, Throwable tr)
	{
		if(LOG_ENABLED)
			android.util.Log.e(tag, t+": "+mssg,tr);
	}
	public static void i( String t, String mssg )
	{
		if(LOG_ENABLED)
			android.util.Log.i(tag, t+": "+mssg );
	}
	public static void i( String t, String mssg, Throwable tr)
	{
		if(LOG_ENABLED)
			android.util.Log.i(tag, t+": "+mssg,tr  );
	}
	public static void v( String t, String mssg)
	{
		if(LOG_ENABLED)
			android.util.Log.v(tag, t+": "+mssg );
	}
	public static void v( String t, String mssg, Throwable tr)
	{
		if(LOG_ENABLED)
			android.util.Log.v(tag, t+": "+mssg,tr);
	}
	public static void w( String t, String mssg)
	{
		if(LOG_ENABLED)
			android.util.Log.w(tag, t+": "+mssg);
	}
	public static void w( String t, String mssg, Throwable tr)
	{
		if(LOG_ENABLED)
			android.util.Log.w(tag, t+": "+mssg,tr);
	}
}

package com.obtarex.util;

public class Log 
{
	public static void init( )
	{
		
	}
	public static void d( Object toString )
	{
		
		// Frame 3 is taken as the caller of d, and its class name becomes the log tag.
		String cls = Thread.currentThread().getStackTrace()[3].getClassName();
		String toLog = DebugUtils.toString(toString);
		
		android.util.Log.d(cls, toLog);
	}
	public static void d(String toLog )
	{
		android.util.Log.d(Thread.currentThread().getStackTrace()[3].getClassName(), toLog);	
	}
	public static void d( String tag, String msg)
	{
		android.util.Log.d(tag, msg);
	}
}

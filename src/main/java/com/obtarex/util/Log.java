package com.obtarex.util;

public class Log 
{
	public static void init( )
	{
		
	}
	public static void d( Object object )
	{
		
		// The caller of d gives the log tag.
		String cls = caller();
		String toLog = DebugUtils.toString(object);
		
		android.util.Log.d(cls, toLog);
	}
	public static void d(String toLog )
	{
		android.util.Log.d(caller(), toLog);	
	}
	public static void d( String tag, String msg)
	{
		android.util.Log.d(tag, msg);
	}

	/**
	 * The class of the first frame below Log's own. Its index differs between Android and a plain
	 * JVM, where the stack walk adds one frame fewer.
	 */
	private static String caller()
	{
		StackTraceElement[] st = Thread.currentThread().getStackTrace();
		int i = 0;
		while (!st[i].getClassName().equals(Log.class.getName())) i++;
		while (st[i].getClassName().equals(Log.class.getName())) i++;
		return st[i].getClassName();
	}
}

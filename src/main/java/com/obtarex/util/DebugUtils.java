/*
 * Debug helpers: toString dumps an object's instance fields by reflection, and startMeasuring and
 * stopMeasuring time nested code sections per thread. Each thread keeps a stack of Stopwatch
 * objects in the shared measurers map. startMeasuring pushes and starts one, and stopMeasuring
 * pops the latest and logs its stop value with a caller stack frame, so calls must pair up and
 * nest on the same thread.
 */
package com.obtarex.util;

import android.annotation.SuppressLint;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DebugUtils {

	public static void printObject(Object t)
	{
	System.out.println(toString(t));
	}
	
	public static String toString(Object t)
	{
		final StringBuilder stringBuilder = new StringBuilder();
		
		final Class<? extends Object> clazz = t.getClass();
		stringBuilder.append( t );
		stringBuilder.append('\n');
		// Only fields declared by the object's own class are listed, not inherited ones, and
		// static fields are skipped.
		for( Field f: clazz.getDeclaredFields() )
			if( (f.getModifiers() & Modifier.STATIC) == 0 ){
				boolean prevV = f.isAccessible();
				f.setAccessible(true);
				stringBuilder.append( f.getName() ).append( " : " );
				try
				{
					stringBuilder.append(f.get(t));					
				}catch(Exception e){
					stringBuilder.append("Couldnt evluate get on this field");
				}
				stringBuilder.append('\n');
				// Accessibility is put back to its previous value, so the dump leaves the field as
				// it found it.
				f.setAccessible(prevV);
			}
		return stringBuilder.toString();
	}
	
	
	//Multithreading support for measurers
	public static final HashMap<Thread, ArrayDeque<Stopwatch>> measurers = new HashMap<Thread,ArrayDeque<Stopwatch>>();
	
	@SuppressLint("NewApi")
	public static void startMeasuring()
	{
		Stopwatch stopwatch = new Stopwatch( ) ;
		ArrayDeque<Stopwatch> stack = measurers.get(Thread.currentThread());
		if( stack == null )
		{
			stack = new ArrayDeque<Stopwatch>();
			measurers.put(Thread.currentThread(), stack);
		}
		stack.push( stopwatch );
		stopwatch.start();
	}
	@SuppressLint("NewApi")
	public static void stopMeasuring()
	{
		ArrayDeque<Stopwatch> stack = measurers.get(Thread.currentThread());
		Stopwatch sw = stack.poll();
		
		StackTraceElement ele =  Thread.currentThread().getStackTrace()[2];
		Log.d(ele.toString()+"    "+sw.stop());
	}

	private static final ExecutorService es = Executors.newSingleThreadExecutor();
}

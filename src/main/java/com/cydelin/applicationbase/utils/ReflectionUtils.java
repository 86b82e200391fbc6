/*
 * Looks up a method or field by name across a class's own declarations and then each superclass in
 * turn, so private and inherited members are both found.
 */
package com.cydelin.applicationbase.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils
{
	/**
	 * The first declared method of that name, searching the class and then its superclasses; null
	 * when none has it.
	 */
	public static Method getMethod(Class<?> type, String name)
	{
		// Overloads are not told apart: the first same-named method that getDeclaredMethods lists
		// in the nearest class wins, and that listing order is not specified.
		for (Class<?> c = type; c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name))
					return m;
		return null;
	}

	/**
	 * The declared field of that name, searching the class and then its superclasses.
	 */
	public static Field getField(Class<?> type, String name) throws NoSuchFieldException
	{
		for (Class<?> c = type; c != null; c = c.getSuperclass())
		{
			try
			{
				// A miss here is expected; the loop goes on to the superclass and throws only
				// after the top of the hierarchy has been searched.
				return c.getDeclaredField(name);
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		throw new NoSuchFieldException(name);
	}
}

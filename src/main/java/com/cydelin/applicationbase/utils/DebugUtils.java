package com.cydelin.applicationbase.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hust a tool for debugging.
 * 
 * used for internal purposes of checking stuff
 * 
 * 
 */
@SuppressWarnings("rawtypes")
public class DebugUtils {
	
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	
	/**
	 * Method to print objects to system out
	 * 
	 * @param obj
	 *            the object to print
	 */
	public static void printObject(Object obj) {
		System.out.println(toString(obj));
	}
	
	/**
	 * prints an object to text
	 * @param obj the object to print
	 * @return the variables etc...
	 */
	public static String toString(Object obj) {
		// Lists only fields declared by the object's own class, not inherited ones, and skips
		// statics; null yields "null" plus a newline.
		StringBuilder sb = new StringBuilder();
		sb.append(obj);
		sb.append('\n');
		if (obj != null) {
			Class cls = obj.getClass();
			Field[] fields = cls.getDeclaredFields();
			for (Field field : fields) {
				if (!Modifier.isStatic(field.getModifiers())) {

					// Accessibility is restored after reading, so the Field object is left as it
					// was found.
					boolean wasAcc = field.isAccessible();
					field.setAccessible(true);

					sb.append(field.getName()).append(" : ");
					try {
						Object fieldObj = field.get(obj);
						sb.append(fieldObj);

					} catch (Exception e) {
						sb.append("Couldnt evluate get on this field");
					}

					sb.append('\n');
					field.setAccessible(wasAcc);
				}
			}
			return sb.toString();
		} else { // is null
			return sb.toString();
		}

	}
	
}

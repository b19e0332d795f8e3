/*
 * A logging bridge: at class load it looks up a static addLog(Object[]) method by reflection and
 * stores it. Each addLog call then forwards to that method. If the method was not found or the
 * call fails, it writes the arguments to android.util.Log as one debug line.
 */
package com.meldevo.media;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sends log output to com.meldevo.utils.Log when that class is on the classpath, and otherwise to
 * android.util.Log.
 */
public class Log {

	private static Class logClass = null;
	private static Method addLogMethod = null; 
	private static final String tag = "Oblafen";
	static {
		android.util.Log.d(tag, "com.meldevo.media.Log static init");
		  try {
			logClass = Class.forName("com.meldevo.utils.Log");
			if (logClass != null) {
				// If this lookup throws, the field stays null, and every addLog call falls through
				// to android.util.Log.
				addLogMethod = logClass.getMethod("addLog", new Class[] {Object[].class});
			}
			android.util.Log.d(tag, "Found summit logging");
		} catch (ClassNotFoundException e) {
			android.util.Log.e(tag, e.toString());
			android.util.Log.e(tag, "Failed to find summit logging");
		} catch (SecurityException e) {
			android.util.Log.e(tag, e.toString());
			android.util.Log.e(tag, "Failed to find summit logging");
		} catch (NoSuchMethodException e) {
			android.util.Log.e(tag, e.toString());
			android.util.Log.e(tag, "Failed to find summit logging");
		}
	}


	/*Log access points*/
	public static void addLog(Object ... objects) {
		try{
			if (addLogMethod != null) {
				try {
					// The varargs array is wrapped in another array, so invoke passes it as the
					// single Object[] parameter instead of spreading its elements.
					addLogMethod.invoke(null, new Object[] {objects});
					return;
				} catch (IllegalArgumentException e) {
					android.util.Log.d(tag, e.toString());
				} catch (IllegalAccessException e) {
					android.util.Log.d(tag, e.toString());
				} catch (InvocationTargetException e) {
					android.util.Log.d(tag, e.toString());
				}
			}
			/*No summit logging in class path, log through
			 * android.util.Log */
			StringBuilder builder = new StringBuilder();
			// The fallback line starts with the thread id, right-aligned in eight columns, and
			// then the arguments' string forms with no separators.
			builder.append(String.format("        [%8d] ",
					android.os.Process.myTid()));
			for (Object object : objects) {
				builder.append(object);
			}
			android.util.Log.d(tag,builder.toString());
		}catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * This appends each byte's signed decimal value with no separator. The count check comes after
	 * the append, so at least one byte is written when bytes is non-empty.
	 */
	public static String getHexString(byte[] bytes, int length) {
		StringBuilder builder = new StringBuilder(length);
		int count = 0;
		for (byte b : bytes) {
			builder.append(Byte.toString(b));
			count++;
			if (count >= length) {
				break;
			}
		}
	    return builder.toString();
	}
}

/*
 * Static helpers that write to the Android log under TAG, gated by the private enabled flag, which
 * nothing in this class assigns. logMessage joins its arguments behind a thread-id prefix and is
 * the sink for most other helpers, including the reflection dumps of classes, intents, device
 * build fields and cursor rows. printLog and its tag-taking debug and info wrappers add a level
 * check against minLevel and pad the prefix to line up with TAG. The exception helpers print the
 * stack trace even when logging is off.
 */
package com.meldevo.utils;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 *  log functions and utilities
 */
public class Log {

	public static String TAG = "Oblafen";
	/**
	 * isLoggable passes DEBUG and every higher priority such as INFO, and rejects VERBOSE.
	 */
	private static int minLevel = android.util.Log.DEBUG;
	private static boolean enabled = false;

    public static void log(Object... objects) {
    
        logMessage(objects);
    }

    public static boolean isEnabled() {

        return enabled;
    }

    public static void logMessage(Object... objects) {

        // Nothing is built when logging is disabled, but callers have still evaluated their
        // arguments.
        if (!enabled)
            return;
    	
    	StringBuilder buffer = new StringBuilder();
    	buffer.append(String.format("        [%8d] ", android.os.Process.myTid()));
    	int len = objects.length;
    	// Each argument is appended through its toString with no separator, so callers supply
    	// their own spaces; log("a=", 5) on thread 1234 gives "        [    1234] a=5".
    	for (int lp = 0; lp < len; lp++) {
    		
    		Object obj = objects[lp];
    		if (obj == null) {
    			buffer.append("null");
    		} else {

    			buffer.append(obj); 
    		}
    	}
    	
        android.util.Log.d(TAG, buffer.toString());
    }

    // log exception details
    public static void logException(Throwable t, String... messages) {
    
        // Only the message depends on enabled; the stack trace below is always printed, the same
        // as in logExceptionDetails.
        if (enabled) {

        	StringBuilder buffer = new StringBuilder();
        	buffer.append(String.format("        [%8d] ", android.os.Process.myTid()));
        	for (String line : messages) {
        		buffer.append(line);
        	}
            android.util.Log.d(TAG, buffer.toString());
        }

        t.printStackTrace();
    }

    // log exception details
    public static void logExceptionDetails(Throwable t, String... messages) {

        if (enabled) {

        	StringBuilder buffer = new StringBuilder();
        	buffer.append(String.format("        [%8d] ", android.os.Process.myTid()));
        	for (String line : messages) {
        		buffer.append(line);
        	}
            android.util.Log.d(TAG, buffer.toString());
        }

        t.printStackTrace();
    }

    // log given class details
    public static void logClass(final String className) {

        try {

            // Any failure, such as an unknown class name, is caught and logged with its stack
            // trace instead of being thrown.
            final Class clazz = Class.forName(className);
            dumpClass(className, clazz);

        } catch(Exception e) {

            logExceptionDetails(e, "Log: class not found: ", className);
        }
    }

    // dump given class
    private static void dumpClass(final String name, Class clazz) {

        // getConstructors and getMethods return only public members, the methods including
        // inherited ones, while getDeclaredClasses below returns member classes of every access
        // level, each dumped recursively.
        final Constructor<?>[] constructors = clazz.getConstructors();
        final Method[] methods = clazz.getMethods();

        // Each section header is logged again at its end as a closing marker.
        logMessage("Log: ", name, " --- Constructors");
        for(final Constructor<?> c: constructors) {

            logMessage("Log: ", name, ": --parameter name: ", c.getName());
            final Class<?>[] parameters = c.getParameterTypes();
            for(final Class<?> parameter: parameters) {

                logMessage("Log: ", name, ": constructor: ", c.getName(), ": parameters: ", parameter.getName());
            }
        }
        logMessage("Log: ", name, " --- Constructors");

        logMessage("Log: ", name, " --- methods");
        for(final Method method: methods) {

            logMessage("Log: ", name, ": ", method.getName());
            final Class<?>[] parameters = method.getParameterTypes();
            for(final Class<?> parameter: parameters) {

                logMessage("Log: ", name, ": method: ", method.getName(), ": parameters: ", parameter.getName());
            }
        }
        logMessage("Log: ", name, " --- methods");

        final Class[] innerClasses = clazz.getDeclaredClasses();

        logMessage("Log: ", name, " --- inner classes");
        for(final Class innerClass: innerClasses) {

            dumpClass(innerClass.getName(), innerClass);
        }
        logMessage("Log: ", name, " --- inner classes");
    }

    // dump reference tables
    public static void logUsedReferences(final String functionName) {

        try {

            logMessage("Log: logUsedReferences -- ", functionName);
            // dumpReferenceTables is looked up by reflection as a static method, so the receiver
            // passed to invoke is ignored; on a runtime without this class the failure is only
            // logged.
            final Class<?> vmDebugClass = Class.forName("dalvik.system.VMDebug");
            final Method method = vmDebugClass.getMethod("dumpReferenceTables");
            method.invoke(vmDebugClass);
            logMessage("Log: logUsedReferences -- done");

        } catch (Exception e) {

            logExceptionDetails(e, "Log: failed to invoke dalvik.system.VMDebug.dumpReferenceTables()");
        }
    }

    // log device info
    public static void logDeviceInfo() {

        if (!enabled)
            return;

        logMessage("Log: device: MANUFACTURER:" + android.os.Build.MANUFACTURER);
        logMessage("Log: device: MODEL:" + android.os.Build.MODEL);
        logMessage("Log: device: ANDROID VERSION:" + android.os.Build.VERSION.SDK_INT);
        logMessage("Log: device: ANDROID VERSION RELEASE:" + android.os.Build.VERSION.RELEASE);
        logMessage("Log: device: BOARD:" + android.os.Build.BOARD);
        logMessage("Log: device: BOOTLOADER:" + android.os.Build.BOOTLOADER);
        logMessage("Log: device: BRAND:" + android.os.Build.BRAND);
        logMessage("Log: device: CPU_ABI:" + android.os.Build.CPU_ABI);
        logMessage("Log: device: CPU_ABI2:" + android.os.Build.CPU_ABI2);
        logMessage("Log: device: DEVICE:" + android.os.Build.DEVICE);
        logMessage("Log: device: DISPLAY:" + android.os.Build.DISPLAY);
        logMessage("Log: device: FINGERPRINT:" + android.os.Build.FINGERPRINT);
        logMessage("Log: device: HARDWARE:" + android.os.Build.HARDWARE);
        logMessage("Log: device: HOST:" + android.os.Build.HOST);
        logMessage("Log: device: ID:" + android.os.Build.ID);
        logMessage("Log: device: PRODUCT:" + android.os.Build.PRODUCT);
        logMessage("Log: device: RADIO:" + android.os.Build.RADIO);
        logMessage("Log: device: SERIAL:" + android.os.Build.SERIAL);
        logMessage("Log: device: TAGS:" + android.os.Build.TAGS);
        logMessage("Log: device: TIME:" + android.os.Build.TIME);
        logMessage("Log: device: TYPE:" + android.os.Build.TYPE);
        logMessage("Log: device: UNKNOWN:" + android.os.Build.UNKNOWN);
        logMessage("Log: device: USER:" + android.os.Build.USER);
    }

    // log given intent details
    public static void logIntent(final Intent intent) {

        if (!enabled)
            return;

        // check given intent
        if(null == intent) {

            logMessage("Log: logIntent: Intent: null");
            return;
        }

        logMessage("Log: logIntent: Intent--------");
        logMessage("Log: logIntent: action=", intent.getAction());
        logMessage("Log: logIntent: data uri=", intent.getData());
        logMessage("Log: logIntent: type=", intent.getType());

        // get extras
        final Bundle extras = intent.getExtras();
        if(null == extras) {

            logMessage("Log: logIntent: extras=none");

        } else {

            // Extras are listed one per line in keySet order, each value shown through its
            // toString.
            for(final String key: extras.keySet()) {

                logMessage("Log: logIntent: extra: ", key, "=", extras.get(key));
            }
        }

        logMessage("Log: logIntent: --------------");
    }


	
    /**
     * Appends each byte as a signed decimal with no separator and stops after maxBytes bytes: {1,
     * -2, 3} with maxBytes 2 gives "1-2". A maxBytes of 0 still appends the first byte, because
     * the count is checked after appending, and a negative one makes the StringBuilder constructor
     * throw.
     */
    public static String toByteString(byte[] buffer, int maxBytes) {
    	
    	StringBuilder buffered = new StringBuilder(maxBytes);
    	int count=0;
    	for(byte n : buffer) {
    		
    		buffered.append(Byte.toString(n));
    		if (++count >= maxBytes) {
    			
    			break;
    		}
    	}
    	
    	return buffered.toString();
    }    
    
    private static StringBuilder pidPrefix() {
    	
    	return new StringBuilder(String.format("        [%8d] ", android.os.Process.myTid()));
    }
    
    /**
     * Pads so that the other tag plus the leading blanks is TAG.length() + 8 wide for tags up to
     * TAG.length() + 7 characters: with TAG "Oblafen" (7 characters) and a 3 character tag there
     * are 7 + 7 - 3 = 11 spaces plus the one in the format. A longer tag gets no padding.
     */
    private static StringBuilder alignedPrefix(int otherTag) {
    	
    	StringBuilder pidPrefix;
    	if (TAG.length() == otherTag) {
    		
    		pidPrefix = pidPrefix();
    		
    	} else {
    		
    		// For TAG "Oblafen" (5) and a 3 character tag: 5 + 7 - 3 = 9 spaces before the thread
    		// id.
    		int spaces = TAG.length() + 7 - otherTag;
    		pidPrefix = new StringBuilder();
    		for (int lp=0; lp<spaces; lp++) {
    			
    			pidPrefix.append(" ");
    		}
    		pidPrefix.append(String.format(" [%8d] ", android.os.Process.myTid()));
    	}
    	
    	return pidPrefix;
    }
    
    
	public static boolean isLoggable(int level) {
		
		return enabled && (level >= minLevel);
	}
	
	/**
	 * Returns the byte count that android.util.Log.println reports, or 0 when the level is
	 * filtered out; a null tag throws from tag.length() once the level passes.
	 */
	public static int printLog(int level, String tag, String msg) {
    	
    	// level could be android.util.Log.DEBUG ..etc
    	
    	int count = 0;
    	if (isLoggable(level)) {
    		
        	StringBuilder buffer = alignedPrefix(tag.length());
        	buffer.append(msg);
        	
    		count = android.util.Log.println(level, tag, buffer.toString());
    	}
    	
    	return count;
    }
	
    public static int debug(String tag, String msg) {

    	return printLog(android.util.Log.DEBUG, tag, msg);
    }

    public static int info(String tag, String msg) {
    	
    	return printLog(android.util.Log.INFO, tag, msg);
    }

    /** Joins the arguments as logMessage does, under TAG, at DEBUG. */
    public static void debug(Object... objects) {

    	if (isLoggable(android.util.Log.DEBUG)) {
    		logMessage(objects);
    	}
    }

    /** Joins the arguments as logMessage does, under TAG, at INFO. */
    public static void info(Object... objects) {

    	// The INFO check only decides whether to log; the line itself is written by logMessage,
    	// which uses android.util.Log.d.
    	if (isLoggable(android.util.Log.INFO)) {
    		logMessage(objects);
    	}
    }

    /**
     * Logs the row count and the current row's column values of a cursor, mostly to be used while the cursor is being debugged<br>
     */
    public static void logCursorInfo(Cursor cursor){
    	
    	// A null cursor logs "null" as the count and nothing else; TAG also appears inside the
    	// message text.
    	logMessage(Log.TAG, " : logCursorInfo : cursor = ", ((cursor == null) ? null : cursor.getCount()));
    	
    	if(cursor != null){

    		int columnCount = cursor.getColumnCount();
    		
    		for(int columNumber = 0; columNumber < columnCount; columNumber++){
				// A read that throws for one column, for instance when the cursor is not on a row,
				// is swallowed so that the remaining columns are still tried.
				try {
					String columnValue = "";
					String columnName = cursor.getColumnName(columNumber);
					int ctype = cursor.getType(columNumber);
					if (ctype == Cursor.FIELD_TYPE_STRING)
						columnValue = cursor.getString(columNumber);
					else if (ctype == Cursor.FIELD_TYPE_FLOAT)
						columnValue = Float.toString(cursor.getFloat(columNumber));
					else if (ctype == Cursor.FIELD_TYPE_INTEGER)
						columnValue = String.valueOf(cursor.getInt(columNumber));
					else if (ctype == Cursor.FIELD_TYPE_BLOB)
						columnValue = String.valueOf(cursor.getBlob(columNumber));
					else if (ctype == Cursor.FIELD_TYPE_NULL)
						columnValue = null;
					
					logMessage(Log.TAG, " : logCursorInfo : ColumnName > ", columnName , " = " , columnValue);
				} catch (Throwable e) {}
    		}
    	}
    }

    
}

package com.shared.util.log.core;

import android.util.Log;

/**
 * The messaging side's logger. Callers pass an optional tag (a Class or, for the plain forms, the
 * first string), the message parts and an optional Throwable as the last argument.
 */
public final class Logger {
    private static final String TAG = "VZM";

    private Logger() {
    }

    public static void debug(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void verbose(Object... args) {
        write(Log.VERBOSE, args);
    }

    public static void info(Object... args) {
        write(Log.INFO, args);
    }

    public static void warn(Object... args) {
        write(Log.WARN, args);
    }

    public static void error(Object... args) {
        write(Log.ERROR, args);
    }

    /**
     * Returns the current stack as text, one frame a line.
     */
    public static String stackTrace() {
        return Log.getStackTraceString(new Throwable());
    }

    /**
     * Returns up to depth frames of the caller's stack (this method and its caller left out),
     * each as class.method, with the file and line when asked for.
     */
    public static String getCallerStack(int depth, boolean withFile, boolean multiLine) {
        StackTraceElement[] frames = new Throwable().getStackTrace();
        StringBuilder sb = new StringBuilder();
        // frames[0] is this method and frames[1] its caller, so the walk starts at 2. For example,
        // depth 3 takes frames 2 to 4, or fewer if the stack is shorter. A depth of 0 or less
        // gives "".
        for (int i = 2, end = Math.min(frames.length, depth + 2); i < end; i++) {
            StackTraceElement frame = frames[i];
            // On one line the frames are joined by " <- ", newest first.
            sb.append(multiLine ? "\n\tat " : (i > 2 ? " <- " : ""));
            sb.append(frame.getClassName()).append('.').append(frame.getMethodName());
            if (withFile) {
                sb.append('(').append(frame.getFileName()).append(':').append(frame.getLineNumber()).append(')');
            }
        }
        return sb.toString();
    }

    private static void write(int level, Object[] args) {
        // Null or no arguments log nothing.
        if (args == null || args.length == 0) {
            return;
        }
        String tag = TAG;
        int start = 0;
        // Only a Class changes the tag. A leading string stays part of the message, and the tag
        // stays "VZM".
        if (args[0] instanceof Class) {
            tag = ((Class<?>) args[0]).getSimpleName();
            start = 1;
        }
        Throwable t = null;
        int end = args.length;
        // Only the last argument is taken as a Throwable; one placed earlier is printed through
        // toString. A lone Class logs an empty message.
        if (end > start && args[end - 1] instanceof Throwable) {
            t = (Throwable) args[end - 1];
            end--;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (i > start) {
                sb.append(' ');
            }
            // A null part prints as "null".
            sb.append(args[i]);
        }
        if (t != null) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(Log.getStackTraceString(t));
        }
        Log.println(level, tag, sb.toString());
    }
}

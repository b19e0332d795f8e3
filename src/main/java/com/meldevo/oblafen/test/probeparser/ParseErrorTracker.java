/*
 * Collects parse error strings in one shared list created when the class loads. Callers reset it
 * and add entries, and they can read back only the count, as text.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.utils.Log;

import java.util.ArrayList;

public class ParseErrorTracker {
    /**
     * String codes named per test type; this class itself never reads them.
     */
    public static final String TESTCASE = "0", LOOP = "1", SEND_MESSAGE = "2", SEND_FILE = "3", REGISTER = "4", CALL = "5", IMAP_SYNC = "6", VIDEO_CALL = "7";
    private ArrayList errorTrack;
    public static ParseErrorTracker instance;

    static {
        instance = new ParseErrorTracker();
    }

    private ParseErrorTracker() {
        errorTrack = new ArrayList();
    }

    public static ParseErrorTracker getInstance() {
        return instance;
    }

    public void resetErrorTracker() {
        errorTrack.clear();
        Log.log("ParseErrorTracker: resetErrorTracker: Clear all error tracking from ParseErrorTracker singleton");
    }

    public void add(String s) {errorTrack.add(s);}


    public String getErrorTrackString() {
        // Returns the number of entries, not their contents, so an empty tracker gives "0".
        return Integer.toString(errorTrack.size());
    }
}

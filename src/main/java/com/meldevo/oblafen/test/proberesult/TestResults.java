/*
 * Base for probe results, holding a type id, a UUID and a raw map of named double values that
 * subclasses fill through set and read back by key. resetTestResults zeroes every key present at
 * the time.
 */
package com.meldevo.oblafen.test.proberesult;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public abstract class TestResults {
    
    public static int DEFAULT = 0;
    public static int SEND_MESSAGE = 1;
    public static int SEND_FILE = 2;
    public static int CALL = 3;
    public static int IMAP_SYNC = 4;
    public static int REGISTER = 5;
    public static int VIDEOCALL = 6;
    
    protected int testId; //one of the test type constants above
    protected UUID uuid;
    
    /**
     * Raw type, so reads return Object and callers cast; set always stores a boxed Double.
     */
    protected HashMap testResultsHash = new HashMap();
    
    /**
     * Used when no id is known: type DEFAULT and a fresh random UUID.
     */
    public TestResults() {
        testId = DEFAULT;
        uuid = UUID.randomUUID();
    }
    
    public TestResults(int testId,UUID uuid) {
        this.testId = testId;
        this.uuid = uuid;
    }
    
    public HashMap getTestResultsHashMap() {
        return testResultsHash;
    }    
    
    public void set(String key, double value) {
        testResultsHash.put(key, value);
    }

    public int getTestResultsId() {
        return this.testId;
    }
    
    public UUID getTestResultsUUID() {
        return this.uuid;
    }
    
    /**
     * Replacing values of existing keys is not a structural change, so putting during iteration
     * does not raise ConcurrentModificationException. Keys not yet added stay absent.
     */
    public void resetTestResults() {
        Iterator iterator = testResultsHash.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            testResultsHash.put(pair.getKey(), 0.0);
        }         
        Log.log("TestResults: resetTestResults: testResults uuid: "+uuid.toString()+" : results entry reset to 0");
    }
}

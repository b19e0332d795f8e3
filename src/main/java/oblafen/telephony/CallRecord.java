/*
 * Mutable record of one shared-line call tracked by EnhancedCallLogHandler, with describe()
 * producing a one-line log summary of its fields.
 */
package oblafen.telephony;

class CallRecord
{	// ////////////////////////////////////////
	// --- FIELDS ---
	// ////////////////////////////////////////
    public String uri;
    public String callId;
    /**
     * Matched against SCA line indexes to find the pending record for a line.
     */
    public int lineIndex;
    public long startTime;
    /**
     * Stamped when the call ends; the call log then stores (endTime - startTime) / 1000 seconds.
     */
    public long endTime;
    public int appearanceState;
    public CallDirection direction;
    /**
     * Set once the line reaches appearance state 5 and never cleared.
     */
    public boolean appearanceActiveOnce;
    public boolean localSessionFound;
    public boolean localSessionIncoming;
    public boolean localSessionActiveOnce;

    // ////////////////////////////////////////
	// --- METHODS ---
	// ////////////////////////////////////////
    String describe() 
    {	return  "Call: line=" + lineIndex + 
	    ", state" + appearanceState + 
	    ", uri=" + uri + 
	    ", callId=" + callId + 
	    ", isLocalSessionFound=" + localSessionFound + 
	    ", isLocalSessionIncoming=" + localSessionIncoming + 
	    ", isLocalSessionActiveOnce=" + localSessionActiveOnce + 
	    ", direction=" + direction +
		", isAppearanceActiveOnce=" + appearanceActiveOnce;
    }
}

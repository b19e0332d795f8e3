/*
 * Tracks calls on shared call appearance lines and writes finished ones to the call log held by a
 * HistoryService. onScaChanged walks each reported line, creating, updating or ending a CallRecord
 * kept in pendingCalls, then ends every pending record whose line was not seen in that update.
 * onSessionStateChanged, registered in the constructor, binds records to local sessions so
 * onCallTerminated can tell calls handled on this device from remote and missed ones.
 * onCallTerminated rejects bad URIs, builds a HistoryEntry and saves it only for the remote,
 * missed or id-less cases.
 */
package oblafen.telephony;

import android.aidl.oblafen.telephony.IBroadworksLine;
import android.aidl.oblafen.telephony.ISharedCallAppearance;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oblafen.Uri;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryService;
import oblafen.mmtel.MMtelListener;
import oblafen.mmtel.MMtelSession;

/** The SCA and Call Log handler. */
public class EnhancedCallLogHandler implements MMtelListener
{	// ////////////////////////////////////////
	// --- FIELDS ---
	// ////////////////////////////////////////
	private List			pendingCalls	= new ArrayList(3);

	private HistoryService	callLogStore;

	private TelephonyService	sessionManager;

	// ////////////////////////////////////////
	// --- CONSTRUCTOR / DISCARDER / meta ---
	// ////////////////////////////////////////
	public EnhancedCallLogHandler(HistoryService a_callLogStore, TelephonyService a_sessionMan)
	{
		this.callLogStore = a_callLogStore;
		this.sessionManager = a_sessionMan;
		// Registers this handler so local session state changes reach onSessionStateChanged.
		a_sessionMan.addMMtelSessionListener(this);
	}

	// ////////////////////////////////////////
	// --- METHODS                          ---
	// ////////////////////////////////////////
	/**
	 * Called when the appearance state of one of the Sca line changes.
	 * 
	 * @param a_status
	 *            The new appearance status of the Sca line.
	 */
	public void onScaChanged(ISharedCallAppearance a_status)
	{
		Log.log("EnhancedCallLogHandler: onScaChanged=", a_status);
		// A null appearance or null line array is ignored, leaving pending calls untouched.
		if (a_status != null && a_status.lines != null)
		{
			try
			{
				// Collects the records seen in this update; any pending record missing from it is
				// ended by the sweep below.
				List localCallsList = new ArrayList(3);
				IBroadworksLine line = null;
				CallRecord localCall = null;
				for (int i = 0, lineCount = a_status.lines.length; i < lineCount; i++)
				{
					line = a_status.lines[i];
					// Lines in state 2 are skipped, so a pending call on such a line is not marked
					// as seen and gets ended by the sweep.
					if (line.appearanceState != 2)
					{
						localCall = findCallByLine(line.lineIndex);
						if (localCall == null)
						{
							Log.log("EnhancedCallLogHandler: onScaChange: line ", line.lineIndex, ", appearance=", line.appearanceState, ", call: null");
							// State 1 with no record is an idle line, so no record is created.
							if (line.appearanceState != 1)
							{
								localCall = createCallFromLine(line);
								Log.log("EnhancedCallLogHandler: onScaChange: call created: ", localCall.describe());
								pendingCalls.add(localCall);
							}
						}
						else
						{
							Log.log("EnhancedCallLogHandler: onScaChange: line ", line.lineIndex, ", appearance=", line.appearanceState, ", ", localCall.describe());
							// the line went back to state 1: the call is over
							if (line.appearanceState == 1)
							{
								// The record is logged to the call log first and then dropped from
								// pendingCalls, so the sweep below cannot end it a second time.
								onCallTerminated(localCall);
								removeCall(localCall);
							}
							else
							{
								updateCallFromLine(localCall, line);
							}
						}
						localCallsList.add(localCall);	
					}
				}

				// Walks backwards so removeCall can delete entries without shifting indexes still
				// to be visited.
				for (int i = pendingCalls.size() - 1; i > -1; i--)
				{
					localCall = (CallRecord) pendingCalls.get(i);
					// CallRecord keeps Object.equals, so contains is an identity check.
					if (!localCallsList.contains(localCall))
					{
						Log.log("EnhancedCallLogHandler: onScaChange: Call not existing in Sca: ", localCall.describe());
						onCallTerminated(localCall);
						removeCall(localCall);
					}
				}
				localCallsList.clear();
			}
			catch (Exception ex)
			{
				// Any exception, such as a null entry in the lines array, is printed and the rest
				// of this update is abandoned.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Rejects empty values and bare scheme strings, then requires the parsed Uri to have a
	 * non-empty domain not starting with '['; any parse failure yields false.
	 */
	private boolean isValidCallLogUri(String uri) 
	{
        boolean result = false;
        try {
            if (TextUtils.isEmpty(uri) || "sip:".equalsIgnoreCase(uri) || "tel:".equalsIgnoreCase(uri)) {
                return false;
            }
            Uri callLogUri = new Uri(uri);
            String domain = callLogUri.getDomain();
            if (!TextUtils.isEmpty(domain) && !domain.startsWith("[")) {
                result = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
	 * Handles a terminated call and saves it to the call log where needed.
	 * 
	 * @param call
	 *            The terminated call.
	 */
	private void onCallTerminated(CallRecord call)
	{
		Log.log("EnhancedCallLogHandler: onCallTerminated: ", call.describe());
		
		// endTime is stamped here, so the duration below is always computed from real timestamps
		// for records passing through this method.
		call.endTime = System.currentTimeMillis();
		
		boolean isCallLogUriValid = isValidCallLogUri(call.uri);
		Log.log("EnhancedCallLogHandler: onCallTerminated: call.uri=", call.uri, ", isCallLogUriValid=", isCallLogUriValid);
		// An invalid URI stops processing before any HistoryEntry is built, so such calls are
		// never saved.
		if(!isCallLogUriValid) 
		{
		    Log.log("EnhancedCallLogHandler: onCallTerminated: ignore this call, the uri does not seem valid");
		    return;
		}
		
		HistoryEntry he = new HistoryEntry();
		he.remoteUri = call.uri;
		he.timestamp = call.startTime;
		if(call.callId == null) 
		{
			// Without a call id the message id comes from the start time, e.g. startTime 12345
			// gives "sca-call-12345".
			he.msgId = "sca-call-" + call.startTime;
		}
		else
		{
			he.msgId = call.callId;
		}

		// 0 is the default marker; only the missed-call branches change it to 4.
		he.extra = 0;

		if (call.endTime > 0)
		{
			// Integer division truncates, e.g. start 10000 ms and end 75500 ms give "65".
			he.content2 = String.valueOf((call.endTime - call.startTime) / 1000);
		}
		else
		{
			he.content2 = "0";
		}

		// No call id means no local session was ever matched, so only the SCA direction and
		// appearanceActiveOnce decide the classification, and the entry is always saved.
		if (call.callId == null) 
		{
    		// Any direction other than INCOMING, including null when the line never reached state
    		// 3 or 4, is saved as outgoing.
    		if (call.direction == CallDirection.INCOMING) 
    		{
        		he.outgoing = false;
        		if (call.appearanceActiveOnce) 
        		{
        		    // received call
        		    Log.log("EnhancedCallLogHandler: onCallTerminated: incoming remote call #2, save to DB: duration=", he.content2);
        		} 
        		else 
        		{
        		    // missed call
        		    he.extra = 4;  // the "4" here means missed
        		    Log.log("EnhancedCallLogHandler: onCallTerminated: incoming missed call #2, save to DB: duration=", he.content2);
        		}
    		}
		    else
		    {
		        he.outgoing = true;
                Log.log("EnhancedCallLogHandler: onCallTerminated: outgoing remote call, save to DB: duration=", he.content2);
		    }
    		callLogStore.saveCallLogToNativeAdressBook(he);
		} 
		else
		{
			// A call id with no local session found is logged and not saved.
			if(call.localSessionFound)
			{
			    he.outgoing = !call.localSessionIncoming;
			    if(call.localSessionIncoming) 
			    {
			        // incoming call
			        if(call.localSessionActiveOnce) 
	                {
			            // call established
	                    Log.log("EnhancedCallLogHandler: onCallTerminated: incoming local call, ignore");
	                } 
			        else if(call.appearanceActiveOnce)
			        {
			            // call established by another device
                        Log.log("EnhancedCallLogHandler: onCallTerminated: incoming remote call, save to DB");
                        callLogStore.saveCallLogToNativeAdressBook(he);
			        }
	                else 
                    {
			            // missed call
	                    he.extra = 4;
	                    Log.log("EnhancedCallLogHandler: onCallTerminated: incoming missed call, save to DB");
	                    callLogStore.saveCallLogToNativeAdressBook(he);
	                }
	            } 
			    else
	            {
	                // outgoing call
	                Log.log("EnhancedCallLogHandler: onCallTerminated: outgoing local call, ignore");
	            }
		    } 
			else 
			{
                Log.log("EnhancedCallLogHandler: onCallTerminated: unexpected case");
		    }
		}
	}

	private void removeCall(CallRecord call)
	{
		pendingCalls.remove(call);
	}

	/**
	 * Linear scan returning the first pending record on the line, or null; onScaChanged creates a
	 * record only when none is found, keeping one per line.
	 */
	private CallRecord findCallByLine(int lineIndex)
	{
		CallRecord call = null;
		for (Iterator i = pendingCalls.iterator(); i.hasNext();)
		{
			call = (CallRecord) i.next();
			if (call.lineIndex == lineIndex){return call;}
		}

		return null;
	}

	/**
	 * States 3 and 4 set INCOMING and OUTGOING; other states leave direction null for
	 * updateCallFromLine to fill later.
	 */
	private CallRecord createCallFromLine(IBroadworksLine line)
	{
		CallRecord call = new CallRecord();
		call.uri = line.uri;
		call.lineIndex = line.lineIndex;
		call.startTime = System.currentTimeMillis();
		call.appearanceState = line.appearanceState;
		call.callId = line.callId;
		
		if (line.appearanceState == 5)
		{
    		call.appearanceActiveOnce = true;
		}
		
		if(line.appearanceState == 3)
		{
			call.direction = CallDirection.INCOMING;
		}
		else if (line.appearanceState == 4)
		{
			call.direction = CallDirection.OUTGOING;
		}

        // A local session is looked up only when the line carries a call id; its direction is
        // recorded here, while local activity is checked in later updates.
        if(call.callId != null) {
            MMtelSession localSession = sessionManager.getSessionWithId(call.callId);
            if(localSession != null)
            {
                call.localSessionFound = true;
                call.localSessionIncoming = localSession.isIncoming();
            }
        }
        
		return call;
	}

	/**
	 * Merges a later line update into an existing record; the boolean flags only ever go from
	 * false to true.
	 */
	private void updateCallFromLine(CallRecord call, IBroadworksLine line)
	{
		call.appearanceState = line.appearanceState;  // current appearance status of the line
      
		// Replaces a missing or placeholder URI, a bare "sip:" or one starting "sip:[", with the
		// line's URI; a usable URI is kept.
		if(call.uri == null || "sip:".equals(call.uri) || call.uri.startsWith("sip:["))
		{
			call.uri = line.uri;
		}
		// A null call id from the line never erases one already known.
		if(line.callId != null) {
		    call.callId = line.callId;
		}
		if(line.appearanceState == 5)
		{
		    call.appearanceActiveOnce = true;
		}

		// Local activity is checked only while the line is in state 5.
		if(call.callId != null && line.appearanceState == 5) {
		    MMtelSession localSession = sessionManager.getSessionWithId(call.callId);
		    if(localSession != null) 
		    {
		        call.localSessionFound = true;
		        if (localSession.hasBeenActive()) {
		            call.localSessionActiveOnce = true;
		        }
		    }
		}
		
		// Direction is fixed by the first state 3 or 4 seen and not changed afterwards.
		if(call.direction == null)
		{
			if(line.appearanceState == 3)
			{
				call.direction = CallDirection.INCOMING;
			}
			else if (line.appearanceState == 4)
			{
				call.direction = CallDirection.OUTGOING;
			}
		}
	}

	/**
	 * Maps the session to its SCA line through the controller and updates that record only if its
	 * call id is unset or equal to the session id, so a record bound to another call is left
	 * alone.
	 */
	@Override
	public void onSessionStateChanged(String sessionId, int newState) {  // in case of local call
        Log.log("EnhancedCallLogHandler: onSessionStateChanged: sessionId=", sessionId, ", newState: ", newState);
        SharedCallAppearanceController sca = sessionManager.getBroadworksSca();
        MMtelSession session = sessionManager.getSessionWithId(sessionId);
        CallRecord call = findCallByLine(sca.getScaLineIndex(sessionId));
        if (call != null)
        {
            Log.log("EnhancedCallLogHandler: onSessionStateChanged: call found: ", call.describe());
            // Binding the session id here sends this record down the call-id branch of
            // onCallTerminated.
            if(call.callId == null || call.callId.equals(sessionId)) 
            {
                call.callId = sessionId;
                call.localSessionFound = true;
                call.localSessionIncoming = session.isIncoming();
                int sessionState = session.getState();
                // Session state 1 also counts as active, in addition to hasBeenActive.
                if(session.hasBeenActive() || sessionState == 1) 
                {
                    call.localSessionActiveOnce = true;
                }
                Log.log("EnhancedCallLogHandler: onSessionStateChanged: sessionState=", sessionState, ", call updated to: ", call.describe());
            }
        }
	}

    /**
     * These video, health and property callbacks implement MMtelListener but do not affect call
     * records.
     */
    @Override
    public void onVideoOffered(String sessionId, int vqi) {  // n/a for call log
    }
    
    @Override
    public void onVideoRejected(String sessionId) {  // n/a for call log
    }

    @Override
    public void onVideoAccepted(String sessionId) {  // n/a for call log
    }
    
    @Override
    public void onVideoRemoved(String sessionId, int reason) {  // n/a for call log
    }

	@Override
	public void onCallHealthChanged(String callId, int audioHealthState) {  // n/a for call log
	}

    @Override
    public void onCallPropertiesChanged(String sessionId)
    {	// n/a for call log
    }
}

/*
 * Keeps the shared call appearance (the set of numbered lines held by the SIP manager's shared
 * call appearance controller) in step with calls, and tells registered ScaListeners after each
 * change. It works in one of two modes, chosen by isScaNotifyEnabled. While server notifications
 * are active, onScaChanged adopts the server's appearance, and local session events only clear the
 * call id of a line whose call reached state 2. Otherwise, session, hold and ringing events build
 * and update the lines locally. bargeOrRetrieveCall places a call to a line by naming its index in
 * a Call-Info header.
 */
package com.meldevo.android.verizon.ims.api.mmtel;

import android.aidl.oblafen.telephony.IBroadworksLine;
import android.aidl.oblafen.telephony.ISharedCallAppearance;
import android.text.TextUtils;

import com.meldevo.android.verizon.ims.api.OblafenClientVerizon;
import com.meldevo.android.verizon.ims.api.controllers.SipManagerController;
import oblafen.Uri;
import com.meldevo.android.verizon.ims.api.service.TelephonyServiceVerizon;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import oblafen.OblafenException;
import oblafen.history.HistoryService;
import oblafen.mmtel.MMtelListener;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.SharedCallAppearanceController;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.EnhancedCallLogHandler;
import oblafen.telephony.ScaListener;
import oblafen.telephony.TelephonyServiceListener;

public class BroadworksScaVerizon implements MMtelListener, SharedCallAppearanceController, ScaListener, TelephonyServiceListener{

	private static String TAG = "BroadworksScaVerizon";
	/**
	 * Line indexes run from 1 to this value, as getFirstAvailableLine scans them; it also sets the
	 * listener vector's initial capacity.
	 */
	private static final int MAX_NUMBER_OF_LINES = 3; 

	private final OblafenClientVerizon oblafenClient;
	private final SipManagerController sipManagerController;
	private final TelephonyServiceVerizon telephonyService;
	/**
	 * Time in milliseconds of the last non-active call-info subscription state; onScaChanged drops
	 * updates that arrive within 2000 ms of it, and 0 means no such state has occurred.
	 */
	private long ignoreSCAChangedAfterDowngrade = 0;
	/**
	 * Holds ScaListener objects with no duplicates, because addScaListener checks membership
	 * before adding.
	 */
	private final Vector listeners = new Vector(MAX_NUMBER_OF_LINES);
	private EnhancedCallLogHandler enhancedCallLogHandler;
	/**
	 * True while server notifications drive the appearance. It is set by onScaChanged and by
	 * subscription state 1, and cleared by connection state 2 or by any other subscription state.
	 */
	private boolean isScaNotifyEnabled;


	public BroadworksScaVerizon(OblafenClientVerizon oblafenClient, TelephonyServiceVerizon telephonyService){
		this.sipManagerController = oblafenClient.getSipManagerController(); 
		this.oblafenClient = oblafenClient;
		this.telephonyService = telephonyService;
		// Gives the controller an appearance with an empty lines array, so later code can read
		// lines.length without creating one first.
		if(getCurrentAppearance() == null){
			Log.logMessage("BroadworksScaVerizon: currentSca init");
			ISharedCallAppearance currentSca = new ISharedCallAppearance();
			currentSca.lines = new IBroadworksLine[0];
			setCurrentApperance(currentSca);
		}
		// Registers with the controller, so server updates arrive in onScaChanged.
		sipManagerController.getSharedCallAppearanceController().addListener(this);
		// Local session and telephony events are subscribed only when the config value "MMtel.SCA"
		// is exactly "1"; otherwise the locally built lines are never fed.
		if("1".equals(oblafenClient.getConfig("MMtel.SCA"))){
			this.telephonyService.addMMtelSessionListener(this);
			this.telephonyService.addTelephonyServiceListener(this);
		}

		// Any exception while getting the history service or building the handler is printed, and
		// construction still completes.
		try {
			HistoryService historyService = (HistoryService)oblafenClient.getService("history");
			this.enhancedCallLogHandler = new EnhancedCallLogHandler(historyService,this.telephonyService);
		}catch(Exception e){
			e.printStackTrace();
		}
	}



	@Override
	public void addScaListener(ScaListener listener) {
		// contains compares with equals, so adding the same listener twice keeps one entry.
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}

	public void removeListener(ScaListener listener) {
		listeners.remove(listener);
	}

	@Override
	public ISharedCallAppearance getCurrentAppearance() {
		return sipManagerController.getSharedCallAppearanceController().getCurrentAppearance();
	}


	public void setCurrentApperance(ISharedCallAppearance currentAppearance){
		Log.logMessage(TAG + ": setCurrentApperance: currentSca=", currentAppearance);
		sipManagerController.getSharedCallAppearanceController().setCurrentAppearance(currentAppearance);
	}

	public void onConnectionStateChanged(int state) {
		Log.logMessage(TAG +": onConnectionStateChanged: connectionState=", state);
		// Only connection state 2 clears the flag and returns to locally derived lines; other
		// states leave it unchanged.
		if(state == 2){
			isScaNotifyEnabled = false;
			Log.logMessage(TAG +": onConnectionStateChanged: set isScaNotifyEnabled=false");
		}
	}

	@Override
	public MMtelSession bargeOrRetrieveCall(String uri, int buddyLineIndex) {
		MMtelSession result = null;
		try {
			String sipPrefix;
			boolean addPcomHeader = false;
			final Uri selfUri = new Uri(oblafenClient.getLocalUserUri());
			// Example: a local user URI in domain ims.test with buddyLineIndex 2 gives the
			// Call-Info value "<sip:ims.test>;appearance-index=2".
			sipPrefix = "sip:" + selfUri.getDomain();
			String callInfo = "<" + sipPrefix + ">;appearance-index=" + buddyLineIndex;
			Log.log(TAG, ": bargeOrRetrieveCall: localUri=", uri, " lineIndex=", buddyLineIndex, ", callInfo=", callInfo);

			HashMap additionalHeaders = new HashMap(1);
			additionalHeaders.put("Call-Info", callInfo);

			IBroadworksLine line = getLineForIndex(buddyLineIndex);
			if(line != null) {
				Log.log("BroadworksScaVerizon: bargeOrRetrieveCall: line.appearanceState=", line.appearanceState);
				// The transcoding header is added only when the target line's state is 6, the
				// value onCallPropertiesChanged sets for a held call.
				addPcomHeader = (line.appearanceState == 6);
			}

			Log.log("BroadworksScaVerizon: bargeOrRetrieveCall: addPcomHeader=", addPcomHeader);
			if(addPcomHeader) {
				additionalHeaders.put("P-com.EnableTranscoding", "true");
			}
			// Returns null if an OblafenException is thrown anywhere above, including while
			// parsing the local user URI.
			result = telephonyService.makeCall(selfUri.getValue(), uri, additionalHeaders);


		} catch (OblafenException e) {
			e.printStackTrace();
		} 

		return result;

	}

	@Override
	public int getScaLineIndex(String callId) {
		// Delegates to the controller; onSessionStateChanged treats any result below 1 as no known
		// line.
		int lineIndex = sipManagerController.getSharedCallAppearanceController().getScaLineIndex(callId);
		Log.log("BroadworksScaVerizon: getScaLineIndex: callId=", callId, ", lineIndex=", lineIndex);
		return lineIndex;
	}


	/**
	 * Returns the lowest index from 1 to 3 that has no line in the current appearance. Example:
	 * with lines at indexes 1 and 2 it returns 3; with lines at 1, 2 and 3 the loop ends at 4, and
	 * the method falls back to 1.
	 */
	public int getFirstAvailableLine() {
		boolean found;
		int i = 1;
		for ( ; i < MAX_NUMBER_OF_LINES + 1; i++) {
			found = (getLineForIndex(i) != null);   
			if(!found) {
				break;
			}
		}
		// all lines taken: fall back to the first line
		if(i == MAX_NUMBER_OF_LINES + 1){
			i = 1;
		}
		Log.logMessage("BroadworksScaVerizon: getFirstAvailableLine: ", i);
		return i;
	}

	/**
	 * Linear search that returns the first line with a matching index, or null when the appearance
	 * or its lines array is null.
	 */
	private IBroadworksLine getLineForIndex(int lineIndex){
		ISharedCallAppearance currentSca = getCurrentAppearance();
		if(currentSca != null && currentSca.lines != null){
			for(IBroadworksLine line : currentSca.lines){
				if(line.lineIndex == lineIndex){
					return line;
				}
			}
		}

		return null;
	}

	@Override
	public void onTelephonyStateChanged(int newState) {
		Log.logMessage("BroadworksScaVerizon: onTelephonyStateChanged: newState=", newState, ", isScaNotifyEnabled=", isScaNotifyEnabled);
		// Acts only when notifications are off and a call is ringing. It replays the ringing call
		// into onSessionStateChanged as state 0, the one state that lets a call with no known line
		// take the first free one.
		if(isScaNotifyEnabled || !telephonyService.isCallRinging()){
			return;
		}

		MMtelSession ringingCall = telephonyService.getRingingCall();
		if(ringingCall != null){
			onSessionStateChanged(ringingCall.getSessionId(), 0);
		}

	}

	@Override
	public void onVideoRejected(String sessionId) {

	}


	@Override
	public void onVideoAccepted(String sessionId) {

	}


	@Override
	public void onCallHealthChanged(String sessionId, int callHealth) {

	}


	@Override
	public void onCallPropertiesChanged(String sessionId) {
		Log.logMessage("BroadworksScaVerizon: onCallPropertiesChanged: isScaNotifyEnabled=", isScaNotifyEnabled);
		// While server notifications are on, hold state is not tracked locally.
		if(isScaNotifyEnabled){
			return;
		}

		ISharedCallAppearance currentSca = getCurrentAppearance();
		if(currentSca == null){
			return;
		}

		if(telephonyService.getSessionWithId(sessionId) == null){
			return;
		}

		boolean held = telephonyService.isCallOnHold(sessionId);

		IBroadworksLine line = getLineWithCallId(sessionId);
		if(line != null){
			if(held){
				// Held gives state 6 and otherwise 5, the same 5 that getLineApperanceState gives
				// for session states 1, 10 and 11. Listeners are told only when a line matched the
				// session id.
				line.appearanceState = 6;
			}else{
				line.appearanceState = 5;
			}
		}else {
			return;
		}

		fireOnSharedCallAppearanceChanged(currentSca);

	}


	@Override
	public void onVideoRemoved(String sessionId, int reason) {

	}


	@Override
	public void onVideoOffered(String sessionId, int direction) {

	}



	@Override
	public boolean isScaNotifyEnabled() {
		Log.log("BroadworksScaVerizon: isScaNotifyEnabled: ", isScaNotifyEnabled);
		return isScaNotifyEnabled;
	}



	@Override
	public void onCallDiverted(String sessionId, String divertedFrom, String divertedTo) {

	}

	@Override
	public void onCallReplaced() {

	}

	@Override
	public void onConfCallEvent(String sessionId, int event, String user, String conferenceUri) {

	}

	@Override
	public void onRemoteCallStateChanged() {

	}


	@Override
	public void onScaChanged(ISharedCallAppearance currentAppearance) {
		Log.logMessage("BroadworksScaVerizon: onScaChanged");
		// ignore updates shortly after the call-info subscription was downgraded
		if((System.currentTimeMillis()) < (ignoreSCAChangedAfterDowngrade + 2000)){
			Log.logMessage("BroadworksScaVerizon: onScaChanged: ignore onScaChanged because of downgrade");
			return;
		}
		// A server update switches to notify mode, so later session events only clear call ids
		// instead of building lines.
		isScaNotifyEnabled = true;
		setCurrentApperance(currentAppearance);
		// refresh line URIs from the known sessions
		for(int index=0; index<currentAppearance.lines.length; index++){
			try{
				IBroadworksLine l = currentAppearance.lines[index];
				if(l.callId !=null){
					MMtelSession mmtelSession = telephonyService.getSessionWithId(l.callId);
					if(mmtelSession != null){
						l.uri = mmtelSession.getRemoteURI();
					}
				}
				Log.logMessage("BroadworksScaVerizon: onScaChanged: line #", index, " uri=", currentAppearance.lines[index].uri, 
					" state=", currentAppearance.lines[index].appearanceState, " callId=", l.callId);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		// The call log handler sees the updated appearance before the listeners are told.
		enhancedCallLogHandler.onScaChanged(currentAppearance);
		fireOnSharedCallAppearanceChanged(currentAppearance);
	}




	private void fireOnSharedCallAppearanceChanged(ISharedCallAppearance currentAppearance) {
		Log.logMessage("SharedCallAppearanceController: fireOnSharedCallAppearanceChanged");

		// Dispatch runs over an array snapshot, so a listener that adds or removes listeners does
		// not disturb this loop.
		ScaListener[] listeners = (ScaListener[])this.listeners.toArray(new ScaListener[this.listeners.size()]);

		for(ScaListener l : listeners ){
			// A Throwable from one listener is printed, and the remaining listeners are still
			// called.
			try{
				l.onScaChanged(currentAppearance);
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
	}
	/**
	 * Gets the SCA line for a callId.
	 *
	 * @param callId the callId of the line
	 * @return the SCA line, or null.
	 */
	private IBroadworksLine getLineWithCallId(String callId){
		ISharedCallAppearance currentSca = getCurrentAppearance();
		Log.log("BroadworksScaVerizon: getLineWithCallId: currentSca=" , currentSca, " callId=", callId);
		if(currentSca != null){
			Log.log("BroadworksScaVerizon: getLineWithCallId: currentSca.lines=" , currentSca.lines);
			if(currentSca.lines != null){
				// Locks the same appearance object that onSessionStateChanged holds while editing
				// lines. callId must be non-null, since equals is called on it.
				synchronized (currentSca) {
					for(IBroadworksLine l : currentSca.lines){
						Log.log("BroadworksScaVerizon: getLineWithCallId: line=" , currentSca.lines);
						if(callId.equals(l.callId)){
							Log.log("BroadworksScaVerizon: getLineWithCallId: match found with line=", l);

							return l;
						}
					}
				}
			}
		}

		return null;
	}
	private int getLineApperanceState(int sessionState) {
		// Maps session state to line state: 0 and 3 give 3; 1, 10 and 11 give 5; 2 and any unknown
		// value give 1. For example, newState 10 gives 5.
		int result = 1;

		switch(sessionState){
		case 0:
		case 3:
			result = 3;
			break;
		case 1:
		case 10:
		case 11:
			result = 5;
			break;
		case 2:
			break;

		default:
			Log.log("BroadworksScaVerizon: getLineApperanceState: unknown state: sessionState=", sessionState);
			break;
		}
		return result;

	}


	@Override
	public void onDialogSubscribeEvent(DialogInfo[] info) {

	}


	@Override
	public void onDialStringResult(boolean success, String dialString) {

	}




	@Override
	public void onSessionStateChanged(String sessionId, int newState) {
		Log.logMessage("BroadworksScaVerizon: onSessionStateChanged: isScaNotifyEnabled=", isScaNotifyEnabled);
		// In notify mode the server supplies the lines, so only state 2 of a known session is
		// handled: the call id on its line is cleared, and listeners are told even when no line
		// was found.
		if(isScaNotifyEnabled){
			ISharedCallAppearance currentSca = getCurrentAppearance();
			if(currentSca != null){
				synchronized (currentSca) {
					// The cast requires the service to return MMtelSessionVerizon instances.
					MMtelSessionVerizon mMtelSession = (MMtelSessionVerizon)telephonyService.getSessionWithId(sessionId);
					Log.logMessage("BroadworksScaVerizon: onSessionStateChanged: session=", mMtelSession, ", newState=", newState);
					if(mMtelSession != null && (newState == 2)){
						final int lineIndex = mMtelSession.getLineIndex();
						Log.logMessage("BroadworksScaVerizon: onSessionStateChanged: lineIndex=" , lineIndex);
						if(lineIndex > 0){
							IBroadworksLine line = getLineForIndex(lineIndex);
							if(line != null){
								Log.logMessage("BroadworksScaVerizon: onSessionStateChanged: callId=",line.callId);
								if(!TextUtils.isEmpty(line.callId)){
									line.callId = null;
									Log.logMessage("BroadworksScaVerizon: onSessionStateChanged: remove call id and trigger event");
								}
							}
						}
						fireOnSharedCallAppearanceChanged(currentSca);
					}
				}
			}else{
				Log.logMessage("BroadworksScaVerizon: onSessionStateChanged: currentSca=null");
			}
			return;
		}	

		ISharedCallAppearance currentSca = getCurrentAppearance();
		// Recreates an empty appearance if the controller holds none, so the lock and the lines
		// array below are always non-null.
		if(currentSca == null){
			Log.logMessage("BroadworksScaVerizon: currentSca init");
			currentSca = new ISharedCallAppearance();
			currentSca.lines = new IBroadworksLine[0];
			setCurrentApperance(currentSca);
		}

		synchronized (currentSca) {
			MMtelSession mMtelSession = telephonyService.getSessionWithId(sessionId);
			if( mMtelSession == null) {
				return;
			}
			String callId = mMtelSession.getSessionId();
			Log.log("BroadworksScaVerizon: onSessionStateChanged: callId=", callId, ", newState=", newState);

			// The line is found in three steps: first the controller's index for the call id, then
			// any line already carrying that call id, then, for a new call in state 0, the first
			// free index.
			int lineIndex = getScaLineIndex(callId);
			IBroadworksLine line = getLineForIndex(lineIndex);

			Log.log("BroadworksScaVerizon: onSessionStateChanged: callId=", callId, ", lineIndex=", lineIndex, ", line=", line);

			if(line == null){
				line = getLineWithCallId(callId);
				if(line != null){
					lineIndex = line.lineIndex;
				}
			}

			// Example: an incoming call in state 0 with no known line, while a line exists only at
			// index 1, gets index 2.
			if((lineIndex < 1) && (newState == 0) && (currentSca != null) && (currentSca.lines != null)){
				// no line index known yet for the incoming call: take the first free line
				Log.log("BroadworksScaVerizon: onSessionStateChanged: STATE_INITIALIZING, no line index yet for incoming call");
				lineIndex = getFirstAvailableLine();
				Log.log("BroadworksScaVerizon: onSessionStateChanged: STATE_INITIALIZING, firstAvailableLine=", lineIndex);
			}

			if(lineIndex < 1){
				Log.log("BroadworksScaVerizon: onSessionStateChanged: unknown line, ignore");
				return;
			}

			// With no existing line, a new one is created unless the state is 2, and appended by
			// copying the array into one slot longer. A terminated call with no line changes
			// nothing, but listeners are still told.
			if(line == null){
				if(newState != 2){
					line = new IBroadworksLine();
					line.uri = mMtelSession.getRemoteURI();
					line.callId = callId;
					line.lineIndex = lineIndex;
					line.appearanceState = getLineApperanceState(newState);

					int length =  currentSca.lines.length;
					final IBroadworksLine[] newLines = new IBroadworksLine[length+1];
					System.arraycopy(currentSca.lines, 0, newLines, 0, length);
					newLines[length] = line;
					currentSca.lines = newLines;
				}
			} else {
				// State 2 removes the line by identity and rebuilds the array; any other state
				// just maps the new session state onto the line.
				if(newState == 2){
					if(currentSca.lines.length > 0){
						ArrayList lines = new ArrayList(currentSca.lines.length - 1);
						for(IBroadworksLine l : currentSca.lines){
							if(l != line){
								lines.add(l);
							}
						}
						currentSca.lines = (IBroadworksLine[])lines.toArray(new IBroadworksLine[lines.size()]);
					}
				}else{
					line.appearanceState = getLineApperanceState(newState);
				}
			}

		}

		// Runs after the lock is released, so it may log lines that another thread is changing.
		for(int index=0; index<currentSca.lines.length; index++){
			Log.logMessage("BroadworksScaVerizon: onSessionStateChanged: line #", index, " uri=", currentSca.lines[index].uri, 
				" state=", currentSca.lines[index].appearanceState, " lineIndex=", currentSca.lines[index].lineIndex);
		}

		fireOnSharedCallAppearanceChanged(currentSca);
	}


	@Override
	public void onRttReceivedEvent(String sessionId, String content) {

	}


	public void onCallInfoSubscribeStateChanged(int state) {
		// State 1 turns notify mode on. Any other state turns it off and starts the 2000 ms window
		// during which onScaChanged ignores updates.
		if(state == 1){
			isScaNotifyEnabled = true;
		}else{
			isScaNotifyEnabled = false;
			ignoreSCAChangedAfterDowngrade = System.currentTimeMillis();
		}
		Log.logMessage("BroadworksScaVerizon: onCallInfoSubscribeStateChanged: subscriptionState=", state, ", isScaNotifyEnabled=", isScaNotifyEnabled);
	}


}

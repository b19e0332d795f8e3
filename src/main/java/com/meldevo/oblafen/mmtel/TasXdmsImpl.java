/*
 * Exposes the OIP, OIR, TIP, TIR, barring, CDIV, call-waiting, dial-string and call-group settings
 * through SupplementaryServices, and keeps their state in a native structure. Each public method
 * forwards to one native call. The static natives receive the peer handle as an argument, while
 * the instance natives receive the object itself. The constructor calls nativeNew, init loads the
 * document with nativeFetchDoc, and terminate releases the native side through nativeDelete. The
 * class-load step nativeInit runs once before any instance exists.
 */
package com.meldevo.oblafen.mmtel;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.OblafenException;
import oblafen.mmtel.SupplementaryServices;
import oblafen.mmtel.TasCDIVRule;


public class TasXdmsImpl implements SupplementaryServices {
	/**
	 * Runs once when the class loads, in the static block below, and its boolean result is
	 * discarded.
	 */
	private static native boolean nativeInit();
	static { nativeInit(); }

	// pointer to C-structure
	private long peer;


	/**
	 * Hands the client to the native side as a plain Object and sets no Java field itself.
	 */
	public TasXdmsImpl(OblafenClientImpl client) {
		nativeNew(client);
	}
	
	private native void nativeNew(Object client);
	
	/**
	 * Fetches the document with nativeFetchDoc; a false result turns into OblafenException(3), so a
	 * caller that gets no exception has a loaded document.
	 */
	public void init() throws OblafenException {
		if (!nativeFetchDoc()) {
			throw new OblafenException(3);
		}
	}
	
	/**
	 * Pairs with the constructor's nativeNew by releasing the native side through nativeDelete.
	 */
	public void terminate() {
		nativeDelete();
	}
	

	@Override
	public void configureOIP(int oneOffDeactivate) {
		 // The OIP, OIR, TIP and TIR configure natives are instance methods without the peer
		 // argument, and this wrapper drops their boolean result. The matching getters pass peer
		 // explicitly.
		 nativeConfigureOIP(oneOffDeactivate);
	}

	@Override
	public int getOIP() {
		return nativeGetOIP(peer);		
	}
	
	@Override
	public void configureBAOC(int allBarrOffDeactivate) {
		// The barring configure calls BAOC, BAIC and BOIC pass peer and return nothing, so a
		// failure cannot reach the caller as a return value.
		nativeConfigureBAOC(peer, allBarrOffDeactivate);
	}

	@Override
	public int getBAOC() { 
		return nativeGetBAOC(peer);
	}

	@Override
	public void configureBAIC(int allBarrOffDeactivate) {
		nativeConfigureBAIC(peer, allBarrOffDeactivate);
	}

	@Override
	public int getBAIC()  {
		return nativeGetBAIC(peer);
	}

	@Override
	public void configureBOIC(int allBarrOffDeactivate) {
		nativeConfigureBOIC(peer, allBarrOffDeactivate);
	}

	@Override
	public int getBOIC() {
		return nativeGetBOIC(peer);		
	}

	@Override
	public void configureOIR(int oneOffDeactivate) {
		nativeConfigureOIR(oneOffDeactivate);		
	}

	@Override
	public int getOIR() {
		return nativeGetOIR(peer);
	}

	@Override
	public void configureTIP(int oneOffDeactivate) {
		nativeConfigureTIP(oneOffDeactivate);
	}

	@Override
	public int getTIP() {
		return nativeGetTIP(peer);
	}

	@Override
	public void configureTIR(int oneOffDeactivate) {
		nativeConfigureTIR(oneOffDeactivate);
	}

	@Override
	public int getTIR() {
		return nativeGetTIR(peer);
	}

	@Override
	public void addCDIVRule(int typeOfRule, String uriTarget) {
		// Logs the rule type and target before the native add, so every request appears in the log
		// even if the native side rejects it.
		Log.logMessage("TasXdms: addCDIVRule: rule=", typeOfRule, ", uriTarget=", uriTarget);
		nativeAddCDIVRule(peer, typeOfRule, uriTarget);
	}

	@Override
	public void removeCDIVRule(int typeOfRule) {
		nativeRemoveCDIVById(peer, typeOfRule);
	}

	@Override
	public void removeCDIVRule(String name) {
		nativeRemoveCDIVByName(peer, name);	
	}

	@Override
	public void removeCDIVUnknowns() {
		nativeRemoveCDIVUnknowns(peer);
	}

	@Override
	public TasCDIVRule[] getCDIVRules() {
		// Each call creates a new empty TasCDIVRule and passes it with peer, and the rule array
		// that comes back is built by the native side.
		return nativeGetCDIVRules(peer, new TasCDIVRule());
	}

	@Override
	public TasCDIVRule getCDIVRuleByType(int rule) {
		// Works like getCDIVRules, with a fresh TasCDIVRule passed on each call, but returns a
		// single rule for the given type.
		return nativeGetCDIVRuleByType(peer, rule, new TasCDIVRule());
	}
	
	/**
	 * Only logs the outcome of a dial-string request and does nothing further with success or
	 * message.
	 */
	private void onDialStringResult(boolean success, String message) {
		Log.logMessage("TasXdms: onDialStringResult: success=", success, ", message=", message);
	}

	@Override
	public boolean handleDialString(String dialString) {
		boolean ret;
		ret = nativeHandleDialString(dialString);
		return ret;
	}
	

	@Override
	public int getCw() {
		return nativeGetCW();
	}

	@Override
	public boolean configureCw(int activateDeactivate) {
		return nativeConfigureCW(activateDeactivate);
	}

	/**
	 * Calls the same nativeFetchDoc as init, but reports failure as false instead of throwing, and
	 * logs the call and its result.
	 */
	@Override
	public boolean fetchDoc() {
		Log.logMessage("TasXdmsImpl: fetchDoc");
		boolean ret = nativeFetchDoc();
		Log.logMessage("TasXdmsImpl: fetchDoc: result=", ret);
		return ret;
	}
	

	
	private native void		nativeDelete();

	/**
	 * Natives declared static need peer passed in, while the non-static ones are called on this
	 * object.
	 */
	private native boolean 	nativeConfigureOIP(int oneOffDeactivate);
	static private native int 	nativeGetOIP(long peer);
	static private native void 	nativeConfigureBAOC(long peer, int allBarrOffDeactivate);
	static private native int 	nativeGetBAOC(long peer);
	static private native void 	nativeConfigureBAIC(long peer, int allBarrOffDeactivate);
	static private native int 	nativeGetBAIC(long peer);
	static private native void 	nativeConfigureBOIC(long peer, int allBarrOffDeactivate);
	static private native int 	nativeGetBOIC(long peer);
	private native boolean 	nativeConfigureOIR(int oneOffDeactivate);
	static private native int 	nativeGetOIR(long peer);
	private native boolean 	nativeConfigureTIP(int oneOffDeactivate);
	static private native int 	nativeGetTIP(long peer);
	private native boolean 	nativeConfigureTIR(int oneOffDeactivate);
	static private native int 	nativeGetTIR(long peer);
	
	static private native void 	nativeAddCDIVRule(long peer, int typeOfRule, String uriTarget);
	static private native void 	nativeRemoveCDIVById(long peer, int typeOfRule);
	static private native void 	nativeRemoveCDIVByName(long peer, String ruleName);
	static private native void 	nativeRemoveCDIVUnknowns(long peer);
	
	static private native TasCDIVRule[] nativeGetCDIVRules(long peer, Object cdivObjectArrayClass);
	static private native TasCDIVRule 	nativeGetCDIVRuleByType(long peer, int typeOfRule, Object cdivObjectArrayClass);

	public native boolean 	nativeHandleDialString(String dialString);

	public native int 		nativeGetCW();
	public native boolean 	nativeConfigureCW(int activateDeactivate);

	private native boolean nativeFetchDoc();
	/**
	 * The call-group operations are public natives with no Java wrapper, so callers invoke them
	 * directly.
	 */
	public native String[] nativeGetCallGroupLines();
	public native String[] nativeGetCallGroupLabels();
	public native boolean nativeAddLineToCallGroup(String line, String label);
	public native boolean nativeRemoveLineFromCallGroup(String line);
}

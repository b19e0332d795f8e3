/*
 * Implements call forwarding control by passing calls to native code. The static block runs
 * nativeInit once per class load, and the constructor sets up the native side for the given
 * client. Setting a forward and reading a forward property go straight to native methods, with
 * their arguments and results logged. Native code calls onBroadworksAsSubscribeEvent with
 * subscription events, which are only logged.
 */
package com.meldevo.oblafen.telephony;

import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.telephony.CallForwardControl;

public class BroadworksFeaturesImpl implements CallForwardControl {
	private static final int SUBSCRIPTION_NOTIFY 		= 4;
	private static final int SUBSCRIPTION_SUCCESSFUL 	= 1;
	private static final int SUBSCRIPTION_FAILED 		= 2;
	private static final int SUBSCRIPTION_TERMINATED 	= 3;
	/**
	 * Prefixed to every log line from this class.
	 */
	private static String TAG = "BroadworksFeaturesVerizon";
	
	private long peer;
	static {
		nativeInit();
	}
	
	public BroadworksFeaturesImpl(OblafenClient client) { 
		// Ties a native counterpart to this instance for the given client before any forwarding
		// call.
		nativeNew(client);
	}
	
	@Override
	public boolean setCallForward(String type, boolean enable, String number) {
		boolean result = nativeSetForward(type, enable, number);
		// The native result is returned unchanged and logged together with every argument.
		Log.logMessage(TAG, " setCallForward: forwardingType=", type, " status=", enable, " forwardTo=", number, ", result=", result);
		return result;
	}

	@Override
	public String getCallForwardProperty(String type, String property) {
		// Logging before and after the native call shows whether a request reached native code and
		// what came back.
		Log.logMessage(TAG, " getCallForwardProperty: forwardingType=", type, " propertyName=", property);
		String resp = nativeGetForwardProperty(type, property);
		Log.logMessage(TAG, " getCallForwardProperty: resp=", resp);
		return resp;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	//
	//	native methods
	//
	//////////////////////////////////////////////////////////////////////////////////////
	private native static boolean 	nativeInit();
	private native        void		nativeNew(Object oblafen);
	private native 		  void		nativeDelete();
	private native boolean 		nativeSetForward(String type, boolean enable, String number);
	private native String  		nativeGetForwardProperty(String type, String property);
	
	//////////////////////////////////////////////////////////////////////////////////////
	//
	//	callbacks from native
	//
	//////////////////////////////////////////////////////////////////////////////////////
	private void onBroadworksAsSubscribeEvent(int subscriptionEvent) {
		// Called from native code; the event value is logged without acting on it.
		Log.logMessage(TAG, " onBroadworksAsSubscribeEvent: event=", subscriptionEvent);
	}
}

/*
 * Serves call-forwarding queries and updates by passing them to a Broadworks feature controller,
 * which it takes from the client's SIP manager controller. A read looks up the stored forwarding
 * event for the given type and returns either its status as "1" or "0" or its forward-to target. A
 * write passes the new settings to the controller and returns the controller's boolean result.
 */
package com.meldevo.android.verizon.ims.api.mmtel;

import com.meldevo.android.verizon.ims.api.OblafenClientVerizon;
import com.meldevo.android.verizon.ims.api.controllers.BroadworksAsFeatureController;
import com.meldevo.android.verizon.ims.api.controllers.BroadworksForwardingEvent;
import com.meldevo.utils.Log;

import oblafen.telephony.CallForwardControl;

public class BroadworksFeaturesVerizon implements CallForwardControl {

	private static String TAG = "BroadworksFeaturesVerizon";
	private OblafenClientVerizon oblafenClientVerizon;
	private BroadworksAsFeatureController mBroadworksAsFeatureController;

	public BroadworksFeaturesVerizon(OblafenClientVerizon c){
		this.oblafenClientVerizon = c;
		// The controller is fetched once, here, so each later call goes through this same
		// instance.
		this.mBroadworksAsFeatureController = oblafenClientVerizon.getSipManagerController().getmBroadworksAsFeatureController();
	}
	
	@Override
	public String getCallForwardProperty(String forwardingType,
			String propertyName) {
		// Stays null when no event exists for the type, or when the property name is neither
		// "forwardStatus" nor "forwardTo".
		String returnValue = null;
		BroadworksForwardingEvent bwfe = mBroadworksAsFeatureController.getForwardEvent(forwardingType);
		if(bwfe != null){
			if("forwardStatus".equals(propertyName)){
				if(bwfe.forwardStatus){
					returnValue = "1";
				}else {
					returnValue = "0";
				}
			}else if("forwardTo".equals(propertyName)){
				returnValue = bwfe.forwardTo;
			}
		}
		Log.logMessage(TAG, ": getCallForwardProperty: forwardingType=", forwardingType, " propertyName=", propertyName, ", returnValue=", returnValue);
		return returnValue;
	}

	@Override
	public boolean setCallForward(String forwardingType, 
			boolean status, 
			String forwardTo) {
		boolean result = false;

		// Any exception from the controller is printed, and the method then returns false.
		try {
			result = mBroadworksAsFeatureController.setForwardEvent(forwardingType, status, forwardTo, null);
			Log.logMessage(TAG, " setCallForward: forwardingType=", forwardingType," status=", status," forwardTo=", forwardTo, ", result=", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	

}

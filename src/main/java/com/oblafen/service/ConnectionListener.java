/*
 * Relays connection, provisioning, emergency-address and device-list callbacks as broadcast
 * Intents through the ListenerRegistry passed in at construction. Each reporting handler builds a
 * fresh Intent with its own action, copies its arguments into extras and calls broadcastIntent
 * once. Several callbacks have empty bodies and report nothing. A registration refresh is the
 * exception: it goes to the OblafenApiController singleton instead of a broadcast. No state is
 * kept beyond the registry reference.
 */
package com.oblafen.service;

import android.content.Intent;
import android.os.Parcelable;

import com.meldevo.utils.Log;

import oblafen.ConnectionStateListener;
import oblafen.EmergencyAddress;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;

class ConnectionListener implements ConnectionStateListener {

	/**
	 * Receives every broadcast this listener sends; it is set once in the constructor and never
	 * reassigned.
	 */
	final ListenerRegistry service;
	
	ConnectionListener(final ListenerRegistry s) {
		service = s;
	}
	
	@Override
    public void onBindingAdded(String warning) {
		
    }

    @Override
    public void onConnectionStateChanged(int id) {

    	// The number is mapped before logging, so the log shows the state name, or null for an
    	// unknown id.
    	final String state = stateName(id);
    	Log.logMessage("IntentNotificationHandler: onConnectionStateChanged: state=", state);

    	// Ids outside 0 to 6 map to null and produce no broadcast, so receivers only ever see the
    	// seven known names. For example, id 2 broadcasts state "signed_in", while id 9 is only
    	// logged.
    	if (state != null) {
    		Intent intent = new Intent();
    		intent.setAction("com.oblafen.service.CONNECTION_STATE_CHANGED");
    		intent.putExtra("state", state);
    		service.broadcastIntent(intent);
    	}
    }
    
    /**
     * Maps the numeric connection state to the string carried in the broadcast. The checks are not
     * in numeric order, but they cover 0 through 6 exactly once, and any other value returns null.
     */
    private String stateName(final int id) {
    	if (id == 0) {
    		return "created";
    	} else if (id == 2) {
    		return "signed_in";
    	} else if (id == 4) {
    		return "signed_out";
    	} else if (id == 1) {
    		return "signing_in";
    	} else if (id == 3) {
    		return "signing_out";
    	} else if (id == 5) {
    		return "terminated";
    	} else if (id == 6) {
    		return "re_connecting";
    	}
    	return null;
    }

	@Override
	public void onRegistrationFailed(int faultId, String reason) {
		
	}

	@Override
	public void onRegistrationSuccessful() {
		
	}

	@Override
	public void onProvisioningSucceeded() {
		Intent intent = new Intent();
	    intent.setAction("com.oblafen.service.ACTION_EMERGENCY_ADDRESS_PROVISION_SUCCESSFUL");	
	    service.broadcastIntent(intent);		
	}

	@Override
	public void onProvisioningFailed(int arg0, String arg1, String arg2) {
		
	}

	@Override
	public void onReconnecting() {	
		Intent intent = new Intent();
	    intent.setAction("com.oblafen.service.RECONNECTING");
	    service.broadcastIntent(intent);			
	}

	@Override
	public void onEndUserMessage(EndUserMessage msg) {
		Intent intent = new Intent();
    	intent.setAction("com.oblafen.service.END_USER_MESSAGE");
        // The cast to Parcelable selects the Parcelable overload of putExtra. It throws
        // ClassCastException if the message object does not implement Parcelable, and in that case
        // nothing is broadcast.
        intent.putExtra("message", (Parcelable) msg);
        service.broadcastIntent(intent);
	}	

	@Override
	public void onAsyncError(int msg) {
		Intent intent = new Intent();
    	intent.setAction("com.oblafen.service.ASYNC_ERROR");
        intent.putExtra("error_code", msg);
        service.broadcastIntent(intent);
	}

	@Override
	public void onEndUserConfirmation(EndUserConfirmation msg) {
		Intent intent = new Intent();
    	// Confirmations use a different action from plain end-user messages but the same "message"
    	// extra key, so a receiver can tell them apart only by the action.
    	intent.setAction("com.oblafen.service.END_USER_MESSAGE1.2");
        intent.putExtra("message", (Parcelable) msg);
        service.broadcastIntent(intent);
	}

	@Override
	public void onRegistrationRefreshed() {
		// A null controller is skipped, so in that case the refresh is dropped with no broadcast
		// or log.
		final OblafenApiController firstCenter = OblafenApiController.getInstance();
    	if (firstCenter != null) {
    		firstCenter.onRegistrationRefresh();
    	}
	}

	@Override
	public void onWifiCallingStateChanged(boolean arg0) {
		
	}

	@Override
	public void onAddressValidationResponse(boolean arg0, String arg1, String arg2) {
		Log.log(
				"IntentNotificationHandler: onAddressValidationResponse: success = ", arg0, " locationId = ", arg2);
		// Address-validation and address-set responses share this action. The "method" extra names
		// which callback produced the Intent, and only the validation response carries locationId
		// and messageId.
		final Intent intent = new Intent( "com.oblafen.service.ADDRESS_VALIDATION_CHANGED" );
		intent.putExtra( "success", arg0 );
		intent.putExtra( "locationId", arg1 );
		intent.putExtra( "messageId", arg2 );
		intent.putExtra( "method", "onAddressValidationResponse" );
		service.broadcastIntent(intent);		
	}

	@Override
	public void onAddressSetResponse(boolean arg0) {
		Log.log("IntentNotificationHandler: onAddressSetResponse: success = ", arg0);
		final Intent intent = new Intent( "com.oblafen.service.ADDRESS_VALIDATION_CHANGED" );
		intent.putExtra( "success", arg0 );
		intent.putExtra( "method", "onAddressSetResponse" );
		service.broadcastIntent(intent);		
	}

	@Override
	public void onPridResponse(String arg0) {
		Log.log( "IntentNotificationHandler: onPridResponse: object = ", arg0 );
	    final Intent intent = new Intent( "com.oblafen.service.ACTION_PRID_DEVICE_LIST" );
	    intent.putExtra( "DEVICE_LIST", arg0 );
	    service.broadcastIntent(intent);		
	}

	@Override
	public void onVerizonSpcResponseFail(int arg0, int arg1, String arg2, String arg3) {
		final Intent intent = new Intent(
				"com.oblafen.service.ACTION_PRID_RESPONSE_FAIL");
		intent.putExtra("responseCode", arg0);
		intent.putExtra("errorCode", arg1);
		intent.putExtra("title", arg2);
		intent.putExtra("message", arg3);
		service.broadcastIntent(intent);
	}

	@Override
	public void onRemovePridResponse(String arg0) {
		Log.log( "IntentNotificationHandler: onPridResponse: object = ", arg0 );
	    // Removed device lists use their own action but the same "DEVICE_LIST" extra key as
	    // onPridResponse, so receivers can reuse one parser.
	    final Intent intent = new Intent( "com.oblafen.service.ACTION_REMOVED_PRID_DEVICE_LIST" );
	    intent.putExtra( "DEVICE_LIST", arg0 );
	    service.broadcastIntent(intent);				
	}

	@Override
	public void onQueriedEmergencyAddress(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5,
			String arg6) {
		Log.log( "IntentNotificationHandler: handleOnEmergencyAddressResponse" );       
	    // The seven address parts are copied by position into named extras. The query and change
	    // callbacks share this layout and differ only in the action.
	    final Intent intent = new Intent( "com.oblafen.service.ACTION_EMERGENCY_ADDRESS_RESPONSE" );
	    intent.putExtra( "houseNumber", arg0 );
	    intent.putExtra( "road", arg1 );
	    intent.putExtra( "city", arg2 );
	    intent.putExtra( "state", arg3 );
	    intent.putExtra( "zip", arg4 );
	    intent.putExtra( "country", arg5 );
	    intent.putExtra( "location", arg6 );
	    service.broadcastIntent(intent);
	}

	@Override
	public void onChangedEmergencyAddress(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5,
			String arg6) {
		Log.log( "IntentNotificationHandler: handleonChangedEmergencyAddress" );       
	    final Intent intent = new Intent( "com.oblafen.service.ACTION_EMERGENCY_ADDRESS_CHANGE_RESPONSE" );
	    intent.putExtra( "houseNumber", arg0 );
	    intent.putExtra( "road", arg1 );
	    intent.putExtra( "city", arg2 );
	    intent.putExtra( "state", arg3 );
	    intent.putExtra( "zip", arg4 );
	    intent.putExtra( "country", arg5 );
	    intent.putExtra( "location", arg6 );
	    service.broadcastIntent(intent);
	}

	@Override
	public void onAlternateEmergencyAddresses(EmergencyAddress[] arg0) {
		final Intent intentThree = new Intent("com.oblafen.service.ACTION_ALTERNATE_EMERGENCY_ADDRESS_RESPONSE");
	    intentThree.putExtra("emergencyAddresses", arg0);
	    service.broadcastIntent(intentThree);
	}


    @Override
    public void onEmergencyAddressNeeded(int errorCode, String errorMsg){
    	final Intent intent = new Intent();
    	// A missing emergency address is reported as a request to show profile setup, with the
    	// error code and message passed through unchanged.
    	intent.setAction("com.oblafen.service.ACTION_SHOW_PROFILE_SETUP");
        intent.putExtra("errorCode", errorCode);
        intent.putExtra("errorMsg", errorMsg);
        service.broadcastIntent(intent);
    }
    
}

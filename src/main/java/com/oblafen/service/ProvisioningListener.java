/*
 * Reports provisioning progress under a single INCOMING_PROVISION action and tells events apart
 * with the "action" extra: "found" for a discovered device, "new_request" for an incoming request,
 * and "result" for completion or failure. Result broadcasts add "result" set to "complete" or
 * "failed", and failures also carry the int reason. SMS step changes and canceled requests send
 * nothing.
 */
package com.oblafen.service;

import android.content.Intent;

import com.meldevo.utils.Log;

import oblafen.provisioning.ProvisioningCallback;
import oblafen.provisioning.ProvisioningDevice;

class ProvisioningListener implements ProvisioningCallback {

	final ListenerRegistry service;

	ProvisioningListener(final ListenerRegistry s) {
		service = s;
	}

	@Override
	public void onDeviceFound() {
		final Intent intent = new Intent();
		intent.setAction("com.oblafen.service.provision.INCOMING_PROVISION");
		intent.putExtra("action", "found");
		service.broadcastIntent(intent);
	}

	@Override
	public void onProvisioningComplete() {
		final Intent intent = new Intent();
		intent.setAction("com.oblafen.service.provision.INCOMING_PROVISION");
		intent.putExtra("action", "result");
		intent.putExtra("result", "complete");
		service.broadcastIntent(intent);
	}

	@Override
	public void onSMSProvisioningStepChanged(final int arg0) {
	}

	@Override
	public void onProvisioningFailed(final int reason) {
		final Intent intent = new Intent();
		intent.setAction("com.oblafen.service.provision.INCOMING_PROVISION");
		intent.putExtra("action", "result");
		intent.putExtra("result", "failed");
		intent.putExtra("reason", reason);
		service.broadcastIntent(intent);
	}

	@Override
	public void onProvisioningRequestReceived(final ProvisioningDevice device) {
		// The device name reaches only the log, and the broadcast carries no device details. A
		// null device throws on this line, before anything is sent.
		Log.log("IntentNotificationHandler", " onProvisioningRequestReceived : ", device.getName());
		final Intent intent = new Intent();
		intent.setAction("com.oblafen.service.provision.INCOMING_PROVISION");
		intent.putExtra("action", "new_request");

		service.broadcastIntent(intent);
	}

	@Override
	public void onProvisioningRequestCanceled(final ProvisioningDevice arg0) {
	}

}

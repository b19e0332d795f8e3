/*
 * Watches the device-list SIP event and uses the number of devices to turn the
 * shared-call-appearance call-info subscription on or off. Registration state 2 creates the
 * device-list subscription once. Each notification with the device-list content type replaces
 * deviceList with a fresh parse. onDeviceListChanged then stops call-info for exactly one device
 * and subscribes to it for two or more.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BroadworksDeviceListController implements SipManagerRegistrationStateListener, SipSubscriptionListener
{
	public static final String EVENT_DEVICE_LIST = "x-broadworks-device-list";
	private static final String CONTENT_TYPE_DEVICE_LIST = "application/x-broadworks-device-list+xml";

	private final SipManagerController sipManager;
	private final SharedCallAppearanceController sharedCallAppearanceController;
	private final SipSubscriptionController sipSubscriptionController;

	private SipSubscription deviceListSubscription;

	private List deviceList;

	public BroadworksDeviceListController(SipManagerController client)
	{
		sipManager = client;
		sipManager.addRegistrationListener(this);
		sharedCallAppearanceController = client.getSharedCallAppearanceController();

		sipSubscriptionController = client.getSipSubscriptionController();
		sipSubscriptionController.addListener(this);
	}

	@Override
	public void onRegistrationStateChanged(int state)
	{
		Log.logMessage("BroadworksDeviceListController: onRegistrationStateChanged: state=", state);

		if(state == 2) {
			subscribeToDeviceList();
		}
	}

	public void subscribeToDeviceList()
	{
		Log.logMessage( "BroadworksDeviceListController: subscribeToDeviceList: deviceListSubscription=", deviceListSubscription);

		if(deviceListSubscription == null) {
			HashMap headers = new HashMap();
			headers.put("Accept", CONTENT_TYPE_DEVICE_LIST);
			// Asks for a 3600-second expiry, as SIP Expires values are in seconds.
			headers.put("Expires", "3600");

			deviceListSubscription = sipSubscriptionController.createSubscription(EVENT_DEVICE_LIST, headers);
		}
	}

	@Override
	public void onSubscriptionStateChanged(SipSubscription subscription, int state) {

		// Matching uses isSameEvent rather than identity. The incoming object then replaces the
		// stored one, so later comparisons run against the current subscription object.
		if(SipSubscription.isSameEvent(subscription, deviceListSubscription)) {
			deviceListSubscription = subscription;

			Log.logMessage("BroadworksDeviceListController: onSubscriptionStateChanged: state=", state);
		}
	}

	@Override
	public void onNotify(SipSubscription subscription, SipMessage sipRequest, String contentType, String body) {

		if(SipSubscription.isSameEvent(subscription, deviceListSubscription)) {
			deviceListSubscription = subscription;

			Log.logMessage("BroadworksDeviceListController: onNotify: contentType=", contentType);

			if (CONTENT_TYPE_DEVICE_LIST.equalsIgnoreCase(contentType) && !TextUtils.isEmpty(body)) {
				// A failed parse sets deviceList to null, and onDeviceListChanged then only logs,
				// leaving the call-info subscription as it was.
				deviceList = BroadworksDeviceListParser.parse(body);
				onDeviceListChanged();
			}
		}
	}

	private void onDeviceListChanged()
	{
		if(deviceList == null || deviceList.size() == 0) {
			Log.logMessage( "BroadworksDeviceListController: onDeviceListChanged: empty list");
			return;
		}

		for (Iterator it = deviceList.iterator(); it.hasNext();) {
			BroadworksDevice device	= (BroadworksDevice)it.next();
			Log.logMessage( "BroadworksDeviceListController: onDeviceListChanged: ", device.debug());
		}

		// Example: a list of 1 device calls stopSubscribe, while a list of 3 calls
		// subscribeToCallInfo.
		if(deviceList.size() == 1) {
			Log.logMessage( "BroadworksDeviceListController: onDeviceListChanged: single device, stop call-info");
			sharedCallAppearanceController.stopSubscribe();
		}
		else {
			Log.logMessage( "BroadworksDeviceListController: onDeviceListChanged: several devices, start call-info");
			sharedCallAppearanceController.subscribeToCallInfo();
		}
	}
}

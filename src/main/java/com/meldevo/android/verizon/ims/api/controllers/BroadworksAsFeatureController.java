/*
 * Keeps a local copy of the busy, immediate and no-answer call-forwarding settings and exchanges
 * them over an as-feature-event SIP subscription. When registration reaches state 2, the
 * subscription is created once. setForwardEvent sends a settings XML body as a subscribe refresh
 * on that subscription. onNotify parses forwarding events from incoming notifications, either as
 * plain XML or from each part of a multipart/mixed body. Both paths write into forwardEventList
 * keyed by forwarding type, so the latest change from either side wins, and getForwardEvent reads
 * from that map.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class BroadworksAsFeatureController implements SipManagerRegistrationStateListener, SipSubscriptionListener
{
	private final String TAG = "BroadworksAsFeatureController";

	public static final String EVENT_AS_FEATURE = "as-feature-event";

	private final SipSubscriptionController sipSubscriptionController;
	private final SipManagerController sipManager;

	/**
	 * Assigned only in subscribeToAsFeature and never cleared here. onNotify and
	 * onSubscriptionStateChanged compare it by reference, so events for any other subscription
	 * object are ignored.
	 */
	private SipSubscription asFeatureSubscription;

	// Map: forwardingType => BroadworksForwardingEvent
	private final HashMap forwardEventList = new LinkedHashMap(10);

	public BroadworksAsFeatureController(SipManagerController client)
	{
		sipManager = client;
		sipSubscriptionController = client.getSipSubscriptionController();
		sipSubscriptionController.addListener(this);
		sipManager.addRegistrationListener(this);
	}

	@Override
	public void onRegistrationStateChanged(int state)
	{
		Log.log(TAG, ": onRegistrationStateChanged: state=" + state);

		// Only state 2 triggers subscribing. subscribeToAsFeature does nothing while a
		// subscription exists, so repeated state 2 reports create at most one.
		if(state == 2) {
			subscribeToAsFeature();
		}

	}

	public void subscribeToAsFeature()
	{
		// If createSubscription returns null, the field stays null and a later call tries again.
		if(asFeatureSubscription == null) {
			HashMap headers = new HashMap();
			headers.put("Accept", "application/x-as-feature-event+xml");

			asFeatureSubscription = sipSubscriptionController.createSubscription(EVENT_AS_FEATURE, headers);
			Log.log(TAG, ": subscribeToAsFeature: asFeatureSubscription=" + asFeatureSubscription);
		}
		else {
			Log.log(TAG, ": subscribeToAsFeature: ignore, subscribe already set");
		}
	}

	public BroadworksForwardingEvent getForwardEvent(String forwardingType)
	{
		BroadworksForwardingEvent forwardEvent = (BroadworksForwardingEvent)forwardEventList.get(forwardingType);
		Log.logMessage(TAG + ": getForwardEvent: forwardType=", forwardingType, ", event=" , forwardEvent);
		return forwardEvent;
	}

	/**
	 * Returns false without sending for an unknown type or for activation with an empty forwardTo,
	 * and forwardType must be non-null. For example, ("forwardNoAns", true, "x", null) gets
	 * ringCount "5", which then appears in the XML; other types keep ringCount null.
	 */
	public boolean setForwardEvent(String forwardType, boolean status, String forwardTo, String ringCount)
	{
		boolean result = false;

		if (forwardType.equals(BroadworksForwardingEvent.FORWARD_TYPE_BUSY) ||
				forwardType.equals(BroadworksForwardingEvent.FORWARD_TYPE_IMMEDIATE) ||
				forwardType.equals(BroadworksForwardingEvent.FORWARD_TYPE_NO_ANSWER)) {
			if (status && TextUtils.isEmpty(forwardTo)) {
				Log.logMessage(TAG + ": setForwardEvent: invalid forwardTo parameter");
			}
			else
			{
				BroadworksForwardingEvent forwardEvent = new BroadworksForwardingEvent();
				forwardEvent.forwardingType = forwardType;
				forwardEvent.forwardStatus = status;
				forwardEvent.forwardTo = forwardTo;
				if (forwardType.equals(BroadworksForwardingEvent.FORWARD_TYPE_NO_ANSWER))
				{
					if (TextUtils.isEmpty(ringCount)) {
						forwardEvent.ringCount = "5";
					} else {
						forwardEvent.ringCount = ringCount;
					}
				}

				String xml = forwardEvent.getSetForwardingXml();

				//subscribe refresh(xml)
				HashMap headers = new HashMap();
				headers.put("Content-Type", "application/x-as-feature-event+xml");
				// Sends on asFeatureSubscription, which stays null until subscribeToAsFeature has
				// run. The map is updated only when the send reports success, so a failed send
				// leaves the previous entry for that type in place.
				result = sipSubscriptionController.sendSubscribeRefresh(asFeatureSubscription, xml, headers);
				if (result)
				{
					forwardEventList.put(forwardType, forwardEvent);
				}
			}
		}

		return result;
	}

	@Override
	public void onSubscriptionStateChanged(SipSubscription subscription, int state) {
		if (subscription == asFeatureSubscription) {
			Log.logMessage(TAG + ": onSubscriptionStateChanged: state=" , state);
		}
	}

	@Override
	public void onNotify(SipSubscription subscription, SipMessage sipRequest, String contentType, String body) {
		// A notification with an empty body or content type is dropped. A multipart body also
		// needs a boundary attribute on its Content-Type header, and any other content type except
		// the feature-event XML is ignored.
		if (subscription == asFeatureSubscription) {
			// subscribed event && notify has body

			if (!TextUtils.isEmpty(body) && !TextUtils.isEmpty(contentType)) {
				if (contentType != null && contentType.startsWith("multipart/mixed")) {

					String boundary = sipRequest.getHeaderAttribute("Content-Type", "boundary");
					if (!TextUtils.isEmpty(boundary)) {
						handleMultiPartBody(body, boundary);
					}
				} else {
					if (contentType != null && contentType.equalsIgnoreCase("application/x-as-feature-event+xml") && !TextUtils.isEmpty(body)) {
						handleXmlContent(body);
					}
				}
			}
		}
	}

	/**
	 * Each part's body goes to handleXmlContent whatever that part's own content type is. An
	 * exception stops the remaining parts, but parts already handled stay applied.
	 */
	private void handleMultiPartBody(String body, String boundary)
	{
		try {
			MimeMultiPart mimeBody = MimeMultiPart.parse(body, boundary);

			if (mimeBody != null) {
				List mimeParts = mimeBody.getPars();

				for (Iterator it = mimeParts.iterator(); it.hasNext();) {
					MimePart mimePart = (MimePart)it.next();
					String xmlContent = mimePart.getBody();
					handleXmlContent(xmlContent);
				}
			}

		} 	catch (Exception ex) {
				ex.printStackTrace();
		}
	}

	private void handleXmlContent(String xmlContent)
	{
		List eventList = BroadworksAsFeatureParser.parse(xmlContent);

		// parse() returns null on malformed content
		if (eventList == null) {
			return;
		}

		for (Iterator it = eventList.iterator(); it.hasNext();) {
			BroadworksForwardingEvent event	= (BroadworksForwardingEvent)it.next();
			Log.logMessage(TAG + ": handleXmlContent: ", event.getDebug());
			// Each parsed event replaces the entry for its forwarding type, and the LinkedHashMap
			// keeps the position where that type was first inserted.
			forwardEventList.put(event.forwardingType, event);
		}
	}
}

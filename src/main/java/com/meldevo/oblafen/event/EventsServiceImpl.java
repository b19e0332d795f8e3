/*
 * Manages event subscriptions that native code carries out and passes the results to registered
 * SubscriptionListener objects. subscribe and unsubscribe go straight to native code. Responses,
 * terminations and notifications come back through private callbacks, and each callback copies the
 * listener list and calls every listener in turn. A failed subscribe response schedules a
 * SubscribeAttemptTimerTask that calls subscribe again after 30 seconds, so a subscription that
 * keeps failing is retried every 30 seconds. terminate clears the listeners, sets state 0 and
 * frees the native peer.
 */
package com.meldevo.oblafen.event;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;

import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.events.EventSubscription;
import oblafen.events.SubscriptionListener;

public class EventsServiceImpl extends InternalService implements EventSubscription
{
	private long peer; // void* -- do not modify, used from native code.
	private static final long SUBSCRIBE_RETRY_DELAY = 30 * 1000; // 30 sec.
	private final ArrayList listeners = new ArrayList(5);

	static
	{
		// Runs once when the class loads, before any instance calls create or another native
		// method.
		initIDs();
	}

	public EventsServiceImpl(OblafenClientImpl oblafenClientImpl)
	{
		super(oblafenClientImpl);
		// The native peer is created before the service state is set.
		create(oblafenClientImpl);
		setServiceState(4);
	}

	public String getName()
	{
		return "events";
	}

	public void onProvisioned()
	{
	}

	public void onSignIn()
	{
		setServiceState(4);
	}

	public void onSignOut()
	{
		setServiceState(3);
	}

	public void terminate()
	{
		listeners.clear();
		setServiceState(0);
		free();
	}

	public void onConnectionStateChanged(int state)
	{
	}

	public void onInit(OblafenClient oblafenClient)
	{
	}

	public void subscribe(String event)
	{
		Log.logMessage("EventsServiceVerizon: subscribe: event=", event);
		nativeSubscribeToEvent(event);
	}

	public void unsubscribe(String event)
	{
		nativeUnsubscribeFromEvent(event);
	}

	private synchronized SubscriptionListener[] getListeners()
	{
		// The copy is made under the lock so that callbacks can iterate it without holding the
		// lock; a listener may then add or remove listeners during its own callback.
		return (SubscriptionListener[]) listeners.toArray(new SubscriptionListener[listeners.size()]);
	}

	public synchronized void addEventsListener(SubscriptionListener listener)
	{
		// Duplicates are ignored, so a listener added twice still gets each callback once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeEventsListener(SubscriptionListener listener)
	{
		listeners.remove(listener);
	}

	private void scheduleSubscribeAttempt(String event)
	{
		SharedTimer.getTimer().schedule(
			new SubscribeAttemptTimerTask(this, event),
			SUBSCRIBE_RETRY_DELAY);
	}

	private void onSubscribeResponse(String event,
					 String contentType,
					 boolean successful,
					 int errorCode,
					 String errorDescription)
	{
		Log.logMessage("EventsServiceVerizon: onSubscribeResponse: event=", event, ", succeeded=", Boolean.valueOf(successful));

		// The retry is scheduled before any listener runs, so a throwing listener cannot stop it.
		// Each retry that fails again schedules the next one.
		if (!successful) {
			scheduleSubscribeAttempt(event);
		}

		SubscriptionListener[] listeners = getListeners();
		for (int i=0; i<listeners.length; ++i) {
			// Each listener's Throwable is caught and printed, so one faulty listener does not
			// keep the rest from being told.
			try {
				if (successful) {
					listeners[i].onSubscribeSucceeded(event);
				} else {
					listeners[i].onSubscribeFailed(event,
								       errorCode,
								       errorDescription);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	private void onSubscribeTerminated(String event,
					   String errorDescription)
	{
		Log.logMessage("EventsServiceVerizon: onSubscribeTerminated: event=", event);

		SubscriptionListener[] listeners = getListeners();
		for (int i=0; i<listeners.length; ++i) {
			try {
				listeners[i].onSubscribeTerminated(event);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	private void onEventNotify(String event,
				   String eventState,
				   byte[] eventData,
				   String remoteUri)
	{
		Log.logMessage("EventsServiceVerizon: onEventNotify: event=", event);

		SubscriptionListener[] listeners = getListeners();
		for (int i=0; i<listeners.length; ++i) {
			try {
				listeners[i].onNotify(event, eventData, remoteUri);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	private static native void initIDs();

	private native void create(Object oblafenClient);

	private native void nativeSubscribeToEvent(String event);

	private native void nativeUnsubscribeFromEvent(String event);

	private synchronized native void free();

}

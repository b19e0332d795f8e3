/*
 * EventSubscription is satisfied with no event handling: subscribe and unsubscribe send nothing,
 * and listeners are not kept, so no events are ever delivered. getName gives null and getState
 * gives 0.
 */
package com.meldevo.android.verizon.ims.api.service;

import oblafen.OblafenClient;
import oblafen.events.EventSubscription;
import oblafen.events.SubscriptionListener;

public class EventsServiceVerizon implements EventSubscription {

    // we don't actually manage any state at this level yet
	public String getName() { return null; }
	public void terminate() { }
	public int getState() { return 0; }
    public void onConnectionStateChanged(int level) { }
    
	public void onInit(OblafenClient api) { }
   	public void onSignIn() { }	
   	public void onSignOut() { }	
   	public void onProvisioned() { }
	
	@Override
	public void subscribe(String event) {
		
	}

	@Override
	public void addEventsListener(SubscriptionListener listener) {
		
	}
	public void removeEventsListener(SubscriptionListener listener) { }
	public void unsubscribe(String event) { }

}

/*
 * ListenableService is met with no behaviour: lifecycle calls do nothing, getName returns null,
 * getState returns 0, and addListener keeps no reference, so added listeners receive no events.
 */
package com.meldevo.android.verizon.ims.api.service;

import oblafen.OblafenClient;
import oblafen.listener.ListenableService;
import oblafen.listener.ServiceListener;

public class CabServiceVerizon implements ListenableService {

	public String getName() { return null; }
	public void terminate() { }
	public int getState() { return 0; }
    public void onConnectionStateChanged(int level) { }
    
   	public void onInit(OblafenClient api) { }
   	public void onSignIn() { }	
   	public void onSignOut() { }	
   	public void onProvisioned() { }
    
	public void removeListener(ServiceListener listener) { }
	public void addListener(ServiceListener listener) { }
	
}

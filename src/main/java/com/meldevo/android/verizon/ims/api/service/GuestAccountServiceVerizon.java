/*
 * ReferManager is satisfied with no referral behaviour: both refer calls send nothing and never
 * call the given ReferListener. getName gives null and getState gives 0.
 */
package com.meldevo.android.verizon.ims.api.service;

import oblafen.OblafenClient;
import oblafen.refer.ReferListener;
import oblafen.refer.ReferManager;

public class GuestAccountServiceVerizon implements ReferManager {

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
	public void referToEmail(String email, String message, ReferListener listener) {
		
	}

	@Override
	public void referToSms(String phoneNumber, String message, ReferListener listener) {
		
	}
}

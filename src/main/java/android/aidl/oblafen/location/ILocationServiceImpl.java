/*
 * Adapts a binder ILocationService to the LocationService interface, so callers use it without
 * handling RemoteException; getName reports "location" and the lifecycle callbacks do nothing.
 */
package android.aidl.oblafen.location;

import android.location.Location;
import android.os.RemoteException;

import oblafen.OblafenClient;
import oblafen.location.LocationService;

public class ILocationServiceImpl implements LocationService {
	
	public ILocationServiceImpl(ILocationService iService) {
		this.iService = iService;
	}
	

	@Override
	public String getName() {
		return "location";
	}
	
	@Override
	public Location getLastLocation() {
		// A RemoteException is printed and swallowed, so a failed call returns null, just as a
		// service with no location does.
		Location l = null;
		try {
			l = iService.getLastLocation();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return l;
	}

	public int getState() {
		return 0;
	}

	@Override
	public void onConnectionStateChanged(int connectionState) {
		
	}

	@Override
	public void onInit(OblafenClient oblafenClient) {
		
	}

	@Override
	public void onProvisioned() {
		
	}

	@Override
	public void onSignIn() {
		
	}

	@Override
	public void onSignOut() {
		
	}

	@Override
	public void terminate() {
		
	}
	
	private final ILocationService iService;
}

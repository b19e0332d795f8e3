/*
 * Concrete stub that serves getLastLocation over binder by delegating each call to the
 * LocationService given at construction.
 */
package android.aidl.oblafen.location;

import android.location.Location;

import oblafen.location.LocationService;

public class ILocationServiceBinder extends ILocationService$Stub {

    public ILocationServiceBinder(LocationService service) {
		this.service = service;
	}
	
	@Override
	public Location getLastLocation() {
		return service.getLastLocation();
	}
	
	private final LocationService service;

}

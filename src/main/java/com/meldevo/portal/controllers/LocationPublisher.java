/*
 * Listens for location updates and rounds each fix to five decimals. It hands the fix to the
 * registered CoordinateListener, or, when none is set and a publish is pending, republishes the
 * user's presence after a large move. Provider and status callbacks only log. release stops
 * updates on the static instance and clears it.
 */
package com.meldevo.portal.controllers;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.meldevo.utils.Log;

import oblafen.buddylist.Buddy;

public class LocationPublisher implements LocationListener {
	private static LocationPublisher instance;

	private LocationManager locationManager;
	private CoordinateListener listener;
	private boolean publishPending;

	private double latitude;
	private double longitude;

	/**
	 * Stops location manager.
	 */
	public static void release() {
		if (instance != null)
			instance.stopUpdates();
		instance = null;
	}

	/**
	 * Stops location updates.
	 */
	private void stopUpdates() {
		// Leaves the manager and listener null, so updates cannot be stopped a second time;
		// release drops the instance right after.
		this.locationManager.removeUpdates(this);
		this.locationManager = null;
		this.listener = null;
		Log.log("### LocationManager: released");
	}

	// Distance in meters from the last known position to the given coordinates
	public int distanceMetersTo(double threshold_lat, double threshold_lon) {
		float result[] = new float[1];
		Location.distanceBetween(latitude, longitude, threshold_lat, threshold_lon, result);
		// The float distance is truncated toward zero, so 499.9 m reports 499.
		return (int) result[0];

	}

	@Override
	public void onLocationChanged(Location loc) {
		try {    
			Log.log("### LocationManager: onLocationChanged");

			// Example: latitude 48.1234567 times 100000 rounds to 4812346, giving 48.12346.
			latitude = Math.round(loc.getLatitude() * 100000) / 100000.0;
			longitude = Math.round(loc.getLongitude() * 100000) / 100000.0;

			Log.log("### LocationManager: onLocationChanged: provider=",loc.getProvider(),", lat=",latitude,", lon=",longitude);

			// A registered listener takes precedence; publishing happens only when there is none.
			if (listener == null) {
				if (publishPending)
					publishLocation();
			} else
				listener.onCoordinates(latitude, longitude);
		} catch (Throwable ex) {
			// A failure is printed rather than thrown back to the location manager.
			ex.printStackTrace();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.log("### LocationManager: onProviderDisabled: ", provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.log("### LocationManager: onProviderEnabled: ", provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.log("### LocationManager: onStatusChanged: ", provider, ", status: ", status);
	}

	private void publishLocation() {
		try {
			Log.log("LocationController: publishLocation");
			Buddy myself = DeviceController.getInstance().getMyself();

			int distance = distanceMetersTo(myself.latitude, myself.longitude);

			Log.log("LocationController: publishLocation: distance=", distance);

			// Publishes when the stored position is not valid or is more than 500 m away; exactly
			// 500 m does not publish.
			if (!myself.geoValid || distance > 500) {
				myself.setGPSLocation(latitude, longitude);
				Log.log("LocationController: publish presence");
				DeviceController.getInstance().publishPresence();
			}
		} catch (Throwable ex) {
			Log.logExceptionDetails(ex, "LocationController: publishLocation: failed to publish");
		}
	}
}

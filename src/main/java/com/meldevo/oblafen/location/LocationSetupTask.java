/*
 * Runs on the service's main-thread handler, posted there by LocationPostTask, and starts platform
 * location tracking for a LocationServiceImpl. It creates a new LocationHelper and asks
 * LocationManager for GPS and network updates through it. Then, only if no coordinates are stored
 * yet, it falls back to the cached last-known location to fill the service fields and config. All
 * state it touches lives on postTask.service, which LocationHelper's callbacks also write.
 */
package com.meldevo.oblafen.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

/**
 * Location service start
 * 
 */
class LocationSetupTask
    extends DelayedTask {

    /**
     * Used only to reach its service field.
     */
    final LocationPostTask postTask;

    LocationSetupTask(LocationPostTask postTask) {
        this.postTask = postTask;
    }

    @Override
    public void doRun() {

        try {
            // Each run stores a new helper on the service; terminate later unregisters that one.
            postTask.service.locationHelper = new LocationHelper(postTask.service);
            postTask.service.locationManager =
                    (LocationManager) postTask.service.oblafenClient.getContext().getSystemService(
                        Context.LOCATION_SERVICE);

            // minTime 10 ms and minDistance 10 m, so updates come whenever the provider reports a
            // move of at least 10 meters, until LocationHelper unregisters after a nonzero fix.
            postTask.service.locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 10, 10, postTask.service.locationHelper);

            postTask.service.locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 10, 10, postTask.service.locationHelper);

            // Skipped once nonzero coordinates are stored, so the cached value does not overwrite
            // a live fix.
            if ((postTask.service.locationConfigLatitude == null) ||
                (postTask.service.locationConfigLongitude == null) ||
                (postTask.service.locationConfigLatitude.equals("")) ||
                (postTask.service.locationConfigLongitude.equals(""))) {

                // GPS-first lookup; null when neither provider is enabled with a cached fix.
                Location loc = postTask.service.getLastLocation();
                if (loc == null) {
                    Log.log("LocationServiceImpl: locationUpdate: location null(GPS or Provider not available)");
                    postTask.service.locationConfigLatitude = "";
                    postTask.service.locationConfigLongitude = "";
                } else {
                    Log.log("LocationServiceImpl: locationUpdate: location: " + Double.toString(loc.getLongitude())
                        + " "
                            + Double.toString(loc.getLatitude()));
                    double locLongitude = loc.getLongitude();
                    double locLatitude = loc.getLatitude();
                    // Same rule as LocationHelper: a 0,0 location counts as unknown and is stored
                    // as empty strings.
                    if ((locLongitude == 0) && (locLatitude == 0)) {
                        postTask.service.locationConfigLatitude = "";
                        postTask.service.locationConfigLongitude = "";
                    } else {
                        postTask.service.locationConfigLatitude = Double.toString(locLatitude);
                        postTask.service.locationConfigLongitude = Double.toString(locLongitude);
                    }
                }
                // Written even when empty, clearing any previously stored coordinates.
                postTask.service.oblafenClient.setConfig("verizon.geolocation.location.latitude",
                    postTask.service.locationConfigLatitude);
                postTask.service.oblafenClient.setConfig("verizon.geolocation.location.longitude",
                    postTask.service.locationConfigLongitude);
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException when location permission is missing, is
            // printed and ends this run.
            e.printStackTrace();
        }
        
    }
}

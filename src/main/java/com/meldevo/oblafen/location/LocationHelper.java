/*
 * Receives platform LocationManager updates for a LocationServiceImpl and writes each reported
 * position into that service's coordinate fields and the client config. A fix of exactly 0,0
 * counts as no position: it stores empty strings and keeps listening. Any other fix is stored as
 * decimal strings and unregisters this listener, so updates stop after the first usable fix.
 */
package com.meldevo.oblafen.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.meldevo.utils.Log;

public class LocationHelper
    implements
        LocationListener {

    final LocationServiceImpl service;


    public LocationHelper(LocationServiceImpl service) {
        this.service = service;
    }


    @Override
    public void onLocationChanged(Location pLocation) {
        try {

            Log.log("LocationServiceImpl: onLocationChanged: location=", pLocation);

            if (pLocation != null) {
                double dLatitude = pLocation.getLatitude();
                double dLongitude = pLocation.getLongitude();
                // Only both being zero counts as unknown: latitude 0.0 with longitude 0.0 stores
                // "", while 0.0 with 12.5 is kept.
                if ((dLatitude == 0) && (dLongitude == 0)) {
                    service.locationConfigLatitude = "";
                    service.locationConfigLongitude = "";
                } else {
                    service.locationConfigLatitude = Double.toString(dLatitude);
                    service.locationConfigLongitude = Double.toString(dLongitude);
                    // Removes both GPS and network updates, since LocationSetupTask registers this
                    // same listener for both.
                    service.locationManager.removeUpdates(this);
                }
                // Written on both branches, so an all-zero fix clears the stored coordinates.
                service.oblafenClient.setConfig("verizon.geolocation.location.latitude",
                    service.locationConfigLatitude);
                service.oblafenClient.setConfig("verizon.geolocation.location.longitude",
                    service.locationConfigLongitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onProviderDisabled(String arg0) {
    }


    @Override
    public void onProviderEnabled(String arg0) {
    }


    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }
}

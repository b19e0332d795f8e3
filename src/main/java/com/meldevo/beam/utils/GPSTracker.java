package com.meldevo.beam.utils;

import aa.com.summit.beam.home.HomeFragmentsViewsController;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.meldevo.beam.views.DialogFragment;
import com.meldevo.utils.Log;

/**
 * Reads the device position from the network or GPS provider when it is created. Without an
 * enabled provider or a known position, canGetLocation is false and showSettingsAlert offers the
 * location settings.
 */
public class GPSTracker implements LocationListener {

    private final Context context;

    private Location location;

    private boolean canGetLocation;

    public GPSTracker(Context context) {
        this.context = context;
        readLocation();
    }

    private void readLocation() {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Log.log("GPSTracker: readLocation: networkEnabled=", networkEnabled, ", gpsEnabled=", gpsEnabled);
            // The network position comes first; GPS is read when the network gives none.
            if (networkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // The single update arrives on the main looper and, through onLocationChanged,
                // replaces any cached position read above.
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, Looper.getMainLooper());
            }
            // With the network enabled and holding a cached fix, GPS is neither read nor asked for
            // an update.
            if (gpsEnabled && location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
            }
            // Only cached fixes count here; a single update arriving later sets canGetLocation to
            // true.
            canGetLocation = location != null;
        } catch (SecurityException e) {
            // Location permission not granted
            Log.logException(e, "GPSTracker: readLocation: no permission");
            // canGetLocation is false here even if a network position was read before the throw.
            canGetLocation = false;
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // 0.0 is returned for no position and is also a real coordinate, so canGetLocation tells
        // them apart.
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    /**
     * Stops the pending position update.
     */
    public void stopUsingGPS() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Removes every pending single update, since both providers were registered with this same
        // listener.
        locationManager.removeUpdates(this);
    }

    /**
     * Shows the dialog that leads to the location settings.
     */
    public void showSettingsAlert() {
        // The DIALOG name is the tag the fragment switcher gets.
        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), DialogFragment.gpsSettingArgs(false), true);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        // Any fix delivered, even after an empty read, makes the position available.
        canGetLocation = true;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

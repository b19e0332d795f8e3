/*
 * Supplies locations from the platform LocationManager. When the geolocation config flag is "1" at
 * onInit, a RefreshTimerTask fires after five seconds and then hourly, handing runnable (a
 * LocationPostTask) to TaskScheduler. That task posts a LocationSetupTask to handler on the main
 * looper, which registers a LocationHelper for GPS and network updates and fills in missing
 * coordinates from getLastLocation. The package-private fields are the state those classes read
 * and write; terminate cancels the timer and unregisters the listener.
 */
package com.meldevo.oblafen.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;

import oblafen.OblafenClient;
import oblafen.location.LocationService;

/**
 * The implementation for the <code>LocationService</code>
 *
 */
public class LocationServiceImpl
    extends InternalService
    implements LocationService {

    /**
     * 60 × 60 × 1000 = 3,600,000 ms between refresh ticks.
     */
    private final static long LOCATION_FETCH_INTERVAL = 60l * 60 * 1000; // 60 minutes

    /**
     * Coordinates as decimal strings, or "" when unknown or all-zero; null until first set.
     * LocationSetupTask reads getLastLocation only while either one is null or empty.
     */
    String              locationConfigLatitude;
    String              locationConfigLongitude;
    /**
     * Both are set by LocationSetupTask on the main thread; terminate unregisters only when both
     * are present.
     */
    LocationManager     locationManager;
    LocationHelper      locationHelper;

    /**
     * Bound to the main looper so LocationSetupTask runs on a thread with a Looper, which
     * requestLocationUpdates uses to deliver callbacks.
     */
    final Handler       handler;
    /**
     * One instance reused by every refresh tick.
     */
    final Runnable      runnable = new LocationPostTask(this);

    private RefreshTimerTask        refreshTask;

    public LocationServiceImpl(OblafenClientImpl oblafenClient) {
        super(oblafenClient);
        handler = new Handler(oblafenClient.getContext().getMainLooper());
    }

    private void startRefreshTask() {

        Log.logMessage("LocationServiceImpl: startRefreshTask");
        // Stopping first leaves a single scheduled task; a fresh TimerTask is needed because a
        // cancelled one cannot be rescheduled.
        stopRefreshTask();
        refreshTask = new RefreshTimerTask(this);
        // First tick after 5 × 1000 = 5000 ms, then every LOCATION_FETCH_INTERVAL.
        SharedTimer.getTimer().schedule(
            refreshTask,
            5 * 1000,
            LOCATION_FETCH_INTERVAL);
    }

    private void stopRefreshTask() {
        if (null != refreshTask) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    public void onInit(OblafenClient client) {

        // An exception from reading config or scheduling is printed and leaves the service with no
        // refresh task.
        try {
            String locationEnabled = client.getConfig("verizon.geolocation");
            if ("1".equals(locationEnabled)) {
                Log.log("LocationServiceImpl: onInit: start refresh thread");
                startRefreshTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "location";
    }

    @Override
    public void onConnectionStateChanged(int connected) {
    }

    @Override
    public Location getLastLocation() {
        
        Log.log("LocationServiceImpl: getLastLocation");
        
        Location retLocation = null;
        // GPS is preferred; network is tried only when the GPS lookup gives null, and the chosen
        // provider is queried again for the returned value. Returns null when neither yields a
        // location.
        if( getLocationByProvider("gps") == null ){
            Log.log("LocationServiceImpl: getLastLocation: GPS provider not existing");
            
            if( getLocationByProvider("network") == null ){
                Log.log("LocationServiceImpl: getLastLocation: Network provider not existing: ERROR");
            }else{
                retLocation = getLocationByProvider("network");
            }
        } else {
            retLocation = getLocationByProvider("gps");
        }       
        return retLocation;
    }

    @Override
    public void onSignIn() {

    }

    @Override
    public void onSignOut() {

    }

    @Override
    public void onProvisioned() {

    }

    @Override
    public void terminate() {

        stopRefreshTask();

        // Clearing locationHelper lets a second terminate skip removeUpdates.
        if ((locationManager != null) && (locationHelper != null)) {
            locationManager.removeUpdates(locationHelper);
            locationHelper = null;
        }
    }

    /**
     * Returns null when the provider is disabled or has no cached fix; an IllegalArgumentException
     * from LocationManager is printed and also yields null.
     */
    private Location getLocationByProvider(String provider) {

        Location retLocation = null;
        try {
            LocationManager lm = (LocationManager) oblafenClient.getContext().getSystemService(Context.LOCATION_SERVICE);
            boolean isEnabled = lm.isProviderEnabled(provider);
            if (isEnabled)
                retLocation = lm.getLastKnownLocation(provider);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return retLocation;
    }

}

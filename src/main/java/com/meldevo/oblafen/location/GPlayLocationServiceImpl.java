/*
 * Keeps a Google Play services location client and, once provisioning sets the geolocation config
 * flag to "1", polls its fused last-known location on a shared timer, copying latitude and
 * longitude into client config. onInit builds the client. onProvisioned schedules a
 * LocationRefreshTask that calls refreshLocation after two seconds and then hourly.
 * refreshLocation connects if needed and, when connected, reads the location, stores it in
 * mLastLocation and config, then disconnects. onConnected calls refreshLocation again so the read
 * happens once the asynchronous connect completes, and terminate cancels the task and drops the
 * client.
 */
package com.meldevo.oblafen.location;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationServices;
import com.meldevo.oblafen.InternalService;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;

import oblafen.OblafenClient;
import oblafen.location.LocationService;

public class GPlayLocationServiceImpl
    extends InternalService
    implements
        ConnectionCallbacks,
        OnConnectionFailedListener,
        LocationService {

    /**
     * Two seconds (2 × 1000 ms) between provisioning and the first refresh.
     */
    private final static long LOCATION_REFRESH_INITIAL_DELAY = 1000l * 2;
    /**
     * One hour: 1000 × 60 × 60 = 3,600,000 ms between refreshes.
     */
    private final static long LOCATION_REFRESH_INTERVAL = 1000l * 60 * 60;

    /**
     * Created in onInit and cleared in terminate; refreshLocation keeps it connected only for the
     * span of one read.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Result of the latest connected read, returned by getLastLocation; null until then, and a
     * null read replaces an earlier value.
     */
    private Location mLastLocation;
    /**
     * Held so a later onProvisioned or terminate can cancel it.
     */
    private LocationRefreshTask mRefreshTask;

    public GPlayLocationServiceImpl(OblafenClient client) {
        super(client);
        Log.log("GPlayLocationServiceImpl: <init>");
    }

    @Override
    public void onInit(OblafenClient client) {
        // The null check keeps a repeated onInit from replacing an existing client.
        if (null == mGoogleApiClient) {
            mGoogleApiClient = new GoogleApiClient.Builder(client.getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        }
    }

    @Override
    public String getName() {
        return "location";
    }

    @Override
    public void onSignIn() {

    }

    @Override
    public void onSignOut() {

    }

    @Override
    public void onProvisioned() {
        // Refreshing starts only when this value is exactly "1"; any other value, including null,
        // schedules nothing and leaves an earlier task running.
        String isEnabled = oblafenClient.getConfig("verizon.geolocation");
        Log.log("GPlayLocationServiceImpl: onProvisioned: isEnabled: ", isEnabled);
        if ("1".equals(isEnabled)) {
            // Cancelling first leaves one task after repeated calls; a new instance is built
            // because a TimerTask can be scheduled only once.
            cancelRefreshTask();
            mRefreshTask = new LocationRefreshTask(this);
            SharedTimer.getTimer().schedule(
                mRefreshTask, LOCATION_REFRESH_INITIAL_DELAY, LOCATION_REFRESH_INTERVAL);
        }
    }

    private void cancelRefreshTask() {
        if (null != mRefreshTask) {
            mRefreshTask.cancel();
            mRefreshTask = null;
        }
    }

    @Override
    public void terminate() {

        cancelRefreshTask();

        // Disconnect failures are only printed; the finally block clears the client either way.
        try {
            if (mGoogleApiClient.isConnected())
                mGoogleApiClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mGoogleApiClient = null;
        }
    }

    @Override
    public void onConnectionStateChanged(int connected) {

    }

    @Override
    public Location getLastLocation() {
        return mLastLocation;
    }

    final void refreshLocation() {

        try {
            Log.log("GPlayLocationServiceImpl: refreshLocation");
            // A connect is started only when none is pending, so successive ticks don't stack
            // attempts.
            if (!(mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
                Log.log("GPlayLocationServiceImpl: refreshLocation: connect to api");
                mGoogleApiClient.connect();
            }
            // connect() returns before the connection completes, so a pass that just started
            // connecting usually stops here; onConnected then re-enters and takes this branch.
            if (mGoogleApiClient.isConnected()) {
                Log.log("GPlayLocationServiceImpl: refreshLocation: connected, get last location");
                // The fused provider can return null, for example with no cached fix; config is
                // then left unchanged.
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                Log.log("GPlayLocationServiceImpl: refreshLocation: mLastLocation=", mLastLocation);
                if (null != mLastLocation) {
                    Log.log("GPlayLocationServiceImpl: refreshLocation: mLastLocation: lat=", mLastLocation.getLatitude(),
                        ", lon=", mLastLocation.getLongitude());
                    oblafenClient.setConfig("verizon.geolocation.location.latitude", String.valueOf(mLastLocation.getLatitude()));
                    oblafenClient.setConfig("verizon.geolocation.location.longitude", String.valueOf(mLastLocation.getLongitude()));
                }
                Log.log("GPlayLocationServiceImpl: refreshLocation: disconnect");
                // Disconnecting after each read means the next tick must connect again.
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        Log.log("GPlayLocationServiceImpl: onConnected");

        try {
            // Runs when the connect started by refreshLocation completes; this second pass sees
            // isConnected true and does the read.
            refreshLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.log("GPlayLocationServiceImpl: onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.log("GPlayLocationServiceImpl: onConnectionFailed");
    }
}

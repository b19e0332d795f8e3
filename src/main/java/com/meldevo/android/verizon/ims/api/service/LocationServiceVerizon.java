/*
 * Implements LocationService with fixed answers: every lifecycle callback and terminate does
 * nothing, and the queries return null or 0. The class has no fields, so its methods share no
 * state and call order never matters.
 */
package com.meldevo.android.verizon.ims.api.service;

import android.location.Location;

import oblafen.OblafenClient;
import oblafen.location.LocationService;

public class LocationServiceVerizon implements LocationService{
    @Override
    public void onInit(OblafenClient client) {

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
    public void onConnectionStateChanged(int i) {

    }

    @Override
    public Location getLastLocation() {
        // No position is ever reported, so callers must handle null.
        return null;
    }

    @Override
    public void terminate() {

    }

    @Override
    public String getName() {
        return null;
    }

    public int getState() {
        return 0;
    }
}

/*
 * Implements ProvisioningController with fixed answers across discovery, listening and SMS
 * provisioning. Listeners are not kept, and discovery and listening never start, so
 * isDiscoveryOngoing and isListening return false. Device lookups return null. No field holds
 * state, so start, stop, accept and reject calls can come in any order without effect.
 */
package com.meldevo.android.verizon.ims.api.service;

import java.util.List;

import oblafen.OblafenClient;
import oblafen.provisioning.ProvisioningCallback;
import oblafen.provisioning.ProvisioningController;
import oblafen.provisioning.ProvisioningDevice;

public class ProvisioningManagerVerizon implements ProvisioningController {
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
    public void addListener(ProvisioningCallback provisioningCallback) {

    }

    public void removeListener(ProvisioningCallback provisioningCallback) {

    }

    @Override
    public void startDiscovery() {

    }

    @Override
    public void stopDiscovery() {

    }

    @Override
    public boolean isDiscoveryOngoing() {
        return false;
    }

    @Override
    public List getDevicesInRange() {
        // Returns null rather than an empty list, so iterate only after a null check; the raw List
        // type gives no element type either.
        return null;
    }

    @Override
    public void startProvisioning(ProvisioningDevice provisioningDevice) {

    }

    @Override
    public void startListening() {

    }

    @Override
    public void stopListening() {

    }

    @Override
    public ProvisioningDevice getProvisioningRequest() {
        return null;
    }

    @Override
    public void acceptProvisioningRequest(ProvisioningDevice provisioningDevice) {

    }

    @Override
    public void rejectProvisioningRequest(ProvisioningDevice provisioningDevice) {

    }

    @Override
    public boolean isListening() {
        return false;
    }

    @Override
    public int getSMSProvisioningStep() {
        return 0;
    }

    @Override
    public String[] getCountyNames() {
        // The names array and the codes array from getCountryCodes are both empty, so index-paired
        // lookups between them find nothing to match.
        return new String[0];
    }

    @Override
    public String[] getCountryCodes() {
        return new String[0];
    }

    @Override
    public void supplySMSProvisioningNumber(String s, String s1) {

    }

    @Override
    public int supplySMSProvisioningOTP(String s) {
        // Returns -1 for any OTP supplied, unlike the other int query here,
        // getSMSProvisioningStep, which returns 0.
        return -1;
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

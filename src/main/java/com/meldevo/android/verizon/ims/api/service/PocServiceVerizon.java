/*
 * Implements PocService with no behaviour: the callbacks and setPocServiceListener discard their
 * arguments, createSession and getName return null, and isDeviceCapable returns false.
 */
package com.meldevo.android.verizon.ims.api.service;

import oblafen.OblafenClient;
import oblafen.poc.PresenceListener;
import oblafen.poc.PocService;
import oblafen.poc.PocSession;

public class PocServiceVerizon implements PocService {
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

    public PocSession createSession(String s) {
        return null;
    }

    @Override
    public void terminate() {

    }

    @Override
    public void setPocServiceListener(PresenceListener presenceListener) {

    }

    public boolean isDeviceCapable() {
        // False reports the device as not capable; callers that check this first skip
        // createSession, which returns null in any case.
        return false;
    }

    @Override
    public String getName() {
        return null;
    }

    public int getState() {
        return 0;
    }
}

package com.meldevo.android.verizon.ims.api.controllers;

/**
 * Told by SipManagerController when the IMS registration state changes: 0 not registered,
 * 1 registering, 2 registered, 3 registration failed or lost.
 */
public interface SipManagerRegistrationStateListener {
    /**
     * An exception thrown here is printed by SipManagerController and does not stop the other
     * listeners from being told.
     */
    void onRegistrationStateChanged(int newState);
}

/*
 * Callbacks MwiController fires on MWI subscription state changes and notifications.
 */
package com.meldevo.android.verizon.ims.api.controllers;

public interface MwiControllerListener {
    public abstract void onMwiSubscriptionStateChanged(int newState);

    public abstract void onMWINotify();
}

package com.meldevo.portal.controllers;

/**
 * Interface to be used for listening to portal events.
 */
public interface PortalListener {

    /**
     * Called when a portal event occurs.
     */
    public void onPortalEvent();

}

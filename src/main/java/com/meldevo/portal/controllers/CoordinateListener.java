package com.meldevo.portal.controllers;

/**
 * The purpose of this interface is to notify the caller about obtained coordinates.
 */
public interface CoordinateListener {

    /** Notification that coordinates have been determined. */
    public void onCoordinates(double latitude, double longitude);
}

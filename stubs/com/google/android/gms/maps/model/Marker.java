/*
 * Plain stand-in for the Google Maps Android API's Marker (play-services-maps): it keeps its
 * title; nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;

    public Marker(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
    }

    public void showInfoWindow() {
    }
}

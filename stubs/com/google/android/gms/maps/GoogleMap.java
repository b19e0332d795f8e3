/*
 * Plain stand-in for the Google Maps Android API's GoogleMap (play-services-maps), a map renderer
 * not rebuilt here: markers are handed back but nothing is drawn and no gesture is reported.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options.getTitle());
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    public void animateCamera(CameraUpdate update) {
    }
}

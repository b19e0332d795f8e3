/*
 * Places one marker for a coordinate on the controller's map, titled with a reverse-geocoded
 * address, opens its info window and animates the camera to it at zoom 12. It reads the activity,
 * map and previous marker from the LocationShareController and stores the new marker back there.
 * The last step calls stopUsingGPS on the controller's tracker.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.meldevo.oblafen.snas.RunnableTask;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.List;

class LocationMarkerUpdater extends RunnableTask {

    final LocationShareController owner;
    final double latitude;
    final double longitude;

    LocationMarkerUpdater(LocationShareController owner, double latitude, double longitude) {
        this.owner = owner;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void doRun() {
        Log.log("ShareLocationAttachmentController", "setMyLocationView: latitude=", latitude, " longitude=", longitude);

        // A single space is the fallback title when geocoding throws or finds nothing.
        String address = " ";

        Geocoder geocoder = new Geocoder((Context) owner.activityRef.get());
        List<Address> addresses;
        try {
            // Asks for at most one result; a failure here is caught below and keeps the fallback
            // title.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address addr = addresses.get(0);

                // Joins line, locality and country; the first address line plus a newline is used
                // only when the max address line index is above zero, otherwise a space stands in
                // that slot.
                address = String.format(
                    "%s, %s, %s",
                    (addr.getMaxAddressLineIndex()>0) ? (addr.getAddressLine(0)+"\n"):(" "),
                    addr.getLocality(),
                    addr.getCountryName());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        MarkerOptions markerOptions =
                new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .title(address);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.aa_location_pin));
        // Removing exisitng markers
        if (owner.marker != null) {
            // Removing the old marker first keeps a single pin from this controller on the map.
            owner.marker.remove();
        }
        owner.marker = ((GoogleMap)owner.mapRef.get()).addMarker(markerOptions);

        ((GoogleMap)owner.mapRef.get()).setInfoWindowAdapter(new MarkerInfoWindowAdapter(this));
        // The adapter installed just before renders this marker's title in a custom view.
        owner.marker.showInfoWindow();

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude)).zoom(12).build();
        ((GoogleMap)owner.mapRef.get()).animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        owner.locationTracker.stopUsingGPS();
    }
}

package aa.com.summit.beam.controllers;

import com.meldevo.beam.utils.GPSTracker;

import android.content.Context;
import android.location.Location;

/**
 * Tracker used for the single position read in requestLocation.
 */
class SilentGpsTracker extends GPSTracker {

    final LocationShareController owner;

    SilentGpsTracker(LocationShareController owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
            // Location updates are ignored; the position is read once when requested
    }
}

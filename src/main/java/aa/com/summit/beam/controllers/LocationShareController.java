/*
 * Lazily created singleton holding weak references to the activity, autocomplete field and map
 * used for location sharing, plus the current marker and tracker. requestLocation reads the
 * position once from a SilentGpsTracker, or shows its settings alert when no location is
 * available, and onLocationFound posts a LocationMarkerUpdater. searchPlaces starts a
 * PlacesSearchTask that fetches with downloadUrl and hands the JSON to a PlacePredictionTask for
 * the autocomplete list. The matching setters must run before these paths, since the tasks read
 * the references.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.utils.GPSTracker;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.meldevo.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class LocationShareController {
    /**
     * Weak so this singleton does not keep the activity or views reachable.
     */
    WeakReference activityRef;
    WeakReference autoCompleteRef;
    WeakReference mapRef;
    GPSTracker locationTracker;
    private  PlacesSearchTask searchTask;
    PlacePredictionTask predictionTask;
    Marker marker;

    private static LocationShareController instance = null;

    public static LocationShareController getInstance()
    {
        if(instance == null)
            instance = new LocationShareController();

        return instance;
    }

    public void setActivity(Activity activity)
    {
        activityRef = new WeakReference<>(activity);
    }

    public void setAutoCompleteView(AutoCompleteTextView autoCompleteView)
    {
        autoCompleteRef =  new WeakReference<>(autoCompleteView);
    }

    public void setMap(GoogleMap map)
    {
        mapRef = new WeakReference<>(map);
    }

    public void requestLocation() {
            // Each request creates a fresh tracker, replacing the one that LocationMarkerUpdater
            // later stops.
            locationTracker = new SilentGpsTracker(this, (Context) activityRef.get());
            if (!locationTracker.canGetLocation()) {
                locationTracker.showSettingsAlert();
            } else {
                onLocationFound(locationTracker.getLatitude(), locationTracker.getLongitude());
            }
    }


    public void onLocationFound(double latitude,double longitude) {

        // A no-argument Handler binds to the calling thread's looper, so this must be called on a
        // looper thread; the marker update runs one second later there.
        Handler handler = new Handler();
        handler.postDelayed(new LocationMarkerUpdater(this, latitude, longitude), 1000);

    }


        public void searchPlaces(CharSequence s) {
                searchTask = new PlacesSearchTask(this);
                searchTask.execute(new String[]{s.toString()});
        }

        /**
         * Reads the response body line by line and joins lines with no separator; an exception
         * inside the try is logged and the empty string is returned.
         */
        String downloadUrl(String strUrl) throws IOException {
            String data = "";
            InputStream iStream = null;
            HttpURLConnection urlConnection = null;
            try{
                URL url = new URL(strUrl);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                iStream = urlConnection.getInputStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

                StringBuffer sb  = new StringBuffer();

                String line = "";
                while( ( line = br.readLine())  != null){
                    sb.append(line);
                }

                data = sb.toString();

                br.close();

            }catch(Exception e){
                Log.debug("Exception while downloading url", e.toString());
            }finally{
                iStream.close();
                urlConnection.disconnect();
            }
            return data;
        }

}

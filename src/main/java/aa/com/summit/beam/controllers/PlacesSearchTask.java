package aa.com.summit.beam.controllers;

import android.os.AsyncTask;

import com.meldevo.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * First search step: downloads the autocomplete JSON in the background, then starts
 * PlacePredictionTask with the body.
 */
class PlacesSearchTask extends AsyncTask {
    final LocationShareController owner;

    PlacesSearchTask(LocationShareController owner) {
        this.owner = owner;
    }

    // Invoked by execute() method of this object
    @Override
    protected Object doInBackground(Object[] obj) {
        return fetchAutocomplete((String[]) obj);
    }

    @Override
    protected void onPostExecute(Object obj) {
        startPredictionTask((String) obj);
    }

    protected String fetchAutocomplete(String... place) {
        String data = "";
        String types = "types=geocode";

        String input = "";

        try {
            // The query is URL-encoded as UTF-8, e.g. "a b" becomes "input=a+b".
            input = "input=" + URLEncoder.encode(place[0], "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String key = "key=YOUR_API_KEY";
        String sensor = "sensor=false";
        // Building the parameters to the web service
        String parameters = input+"&"+types+"&"+sensor+"&"+key;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/place/autocomplete/"+output+"?"+parameters;

        // A failed download leaves data as "", and that is still passed to the parser.
        try{
            // Fetching the data from we service
            data = owner.downloadUrl(url);
        }catch(Exception e){
            Log.debug("Background Task" ,e.toString());
        }

        return data;
    }

    protected void startPredictionTask(String data) {
        super.onPostExecute(data);

        // Stored on the owner, replacing the reference to any earlier prediction task.
        owner.predictionTask = new PlacePredictionTask(owner);

        // Invokes the "doInBackground()" method of the class PlacePredictionTask
        owner.predictionTask.execute(new String[]{data});
    }
}

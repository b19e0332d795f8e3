/*
 * Background task that turns an autocomplete JSON string into a list of string maps and binds
 * their description values to the autocomplete field. doInBackground parses with PredictionParser
 * off the UI thread, and onPostExecute builds a SimpleAdapter on the UI thread. Any exception
 * while parsing yields a null list, and binding is then skipped.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.AutoCompleteTextView;
import android.widget.SimpleAdapter;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

class PlacePredictionTask extends AsyncTask {
    final LocationShareController owner;
    /**
     * Holds the last parsed JSON object; written on the background thread.
     */
    JSONObject response;

    PlacePredictionTask(LocationShareController owner) {
        this.owner = owner;
    }

    // Invoked by execute() method of this object
    @Override
    protected Object doInBackground(Object[] str) {
        return parsePredictions((String[]) str);
    }

    @Override
    protected void onPostExecute(Object obj) {
        List<HashMap<String,String>> result = (List<HashMap<String,String>>) obj;
        if (result == null) {
            return;
        }
        showPredictions(result);
    }

    protected List parsePredictions(String... jsonData) {

        List<HashMap<String, String>> places = null;
        PredictionParser parser = new PredictionParser(owner);

        try{
            // Only the first string argument is parsed.
            response = new JSONObject(jsonData[0]);
            places = parser.parsePredictions(response);
        }catch(Exception e){
            Log.debug("Exception", e.toString());
        }
        return places;
    }

    protected void showPredictions(List result) {

        // Each row shows the map's description entry in the simple list item's text1 view.
        String filed[] = {"description"}; // information we want to bind
        int binded[] = {android.R.id.text1}; // views we want to bind information in

        SimpleAdapter adapter =
            new SimpleAdapter(
                (Context) owner.activityRef.get(),
                result,
                android.R.layout.simple_list_item_1,
                filed,
                binded);

        ((AutoCompleteTextView) owner.autoCompleteRef.get()).setAdapter(adapter);
    }
}

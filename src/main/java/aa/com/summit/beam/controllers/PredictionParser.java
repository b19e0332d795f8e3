/*
 * Converts a JSON object's predictions array into a list of string maps, one per element and in
 * array order, each keyed description, _id and reference. Lookup errors are printed rather than
 * thrown, and an element missing a key still adds a map to the list.
 */
package aa.com.summit.beam.controllers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PredictionParser {
    final LocationShareController owner;

    PredictionParser(LocationShareController owner) {
        this.owner = owner;
    }

    public List parsePredictions(JSONObject jObject) {

        JSONArray jPlaces = null;
        try {
            jPlaces = jObject.getJSONArray("predictions");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parseResults(jPlaces);
    }

    private List parseResults(JSONArray jPlaces) {
        int placesCount = jPlaces.length();
        List placesList = new ArrayList();
        HashMap<String, String> place = null;

        // The output list keeps the order of the JSON array.
        for (int i = 0; i < placesCount; i++) {
            try {
                place = parsePrediction((JSONObject)jPlaces.get(i));
                placesList.add(place);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return placesList;
    }

    private HashMap parsePrediction(JSONObject jPlace) {

        HashMap place = new HashMap<String, String>();

        String description = "";
        String id = "";
        String reference = "";

        try {
            description = jPlace.getString("description");
            id = jPlace.getString("id");
            // All three lookups happen before any put, so a missing key leaves the map empty
            // rather than partly filled.
            reference = jPlace.getString("reference");

            place.put("description", description);
            // The id is stored under _id, not id.
            place.put("_id",id);
            place.put("reference",reference);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return place;
    }

}

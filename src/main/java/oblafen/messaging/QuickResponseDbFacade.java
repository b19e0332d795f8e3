/*
 * Thin layer over the QuickResponseDb singleton that turns row counts into booleans and logs each
 * result. The context must be non-null; otherwise no database is obtained and the methods have
 * nothing to call.
 */
package oblafen.messaging;

import aa.com.summit.beam.models.QuickResponseSettingsRowItem;

import android.content.Context;

import com.meldevo.utils.Log;

import java.util.ArrayList;

public class QuickResponseDbFacade {

    private final Context context;
    private QuickResponseDb database = null;

    public QuickResponseDbFacade(Context context) {
        this.context = context;
        if (context != null) {
            database = QuickResponseDb.getInstance(context);
        }
    }
        /**
         * Returns the new row id, or -1 when the insert failed.
         */
        public long addResponse(QuickResponseSettingsRowItem response) {
            long rowId = database.insertResponse(response);
        Log.log("QuickResponseDBFacade", ": addResponse: rowId=", rowId);
        return rowId;
    }

    /**
     * Returns true only when at least one row with the item's id was changed.
     */
    public boolean updateResponse(QuickResponseSettingsRowItem response) {
        boolean result = false;
        if (database.updateResponse(response) > 0) {
            result = true;
        }
        Log.log("QuickResponseDBFacade", ": updateResponse: result=", result);
        return result;
    }

    /**
     * Uses only response.id. Returns true when a row was removed, which also notifies contentUri
     * observers.
     */
    public boolean deleteResponse(QuickResponseSettingsRowItem response) {
        boolean result = false;
        int id = response.id;
        if (database.deleteResponse(id) > 0) {
            result = true;
        }
        Log.log("QuickResponseDBFacade", ": deleteResponse: result=", result);
        return result;
    }

    /**
     * Returns an empty list when the table is empty or the read fails.
     */
    public ArrayList getAllResponses() { return database.getAllResponses(); }

}

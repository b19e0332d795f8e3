package aa.com.summit.beam.controllers;

import android.telephony.PhoneNumberUtils;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import oblafen.contacts.model.ContactSearchEntry;

import java.util.ArrayList;

/**
 * This class is handling the filling of the search results for the current search text.
 */
class FillContactSearchListTask extends DelayedTask {
    private final boolean notifyOnFinish;
    final ContactMainController owner;
    private final String query;


    public FillContactSearchListTask(ContactMainController owner, String query, boolean notifyOnFinish) {
        this.owner = owner;
        this.query = query;
        this.notifyOnFinish = notifyOnFinish;
    }

    /**
     * Searches the contacts for the query and creates the contact instances of type
     * `ContactSearchEntry` for further use like in the `GridView`. A phone number query is
     * preceded by a dial entry.
     */
    @Override
    public void doRun() {
        Log.log("ContactMainController: FillContactSearchListTask start");

        // Cleared before searching, so an empty or null query ends with an empty list that is
        // still passed on to the view.
        owner.searchResults.clear();

        ArrayList searchList;
        if (query != null && !query.equals("")) {
            ContactSearchEntry dialItem = new ContactSearchEntry();
            dialItem.isDialEntry = true;
            dialItem.displayName = query;
            // A dial entry for the raw query is listed first, but only when the query parses as a
            // phone number.
            if (PhoneNumberUtils.isGlobalPhoneNumber(query)) {
                owner.searchResults.add(dialItem);
            }

            searchList = owner.searchContacts(query);

            if (searchList != null && searchList.size() > 0) {

                // A newer fillList call has replaced this task, so its results are thrown away.
                // The notify below still runs.
                if (this == owner.fillTask) {
                    owner.searchResults.addAll(searchList);
                    owner.fillTask = null;
                    Log.log("ContactMainController: FillContactSearchListTask: searchList.size()=", owner.searchResults.size());



                } else {
                    Log.log("ContactMainController: FillContactSearchListTask: task not more valid");

                }
            }
        }
        // Runs for every outcome, including empty, stale and no-result searches, so the loading
        // state is always reset.
        owner.notifyListChanged(notifyOnFinish);
    }
}

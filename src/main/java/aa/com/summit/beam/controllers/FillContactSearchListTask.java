package aa.com.summit.beam.controllers;

import android.telephony.PhoneNumberUtils;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import oblafen.contacts.model.ContactSearchEntry;

import java.util.ArrayList;

/**
 * This class is handling the filling of the search results for the current search text.
 * For an UpdateBusinessContactController the results are published only by the latest search
 * task, and the UI is always notified.
 */
class FillContactSearchListTask extends DelayedTask {
    private final boolean notifyOnFinish;
    final ContactMainController owner;
    private final String query;
	/*
	 * Owning controller so we can get here.
	 */
	final UpdateBusinessContactController controller;


    public FillContactSearchListTask(ContactMainController owner, String query, boolean notifyOnFinish) {
        this.owner = owner;
        this.controller = null;
        this.query = query;
        this.notifyOnFinish = notifyOnFinish;
    }

	public FillContactSearchListTask(UpdateBusinessContactController c, String q, boolean n){
		owner = null;
		controller = c;
		query = q;
		notifyOnFinish = n;
	}

    /**
     * Searches the contacts for the query and creates the contact instances of type
     * `ContactSearchEntry` for further use like in the `GridView`. A phone number query is
     * preceded by a dial entry.
     */
    @Override
    public void doRun() {
        if (this.controller != null) {
            doRunBusiness();
            return;
        }
        Log.log("ContactMainController: FillContactSearchListTask start");

        // Cleared before searching, so an empty or null query ends with an empty list that is
        // still passed on to the view.
        owner.searchResults.clear();

        ArrayList searchList;
        if (query != null && !query.equals("")) {
            ContactSearchEntry dialItem = new ContactSearchEntry();
            dialItem.isSearchMatch = true;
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

	private void doRunBusiness(){
		Log.log("UpdateBusinessContactController: FillContactSearchListTask start");
		// clear search result first before populate
		controller.searchResults.clear();
		
		// An empty or null query leaves the results empty, and the UI is still notified.
		if (query!=null && !query.equals("")) {
		
			ArrayList contactSearchEntryList = controller.searchContacts(query);
			if(contactSearchEntryList !=null && contactSearchEntryList.size()>0){
				if (this != controller.pendingSearchTask) {
					Log.log("UpdateBusinessContactController: FillContactSearchListTask: task not more valid");
				} else {
					controller.searchResults.addAll(contactSearchEntryList);
					controller.pendingSearchTask = null;
					Log.log("UpdateBusinessContactController: FillContactSearchListTask: searchList.size()=", controller.searchResults.size());
				}
			}
		}
		
		// notify
		controller.notifyListChanged(notifyOnFinish);
	}
}

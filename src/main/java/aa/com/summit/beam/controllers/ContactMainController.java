package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import aa.com.summit.beam.adapter.ContactMainAdapter;
import com.meldevo.beam.views.ContactMainFragment;
import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.ContactEntry;
import oblafen.contacts.model.ContactSearchEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This class is handling the interaction between the contact main fragment and all the background
 * functionality wrt Business Contacts fragment'sfeatures and tasks.
 */
public class ContactMainController {

    /**
     * Held weakly so a pending search task doesn't keep the activity alive; every use must check
     * get() for null.
     */
    private final WeakReference activityRef;
    private final WeakReference fragmentRef;
    /**
     * Set through setAdapter; until then this is null and NotifyListChangedTask's notify ends in
     * its catch block.
     */
    WeakReference adapterRef;
    WeakReference gridRef;
    private final BroadworksClient searchDb;


    /**
     * The same list object is cleared and refilled by FillContactSearchListTask, so callers of
     * getSearchResults see every refill.
     */
    ArrayList searchResults = new ArrayList();
    private String searchText = "";

    /**
     * Set to true when a fill is scheduled and back to false only in NotifyListChangedTask on the
     * UI thread.
     */
    boolean loading = false;
    /**
     * Holds the most recent fill task. A task adds its results only while it is still this one, so
     * older searches that finish late are dropped.
     */
    FillContactSearchListTask fillTask = null;
    /**
     * Built on the thread that creates the controller, so posted runnables run on that thread's
     * looper.
     */
    final Handler handler = new Handler();


    public ContactMainController(Activity activity, ContactMainFragment fragment) {
        this.activityRef = new WeakReference(activity);
        this.fragmentRef = new WeakReference(fragment);
        this.searchDb = new BroadworksClient(activity);
    }

    /**
     * Schedules a task for filling the contact search list.
     *
     * @param notifyOnFinish States wether the grid view shall be scrolled to the top after the list is filled.
     */
    public void fillList(boolean notifyOnFinish) {
        Log.log("ContactMainController: fillCsCallHistoryList");

        // Set before scheduling so the flag is already true when the task starts.
        this.loading = true;
        // The search text is captured now. Calling setSearchText later does not change this task;
        // it needs another fillList call.
        this.fillTask = new FillContactSearchListTask(this, this.searchText, notifyOnFinish);
        TaskScheduler.schedule(fillTask, 0);
    }

    /**
     * Searches the contact database for a given search text.
     *
     * @param searchText The searched contact string.
     * @return Returns a list of type ContactSearchEntry with the contacts that was found with the search string.
     */
    ArrayList searchContacts(String searchText) {
        Log.log("ContactMainController:getAllContactWithSearch");
        // Runs on the task thread, not the UI thread. The result is dereferenced for logging
        // before the null check below.
        ArrayList dbContactList = this.searchDb.getContactsByName(searchText);
        ArrayList contactSearchEntryList = new ArrayList();

        Log.log("ContactMainController: getAllContactWithSearch: dbContactList.size() =", dbContactList.size());
        // An empty database result gives an empty list, never null.
        if (dbContactList != null && dbContactList.size() > 0) {

            try {
                // If one conversion throws, the rest of the entries are skipped, but the ones
                // already converted are still returned.
                for (ContactEntry entry : (ArrayList<ContactEntry>) dbContactList) {
                    ContactSearchEntry contactResult = entry.createSearchEntry(searchText);
                    // Entries whose toSearchEntry returns null are left out of the results.
                    if (contactResult != null) {
                        contactSearchEntryList.add(contactResult);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();

            }
        }

        Log.log("ContactMainController: getAllContactWithSearch contactSearchEntryList.size() =", contactSearchEntryList.size());
        return contactSearchEntryList;
    }

    /**
     * Notifies the view after the fill task is finished.
     *
     * @param notifyOnFinish States wether the grid view shall be scrolled to the top.
     */
    public void notifyListChanged(final boolean notifyOnFinish) {

        Log.log("ContactMainController: notifyListChanged");

        // If the activity has been collected, the view is not notified and loading stays true.
        if (activityRef.get() != null) {

            ((Activity) activityRef.get()).runOnUiThread(new NotifyListChangedTask(this, notifyOnFinish));
        }
    }

    /**
     * Sets the grid view.
     *
     * @param grid The grid view instance of Android grid view.
     */
    public void setGridView(GridView grid) {
        this.gridRef = new WeakReference(grid);
    }

    /**
     * Sets the loading container to visibility `Gone`.
     */
    public void hideContent() {
        ((ContactMainFragment) fragmentRef.get()).setLoadingVisibility(View.GONE);
    }

    /**
     * Sets the result's container to `VISIBLE`
     */
    public void showContent() {

        ((ContactMainFragment) fragmentRef.get()).setResultsVisible(true);
    }

    /**
     * Sets the grid adapter.
     *
     * @param adapter ContactMainAdapter
     */
    public void setAdapter(ContactMainAdapter adapter) {

        this.adapterRef = new WeakReference(adapter);
    }

    /**
     * Returns a list of search results for a given searchtext.
     *
     * @return A list of search results.
     */
    public ArrayList getSearchResults() {
        return this.searchResults;
    }

    /**
     * Sets the `search text`.
     *
     * @param text Stated the given search text.
     */
    public void setSearchText(String text) {
        this.searchText = text;
    }
}

/*
 * Drives the import-contacts screen: holds the contact list, loading state and select-all state,
 * and reaches the activity, fragment and adapter only through weak references. setLoading(true)
 * starts a first-screen load; notifyContactsChanged(true) then starts the full load and posts a
 * ContactListNotifier to the UI thread. Its package-private fields are read and written directly
 * by the background tasks it schedules: FillContactListTask2, ImportContactListTask and
 * ContactAvatarLoadTask2.
 */
package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import aa.com.summit.beam.adapter.ImportContactsAdapter;
import com.meldevo.beam.views.ImportContactsFragment;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.BusinessContactEntry;
import oblafen.contacts.model.ContactFlaggedEntry;

public class ImportContactsPresenter {

    /**
     * Weak so the presenter keeps neither activity nor fragment alive; view updates are skipped
     * once a reference is cleared.
     */
    final WeakReference<Activity> activityRef;
    final WeakReference viewRef;
    final BroadworksClient photoLoader;
    WeakReference adapterRef;
    /**
     * loadMore starts a load only while this is still null; every call to loadContacts replaces
     * it.
     */
    FillContactListTask2 loadTask;
    /**
     * Raw list whose entries are cast to ContactFlaggedEntry when selecting and importing.
     */
    ArrayList contacts;
    boolean loading;
    /**
     * Read by ContactAvatarLoadTask2; nonzero turns on the avatar fade-in.
     */
    int avatarAnimMode;
    private boolean allSelected;

    public ImportContactsPresenter(Activity activity, ImportContactsFragment view) {
        this.loadTask = null;
        this.contacts = new ArrayList();

        this.activityRef = new WeakReference(activity);
        this.viewRef = new WeakReference(view);
        this.photoLoader = new BroadworksClient(activity);
    }

    public void loadContacts(boolean firstScreen) {
        Log.log("ImportContactsController: fillPersonalContactList");
        // Set before scheduling so the notifier and updateLoadingView see a load in progress.
        this.loading = true;
        this.loadTask = new FillContactListTask2(this, firstScreen);
        TaskScheduler.schedule(this.loadTask, 0);
    }

    /**
     * Starts the full load unless one is already running.
     */
    public void loadMore() {
        if (this.loadTask == null) {
            loadContacts(false);
        }
    }

    public void notifyContactsChanged(boolean firstScreen) {
        Log.log("ImportContactsController: notifyContactListChanged");
        // A finished first-screen pass triggers the full load, and the notifier is told so it
        // keeps the spinner on.
        if(firstScreen) {
            loadContacts(false);
        }

        if (this.activityRef.get() != null) {
            this.activityRef.get().runOnUiThread(new ContactListNotifier(this, firstScreen));
        }

    }

    public void finishImport() {
        ArrayList selectedItems = new ArrayList();
        if (this.allSelected) {
            // With everything selected the live list itself is handed to the import task, not a
            // filtered copy.
            selectedItems = this.contacts;
        } else {
            Iterator showGrid = this.contacts.iterator();

            while (showGrid.hasNext()) {
                ContactFlaggedEntry progressDialog = (ContactFlaggedEntry) showGrid.next();
                if (progressDialog.isFlagged) {
                    selectedItems.add(progressDialog);
                }
            }
        }

        // The progress dialog and the import run only while the fragment is alive; otherwise
        // nothing is imported.
        if (this.viewRef != null && this.viewRef.get() != null) {
            ((ImportContactsFragment) this.viewRef.get()).showProgressDialog();
            ImportContactListTask task = new ImportContactListTask(this, selectedItems);
            TaskScheduler.schedule(task, 0);
        }

    }

    public void updateLoadingView() {
        if (this.viewRef != null && this.viewRef.get() != null) {
            if (this.loading) {
                ((ImportContactsFragment) this.viewRef.get()).setProgressVisibility(View.VISIBLE);
            } else {
                ((ImportContactsFragment) this.viewRef.get()).setProgressVisibility(View.GONE);
            }
        }

    }

    public void setAvatarAnimMode(int mode) {
        this.avatarAnimMode = mode;
    }

    public ArrayList getContacts() {
        return this.contacts;
    }

    public void setContacts(ArrayList contacts) {
        this.contacts = contacts;
    }

    public void setAdapter(ImportContactsAdapter adapter) {
        this.adapterRef = new WeakReference(adapter);
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Switching loading on starts the screen's first load.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            loadContacts(true);
        }
    }

    public void setAllSelected(boolean selected, boolean applyToList) {
        if (this.viewRef.get() != null) {
            ((ImportContactsFragment) this.viewRef.get()).setSelectAllChecked(selected);
        }

        // With applyToList false only the checkbox and allSelected change and each entry keeps its
        // own flag, which finishImport then uses unless allSelected is true.
        if (applyToList) {
            Iterator iterator = this.contacts.iterator();

            while (iterator.hasNext()) {
                ContactFlaggedEntry contact = (ContactFlaggedEntry) iterator.next();
                contact.isFlagged = selected;
            }
        }

        this.allSelected = selected;
    }

    public boolean isAllSelected() {
        return this.allSelected;
    }

    public void loadAvatar(BusinessContactEntry entry, ImageView avatarView, TextView initialsView) {
        // Each call creates and executes a new task for the given views.
        new ContactAvatarLoadTask2(this, (Context) this.activityRef.get(), entry, avatarView, initialsView).execute(new Void[0]);
    }
}

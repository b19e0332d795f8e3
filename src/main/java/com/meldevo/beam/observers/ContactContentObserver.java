package com.meldevo.beam.observers;

import aa.com.summit.beam.controllers.ContactPickerController;
import aa.com.summit.beam.controllers.MessageHistoryController;
import aa.com.summit.beam.home.SettingsManager;
import aa.com.summit.beam.images.EntryCache;
import com.meldevo.beam.views.ContactCardFragment;
import com.meldevo.beam.views.ContactMainFragment;
import com.meldevo.beam.views.ContactPickerFragment;

import android.database.ContentObserver;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.meldevo.utils.Log;

import com.meldevo.beam.utils.ScreenType;

/**
 * Contact changed observer.
 *
 * Update some contacts views when the contacts content has been modified.
 */
public class ContactContentObserver extends ContentObserver {

    /**
     * Used to look up the contact fragments by tag.
     */
    private SettingsManager fragments = SettingsManager.getInstance();

    public ContactContentObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.log("ContactContentObserver: onChange, selfChange=", selfChange);
        // All steps share one try block, so an exception in an earlier step skips the later ones,
        // including the cache clear and the history reload.
        try {

            //Reload the main contacts fragment if it exists.
            Fragment mainContacts = fragments.
                                    findFragment(ScreenType.CONTACT_MAIN.name());
            // instanceof already rejects null; a fragment of another type under this tag is left
            // alone.
            if(mainContacts != null && mainContacts instanceof ContactMainFragment) {
                ((ContactMainFragment)mainContacts).propagateSearchMode(true);
            }
            //Refresh the contact card fragment if it is not resumed
            Fragment contactCard =  fragments.
                                    findFragment(ScreenType.CONTACT_CARD.name());
            // The card is refreshed only when it is not resumed; a resumed card is not touched.
            if(contactCard != null
                    && contactCard instanceof ContactCardFragment
                    && !contactCard.isResumed()) {
                ((ContactCardFragment)contactCard).refreshContact(true);
            }

            //Flag a pending favorite refresh for the picker
            Fragment contactPicker = fragments.
                                     findFragment(ScreenType.CONTACT_PICKER.name());
            if(contactPicker != null &&
               contactPicker instanceof ContactPickerFragment) {
                // Only sets a flag; the picker does the actual favorite refresh later.
                ContactPickerController.getInstance().setFavoriteRefreshPending(true);
            }

            //Clear the cached entries.
            EntryCache.getInstance().clearEntries();

            //Schedule a reload of the message history.
            MessageHistoryController.getInstance().scheduleReload(true);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}

package com.pelvatix.messaging.vzmsgs.provider;

import android.database.sqlite.SQLiteDatabase;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.Set;

/**
 * Runs once after the application database is first opened: migrates the components whose data
 * is older than UpgradeTable.VERSION and listens to the message store's load, which gives the new
 * ids of migrated messages and threads.
 */
class InitRunnable implements Runnable {
    private final AppDatabaseHelper helper;

    InitRunnable(AppDatabaseHelper helper) {
        this.helper = helper;
    }

    public void run() {
        ApplicationSettings settings = ApplicationSettings.getInstance();
        MessageStore store = settings == null ? null : settings.getMessageStore();
        // Without a store nothing is migrated and no load listener is added.
        if (store == null) {
            Logger.error(getClass(), "run: no message store");
            return;
        }
        // Set before the listener is added, because LoadListener.onLoadComplete uses it.
        AppDatabaseHelper.msgStore = store;
        SQLiteDatabase db = helper.getWritableDatabase();
        // Components already at VERSION are skipped, so running again does not migrate twice.
        Set updated = helper.getUpdatedComps(db, UpgradeTable.VERSION);
        if (!updated.contains(UpgradeTable.COMP_MAPPING)) {
            helper.offsetVmaMessages(db, UpgradeTable.COMP_MAPPING, UpgradeTable.VERSION);
        }
        if (!updated.contains(UpgradeTable.COMP_CUSTOMIZATION)) {
            helper.convertCustomizationIds();
            // Recorded only after the conversion, so an interrupted conversion is done again next
            // time.
            helper.setUpgradeVersion(db, UpgradeTable.COMP_CUSTOMIZATION, UpgradeTable.VERSION);
        }
        // Called before the listener is added because it updates helper.hasOffsetVmaMessages,
        // which LoadListener reads on each message load.
        helper.hasOffsetVmaMessages(db);
        if (helper.resyncMdb) {
            // Cleared before the resync, so one request leads to one resync.
            helper.resyncMdb = false;
            store.resyncDatabase();
        }
        // Added last, so the load's new ids are applied to data that is already migrated.
        store.addLoadListener(helper.loadListener);
        Logger.debug(getClass(), "run: done, updated = " + updated + ", offset = " + helper.hasOffsetVmaMessages);
    }
}

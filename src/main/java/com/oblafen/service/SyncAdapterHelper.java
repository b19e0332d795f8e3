/*
 * Turns on automatic contacts sync for one Android account and logs the auto-sync and master-sync
 * settings before and after the change. After registerListener adds this object to the session's
 * listener manager, an address-book sync callback from the client re-enables auto sync and
 * requests an immediate manual sync of the contacts authority. Failures while logging or
 * requesting are printed, not thrown.
 */
package com.oblafen.service;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.oblafen.service.listeners.ClientSession;
import com.oblafen.service.listeners.ListenerManager;
import com.meldevo.utils.Log;

import oblafen.contacts.AvatarListener;

public class SyncAdapterHelper implements AvatarListener {

    private final Account account;
    
    public SyncAdapterHelper(String accountName, String accountType) {
        account = new Account(accountName, accountType);
        // Logged on both sides of setSyncAutomatically so the log shows its effect. Master sync is
        // read but never changed here.
        logSyncSettings();
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        logSyncSettings();
    }

    public void registerListener(){
        ListenerManager listeners = ClientSession.getInstance().getEventListener();
        listeners.addAvatarListener(this);
    }
    
    private void logSyncSettings() {
        try {
            boolean isAutoSyncEnabled = ContentResolver.getSyncAutomatically(account,ContactsContract.AUTHORITY);
            boolean isMasterSyncEnabled = ContentResolver.getMasterSyncAutomatically();
            Log.logMessage("SyncAdapterHelper: logInfo: isAutoSyncEnabled=", isAutoSyncEnabled, ", isMasterSyncEnabled=", isMasterSyncEnabled);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onPerformAddressBookSync() {
        Log.logMessage("SyncAdapterHelper: onPerformAddressBookSync");
        try {
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
            Bundle bundle = new Bundle();
            // A manual request makes the sync framework run it even when automatic sync settings
            // would hold it back.
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            ContentResolver.requestSync(account, ContactsContract.AUTHORITY, bundle);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * These avatar callbacks have empty bodies; only the address-book sync event acts.
     */
    @Override
    public void onPollingContactsStatusChanged(int status) {

    }

    @Override
    public void onAvatarUpdated(String url) {
    }
}

/*
 * Restores server messages that have no local copy. execute first checks for a pending
 * confirmation item; if one exists, it only asks the UI for confirmation (8528). Otherwise it
 * caches the server conversation list through InitialSync.cacheConversations, then enqueues every
 * cached conversation with no full-sync limit. During that step enqueueMessage calls
 * createSyncItem once per fetched message. After a complete pass it deletes the RESTORE_ONLINE
 * event and reports status 21.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import com.shared.util.log.core.Logger;
import com.sun.mail.iap.ProtocolException;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager$IMAPConnectionManger;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAXconvFetchResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemAction;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemPriority;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemType;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

public class RestoreOnlineConnection extends InitialSync {

    public RestoreOnlineConnection(AppSettings settings,
            IMAPConnectionListener connectionListener, SyncManager$IMAPConnectionManger connectionManger) {
        super(IMAPConnectionType.RESTORE_ONLINE, settings, connectionListener, connectionManger);
    }

    /**
     * A mapping with a positive luid means the message already exists locally, so null is returned
     * and enqueueMessage skips it. count starts at 0 within each enqueueMessage call, so the first
     * 25 messages (0 to 24) get AUTORESTORE_CRITICAL and later ones get
     * AUTORESTORE_OLDER_MESSAGES.
     */
    @Override
    protected SyncItem createSyncItem(VMAXconvFetchResponse msgFetchResponse, int count) {
        SyncItem item = null;
        try {
            // The write lock is taken inside the try, so the finally releases it even if the
            // lookup throws.
            mapper.acquireWriteLock();
            VMAMapping mapping = mapper.findMappingByUid(msgFetchResponse.getUid());
            if (mapping == null || mapping.getLuid() <= 0) {// skip the event if message is present
                item = new SyncItem();
                item.type = ItemType.VMA_MSG;
                item.action = ItemAction.RESTORE;
                if (count < 25) {
                    item.priority = ItemPriority.AUTORESTORE_CRITICAL;
                } else {
                    item.priority = ItemPriority.AUTORESTORE_OLDER_MESSAGES;
                }
                item.itemId = msgFetchResponse.getUid();
            } else {
                Logger.debug(getClass(), "MESSAGE ALREADY FOUND IN LOCAL STORE. Ignoring restore for uid="
                        + msgFetchResponse.getUid());
            }
        } finally {
            mapper.releaseWriteLock();
        }
        return item;
    }


    @Override
    public int execute() {
        try {
            if (syncItemDao.hasAnyPendingItem(ItemAction.CONFIRM_RESTORE_ONLINE)) {
                // user has not read/confirmed the Restore Online service.
                Logger.debug(getClass(), "Restore Terms are not aggreed. sending notification to UI.");
                statusListener.requestUserConfirmation(8528);
            } else { // Terms has been read, start Restore Online
                int totalConversation = cacheConversations();
                // With zero server conversations, the RESTORE_ONLINE event is kept and no
                // completion status is sent, so hasPendingTask stays true.
                if (totalConversation > 0) {
                    // This is true only when the cursor opened and no cached conversation rows
                    // remain, since restore deletes each conversation only after it is fully
                    // fetched.
                    if (enqueueAllUidsForRestore()) {
                        syncItemDao.deleteEvent(ItemAction.RESTORE_ONLINE);
                        // 21: sync completed status
                        statusListener.onConnectionStatusChanged(connectionType, 21);
                    }
                } else {
                    Logger.debug(getClass(), "No Conversation found on server.");
                }
            }
        } catch (ProtocolException pre) {
            Logger.debug(getClass(), pre);
            handelProtocolError(pre);
        } catch (Exception e) {
            Logger.debug(getClass(), e);
        }
        return 0;
    }

    @Override
    public boolean hasPendingTask() {
        // Work is pending while either the restore itself or its user confirmation is queued.
        return syncItemDao.hasAnyPendingItem(ItemAction.RESTORE_ONLINE)
                || syncItemDao.hasAnyPendingItem(ItemAction.CONFIRM_RESTORE_ONLINE);
    }

    @Override
    protected void refreshConnection() {

    }

    @Override
    protected void markPendingItemsAsFailed() {

    }

    @Override
    protected void shutdown() {
        if (store != null && store.isConnected()) {
            store.signout();
        }
        // Reset so that the first batch queued by the next run is sent with notifications enabled.
        disableNotification = false;
    }

}

/*
 * Fetches attachments for messages waiting in the attachment queue and hands them to a persister
 * for saving. execute first moves deferred items into the main queue. It then repeatedly takes up
 * to MAX_FETCH_QUEUE_SIZE items and maps each server UID to a local mapping under the mapper's
 * write lock. For each mapped item it downloads the attachments from the store and saves them.
 * Saved items and items with no local message are deleted in bulk, unsaved ones are marked failed,
 * and the loop ends when the queue is empty or the task is cancelled.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import com.shared.util.log.core.Logger;
import com.sun.mail.iap.ProtocolException;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.AbstractVMAMessagePersister;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager$IMAPConnectionManger;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

public class AttachementConnection extends AbstractIMAPConnection {

    /**
     * Saves downloaded attachments against the local message that the mapping points to.
     */
    private AbstractVMAMessagePersister persister;

    public AttachementConnection(AppSettings appSettings, SyncManager$IMAPConnectionManger connectionManager,
            IMAPConnectionListener listener, AbstractVMAMessagePersister persister) {
        super(IMAPConnectionType.FETCH_ATTACHEMENT, appSettings, listener,
                false, connectionManager);
        this.persister = persister;
    }
    
    @Override
    protected void refreshConnection() {
    }

    @Override
    public boolean hasPendingTask() {
        // Pending work exists only while the attachment queue has items.
        return syncItemDao.hasPendingAttachments();
    }

    @Override
    public int execute() {
        // move all items in defferred attachement queue to main queue.
        syncItemDao.moveDefferedToAttachementQueue();

        // Each pass settles the whole batch before reading the queue again. Deletes and failures
        // are written in two bulk calls rather than one call per item.
        while (!isCancelled()) {

            List<SyncItem> events = syncItemDao.getFetchAttachementsItems(MAX_FETCH_QUEUE_SIZE);
            List<Long> attachmentsToDelete = new ArrayList<Long>();
            List<SyncItem> failedEvents = new ArrayList<SyncItem>();
            if (!events.isEmpty()) {

                for (SyncItem event : events) {
                    try {

                        // Only the mapping lookup holds the write lock, so the network fetch and
                        // the save run without it.
                        mapper.acquireWriteLock();
                        VMAMapping map;
                        try {
                            map = mapper.findMappingByUid(event.itemId);
                        } finally {
                            mapper.releaseWriteLock();
                        }
                        Logger.debug(getClass(), "attachment connection :saveAttachment findMappingByUid "
                                + event.itemId + ", is :" + map);
                        // A mapping with a zero local id has no local message to attach to, so it
                        // is treated the same as a missing mapping.
                        if (map != null && map.getLuid() != 0L) {
                            List attachments = store.getAttachments(event.itemId);
                            boolean saved = persister.saveAttachments(event, map,
                                    attachments);
                            if (saved) {
                                attachmentsToDelete.add(event.id);
                            } else {
                                failedEvents.add(event);
                            }
                        } else {
                            // no uid/luid found. message may be deleted.
                            // remove attachement item from queue.
                            attachmentsToDelete.add(event.id);
                            Logger.debug("attachment connection saveAttachment No uid or luid found for attachement, delete entry");
                        }

                    } catch (ProtocolException e) {
                        // A protocol error is passed to the shared handler as a one-item list. The
                        // event goes into neither the delete list nor the failed list.
                        Logger.error(getClass(), e);
                        List<SyncItem> list = new ArrayList<SyncItem>();
                        list.add(event);
                        handleProtocolException(list, e);
                    } catch (MessagingException e) {
                        Logger.error(getClass(), e);
                        failedEvents.add(event);
                    }
                }

                // remove processed items from the attachment queue.
                if (!attachmentsToDelete.isEmpty()) {
                    // Deleted items leave the queue, and the count is only logged.
                    int deletedCount = syncItemDao
                            .deleteEventsWithIds(attachmentsToDelete);
                    Logger.debug(getClass(), deletedCount + " deleted from Attachment queue.");
                    attachmentsToDelete.clear();
                }

                // mark the attachments that could not be saved as failed.
                if (!failedEvents.isEmpty()) {
                    // Unsaved items stay in the queue with their failure recorded, using the same
                    // true flag used for send failures.
                    int updatedCOunt = syncItemDao.updateFailedItems(failedEvents,
                            true);
                    Logger.debug(getClass(), updatedCOunt
                            + " failed from Attachment queue.");
                    failedEvents.clear();
                }
            } else {
                // no pending attachement to fetch. break the loop.
                break;
            }
        }

        return 0;
    }
    
    @Override
    protected void markPendingItemsAsFailed() {
    }

    @Override
    protected void shutdown() {
        if (store != null && store.isConnected()) {
            store.signout();
        }
    }


}

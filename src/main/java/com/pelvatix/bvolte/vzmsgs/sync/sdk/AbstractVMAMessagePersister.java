/*
 * Writes messages fetched from the sync server into the local message store and keeps the server
 * UID to local LUID mapping up to date through VMASyncMessageMapper. Subclasses decide how a
 * mapping is found, whether a message is persisted, how the local message is created and how its
 * delivery is cancelled. save either creates the local message and creates or updates the mapping,
 * or falls back to saveHeader. saveHeader pairs an unpaired mapping with the server UID and
 * applies the delete, seen and delivery flags, and applyChanges does the same for change records.
 * Mapping reads and writes run under the mapper's write lock, and a flag for a message with no
 * local copy yet is queued as a pending event on its mapping.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import android.content.Context;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.ChangedSinceMCR;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.DeliveryStatus;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAAttachment;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.PDUDao;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.pdu.PDUDaoImpl;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemPriority;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses provide the five abstract hooks; save, saveHeader and applyChanges are the entry
 * points that drive them.
 */
public abstract class AbstractVMAMessagePersister {

    protected final AppSettings settings;
    protected final Context context;
    protected final SyncItemDao syncItemDao;
    protected final VMASyncMessageMapper mapper;
    protected final PDUDao pduDao;
    protected final IMAPConnectionListener listener;
    protected final MessageStore msgStore;

    /**
     * Context, sync item DAO and message store come from the settings, the PDU DAO is built per
     * instance, and the mapper comes from VMASyncMessageMapper.getInstance().
     */
    public AbstractVMAMessagePersister(AppSettings appSettings, IMAPConnectionListener listener) {
        settings = appSettings;
        context = appSettings.getContext();
        pduDao = new PDUDaoImpl(appSettings.getContext());
        syncItemDao = appSettings.getSyncItemDao();
        this.listener = listener;
        mapper = VMASyncMessageMapper.getInstance();
        msgStore = appSettings.getMessageStore();
    }

    /**
     * Called by save after the write lock is released, and only when the message was persisted;
     * save ignores the returned value.
     */
    protected abstract boolean cancelMessageDelivery(SyncItem item, VMAMessage message);

    public abstract void moveFailedItemtoTelephony(VMAMessage request, SyncItem item);

    /**
     * save and saveHeader call this while holding the mapper's write lock; a null result means the
     * message has no mapping yet.
     */
    public abstract VMAMapping findMapping(VMAMessage vmaMsg);

    /**
     * A true result makes save create a local message; a false one sends it down the header-only
     * path. The mapping passed in may be null.
     */
    protected abstract boolean shouldPersist(SyncItem item, VMAMapping mapping, VMAMessage msg);

    /**
     * The returned value becomes the message's LUID and is written into the new or existing
     * mapping.
     */
    protected abstract long createMessage(SyncItem item, VMAMessage message, boolean showNotification);

    /**
     * Saves file into the file system and updates the database
     * 
     * @param item
     * @param mapping
     * @param attachments
     * @return false if the parts could not be persisted
     */
    public boolean saveAttachments(SyncItem item, VMAMapping mapping, List<VMAAttachment> attachments) {
        Logger.debug(this.getClass(), "saveAttachements: item = " + item + ", attachments = " + attachments);
        try {
            if (attachments != null && !attachments.isEmpty()) {
                // Incremental only when the item is neither part of a full sync or restore nor of
                // restore priority; the flag is passed on to persistParts.
                boolean isIncremental = !item.isFullSyncOrRestoreItem()
                        && !ItemPriority.isRestorePriority(item.priority);
                // A null or empty list returns true without this check, but a non-empty list is
                // refused with false when the app is not the default messaging app.
                if (settings.isDefaultMessagingApp()) {
                    pduDao.persistParts(attachments, mapping.getLuid(), settings.getMDN(), mapping.getThreadId(),
                            mapping.getUid(), isIncremental);
                } else {
                    Logger.debug(this.getClass(), "App is not set as Default. skipping persisting parts");
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Logger.error(this.getClass(), "failed to persist attachment:", e);
            Logger.error("failed to persist attachment:uid=" + item.toString(), e);
            return false;
        }

    }

    /**
     * Called by save once the message has its LUID. It queues a read event at ONDEMAND_CRITICAL
     * priority only for an incoming, unseen message in a muted local thread.
     */
    protected void checkSendReadEvent(SyncItem item, VMAMessage vmaMsg) {
        // mark unseen incoming messages of muted threads as read
        if (!vmaMsg.isFlagSent() && !vmaMsg.isFlagSeen()) {
            if (msgStore.isThreadMuted(vmaMsg.getLocalThreadId())) {
                Logger.debug(this.getClass(), vmaMsg.getLocalThreadId() + " is muted. Marking message as READ.");
                Logger.debug(this.getClass(), "READEVENT: uid=" + item.itemId + ",LUID=" + vmaMsg.getLuid());
                syncItemDao.addReadEvent(item.itemId, SyncItem.ItemPriority.ONDEMAND_CRITICAL);
            }
        }
    }

    /**
     * Saves message into the messaging storage. respectively below edge cases are handled here.</br>unpaired: new
     * message received </br>paired: message sent from desktop. </br>silent pair: message received with same '
     * {@link VMAMessage#msgid} with triggered pair request </br>Body saved Header found </br>Header saved b=>Body
     * Found </br>
     * 
     * @param item
     * @param message
     * @return
     */
    public boolean save(SyncItem item, VMAMessage message) {
        Logger.debug(getClass(), "save() request=" + item);
        boolean saved = true;
        // A null message skips all work and reports true, because saved starts out true.
        if (message != null) {
            try {
                // Delete message if already deleted
                if (message.isFlagDeleted()) {
                    Logger.debug(this.getClass(), "DELETED Message. request=" + item);
                    // A deleted message never creates a local copy; saveHeader looks the mapping
                    // up itself and then deletes the local message or queues a DELETE flag.
                    return saveHeader(item, message, null);
                }
                boolean shouldPersist = false;
                try {
                    mapper.acquireWriteLock();
                    // Looking up the mapping and deciding to persist happen under the same lock,
                    // so the choice and the mapping writes that follow cannot interleave with
                    // another writer.
                    VMAMapping mapping = findMapping(message);
                    shouldPersist = shouldPersist(item, mapping, message);
                    Logger.debug(getClass(), "WHITEBOXTESTING: VMA:  uid=" + message.getUid() + ", and time:"
                            + message.getMessageTime() + ", and msgid:" + message.getMessageId() + " MSG="
                            + message.getMessageText());
                    if (shouldPersist) {
                        final long luid = createMessage(item, message, item.showNotification());
                        // The LUID must be set before checkSendReadEvent and the mapping calls,
                        // which read it from the message.
                        message.setLuid(luid);
                        checkSendReadEvent(item, message);
                        Logger.debug(getClass(), "INCOMING: uid=" + message.getUid() + ",luid=" + luid + " MSG="
                                + message.getMessageText());
                        // With no mapping, a new one is built from the message; otherwise the
                        // existing row gets the new LUID and local thread id.
                        if (null == mapping) {
                            mapping = mapper.createVMAMapping(message);
                            Logger.debug(getClass(), "No Mapping found.CREATED NEW MAPPING=" + mapping.toString());
                        } else {
                            int count = mapper.updateLuid(mapping.getId(), luid, message.getLocalThreadId());
                            Logger.debug(getClass(), "updateLuid() count=" + count);
                        }

                        // in case of MMS download the pdu's
                        if (message.isMMS()) {
                            downloadMmsAttachments(item, message);
                        }
                        saved = true;
                    } else {
                        Logger.debug(getClass(), "Mapping found() updating headers.");
                        // persist headers
                        saved = saveHeader(item, message, mapping);
                    }
                } finally {
                    mapper.releaseWriteLock();
                }
                // done outside the write lock, only once the message was persisted
                if (shouldPersist) {
                    cancelMessageDelivery(item, message);
                }
            } catch (Exception e) {
                Logger.error(getClass(), "Failed to persit the message.", e);
                Logger.error("Failed to persit the message.uid=" + item.toString(), e);
                // Any exception makes the result false; the finally block has already released the
                // write lock.
                saved = false;
            }
        }

        return saved;
    }

    /**
     * Pairs only a mapping whose UID is still 0, storing the server UID both in memory and in the
     * database, and returns true only in that case. A mapping that already has a UID is left as it
     * is.
     */
    private boolean pairWithExisitingMessage(VMAMapping mapping, VMAMessage msg) {
        boolean ret = false;
        if (mapping.getUid() == 0L) {
            ret = true;
            mapping.setUid(msg.getUid());
            // In case of silent pairing, the msgid is preset to
            // mapping, so update both UID and
            // MESSAGE_ID
            if (mapping.getMsgid() != null) {
                mapper.updateUidAndMessageId(mapping.getId(), msg.getUid(), msg.getMessageId());
                mapping.setMsgid(msg.getMessageId());
            } else {
                mapper.updateUID(mapping.getId(), msg.getUid());
            }
            Logger.debug(getClass(), "VMAMapping: pairWithExisitingMessage return=true UID=" + msg.getUid() + ",LUID="
                    + mapping.getLuid());

        } else {
            Logger.debug(getClass(), "VMAMapping: pairWithExisitingMessage return=false");
        }
        return ret;

    }

    /**
     * Save Headers if found. <LI>Flagdeleted if found and mapping exists then delete it</LI> <LI>Mapping exists i.e
     * paired, pair with the message</LI> <LI>No associates mapping found or unpaired.</LI>
     * 
     * @param item
     * @param message
     * @param mapping
     * @return
     */
    public final boolean saveHeader(SyncItem item, VMAMessage message, VMAMapping mapping) {

        Logger.debug(this.getClass(), "saveHeaders(): item=" + item);
        // Returns false before taking the lock, so nothing is paired, flagged or created unless
        // the app is the default messaging app.
        if (!settings.isDefaultMessagingApp()) {
            Logger.debug(this.getClass(), "saveHeaders(): App is not default. return false");
            return false;
        }
        mapper.acquireWriteLock();
        try {
            if (null == mapping) {
                mapping = findMapping(message);
            }
            // For an MMS with attachments, the temporary part stored for each attachment is
            // deleted before any flags are applied.
            if (message.isMMS() && message.getAttachments().size() > 0) {
                Logger.debug(this.getClass(), "saveHeaders(): Attachments found deleting thumbnails.");
                deleteTempThumbnail(message);

            }

            if (mapping != null) {
                // Pending UI flags and the message time are applied only on the call that first
                // pairs the mapping; later calls go straight to the flags.
                if (pairWithExisitingMessage(mapping, message)) {
                    if (mapping.getPendingUievents() != 0) {
                        mapper.applyPendingUiFlags(mapping);
                    }
                    // update the time of messages already stored locally, except during full sync
                    if (mapping.getLuid() > 0 && !item.isFullSyncItem()) {
                        mapper.updateVMATime(mapping, message);
                    }
                }
                // Delete, seen and delivery flags are applied whether or not pairing happened;
                // applyFlagsChanges returns true when it does not throw.
                return applyFlagsChanges(mapping, message.isFlagDeleted(), message.isFlagSeen(),
                        message.getDeliveryReports());
            } else {
                // Mapping doesn't exists create new one
                mapping = mapper.createVMAMapping(message);
                Logger.debug(this.getClass(), "saveHeaders(): Mapping not found. created new mapping=" + mapping);
            }
            return true;
        } catch (Exception e) {
            Logger.error(this.getClass(), "saveHeaders(): req=" + item, e);
            Logger.error("failed to saveHeaders():uid=" + item.toString(), e);
        } finally {
            mapper.releaseWriteLock();
        }
        // Reached only after an exception has been caught and logged.
        return false;
    }

    /**
     * @param mapping
     * @param change
     * @return
     */
    public boolean applyChanges(VMAMapping mapping, ChangedSinceMCR change) {
        // Applies a change record to a known mapping: a mapping with no UID takes the change's UID
        // first, then the flags are applied as for headers. Any exception turns into a false
        // result.
        Logger.debug(getClass(), "APPLYCHANGES(): change=" + change + ", mapping=" + mapping);
        try {
            // Store the ChangedSinceMCR UID if no message headers found.
            if (mapping.getUid() == 0L) {
                Logger.debug(getClass(), "NO UID FOUND. updating the UID=" + change.getUID() + " for luid=" + mapping.getLuid());
                // Only the UID is stored here, unlike pairWithExisitingMessage, which can also
                // replace the message id.
                mapper.updateUID(mapping.getId(), change.getUID());
                mapping.setUid(change.getUID());
                if (mapping.getPendingUievents() != 0) {
                    mapper.applyPendingUiFlags(mapping);
                }
            }

            applyFlagsChanges(mapping, change.isDeleted(), change.isSeen(), change.getReports());
        } catch (Exception e) {
            Logger.error(getClass(), "APPLYCHANGES(): FAILED to apply the flags", e);
            return false;
        }
        Logger.debug(getClass(), "APPLYCHANGES(): SUCCESS.");
        return true;
    }

    /**
     * Precedence is delete, then sent, then seen: a deleted message is never marked read, and a
     * sent message never gets the seen flag. Flags for a message with no local copy (LUID not
     * above 0) are queued on the mapping instead. Always returns true; failures surface as
     * exceptions.
     */
    private boolean applyFlagsChanges(VMAMapping mapping, boolean flagDeleted, boolean flagSeen,
            List<DeliveryStatus> deliveryReports) {

        if (flagDeleted) {
            // if deleted local delete it.
            if (mapping.getLuid() > 0) {
                // The local message is deleted first and then its mapping row, so the message is
                // no longer tracked afterwards.
                pduDao.deleteMessage(mapping.getLuid());
                try {
                    mapper.acquireWriteLock();
                    mapper.deleteMapping(mapping.getId());
                } finally {
                    mapper.releaseWriteLock();
                }
            } else {
                Logger.debug(getClass(), "NO LUID FOUND. Queuing the DELETE flag.");
                mapper.addVMAPendingEvent(mapping.getId(), Flags.DELETE.getCode());
            }
        } else if (mapping.isSentMessage()) {
            if (mapping.getLuid() > 0) {
                // Each delivery report is applied in turn to the local copy of a sent message.
                for (DeliveryStatus status : deliveryReports) {
                    pduDao.applyDeliveryStatus(mapping, status);
                }
            } else {
                Logger.debug(getClass(), "NO LUID FOUND.Message delete from Device.");
            }
        } else if (flagSeen) {
            if (mapping.getLuid() > 0) {
                // Marks the message read only if the store does not already have it as read, which
                // avoids a redundant write.
                if (!msgStore.isMessageRead(mapping.getLuid())) {
                    pduDao.markMessageAsRead(mapping.getLuid());
                } else {
                    Logger.debug(getClass(), "applyFlagsChanges():Message Already Read.");
                }

            } else {
                Logger.debug(getClass(), "NO LUID FOUND. Queuing the READ flag.");
                Logger.debug(getClass(), "PENDING-VMA: applyFlagsChanges UID=" + mapping.getUid() + ",LUID=" + mapping.getLuid());
                mapper.addVMAPendingEvent(mapping.getId(), Flags.READ.getCode());
            }
        }
        return true;
    }

    /**
     * Queues the attachments of the message for download.
     * 
     * @param item
     * @param msg
     */
    protected void downloadMmsAttachments(SyncItem item, VMAMessage msg) {
        if (msg.getAttachments() != null && msg.getAttachments().size() > 0) {
            // One fetch event covers all the item's attachments, queued at the attachment priority
            // derived from the item's priority.
            long uid = syncItemDao.addFetchAttachmentEvent(item.itemId, item.priority.getPriorityForAttachment());
            Logger.debug(getClass(), "Attachements found queued for download. id=" + uid);
        } else {
            Logger.debug(getClass(), "No Attachements found");
        }

    }

    private void deleteTempThumbnail(VMAMessage msg) {
        // Deletes the part at each attachment's temporary URI, one pduDao call per attachment.
        ArrayList<VMAAttachment> attachments = msg.getAttachments();
        Iterator<VMAAttachment> itrAttachment = attachments.iterator();

        while (itrAttachment.hasNext()) {

            VMAAttachment vmaAttach = itrAttachment.next();
            Logger.debug(getClass(), " Attachement Found deleting temp downloaded attachements");
            pduDao.deletePart(vmaAttach.getTempPartUri());
        }
    }

}

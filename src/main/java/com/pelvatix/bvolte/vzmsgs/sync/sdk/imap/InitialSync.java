package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.shared.util.log.core.Logger;
import com.sun.mail.iap.ProtocolException;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.Source;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager$IMAPConnectionManger;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAXconvFetchResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAXconvListResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;
import com.pelvatix.messaging.vzmsgs.provider.XConversation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Base for sync connections that first cache server conversations in the XConversation table, then
 * walk each one newest-to-oldest and enqueue its messages as sync items; subclasses decide per
 * message whether an item is made.
 */
public abstract class InitialSync extends AbstractIMAPConnection {
    private final MessageStore msgStore;
    private static final int MAX_CONV_CACHE_SIZE = 50;
    private static final int MAX_MSG_QUERY_SIZE = 50;
    private static final int MAX_AGE_OF_SYNCING = 90;
    private static final String KEY_MAX_SMS_ID = "vma.maxSmsID";
    /**
     * Not final: enqueueAllUidsForMapping overwrites it from settings, and being static the new
     * value is shared by every instance.
     */
    private static long MAX_FULLSYNC_LIMIT = 1000;
    protected static String sortOrder;
    private static final int MAX_CHECKSUM_BATCH_SIZE = 10;
    private static final String VMA_MSG_COUNT = "vma.xconv.msg.count";
    private static final String VMA_LAST_PROCESSED_SMS_ID = "vma.last.processed.smsId";
    private static final String VMA_FULLSYNC_LIMIT = "vma.fullsync.limit";
    protected boolean disableNotification;
    /**
     * Set once the full sync limit is hit; it stops both the per-conversation loop and the
     * conversation loop, and is reset only when the limit applies.
     */
    private boolean exceedLimit;

    public InitialSync(IMAPConnectionType type, AppSettings settings,
            IMAPConnectionListener connectionListener, SyncManager$IMAPConnectionManger connectionManger) {
        super(type, settings, connectionListener, false, connectionManger);
        msgStore = settings.getMessageStore();
    }

    /****************************** Conversation Caching ******************************/
    public int cacheConversations() throws OperationApplicationException, RemoteException, ProtocolException {
        Logger.debug(getClass(), " Cached conversations.");
        // -1 asks the server for the first page; later pages start below the lowest uid already
        // seen.
        long startUid = -1;
        int totalConvCount = 0;
        ArrayList<ContentProviderOperation> opsArray = new ArrayList<ContentProviderOperation>();

        // Ends only on an empty page or cancellation; the server must eventually return an empty
        // list or this never stops.
        while (!isCancelled()) { // loop until no more conversations are returned
            List<VMAXconvListResponse> convResponses = store.getConversationLists(startUid,
                    MAX_CONV_CACHE_SIZE);
            if (convResponses.isEmpty()) {
                Logger.debug(getClass(), "NO MORE CONVERSATION FOUND. count=" + totalConvCount);
                break;
            }
            for (VMAXconvListResponse convResponse : convResponses) {
                totalConvCount++;
                String cid = convResponse.getConversationThreadId();
                // check server returned id is already cached
                if (!isCached(cid)) {
                    Logger.debug(getClass(), "cacheConversations() id=" + cid);
                    // build the cache object
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newInsert(XConversation.CONTENT_URI);
                    builder.withValue("cid", cid);
                    builder.withValue("max_uid", convResponse.getHighestUid());
                    opsArray.add(builder.build());
                } else {
                    Logger.debug(getClass(), "cacheConversations() Already in cache cid=" + cid);
                }
                // Paging is by highest uid minus one, so the next request excludes this
                // conversation; e.g. a last uid of 120 continues from 119.
                startUid = convResponse.getHighestUid() - 1; // prepare from last item
            }
            // One batch per page keeps each provider transaction to at most 50 inserts.
            if (!opsArray.isEmpty()) {
                SqliteWrapper.applyBatch(context, "bvolte.vma", opsArray);
                opsArray.clear();
            }
        }
        return totalConvCount;
    }

    /****************************** Restore & Full sync *************************************/
    /**
     * This method enqueues all cached conversations for restore, without the full sync limit.
     * 
     * @return status
     */
    protected boolean enqueueAllUidsForRestore() {
        // Without the limit every cached row is read, including ones marked processed, and fully
        // fetched rows are deleted instead of updated.
        return processConversations(false);// disable the limit and process all messages

    }

    /**
     * This method enqueue xconversation for fullsync.
     * 
     * @return boolean
     */
    protected boolean enqueueAllUidsForMapping() {
        boolean success = true;
        // Maximum sync limit for full sync item
        MAX_FULLSYNC_LIMIT = settings.getLongSetting(VMA_FULLSYNC_LIMIT, MAX_FULLSYNC_LIMIT);
        if (processConversations(true)) {
            // Successfully enqueue all messages
            // Delete all xconversation from queue
            SqliteWrapper.delete(context, XConversation.CONTENT_URI, "_id > 0",
                    null);
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Process the conversation for fullsync and for restore. <br>
     * exceedLimit : is true if the full sync limit was reached while enqueuing messages.
     * 
     * @param applyFullSyncLimit
     * @return boolean
     */
    private boolean processConversations(boolean applyFullSyncLimit) {
        boolean result = true;
        String where = null;
        if (applyFullSyncLimit) {
            // Only the limited path clears the flag; a restore run after a limited run would stop
            // at once if it were still true.
            exceedLimit = false;
            where = "processed = 0";
        }

        Cursor c = SqliteWrapper.query(context, XConversation.CONTENT_URI, null, where, null,
                sortOrder);
        if (c != null) {
            while (c.moveToNext()) {
                // exceedLimit can be set inside enqueueMessage for the previous conversation, so
                // this check ends the walk before the next one starts.
                if (isCancelled() || exceedLimit) {
                    Logger.debug(getClass(), "processConversations() exceedLimit=" + exceedLimit
                            + ",isCancelled()=" + isCancelled());
                    break;
                }
                XConversation conversation = XConversation.populate(c);
                try {
                    // A conversation not fully fetched is updated so its leastProcessedUid and
                    // msgCount persist for the next run.
                    if (enqueueMessage(conversation, applyFullSyncLimit)) {
                        if (applyFullSyncLimit) {
                            XConversation
                                    .update(context, conversation);
                        } else {
                            XConversation.delete(context, conversation);
                        }
                    } else {
                        XConversation.update(context, conversation);
                    }
                } catch (ProtocolException pre) {
                    handelProtocolError(pre);
                    // stop processing on protocol errors
                    break;
                } catch (Exception e) {
                    Logger.error(getClass(), "processConversations() failed.", e);
                    XConversation.update(context, conversation);
                }
            }
            c.close();
            // Hitting the limit returns true without the count check, so the caller treats the run
            // as complete and deletes the cache.
            if (exceedLimit) {
                // Do not check if all event is successfully delete from table or not
                return result;
            }
            // Check all cached conversation got processed.
            // If all conversation is not process full sync will not complete
            result = SqliteWrapper.getCount(context, XConversation.CONTENT_URI, where, null, null) == 0 ? true
                    : false;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * This method will extract all uid for <code>conversation</code> and enqueue for <br>
     * fullsync event.
     * 
     * @param conversation
     * @param applyFullSyncLimit
     * @return boolean
     */
    protected boolean enqueueMessage(XConversation conversation, boolean applyFullSyncLimit) throws ProtocolException {
        Logger.debug(getClass(), "enqueueMessage(): for conversation " + conversation);
        boolean allDone = false;
        // A conversation left part-fetched by an earlier run resumes below its last fetched uid.
        long nextUid = conversation.leastProcessedUid > 0 ? conversation.leastProcessedUid : conversation.higestUid;
        String xconvId = conversation.xConvId;
        // The running count is persisted in settings, so the full sync limit spans all
        // conversations and all runs.
        long totalValidMsgCount = settings.getLongSetting(VMA_MSG_COUNT, 0);
        Logger.debug(getClass(), "enqueueMessage(): processed message count=" + totalValidMsgCount);

        List<SyncItem> auplist = new ArrayList<SyncItem>();
        int totalCount = 0;
        while (true) {
            if (isCancelled() || exceedLimit) {
                // User cancelled or max fullsync limit reached
                break;
            }

            // extract the messages from server
            List<VMAXconvFetchResponse> msgRespList = null;
            msgRespList = store.getConversation(xconvId, nextUid, MAX_MSG_QUERY_SIZE);
            if (msgRespList.isEmpty()) {
                allDone = true; // no more message found on server
                conversation.processed = allDone;
                break;
            }
            int itemsCount = 0;
            for (VMAXconvFetchResponse msgResp : msgRespList) {
                // check limit of maximum message to process
                if (applyFullSyncLimit && ((itemsCount + totalValidMsgCount) >= MAX_FULLSYNC_LIMIT)) {
                    Logger.debug(getClass(), "enqueueMessage(): REACHED MAX LIMT. count="
                            + totalValidMsgCount + ",itemsCount=" + itemsCount);
                    exceedLimit = true;
                    break;
                }
                // create sync item
                SyncItem item = createSyncItem(msgResp, totalCount);
                // add it to sync queue
                if (item != null) {
                    auplist.add(item);
                    itemsCount++;
                }
                // Set the last uid to fetch in next operation
                nextUid = msgResp.getUid() - 1;
                totalCount++;
            }

            if (!auplist.isEmpty()) {
                // this will ensure that no operation should happen on db at the time of
                // transaction.
                mapper.acquireWriteLock();
                int count;
                try {
                    count = syncItemDao.addEventInBatch(auplist, disableNotification);
                    // Only the first batch of the whole connection may notify; later batches are
                    // silent until shutdown resets the flag.
                    if (!disableNotification) {
                        disableNotification = true;
                    }
                    auplist.clear();
                    conversation.msgCount += count;
                    totalValidMsgCount += count;
                    settings.put(VMA_MSG_COUNT, totalValidMsgCount);
                } finally {
                    mapper.releaseWriteLock();
                }
                Logger.debug(getClass(), "enqueueMessage(): vma count=" + totalValidMsgCount
                        + ",insert count=" + count + ",items Count=" + itemsCount);
            }
            // Saved after every page so an interrupted conversation resumes below the last fetched
            // uid.
            conversation.leastProcessedUid = nextUid;
        }

        Logger.debug(getClass(), "enqueueMessage(): return=" + allDone);
        return allDone;
    }

    /**
     * This method check whether conversation is present in cache table or not based on
     * <code>cid</code>.
     * 
     * @param cid
     * @return boolean
     */
    private boolean isCached(String cid) {
        Logger.debug(getClass(), "isCached() cid=" + cid);
        boolean isCached = false;
        String[] selectionArgs = { cid };
        String selection = "cid = ?";
        Cursor c = SqliteWrapper.query(context, XConversation.CONTENT_URI, null, selection,
                selectionArgs, null);
        if (c != null) {
            isCached = c.getCount() > 0 ? true : false;
            c.close();
        }
        return isCached;
    }

    /****************************** Checksum calculation *************************************/

    /**
     * This method will check the sms_checksum is completed for all SMS or not.
     * 
     * @return boolean
     */
    protected boolean isAllSmsIndexed() {
        boolean status = true;
        if (!settings.isTablet()) { // Not applicable for tablet

            if (!settings.isExistingVMASubscriber()) {
                Logger.debug(getClass(), "No need Index the SMS, New user flow.");
            } else {
                status = settings.getBooleanSetting("vma.sms.checksum.completed");
            }
        }
        return status;
    }

    /**
     * This method will generate check sum mapping for common SMS id.
     * 
     * @return always true
     */
    protected boolean createMappingForExistingSms() {
        long maxId = settings.getLongSetting(KEY_MAX_SMS_ID, -1);
        long lastKey = settings.getLongSetting(VMA_LAST_PROCESSED_SMS_ID, 0);
        // -1 means no target is stored, so the current largest SMS id becomes the goal for this
        // scan.
        if (maxId < 0) {
            // max id has been reset so get the new value
            maxId = msgStore.getMaxId(MessageType.SMS);
            settings.put(KEY_MAX_SMS_ID, maxId);
        }
        // Despite its name this date is 90 days back, per MAX_AGE_OF_SYNCING.
        Calendar fiftyDaysAgo = Calendar.getInstance();
        fiftyDaysAgo.add(Calendar.DAY_OF_MONTH, -MAX_AGE_OF_SYNCING);
        Logger.debug(getClass(), "SCANNING only 90 days older message. date="
                + fiftyDaysAgo.getTime().toString());
        long lastSyncDate = fiftyDaysAgo.getTime().getTime();
        List<MessageItem> messages = msgStore.getMessages(0, MessageType.SMS, null, lastSyncDate,
                lastKey, 0);
        if (messages != null) {
            // this will ensure that no operation should happen on db at the time of
            // transaction.
            try {
                mapper.acquireWriteLock();
                List<VMAMapping> mappings = new ArrayList<VMAMapping>();
                for (MessageItem msgItem : messages) {
                    if (msgItem.isProcessed()) {
                        mappings.add(populateSMSChecksum(msgItem));
                        lastKey = msgItem.rowId;
                        // Saving the resume key after each batch of 10 keeps a crash from redoing
                        // more than one batch.
                        if (mappings.size() == MAX_CHECKSUM_BATCH_SIZE) {
                            mapper.createMappings(mappings);
                            settings.put(VMA_LAST_PROCESSED_SMS_ID, lastKey);
                            mappings.clear();
                        }
                    }
                }
                if (!mappings.isEmpty()) {
                    mapper.createMappings(mappings);
                    settings.put(VMA_LAST_PROCESSED_SMS_ID, lastKey);
                    mappings.clear();
                }
                Logger.debug(getClass(), "Last Processed Id=" + lastKey + ", maxSmsId=" + maxId);
                // is all sms got processed or all sms is indexed than set the property
                if (lastKey >= maxId) {
                    settings.put("vma.sms.checksum.completed", true);
                    settings.removeSettings(VMA_LAST_PROCESSED_SMS_ID);
                    settings.removeSettings(KEY_MAX_SMS_ID);
                } else {
                    // set the last processed sms id to current max sms id
                    // In a new scan first starts from the max sms and find out all checksum more
                    // than this one
                    settings.put(VMA_LAST_PROCESSED_SMS_ID, maxId);
                }
            } finally {
                mapper.releaseWriteLock();
            }
        }
        return true;
    }

    /**
     * This method prepare vma mapping for message item. and the populate above information.
     * 
     * @param msgItem
     * @return VMAMapping
     */
    private VMAMapping populateSMSChecksum(MessageItem msgItem) {
        VMAMapping mapping = new VMAMapping();
        mapping.setLuid(msgItem.rowId);
        mapping.setThreadId(msgItem.threadId);
        mapping.setTimeofmessage(msgItem.time);
        mapping.setSmschecksum(mapper.computeChecksum(msgItem));
        // Outbound maps to box 1, all others to box 2.
        mapping.setMessageBox(msgItem.isOutbound() ? 1
                : 2);
        mapping.setType(1);
        mapping.setSource(Source.PHONE.getCode());
        mapping.setSourceCreatedFrom(3);
        long currentTimeMillis = System.currentTimeMillis();
        mapping.setTimeCreated(currentTimeMillis);
        mapping.setTimeUpdated(currentTimeMillis);
        return mapping;
    }

    /**
     * count is the message's position in the current conversation fetch, starting at 0.
     */
    protected abstract SyncItem createSyncItem(VMAXconvFetchResponse msgFetchResponse, int count);
}

/*
 * Declares the operations on the queue of SyncItem rows that drive the sync work. Work is queued
 * one item at a time or in batches, and pending items of a kind are read up to a count. The
 * interface also tests whether work is pending, moves deferred items back into queues, marks
 * failures, and deletes items by id, uid, action or priority range. A SyncItemListener set through
 * setSyncItemChangesListener is told of queued work, as one ItemAction or as a Set of them.
 */
package com.pelvatix.messaging.vzmsgs.provider.dao;

import com.pelvatix.messaging.vzmsgs.handset.model.CancelMessage;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemAction;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemPriority;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemType;

import java.util.List;
import java.util.Set;

/**
 * The queue of sync work (SyncItem rows).
 */
public interface SyncItemDao {
    /**
     * Told when new work is queued.
     */
    interface SyncItemListener {
        void onNewSyncItem(ItemAction itemAction);

        /**
         * Raw Set form, for telling of several actions in one call.
         */
        void onNewSyncItem(Set itemActions);
    }

    void setSyncItemChangesListener(SyncItemListener listener);

    long addEvent(SyncItem item);

    int addEventInBatch(List<SyncItem> items);

    /**
     * Overload with a disableNotification flag, for queuing a batch that the listener is not told
     * of.
     */
    int addEventInBatch(List<SyncItem> items, boolean disableNotification);

    long addEventFullSync();

    long addEventRestoreOnline();

    long addEventConfirmRestoreOnline();

    void addBackupEvent();

    long addFetchMessageEvent(long uid, ItemPriority priority, boolean wifi);

    long addFetchMessageFallBackEvent(long luid, ItemPriority priority);

    long addFetchAttachmentEvent(long uid, ItemPriority priority);

    long addReadEvent(long uid, ItemPriority priority);

    long addDeleteEvent(long uid, ItemPriority priority);

    long addConversationDelete(String recipients, long maxUid);

    long addSendSmsEvent(long luid, boolean wifi);

    long addSendMmsEvent(long luid, boolean hasAttachment, boolean wifi);

    long addHttpEvent(ItemAction action, ItemPriority priority);

    long addStarbuckHttpEvent(ItemAction action, ItemPriority priority, long luid);

    long addCancelFlagEvent(String from, String msgId, ItemType type, long uid);

    void updateCancelMsg(CancelMessage msg, boolean retry);

    void deleteCancelMsgEvent(long id);

    List<SyncItem> getFetchItems(int max);

    List<SyncItem> getFetchAttachementsItems(int max);

    List<SyncItem> getSendItems(int max);

    List<SyncItem> getPendingReadMessages(int max);

    List<SyncItem> getPendingDeletedMessages(int max);

    List<SyncItem> getHttpPendingTasks(int max);

    Set<ItemAction> getUniqueItemActions();

    boolean hasAnyPendingItem(ItemAction action);

    /**
     * Overload with a flag for whether deferred items count as pending.
     */
    boolean hasAnyPendingItem(ItemAction action, boolean includeDeffered);

    boolean hasPendingFetchItems();

    boolean hasPendingAttachments();

    boolean hasPendingSendItems();

    boolean hasPendingReadItems();

    boolean hasPendingDeleteItems();

    boolean hasSendDefferedItems();

    boolean isQueuedForFetch(long uid);

    boolean isQueuedForHeaderFetch(long uid);

    void updateSyncItem(SyncItem item);

    /**
     * retry says whether the failed item is to be tried again.
     */
    void updateFailedItem(SyncItem item, boolean retry);

    int updateFailedItems(List<SyncItem> items, boolean retry);

    void updateDefferedItemsBackToQueue();

    void moveDefferedToFetchQueue();

    void moveDefferedToAttachementQueue();

    void moveDefferedToSendQueue();

    int deleteEvent(long id);

    int deleteEvent(ItemAction action);

    /**
     * Takes the priority range as its max and min bounds.
     */
    int deleteEvents(ItemPriority max, ItemPriority min);

    int deleteEventsWithIds(List<Long> ids);

    int deleteEventsWithUids(List<Long> uids);

    int deleteFullSyncEvent();

    int deleteAutoReplyEvents();

    int deleteEnablePush();

    int deleteDisablePush();
}

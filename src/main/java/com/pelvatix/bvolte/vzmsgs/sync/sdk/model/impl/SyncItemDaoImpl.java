/*
 * Adds, takes, defers and deletes sync work rows through the content provider. Each adder builds a
 * SyncItem, turns it into ContentValues with toValues, inserts it and tells the shared listener
 * which actions arrived. Each taker filters by a group of action codes plus a priority condition
 * and reads rows back with fromCursor in a fixed column order. A failure raises retry_count and
 * may defer the row; moveBack later restores each deferred row's saved priority. Cancel requests
 * live in the separate CancelMessage table and do not notify the listener.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.model.impl;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.backup.BackupMessages;
import com.pelvatix.messaging.vzmsgs.handset.model.CancelMessage;
import com.pelvatix.messaging.vzmsgs.provider.ApplicationProvider;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemAction;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemPriority;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemType;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The sync work queue in the sync_items table. Work is taken highest priority first; failed work
 * is deferred (priority DEFFERED, its priority kept in last_priority) until its queue is moved back.
 */
public class SyncItemDaoImpl implements SyncItemDao {
    /**
     * The column order must match the indexes fromCursor reads, 0 to 6.
     */
    private static final String[] COLS = {"_id", "luid", "type", "action", "priority", "last_priority", "retry_count"};
    /**
     * Ties in priority go to the oldest row, the lowest _id.
     */
    private static final String ORDER = "priority DESC, _id";

    private final Context context;
    /**
     * Volatile so a listener set on one thread is seen by inserting threads; each use reads it
     * once into a local.
     */
    private volatile SyncItemListener listener;

    public SyncItemDaoImpl(Context context) {
        this.context = context;
    }

    public void setSyncItemChangesListener(SyncItemListener listener) {
        this.listener = listener;
    }

    private static ContentValues toValues(SyncItem item) {
        // type is stored as its enum ordinal, so reordering ItemType changes what stored rows
        // mean. action and priority are stored as their own codes.
        ContentValues values = new ContentValues(6);
        values.put("luid", item.itemId);
        values.put("type", item.type.ordinal());
        values.put("action", item.action.getValue());
        values.put("priority", item.priority.getValue());
        // A new item with no lastPriority stores its current priority there; SEND_MAX with null
        // gives last_priority = SEND_MAX's code.
        values.put("last_priority", item.lastPriority == null ? item.priority.getValue() : item.lastPriority.getValue());
        values.put("retry_count", item.retryCount);
        return values;
    }

    private static SyncItem fromCursor(Cursor c) {
        SyncItem item = new SyncItem();
        item.id = c.getLong(0);
        item.itemId = c.getLong(1);
        // An ordinal outside ItemType's range throws ArrayIndexOutOfBoundsException.
        item.type = ItemType.values()[c.getInt(2)];
        item.action = ItemAction.get(c.getInt(3));
        item.priority = ItemPriority.get(c.getInt(4));
        item.lastPriority = ItemPriority.get(c.getInt(5));
        item.retryCount = c.getInt(6);
        return item;
    }

    private void notifyNew(ItemAction action) {
        SyncItemListener l = listener;
        if (l != null) {
            l.onNewSyncItem(action);
        }
    }

    public long addEvent(SyncItem item) {
        // Returns the new row id, or -1 when the insert yields no Uri, in which case the listener
        // is not told.
        Uri uri = SqliteWrapper.insert(context, SyncItem.CONTENT_URI, toValues(item));
        if (uri == null) {
            return -1L;
        }
        notifyNew(item.action);
        return ContentUris.parseId(uri);
    }

    /**
     * Every row added this way starts with retryCount 0 and no lastPriority.
     */
    private long add(long itemId, ItemType type, ItemAction action, ItemPriority priority) {
        SyncItem item = new SyncItem();
        item.itemId = itemId;
        item.type = type;
        item.action = action;
        item.priority = priority;
        return addEvent(item);
    }

    public int addEventInBatch(List<SyncItem> items) {
        return addEventInBatch(items, false);
    }

    public int addEventInBatch(List<SyncItem> items, boolean disableNotification) {
        // One insert operation per item, applied as a single batch.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(items.size());
        HashSet<ItemAction> actions = new HashSet<ItemAction>();
        for (SyncItem item : items) {
            ops.add(ContentProviderOperation.newInsert(SyncItem.CONTENT_URI).withValues(toValues(item)).build());
            actions.add(item.action);
        }
        // The count is the number of batch results, so an empty list gives 0 and no notification.
        int count = SqliteWrapper.applyBatch(context, ApplicationProvider.AUTHORITY, ops).length;
        SyncItemListener l = listener;
        if (!disableNotification && count > 0 && l != null) {
            // The listener is told once with the distinct set of actions, not once per item.
            l.onNewSyncItem(actions);
        }
        return count;
    }

    public long addEventFullSync() {
        // Whole-mailbox work has no message, so itemId is 0.
        return add(0L, ItemType.VMA_MSG, ItemAction.FULLSYNC, ItemPriority.FULLSYNC_MAX);
    }

    public long addEventRestoreOnline() {
        return add(0L, ItemType.VMA_MSG, ItemAction.RESTORE_ONLINE, ItemPriority.RESTORE_MAX);
    }

    public long addEventConfirmRestoreOnline() {
        return add(0L, ItemType.VMA_MSG, ItemAction.CONFIRM_RESTORE_ONLINE, ItemPriority.ONDEMAND_CRITICAL);
    }

    /**
     * Queues the local messages that the server store does not have yet, in the background.
     */
    public void addBackupEvent() {
        // Returns at once; the backup runs on its own named thread and nothing waits for it.
        new Thread(new Runnable() {
            public void run() {
                new BackupMessages(context).startBackup();
            }
        }, "VMA_BACKUP").start();
    }

    public long addFetchMessageEvent(long uid, ItemPriority priority, boolean wifi) {
        // The wifi flag chooses the action variant; the priority is the caller's.
        return add(uid, ItemType.VMA_MSG, wifi ? ItemAction.FETCH_MESSAGE_WIFI : ItemAction.FETCH_MESSAGE, priority);
    }

    public long addFetchMessageFallBackEvent(long luid, ItemPriority priority) {
        return add(luid, ItemType.VMA_MSG, ItemAction.FETCH_MESSAGE_FALLBACK, priority);
    }

    public long addFetchAttachmentEvent(long uid, ItemPriority priority) {
        return add(uid, ItemType.VMA_MSG, ItemAction.FETCH_ATTACHMENT, priority);
    }

    public long addReadEvent(long uid, ItemPriority priority) {
        return add(uid, ItemType.VMA_MSG, ItemAction.READ, priority);
    }

    public long addDeleteEvent(long uid, ItemPriority priority) {
        return add(uid, ItemType.VMA_MSG, ItemAction.DELETE, priority);
    }

    /**
     * Deletes on the server a conversation's messages up to maxUid; the conversation is kept by
     * its recipients.
     */
    public long addConversationDelete(String recipients, long maxUid) {
        // Recipients containing a space after trimming count as a group: "a b" is GROUP, while " a
        // " and null are ONE_TO_ONE.
        boolean group = recipients != null && recipients.trim().contains(" ");
        SyncItem item = new SyncItem();
        item.itemId = maxUid;
        item.type = group ? ItemType.GROUP : ItemType.ONE_TO_ONE;
        item.action = ItemAction.DELETE;
        item.priority = ItemPriority.ONDEMAND_CRITICAL;
        ContentValues values = toValues(item);
        // Adds the extra convid column that toValues does not fill.
        values.put("convid", recipients);
        Uri uri = SqliteWrapper.insert(context, SyncItem.CONTENT_URI, values);
        if (uri == null) {
            return -1L;
        }
        notifyNew(ItemAction.DELETE);
        return ContentUris.parseId(uri);
    }

    public long addSendSmsEvent(long luid, boolean wifi) {
        // Sends always go in at SEND_MAX.
        return add(luid, ItemType.SMS, ItemAction.SEND_SMS, ItemPriority.SEND_MAX);
    }

    /**
     * An MMS with attachments goes after the texts queued with it.
     */
    public long addSendMmsEvent(long luid, boolean hasAttachment, boolean wifi) {
        return add(luid, ItemType.MMS, ItemAction.SEND_MMS, hasAttachment ? ItemPriority.SEND_MIN : ItemPriority.SEND_MAX);
    }

    public long addHttpEvent(ItemAction action, ItemPriority priority) {
        return add(0L, ItemType.VMA_MSG, action, priority);
    }

    public long addStarbuckHttpEvent(ItemAction action, ItemPriority priority, long luid) {
        return add(luid, ItemType.VMA_MSG, action, priority);
    }

    public long addCancelFlagEvent(String from, String msgId, ItemType type, long uid) {
        ContentValues values = new ContentValues(6);
        // retry starts at 0, and created_time is the current time in milliseconds.
        values.put("uid", uid);
        values.put("created_time", System.currentTimeMillis());
        values.put("msgid", msgId);
        values.put("from_address", from);
        values.put("msgtype", type.ordinal());
        values.put("retry", 0);
        Uri uri = SqliteWrapper.insert(context, CancelMessage.CONTENT_URI, values);
        return uri == null ? -1L : ContentUris.parseId(uri);
    }

    /**
     * Counts another try of the cancel; one that is not to be retried is dropped.
     */
    public void updateCancelMsg(CancelMessage msg, boolean retry) {
        // With retry, the stored count becomes msg.retry + 1 from the in-memory object; otherwise
        // the row is deleted.
        if (retry) {
            ContentValues values = new ContentValues(1);
            values.put("retry", msg.retry + 1);
            SqliteWrapper.update(context, ContentUris.withAppendedId(CancelMessage.CONTENT_URI, msg.id), values, null, null);
        } else {
            deleteCancelMsgEvent(msg.id);
        }
    }

    public void deleteCancelMsgEvent(long id) {
        SqliteWrapper.delete(context, ContentUris.withAppendedId(CancelMessage.CONTENT_URI, id), null, null);
    }

    // ------------------------------------------------------------------ taking work

    private static String actionsWhere(ItemAction... actions) {
        // Inlines the numeric codes, e.g. "action IN (3,7)"; no bind arguments are needed.
        StringBuilder sb = new StringBuilder("action IN (");
        for (int i = 0; i < actions.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(actions[i].getValue());
        }
        return sb.append(')').toString();
    }

    private static final String FETCH_WHERE = actionsWhere(ItemAction.FETCH_MESSAGE, ItemAction.FETCH_MESSAGE_HEADERS,
            ItemAction.FETCH_MESSAGE_WIFI, ItemAction.FETCH_MESSAGE_FALLBACK, ItemAction.RESTORE);
    private static final String ATTACHMENT_WHERE = actionsWhere(ItemAction.FETCH_ATTACHMENT);
    private static final String SEND_WHERE = actionsWhere(ItemAction.SEND_SMS, ItemAction.SEND_MMS);
    private static final String READ_WHERE = actionsWhere(ItemAction.READ);
    private static final String DELETE_WHERE = actionsWhere(ItemAction.DELETE);
    /**
     * Every action whose code is at or above SYNC_AUTOREPLY's counts as HTTP work, so this depends
     * on the numeric order of the ItemAction codes.
     */
    private static final String HTTP_WHERE = "action >= " + ItemAction.SYNC_AUTOREPLY.getValue();
    /**
     * Both fragments start with " AND " so they are appended to an action condition. QUEUED skips
     * deferred rows; DEFFERED matches only them.
     */
    private static final String QUEUED = " AND priority > " + ItemPriority.DEFFERED.getValue();
    private static final String DEFFERED = " AND priority = " + ItemPriority.DEFFERED.getValue();

    private List<SyncItem> getItems(String where, String[] args, int max) {
        ArrayList<SyncItem> items = new ArrayList<SyncItem>();
        // A max of 0 or less means no limit, since LIMIT rides on the sort clause.
        Cursor c = SqliteWrapper.query(context, SyncItem.CONTENT_URI, COLS, where, args,
                max > 0 ? ORDER + " LIMIT " + max : ORDER);
        // A null cursor yields an empty list, and the cursor is closed even if reading throws.
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    items.add(fromCursor(c));
                }
            } finally {
                c.close();
            }
        }
        return items;
    }

    private boolean hasItems(String where, String[] args) {
        return SqliteWrapper.getCount(context, SyncItem.CONTENT_URI, where, args, null) > 0;
    }

    public List<SyncItem> getFetchItems(int max) {
        return getItems(FETCH_WHERE + QUEUED, null, max);
    }

    public List<SyncItem> getFetchAttachementsItems(int max) {
        return getItems(ATTACHMENT_WHERE + QUEUED, null, max);
    }

    public List<SyncItem> getSendItems(int max) {
        return getItems(SEND_WHERE + QUEUED, null, max);
    }

    public List<SyncItem> getPendingReadMessages(int max) {
        return getItems(READ_WHERE + QUEUED, null, max);
    }

    public List<SyncItem> getPendingDeletedMessages(int max) {
        return getItems(DELETE_WHERE + QUEUED, null, max);
    }

    public List<SyncItem> getHttpPendingTasks(int max) {
        return getItems(HTTP_WHERE + QUEUED, null, max);
    }

    public Set<ItemAction> getUniqueItemActions() {
        HashSet<ItemAction> actions = new HashSet<ItemAction>();
        // DISTINCT goes into the projection, so each action code comes back once. Deferred rows
        // are left out.
        Cursor c = SqliteWrapper.query(context, SyncItem.CONTENT_URI, new String[] {"DISTINCT action"},
                "priority > " + ItemPriority.DEFFERED.getValue(), null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    ItemAction action = ItemAction.get(c.getInt(0));
                    // Codes for which ItemAction.get gives null are skipped.
                    if (action != null) {
                        actions.add(action);
                    }
                }
            } finally {
                c.close();
            }
        }
        return actions;
    }

    public boolean hasAnyPendingItem(ItemAction action) {
        return hasAnyPendingItem(action, false);
    }

    public boolean hasAnyPendingItem(ItemAction action, boolean includeDeffered) {
        // With includeDeffered the priority condition is dropped, so deferred rows count too.
        return hasItems(actionsWhere(action) + (includeDeffered ? "" : QUEUED), null);
    }

    public boolean hasPendingFetchItems() {
        return hasItems(FETCH_WHERE + QUEUED, null);
    }

    public boolean hasPendingAttachments() {
        return hasItems(ATTACHMENT_WHERE + QUEUED, null);
    }

    public boolean hasPendingSendItems() {
        return hasItems(SEND_WHERE + QUEUED, null);
    }

    public boolean hasPendingReadItems() {
        return hasItems(READ_WHERE + QUEUED, null);
    }

    public boolean hasPendingDeleteItems() {
        return hasItems(DELETE_WHERE + QUEUED, null);
    }

    public boolean hasSendDefferedItems() {
        return hasItems(SEND_WHERE + DEFFERED, null);
    }

    public boolean isQueuedForFetch(long uid) {
        // Matches with no priority condition, so a deferred fetch still counts as queued. The uid
        // is compared with the luid column.
        return hasItems(FETCH_WHERE + " AND luid = ?", new String[] {Long.toString(uid)});
    }

    public boolean isQueuedForHeaderFetch(long uid) {
        return hasItems(actionsWhere(ItemAction.FETCH_MESSAGE_HEADERS) + " AND luid = ?", new String[] {Long.toString(uid)});
    }

    // ------------------------------------------------------------------ failures and deferral

    public void updateSyncItem(SyncItem item) {
        // Rewrites every toValues column of the row with item.id, so item must come from a read
        // row.
        SqliteWrapper.update(context, ContentUris.withAppendedId(SyncItem.CONTENT_URI, item.id), toValues(item), null, null);
    }

    /**
     * Counts another try of the item; with deffer it leaves the queue until its queue is moved
     * back.
     */
    public void updateFailedItem(SyncItem item, boolean deffer) {
        // Deferral happens only once, so last_priority is never overwritten with DEFFERED. A
        // SEND_MAX item that fails twice with deffer ends with priority DEFFERED, last_priority
        // SEND_MAX and retry_count 2.
        item.retryCount++;
        if (deffer && item.priority != ItemPriority.DEFFERED) {
            item.lastPriority = item.priority;
            item.priority = ItemPriority.DEFFERED;
        }
        updateSyncItem(item);
    }

    public int updateFailedItems(List<SyncItem> items, boolean deffer) {
        for (SyncItem item : items) {
            updateFailedItem(item, deffer);
        }
        // Returns the list size, not the count of rows the updates changed.
        return items.size();
    }

    private int moveBack(String where) {
        int count = 0;
        // A max of 0 reads every deferred row in the group.
        for (SyncItem item : getItems(where + DEFFERED, null, 0)) {
            // A missing or DEFFERED saved priority falls back to INITIALSYNC_MIN, so a row moved
            // back can never stay deferred.
            item.priority = item.lastPriority == null || item.lastPriority == ItemPriority.DEFFERED
                    ? ItemPriority.INITIALSYNC_MIN : item.lastPriority;
            updateSyncItem(item);
            count++;
        }
        Logger.debug(getClass(), "moveBack: " + count + " items for " + where);
        return count;
    }

    public void updateDefferedItemsBackToQueue() {
        // The always-true condition applies moveBack to every action.
        moveBack("1 = 1");
    }

    public void moveDefferedToFetchQueue() {
        moveBack(FETCH_WHERE);
    }

    public void moveDefferedToAttachementQueue() {
        moveBack(ATTACHMENT_WHERE);
    }

    public void moveDefferedToSendQueue() {
        moveBack(SEND_WHERE);
    }

    // ------------------------------------------------------------------ deleting work

    public int deleteEvent(long id) {
        return SqliteWrapper.delete(context, ContentUris.withAppendedId(SyncItem.CONTENT_URI, id), null, null);
    }

    public int deleteEvent(ItemAction action) {
        // Removes every row with that action, deferred or not.
        return SqliteWrapper.delete(context, SyncItem.CONTENT_URI, actionsWhere(action), null);
    }

    public int deleteEvents(ItemPriority max, ItemPriority min) {
        // Both bounds are inclusive; when max's code is lower than min's, nothing matches.
        return SqliteWrapper.delete(context, SyncItem.CONTENT_URI, "priority <= ? AND priority >= ?",
                new String[] {Integer.toString(max.getValue()), Integer.toString(min.getValue())});
    }

    private int deleteIn(String column, List<Long> ids) {
        if (ids.isEmpty()) {
            return 0;
        }
        // ids [4, 9] give "_id IN (?,?)" with the arguments "4" and "9". A null element throws
        // NullPointerException.
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
            args[i] = ids.get(i).toString();
        }
        return SqliteWrapper.delete(context, SyncItem.CONTENT_URI, sb.append(')').toString(), args);
    }

    public int deleteEventsWithIds(List<Long> ids) {
        return deleteIn("_id", ids);
    }

    /**
     * Deletes the read, delete and fetch work queued for these server uids.
     */
    public int deleteEventsWithUids(List<Long> uids) {
        // The column text carries a type condition, so only VMA_MSG rows with these luids are
        // deleted and SMS or MMS send rows stay.
        return deleteIn("type = " + ItemType.VMA_MSG.ordinal() + " AND luid", uids);
    }

    public int deleteFullSyncEvent() {
        return deleteEvent(ItemAction.FULLSYNC);
    }

    public int deleteAutoReplyEvents() {
        // Deletes all three autoreply actions in a single statement.
        return SqliteWrapper.delete(context, SyncItem.CONTENT_URI,
                actionsWhere(ItemAction.ENABLE_AUTOREPLY, ItemAction.DISABLE_AUTOREPLY, ItemAction.SYNC_AUTOREPLY), null);
    }

    public int deleteEnablePush() {
        return deleteEvent(ItemAction.ENABLE_GCM);
    }

    public int deleteDisablePush() {
        return deleteEvent(ItemAction.DISABLE_GCM);
    }
}

/*
 * Queues full-sync header fetches for the server copies of local conversations. execute builds
 * conversation ids from local thread recipients and saves them as a string set in the default
 * shared preferences. For each id it fetches one page of server messages and turns those within a
 * stored uid bound into queued items. It then removes the id and writes the smaller set back, so
 * an interrupted run resumes with the ids still left. Only when the set ends up empty and the run
 * was not cancelled are full-sync events deleted and status 21 reported.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.shared.util.log.core.Logger;
import com.sun.mail.iap.ProtocolException;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.ThreadQuery;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager$IMAPConnectionManger;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAXconvFetchResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemAction;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemPriority;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InitialSyncConnection extends AbstractIMAPConnection {

    /**
     * Upper uid bound, reloaded from "vma.fullsync.last.uid" at the start of every execute; server
     * messages above it are not queued.
     */
    private long fullSyncMaxUid;
    private SharedPreferences preferences;
    private static final String[] THREADS_PROJECTION = { "_id", "recipients" };
    private MessageStore msgStore;
    /**
     * Preference key for the pending conversation id set; it is rewritten after each conversation
     * so a later run only sees unprocessed ids.
     */
    private static final String XCONVIDS = "xconvlist";

    public InitialSyncConnection(AppSettings settings, IMAPConnectionListener connectionListener,
            SyncManager$IMAPConnectionManger connectionManger) {
        super(IMAPConnectionType.FULLSYNC, settings, connectionListener, false, connectionManger);
        msgStore = settings.getMessageStore();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns null when the uid is above fullSyncMaxUid, so callers must skip nulls. execute
     * passes a 1-based position within the conversation, so positions 1 to 24 get
     * FULLSYNC_CRITICAL and 25 onward get FULLSYNCOLDER_MESSAGES.
     */
    private SyncItem createSyncItem(VMAXconvFetchResponse msgFetchResponse, int count) {
        SyncItem item = null;
        long uid = msgFetchResponse.getUid();
        if (uid <= fullSyncMaxUid) {
            item = new SyncItem();
            item.type = ItemType.VMA_MSG;
            item.action = ItemAction.FETCH_MESSAGE_HEADERS;
            item.itemId = uid;
            if (count < 25) {
                item.priority = ItemPriority.FULLSYNC_CRITICAL;
            } else {
                item.priority = ItemPriority.FULLSYNCOLDER_MESSAGES;
            }
        } else {
            Logger.debug(getClass(), "createSyncItem().uid" + uid + ">" + fullSyncMaxUid);
        }
        return item;
    }

    /**
     * Sorts the caller's list in place so that the same recipients in any order give the same id.
     * Each address is normalized with parseAdddressForChecksum, and the results are joined with
     * ";" and no trailing separator, so two recipients give "x;y". An empty list gives "", which
     * execute drops.
     */
    private String toConversationId(List<String> recipients) {
        Collections.sort(recipients);
        int count = recipients.size();
        String cid = "";
        for (int i = 0; i < count; i++) {
            cid += ApplicationSettings.parseAdddressForChecksum(recipients.get(i));
            if (count != (i + 1)) {
                cid += ";";
            }
        }
        return cid;
    }

    @Override
    public int execute() {
        try {
            fullSyncMaxUid = settings.getLongSetting("vma.fullsync.last.uid", 0l);
            List<SyncItem> auplist = new ArrayList<SyncItem>();
            // A null here means the key was never stored, which marks the first run; a stored
            // empty set skips the loop and goes straight to completion.
            Set<String> convIds = preferences.getStringSet(XCONVIDS, null);
            if (convIds == null) {
                ThreadQuery query = new ThreadQuery(context, THREADS_PROJECTION, null, null);
                Cursor c = query.runQuery(0l, 0);
                if (c != null) {
                    String cid;
                    convIds = new HashSet<String>();
                    while (c.moveToNext()) {
                        // Column 1 is "recipients" in THREADS_PROJECTION.
                        List<String> addresses = ThreadQuery.getRecipients(c.getString(1));
                        cid = toConversationId(addresses);
                        if (!TextUtils.isEmpty(cid)) {
                            convIds.add(cid);
                        }
                    }
                    // The whole set is committed before any server fetch, so a crash during
                    // fetching still leaves the list to resume from.
                    preferences.edit().putStringSet(XCONVIDS, convIds).commit();
                    c.close();
                }
            }

            Logger.debug(getClass(), "Conversations =" + convIds);
            int totalConv = convIds.size();
            int count = 0;
            int messageCount = 0;
            boolean disableNotification = false;
            List<VMAXconvFetchResponse> msgFetchResponseList = null;
            // An explicit iterator is used so it.remove() can drop each processed id while
            // looping.
            for (Iterator<String> it = convIds.iterator(); it.hasNext();) {
                String cid = it.next();
                count++;
                messageCount = 0;
                Logger.debug(getClass(), "Conversation: processing " + count + " of " + totalConv);
                // Only one call is made per conversation, with a limit of 100 messages; no further
                // pages are requested for that id.
                msgFetchResponseList = store.getConversation(cid, -1, 100);
                for (VMAXconvFetchResponse msgFetchResponse : msgFetchResponseList) {
                    messageCount++;
                    SyncItem item = createSyncItem(msgFetchResponse, messageCount);
                    if (item != null) {
                        auplist.add(item);
                    }
                }
                if (!auplist.isEmpty()) {
                    // Only the first non-empty batch of the run is added with notifications
                    // enabled; every later batch passes true.
                    syncItemDao.addEventInBatch(auplist, disableNotification);
                    auplist.clear();
                    disableNotification = true;
                }
                // remove from the set and update the shared preference
                it.remove();
                // Committed after every conversation so that progress survives an interruption
                // between conversations.
                preferences.edit().putStringSet(XCONVIDS, convIds).commit();
                Logger.debug(getClass(), "Processed conversation: " + count + "/" + totalConv + " cid="
                        + cid);
            }

            // Cancellation is only checked here, after the loop, and completion also requires
            // every id to have been removed.
            if (!isCancelled()) {
                // all conversation is processed
                if (convIds.isEmpty()) {
                    Logger.debug(getClass(), "Initial sync completed");
                    syncItemDao.deleteFullSyncEvent();
                    // 21: sync completed status
                    statusListener.onConnectionStatusChanged(connectionType, 21);
                }
            }
        } catch (ProtocolException pre) {
            Logger.error(getClass(), pre);
            // A protocol error ends the loop, so ids not yet removed stay in preferences for the
            // next run.
            handelProtocolError(pre);
        } catch (Exception e) {
            Logger.error(getClass(), "failed to complete initial sync", e);
            Logger.debug("failed to complete initial sync", e);
        }
        return 0;
    }

    @Override
    public boolean hasPendingTask() {
        // Pending work is judged only by queued FULLSYNC actions, not by the saved conversation
        // set.
        return syncItemDao.hasAnyPendingItem(ItemAction.FULLSYNC);
    }

    @Override
    protected void refreshConnection() {
    }


    @Override
    protected void markPendingItemsAsFailed() {

    }

    @Override
    protected void shutdown() {
        // Sign-out is only attempted on a connected store.
        if (store != null && store.isConnected()) {
            store.signout();
        }
    }
}

/*
 * Drains the fetch queue of sync items in batches, downloads full messages or headers from the
 * IMAP store, and hands each result to a persister. execute loops until the queue is empty. On
 * each pass it checks for cancellation, sends XType, and compares the auto-forward and auto-reply
 * change counts from the mailbox select response. It then splits the next batch into full-message
 * items and header items. Each batch matches server responses to items by UID, deletes the queue
 * events that succeeded or got no response, and marks the rest failed. Header saves run under the
 * mapper's write lock, one item at a time, and can requeue a message for a full download.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import com.shared.util.log.core.Logger;
import com.sun.mail.iap.ProtocolException;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.AbstractVMAMessagePersister;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager$IMAPConnectionManger;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VmaSelectResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.AppUtils;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.mail.MessagingException;

/**
 * Responsible for downloading messages from the server.
 * 
 */
public class FetchConnection extends AbstractIMAPConnection implements Comparator<VMAMessage> {

    /**
     * Receives each downloaded message or header; its boolean result decides whether the queue
     * event is deleted or marked as failed.
     */
    private AbstractVMAMessagePersister persister;
    /**
     * 
     * Parameterised Constructor
     * 
     * @param appSettings
     * @param connListener
     * @param persister
     * @param networkListener
     */
    public FetchConnection(AppSettings appSettings, SyncManager$IMAPConnectionManger connListener, AbstractVMAMessagePersister persister,
            IMAPConnectionListener networkListener) {
        super(IMAPConnectionType.FETCH, appSettings, networkListener, false, connListener);
        this.persister = persister;
        // Non-tablet devices fetch the header plus the message text through getUidsNoThumbnail;
        // tablets fetch headers only.
        headerAndTextFetch = !appSettings.isTablet();
    }

    /**
     * Read only by fetchHeaders to pick which store call it makes; it is set once, in the
     * constructor.
     */
    private boolean headerAndTextFetch;

    @Override
    protected void shutdown() {
        // Signing out needs a live connection, so this does nothing when the store was never
        // created or has already disconnected.
        if (store == null || !store.isConnected()) {
            return;
        }
        store.signout();
    }

    /**
     * Main method. Execute this method to start the fetch connection
     */
    @Override
    public int execute() {
        try {
            Logger.debug(getClass(), "Fetch ");
            // Deferred items are moved into the fetch queue once, before the loop, so this run
            // picks them up with the rest.
            syncItemDao.moveDefferedToFetchQueue();
            ArrayList<SyncItem> msgItems = new ArrayList<SyncItem>();
            ArrayList<SyncItem> headerItems = new ArrayList<SyncItem>();
            // The loop ends only on cancellation, on an empty batch, or when a ProtocolException
            // escapes one of the calls.
            for (;;) {
                if (isCancelled()) {
                    return 0;
                }
                sendXType();
                
                // The settings check needs a select response, so it is skipped while mailbox is
                // null.
                if(mailbox != null){
                	updateAutoForwardAndReplychanges(mailbox);
                }
                

                List<SyncItem> items = syncItemDao.getFetchItems(MAX_FETCH_QUEUE_SIZE);
                if (items.isEmpty()) {
                    Logger.debug(getClass(), " No more queued Items found.");
                    break;
                }

                // Example: a batch of five items with two header fetches gives three full-message
                // items and two header items; full messages are fetched first.
                for (SyncItem i : items) {
                    if (i.isHeaderFetch()) {
                        headerItems.add(i);
                    } else {
                        msgItems.add(i);
                    }
                }

                if (!msgItems.isEmpty()) {
                    fetchMessages(msgItems);
                    // Both lists are reused on every pass, so clearing them stops the next pass
                    // from sending this batch again.
                    msgItems.clear();
                }

                if (!headerItems.isEmpty()) {
                    fetchHeaders(headerItems);
                    headerItems.clear();
                }
            }
        } catch (ProtocolException e) {
            // Any ProtocolException raised outside the batch methods ends the whole run; execute
            // returns 0 on every path.
            handleProtocolException(e);
        }
        return 0;
    }

    /**
     * Downloads the headers only
     * 
     * @param items
     */
    private void fetchHeaders(ArrayList<SyncItem> items) {
        Logger.debug(getClass(), "fetchHeaders() itemCount=" + items.size());
        try {
            List<Long> itemsFetched = new ArrayList<Long>();
            List<SyncItem> itemsFailed = new ArrayList<SyncItem>();

            // The UID array follows the order of items, one entry per item.
            long[] uids = toUIDS(items);
            List<VMAMessage> msgs = null;
            if (headerAndTextFetch) {
               msgs = store.getUidsNoThumbnail(uids);// works like headers only but downloads message text.
            } else {
               msgs = store.getUidsHeaders(uids);
            }
            for (SyncItem item : items) {
                VMAMessage m = getResponse(msgs, item.itemId);
                // A UID the server did not return is treated as an expired message, and its event
                // is deleted rather than retried.
                if (m == null) {
                	Logger.debug(getClass(), "90 days Expired Message. No Response from server." + item.id);
                    itemsFetched.add(item.id);
                    continue;
                }

                try {
                    // The lock covers both the mapping lookup and the save for this one item; the
                    // finally block releases it even if saveHeader throws.
                    mapper.acquireWriteLock();

                    // 1 = sent, 2 = received
                    int type = m.isFlagSent() ? 1 : 2;

                    VMAMapping mapping = mapper.findBy(m.getUid(), m.getMessageId(), type);
                    Logger.debug(getClass(), "fetchEntireMessage(): mapping=" + mapping);
                    // A full download is queued only when no local mapping exists and
                    // fetchEntireMessage agrees. The new event carries the item's priority, and
                    // the header item itself is counted as done.
                    if ((mapping == null) && (fetchEntireMessage(item, m))) {
                        Logger.debug(getClass(), "fetchHeaders(): Message sent/received from linked device. Fetch the entire messsage.");
                        Logger.debug(getClass(), "fetchHeaders(): Message sent from linked device. Fetch the entire messsage.");
                        syncItemDao.addFetchMessageEvent(m.getUid(), item.priority, true);
                        itemsFetched.add(item.id);
                        continue;
                    }
                    // mapping may be null here and is passed on unchanged to the persister.
                    if (persister.saveHeader(item, m, mapping)) {
                        itemsFetched.add(item.id);
                    } else {
                        // failed to save the header
                        itemsFailed.add(item);
                    }
                } finally {
                    mapper.releaseWriteLock();
                }
            }

            if (!itemsFetched.isEmpty()) {
                if (DEBUG_CRASH_ME) {
                    Logger.debug(getClass(), "Simulating crash");
                    AppUtils.simulateCrash(context, getClass() + "Simulating crash before deleting queue.", true);
                }

                // All deletions happen in one call after the loop, and the crash simulation sits
                // just before it, so a crash at that point leaves the whole batch still queued.
                int count = syncItemDao.deleteEventsWithIds(itemsFetched);
                Logger.debug(getClass(), count + " deleted from sync queue");
            }

            if (!itemsFailed.isEmpty()) {
                syncItemDao.updateFailedItems(itemsFailed, true);
            }
        } catch (ProtocolException e) {
            // A ProtocolException is handed to the superclass handler together with the whole
            // batch.
            handleProtocolException(items, e);
        } catch (IOException e) {
            Logger.error(getClass(), "fetchMessages():", e);
            // An IOException marks the whole batch failed with the flag false, while a
            // MessagingException uses true.
            syncItemDao.updateFailedItems(items, false);
        } catch (MessagingException e) {
            Logger.error(getClass(), "fetchMessages():", e);
            syncItemDao.updateFailedItems(items, true);
        }
    }

    /**
     * 
     * Check if we need to fetch the messag-text from server.
     * 
     * @param item
     *            SyncItem
     * @param m
     *            IMAP Msg
     * @return True/False
     */
    private boolean fetchEntireMessage(SyncItem item, VMAMessage m) {
        // Handset traces: a restore, full-sync or deleted message gives false; a sent message from
        // a secondary device gives true; a received SMS gives true; anything else, such as MMS,
        // gives false. On other devices, only a sent message that is not a restore or full-sync
        // item gives true.
        boolean fetch = false;
        if (settings.isHandset()) {
            if (item.isFullSyncOrRestoreItem() || m.isFlagDeleted()) {
                Logger.debug(getClass(), "fetchEntireMessage(): Restore/InitialSync items.");
                fetch = false;
            } else {
                if (m.isFlagSent() && m.isSentFromSecondaryDevice()) {
                    Logger.debug(getClass(), "fetchEntireMessage(): Msg sent from secondary device");
                    fetch = true;
                } else if (m.isSMS() && !m.isFlagSent()) {
                    Logger.debug(getClass(), "fetchEntireMessage(): Received SMS");
                    fetch = true;
                } else {
                    Logger.debug(getClass(), "fetchEntireMessage(): Sent/Received MMS ");
                    fetch = false;
                }
            }
        } else {
            if (m.isFlagSent() && !item.isFullSyncOrRestoreItem()) {
                fetch = true;
            } else {
                fetch = false;
            }
        }
        Logger.debug(getClass(), "fetchEntireMessage(): return=" + fetch + ",uid=" + item.itemId + ",isDeleted Msg=" + m.isFlagDeleted());
        return fetch;
    }

    private void handle499Error(SyncItem item, ProtocolException e) throws ProtocolException {
        // Any status other than 499 is rethrown to the caller; a 499 status removes the item's
        // queue event instead.
        if (e == null || e.getResponse() == null || store.getStatusCode(e.getResponse().getRest()) != 499) {
            throw e;
        } else {
            int count = syncItemDao.deleteEvent(item.id);
            Logger.error(getClass(), " ERROR 499: MARKED ITEM AS FAILED." + "item" + item + ",count=" + count);
        }
    }

    /**
     * Downloads the Messages
     * 
     * @param items
     */
    private void fetchMessages(ArrayList<SyncItem> items) {
        try {
            List<Long> itemsFetched = new ArrayList<Long>();
            List<SyncItem> itemsFailed = new ArrayList<SyncItem>();

            long[] uids = toUIDS(items);
            List<VMAMessage> msgs = store.getUids(uids);
           // Responses are ordered by descending UID with compare below; the save loop still walks
           // items in their own order.
           Collections.sort(msgs, this);
           
            for (SyncItem item : items) {
                VMAMessage m = getResponse(msgs, item.itemId);
                // As with headers, a missing server response counts as an expired message and its
                // event is deleted.
                if (m == null) {
                    Logger.debug(getClass(), "No response from server. marking items as 90 days old");
                    itemsFetched.add(item.id);
                    continue;
                }

                if (persister.save(item, m)) {
                    itemsFetched.add(item.id);
                } else {
                    itemsFailed.add(item);
                    // A message that fails to save is also passed to moveFailedItemtoTelephony
                    // before its item is marked failed.
                    persister.moveFailedItemtoTelephony(m, item);
                }
            }

            if (itemsFetched.isEmpty() == false) {
                if (DEBUG_CRASH_ME) {
                    Logger.debug(getClass(), "Simulating crash");
                    AppUtils.simulateCrash(context, getClass() + "Simulating crash before deleting queue.", true);
                }

                int count = syncItemDao.deleteEventsWithIds(itemsFetched);
                Logger.debug(getClass(), count + " deleted from sync queue.");
                itemsFetched.clear();
            }

            if (itemsFailed.isEmpty() == false) {
                // Failed items are marked with the flag true, the same value the
                // MessagingException path uses.
                syncItemDao.updateFailedItems(itemsFailed, true);
                itemsFailed.clear();
            }
        } catch (ProtocolException e) {
            handleProtocolException(items, e);
        } catch (IOException e) {
            Logger.error(getClass(), "fetchMessages():", e);
            syncItemDao.updateFailedItems(items, false);
        } catch (MessagingException e) {
            Logger.error(getClass(), "fetchMessages():", e);
            syncItemDao.updateFailedItems(items, true);
        }
    }

    /**
     * Get the server response for the given uid
     * 
     * @param responses
     * @param uid
     * @return
     */
    private VMAMessage getResponse(List<VMAMessage> responses, long uid) {
        // This is a linear scan, so each batch costs items times responses; if two responses share
        // a UID, the first one wins.
        for (VMAMessage response : responses) {
            if (uid == response.getUid()) {
                return response;
            }
        }
        return null;
    }

    /**
     * Returns the uids of messages
     * 
     * @param messages
     * @return
     */
    private long[] toUIDS(List<SyncItem> messages) {
        // The array length equals the list size, and the order is kept so each index matches the
        // same item.
        long[] uids = new long[messages.size()];
        int i = 0;
        for (SyncItem item : messages) {
            uids[i++] = item.itemId;
        }
        return uids;
    }

    @Override
    protected void refreshConnection() {
        try {
            if (store != null) {
                // The CAPABILITY command is only a round trip that refreshes the connection; an
                // IOException from it is ignored.
                store.capability();
            }
        } catch (ProtocolException e) {
            handleProtocolException(e);
        } catch (IOException e) {
            // Just for refresh. No need to handle any io exceptions
        }
    }

    @Override
    protected void markPendingItemsAsFailed() {
    }

    @Override
    public boolean hasPendingTask() {
        // Work is pending if the fetch queue still has items or the typing queue is not empty.
        return syncItemDao.hasPendingFetchItems() || !typingQueue.isEmpty();
    }

	@Override
	// sort the messages. Descending order sort .
	public int compare(VMAMessage lhs, VMAMessage rhs) {
		// Example: UIDs 10 and 20 give 1, so the message with UID 20 sorts ahead of the one with
		// UID 10.
		if (lhs.getUid() == rhs.getUid()) {
			return 0;
		} else if (lhs.getUid() < rhs.getUid()) {
			return 1; 
		} else {
			return -1;
		}
	}
	
	/*
	 * Check if AutoForward or auto reply settings has been changed through 
	 * web interface, if yes then update current settings.
	 */
	private void updateAutoForwardAndReplychanges(VmaSelectResponse selectRes){
		Logger.debug(getClass(), "updateAutoForwardAndReplychanges is called");
		// The server's change counts act as sync anchors and are compared with the values stored
		// locally.
		long serverAutoFwdSyncAnchor = selectRes.getAutoForwardChangeCount();
		long serverAutoReplySyncAnchor = selectRes.getAutoReplyChangeCount();
		
		// A missing local anchor reads as 0, so any nonzero server count triggers an update the
		// first time.
		long localAutoForwardSyncAnchor = settings.getLongSetting("vma.auto.forward.syncanchor", 0L);
		long localAutoReplySyncAnchor = settings.getLongSetting("vma.auto.reply.syncanchor", 0L);
		
		// A difference in either anchor stores both server values and queues one SYNC_AUTOREPLY
		// HTTP event. Example: a local forward anchor of 3 and a server anchor of 4 store 4 and
		// add the event; the next pass finds them equal and adds nothing.
		if(localAutoForwardSyncAnchor != serverAutoFwdSyncAnchor || localAutoReplySyncAnchor != serverAutoReplySyncAnchor){
			Logger.debug("Changes found on auto reply settings. Sync anchor: our=." + localAutoReplySyncAnchor + ",server=" + serverAutoReplySyncAnchor);
			Logger.debug("Changes found on auto forward settings. Sync anchor: our=." + localAutoForwardSyncAnchor + ",server=" + serverAutoFwdSyncAnchor);
			//Update local sync anchor.
			settings.put("vma.auto.reply.syncanchor", serverAutoReplySyncAnchor);
			settings.put("vma.auto.forward.syncanchor", serverAutoFwdSyncAnchor);			
			//Add HTTP Queue Item.			
			syncItemDao.addHttpEvent(SyncItem.ItemAction.SYNC_AUTOREPLY, SyncItem.ItemPriority.SYNC_AUTOREPLY);
		}else{
			Logger.debug("No changes found on auto reply settings. Sync anchor: our=." + localAutoReplySyncAnchor + ",server=" + serverAutoReplySyncAnchor);
			Logger.debug("No changes found on auto forward settings. Sync anchor: our=." + localAutoForwardSyncAnchor + ",server=" + serverAutoFwdSyncAnchor);
		}
			
	}
}

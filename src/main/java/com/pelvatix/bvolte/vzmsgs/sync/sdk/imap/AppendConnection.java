/*
 * Drains the outgoing queue of SMS and MMS items over an IMAP store. execute takes batches of five
 * from the sync item DAO and sends each one through sendSms or sendMms, which return whether the
 * queue entry can be deleted. When a send succeeds, the store returns a server message id. The
 * local PDU then moves to sent, and a mapping from the local id to the server id is created or
 * updated under the mapper's write lock. Server status codes 451, 453, 454, 458 and 460 fail the
 * PDU and notify the status listener; other protocol errors go to the shared protocol error
 * handler.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import com.shared.util.log.core.Logger;
import com.sun.mail.iap.ProtocolException;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.Source;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager$IMAPConnectionManger;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.PDUDao;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.pdu.PDUDaoImpl;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppendConnection extends AbstractIMAPConnection {

    /**
     * Reads outgoing PDUs and moves them between outbox, sent and send-failed states.
     */
    private PDUDao pduDao;
    /**
     * 1 when the settings report a handset, otherwise 2; it is set on every outgoing message and
     * passed to updateSentMessage.
     */
    private int transportType;

    public AppendConnection(AppSettings appSettings,
            SyncManager$IMAPConnectionManger connectionManager, IMAPConnectionListener listener) {
        super(IMAPConnectionType.APPEND, appSettings, listener, true,
                connectionManager);
        pduDao = new PDUDaoImpl(appSettings.getContext());
        transportType = appSettings.isHandset() ? 1 : 2;
    }

    @Override
    protected void refreshConnection() {
        Logger.debug(getClass(), "refreshConnection()");
        try {
            // A CAPABILITY command is issued only on a live connection. Protocol errors go to the
            // shared handler, and an I/O failure is caught with no further action.
            if (store != null && store.isConnected()) {
                store.capability();
            } else {
                Logger.debug(getClass(), "IGNORING Refresh. NO IMAP Connection found.");
            }
        } catch (ProtocolException e) {
            handelProtocolError(e);
        } catch (IOException e) {
        }
    }

    @Override
    public boolean hasPendingTask() {
        // Work is pending if the send queue has items, the typing queue is not empty, or deferred
        // send items exist.
        return syncItemDao.hasPendingSendItems() || !typingQueue.isEmpty()
                || syncItemDao.hasSendDefferedItems();
    }

    @Override
    protected void markPendingItemsAsFailed() {
        // Fails every queued send item in batches of five: SMS PDUs move to failed with 4 and MMS
        // PDUs with 224, and then the whole batch is passed to updateFailedItems. The loop stops
        // only when getSendItems(5) returns an empty list.
        if (hasPendingTask()) {
            List<SyncItem> itemList;
            do {
                itemList = new ArrayList<>();
                List<SyncItem> items = syncItemDao.getSendItems(5);
                if (items.isEmpty()) {
                    break;
                }
                for (SyncItem item : items) {
                    itemList.add(item);
                    if (item.isSMS()) {
                        pduDao.moveSMStoSendFailed(item.itemId, 4);
                    } else if (item.isMMS()) {
                        pduDao.moveMMStoSendFailed(item.itemId, 224);
                    }
                }

                syncItemDao.updateFailedItems(itemList, true);
            } while (true);
        }
    }

    @Override
    public int execute() throws IOException {

        Logger.debug(getClass(), "execute");

        // move all items in defferred queue to send queue.
        syncItemDao.moveDefferedToSendQueue();

        // Each pass first calls sendXType and then takes up to five queued items. A non-empty
        // batch loops again, and an empty batch reaches the break and returns 0.
        while (!isCancelled()) {
            try {

                sendXType();

                List<SyncItem> items = syncItemDao.getSendItems(5);
                if (items.size() > 0) {
                    for (SyncItem item : items) {
                        try {
                            boolean deleteItem = false;
                            // Items that are neither SMS nor MMS are skipped with continue and
                            // stay in the queue untouched.
                            if (item.isSMS()) {
                                deleteItem = sendSms(item);
                            } else if (item.isMMS()) {
                                deleteItem = sendMms(item);
                            } else {
                                continue;
                            }

                            // True means one of four things: the message was sent, it was already
                            // mapped, its PDU no longer exists, or the server rejected it with one
                            // of the handled status codes.
                            if (deleteItem) {
                                syncItemDao.deleteEvent(item.id);
                            } else {
                                // After the retry count reaches 3 the PDU is marked failed and
                                // the queue item is removed.
                                if (item.retryCount >= 3) {
                                    // update pdu as send failed.
                                    markAsFailed(item);
                                    syncItemDao.deleteEvent(item.id);
                                } else {
                                    // The item stays queued with its failure recorded. The true
                                    // flag is passed for every failure except an I/O error.
                                    syncItemDao.updateFailedItem(item, true);
                                }
                            }
                        } catch (ProtocolException e) {
                            // A protocol error fails only this item, and the batch continues with
                            // the next one.
                            handelProtocolError(e);
                            Logger.error(getClass(),
                                    "Failed to send item=" + item + ",error=" + e.getMessage(), e);
                            syncItemDao.updateFailedItem(item, true);
                        } catch (IOException e) {
                            Logger.error(getClass(),
                                    "Failed to send item=" + item + ",error=" + e.getMessage(), e);
                            // An I/O error is recorded with false and rethrown, which ends execute
                            // for the caller.
                            syncItemDao.updateFailedItem(item, false);
                            throw e;
                        } catch (Exception e) {
                            Logger.error(getClass(),
                                    "Failed to send item=" + item + ",error=" + e.getMessage(), e);
                            syncItemDao.updateFailedItem(item, true);
                        }
                    }
                    continue;
                } else {
                    Logger.debug(getClass(), "No Items in send queue.");
                }
            } catch (ProtocolException e) {
                // A protocol error outside the per-item handling, such as one from sendXType or
                // the queue read, makes execute return 1 instead of 0.
                Logger.debug(getClass(), e);
                handelProtocolError(e);
                return 1;
            }
            break;
        }

        return 0;
    }

    private boolean sendSms(SyncItem item) throws ProtocolException {

        boolean deleteItem = false;
        long itemId = item.itemId;
        Logger.debug(getClass(), "sendSms: syncItem = " + item);

        // An existing server message id for this local id means the message was already sent, so
        // the queue entry is simply dropped.
        if (mapper.getMessageId(itemId) == null) {
            VMAMessage msg = pduDao.getSMS(item.itemId);
            if (msg != null) {
                try {
                    // The temporary id built by getTempSendMessageId is replaced with the server
                    // id once the send succeeds.
                    msg.setMessageId(getTempSendMessageId(item, msg));
                    msg.setMessageType(1);
                    msg.setMessageSource(Source.IMAP);
                    msg.setTransportType(transportType);

                    // The PDU moves to the outbox before the send; on success it moves on to sent.
                    pduDao.moveSMStoOutbox(item.itemId);

                    Logger.debug(getClass(),
                            "sendSms: addrs = " + msg.getToAddrs() + ", msg = "
                                    + msg.getMessageText());
                    String msgId = store.sendSMS(msg);
                    if (msgId != null) {
                        Logger.debug(getClass(), "sendSms: messageId=" + msgId);
                        pduDao.moveSMStoSent(itemId, -1);
                        msg.setMessageId(msgId);
                        VMAMapping map;
                        // The lookup and the create-or-update run under the write lock, and
                        // finally releases it even if either call throws.
                        mapper.acquireWriteLock();
                        try {
                            map = mapper.findMappingByLuid(itemId);
                            if (map == null) {
                                mapper.createSentMapping(msg);
                            } else {
                                mapper.updateSentMessage(map.getId(), msgId, transportType);
                            }
                        } finally {
                            mapper.releaseWriteLock();
                        }
                        deleteItem = true;
                    } else {
                        Logger.debug(getClass(), "sendSms: send failed, returing false");
                    }
                } catch (ProtocolException e) {
                    Logger.error(getClass(),
                            "sendSms: send failed, returing false, error=" + e.getMessage(), e);
                    // A matched server rejection fails the PDU, notifies the listener and deletes
                    // the entry. Any other protocol error is rethrown so execute records the
                    // failure and calls the shared handler.
                    if (isSendItemError(e)) {
                        if (handleSendError(e, item)) {
                            deleteItem = true;
                        }
                    } else {
                        throw e;
                    }
                }
            } else {
                // If the PDU has no database row, there is nothing to send, so the entry is
                // deleted.
                Logger.debug(getClass(), "sendSms: not found in database, returing true");
                deleteItem = true;
            }
        } else {
            Logger.debug(getClass(), "sendSms: msg already sent, returning true");
            deleteItem = true;
        }
        return deleteItem;
    }

    private boolean handleSendError(ProtocolException e, SyncItem item) {
        boolean handled = true;
        // The status code is parsed from the rest of the server response. Each known code fails
        // the item and reports 9000 plus the code, so 451 becomes 9451. Callers here first check
        // isSendItemError, which matches the same five codes, so the default branch is not reached
        // from this class.
        switch (store.getStatusCode(e.getResponse().getRest())) {
            case 451:
                markAsFailed(item);
                // call failed status callback.
                statusListener.onMessageSendError(item, 9451);
                break;
            case 453:
                markAsFailed(item);
                statusListener.onMessageSendError(item, 9453);
                break;
            case 454:
                markAsFailed(item);
                statusListener.onMessageSendError(item, 9454);
                break;
            case 458:
                markAsFailed(item);
                statusListener.onMessageSendError(item, 9458);
                break;
            case 460:
                markAsFailed(item);
                statusListener.onMessageSendError(item, 9460);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private void markAsFailed(SyncItem item) {
        // Anything that is not SMS is handled as MMS and moves to failed with 224.
        if (item.isSMS()) {
            pduDao.moveSMStoSendFailed(item.itemId, 4);
        } else {
            pduDao.moveMMStoSendFailed(item.itemId, 224);
        }
    }

    private boolean isSendItemError(ProtocolException e) {
        boolean result = false;
        // The code set must match the cases in handleSendError so that every matched error is
        // marked handled.
        switch (store.getStatusCode(e.getResponse().getRest())) {
            case 451:
            case 453:
            case 454:
            case 458:
            case 460:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Differs from sendSms in three ways. There is no outbox step. The PDU moves to sent with the
     * server id and 128 after the mapping is written. Protocol errors other than item rejections
     * go to handelProtocolError here instead of being rethrown, so the method returns false and
     * execute counts a retry.
     */
    private boolean sendMms(SyncItem item) throws IOException {
        boolean deleteItem = false;
        long itemId = item.itemId;
        Logger.debug(getClass(), "sendMms: syncItem = " + item);

        if (mapper.getMessageId(itemId) == null) {
            VMAMessage msg = pduDao.getMms(itemId);
            if (msg != null) {
                try {

                    msg.setMessageId(getTempSendMessageId(item, msg));
                    msg.setMessageType(2);
                    msg.setMessageSource(Source.IMAP);
                    msg.setTransportType(transportType);

                    String msgId = store.sendMMS(msg);
                    if (msgId != null) {
                        Logger.debug(getClass(), "sendMms: MMS sent, messageId=" + msgId);
                        msg.setMessageId(msgId);
                        VMAMapping map;
                        mapper.acquireWriteLock();
                        try {
                            map = mapper.findMappingByLuid(itemId);
                            if (map == null) {
                                mapper.createSentMapping(msg);
                            } else {
                                mapper.updateSentMessage(map.getId(), msgId, transportType);
                            }
                        } finally {
                            mapper.releaseWriteLock();
                        }
                        pduDao.moveMMStoSent(itemId, msgId, 128);
                        deleteItem = true;
                    } else {
                        Logger.debug(getClass(), "sendMms: send failed, returing false");
                    }
                } catch (ProtocolException e) {
                    Logger.error(getClass(),
                            "sendMms: send failed, returing false, error=" + e.getMessage(), e);
                    if (isSendItemError(e)) {
                        if (handleSendError(e, item)) {
                            deleteItem = true;
                        }
                    } else {
                        handelProtocolError(e);
                    }
                }
            } else {
                Logger.debug(getClass(), "sendMms: msg not found, returing true.");
                deleteItem = true;
            }
        } else {
            Logger.debug(getClass(), "sendMms: msg already sent, returning true");
            deleteItem = true;
        }
        return deleteItem;

    }

    protected String getTempSendMessageId(SyncItem item, VMAMessage msg) {
        // Builds a unique id from the item id, item type and message time in milliseconds; for
        // example, item 42 of type 3 at time 1000 gives "42-3-1000".
        StringBuilder id = new StringBuilder();
        id.append(item.itemId);
        id.append("-");
        id.append(item.type);
        id.append("-");
        id.append(msg.getMessageTime().getTime());
        return id.toString();
    }

    @Override
    protected void shutdown() {
        // Signs out only when a connected store exists, so shutting down an unconnected instance
        // does nothing.
        if (store != null && store.isConnected()) {
            store.signout();
        }
    }
}

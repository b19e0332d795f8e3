/*
 * Maps between the message store's rows and the sync's VMAMessage objects. Reads take a
 * MessageItem from the store and turn it into a VMAMessage. Writes turn a VMAMessage into
 * ContentValues or store arguments and hand them to the store, and most of them pass TOKEN.
 * getStore() takes the store from the ApplicationSettings singleton on every call, so that
 * singleton and its store must be set before any method here runs. An MMS is added in two calls:
 * createNewMms stores its text and addresses, and persistParts later stores its attachments under
 * the luid that createNewMms returned.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.pdu;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.db.Media;
import com.pelvatix.bvolte.mms.db.MediaType;
import com.pelvatix.bvolte.mms.db.MessageAddress;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.DeliveryStatus;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAAttachment;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.PDUDao;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The sync's view of the local messages, kept in the message store.
 */
public class PDUDaoImpl implements PDUDao {
    /** Boxes of a local message, as the mappings keep them. */
    private static final int BOX_INBOX = 1;
    private static final int BOX_SENT = 2;

    /** Passed with the sync's own changes to the store, so its listeners can tell them apart. */
    private static final Object TOKEN = new Object();

    /**
     * Used only by deletePart, to reach the content resolver for parts that are not plain files.
     */
    private final Context context;

    /**
     * Listeners of the store can compare the token they receive with this object by identity to
     * spot changes made by the sync.
     */
    public static Object getToken() {
        return TOKEN;
    }

    public PDUDaoImpl(Context context) {
        this.context = context;
    }

    /**
     * ApplicationSettings.getInstance() returns null until getInstance(Context) has run, so every
     * store call here depends on that having happened and on setMessageStore having been called.
     */
    private static MessageStore getStore() {
        return ApplicationSettings.getInstance().getMessageStore();
    }

    /**
     * Direction decides two fields: an outbound item gets the sent flag and BOX_SENT, and any
     * other item gets BOX_INBOX.
     */
    private static VMAMessage toVMAMessage(MessageItem item) {
        VMAMessage msg = new VMAMessage();
        msg.setLuid(item.rowId);
        msg.setLocalThreadId(item.threadId);
        msg.setMessageType(item.type.isMms() ? VMAMessage.TYPE_MMS : VMAMessage.TYPE_SMS);
        msg.setMessageId(item.mid);
        msg.setMessageTime(new Date(item.time));
        msg.setMessageText(item.body);
        boolean sent = item.isOutbound();
        msg.setFlagSent(sent);
        msg.setFlagSeen(item.read);
        msg.setLocalMessageBox(sent ? BOX_SENT : BOX_INBOX);
        ArrayList<String> from = new ArrayList<String>();
        // A null or empty sender leaves the from list empty rather than holding an empty string,
        // so create() reads it as "no address".
        if (item.from != null && item.from.length() != 0) {
            from.add(item.from);
        }
        msg.setFromList(from);
        ArrayList<String> to = new ArrayList<String>();
        if (item.to != null) {
            // Only the bare address text of each recipient is kept.
            for (MessageAddress addr : item.to) {
                to.add(addr.getAddr());
            }
        }
        msg.setToAddrs(to);
        // The attachment list is set only when the item has media; text and SMIL parts are left
        // out, so an MMS with only a text part gets an empty list.
        if (item.media != null) {
            ArrayList<VMAAttachment> attachments = new ArrayList<VMAAttachment>();
            for (Media media : item.media.getMedia()) {
                if (media.type != MediaType.TEXT && media.type != MediaType.SMIL) {
                    attachments.add(new VMAAttachment(media.contentType, media.source, media.contentId, media.uri));
                }
            }
            msg.setAttachments(attachments);
        }
        return msg;
    }

    /**
     * A null type looks the row up whatever its kind, and a typed lookup asks the store for that
     * kind only; a missing row yields null, not an empty message.
     */
    private static VMAMessage get(long luid, MessageType type) {
        MessageItem item = type == null ? getStore().getMessage(luid) : getStore().getMessage(luid, type);
        return item == null ? null : toVMAMessage(item);
    }

    public VMAMessage getSMS(long luid) {
        return get(luid, MessageType.SMS);
    }

    public VMAMessage getMms(long luid) {
        return get(luid, MessageType.MMS);
    }

    /**
     * Untyped lookup, for mappings whose kind is not known in advance.
     */
    public VMAMessage getMessageForMapping(long luid) {
        return get(luid, null);
    }

    /**
     * The thread address is the first recipient for a sent message and the first sender for a
     * received one, or null when that list is empty.
     */
    private static long create(VMAMessage msg, MessageType type, boolean showNotification) {
        boolean sent = msg.isFlagSent();
        String address = sent ? (msg.getToAddrs().isEmpty() ? null : msg.getToAddrs().get(0).toString())
                : (msg.getFromList().isEmpty() ? null : msg.getFromList().get(0));
        ContentValues values = new ContentValues(6);
        values.put("address", address);
        values.put("body", msg.getMessageText());
        // A message without a time gets the current time, so the date column is never left empty.
        values.put("date", msg.getMessageTime() == null ? System.currentTimeMillis() : msg.getMessageTime().getTime());
        values.put("type", sent ? BOX_SENT : BOX_INBOX);
        // The condition is (seen || sent), so a sent message is stored as read and seen even when
        // the server flag says otherwise.
        values.put("read", msg.isFlagSeen() || sent ? 1 : 0);
        values.put("seen", msg.isFlagSeen() || sent ? 1 : 0);
        values.put("m_id", msg.getMessageId());
        ArrayList<MessageAddress> addrs = new ArrayList<MessageAddress>();
        // Example: received, To = [own MDN, 2125550100] gives addrs = [2125550100]; sent, the same
        // list is kept whole.
        for (Object to : msg.getToAddrs()) {
            // a received message's thread is with the others, not with this number
            if (sent || !to.toString().equals(ApplicationSettings.getInstance().getMDN())) {
                addrs.add(new MessageAddress(to.toString()));
            }
        }
        MessageStatus status = sent ? MessageStatus.SENT : MessageStatus.RECEIVED;
        // The status follows the sent flag alone, so an outbound message comes in as SENT, never
        // as queued.
        MessageData data = getStore().addMessage(type, values, true, addrs, status, null, showNotification, null, TOKEN);
        // A failed add yields 0L, which callers read as "not created".
        return data == null ? 0L : data.rowId;
    }

    public long createNewSms(VMAMessage msg, boolean showNotification) {
        return create(msg, MessageType.SMS, showNotification);
    }

    /**
     * Adds the MMS with its text; its attachments come with persistParts once fetched.
     */
    public long createNewMms(VMAMessage msg, String mdn, boolean showNotification) {
        return create(msg, MessageType.MMS, showNotification);
    }

    /**
     * Each attachment becomes one Media whose type comes from getMediaType and whose source is the
     * attachment's temporary part uri.
     */
    public void persistParts(List<VMAAttachment> attachments, long luid, String mdn, long threadId, long uid,
            boolean isIncremental) {
        ArrayList<Media> media = new ArrayList<Media>(attachments.size());
        for (VMAAttachment attachment : attachments) {
            media.add(new Media(getMediaType(attachment.getContentType()), attachment.getName(),
                    attachment.getTempPartUri(), attachment.getContentId(), attachment.getContentType()));
        }
        // The whole list is handed to the store in one call under the message's luid.
        getStore().updateMedia(luid, media, true, TOKEN);
    }

    /**
     * Matching is by prefix on the lower-cased type. Examples: "Image/JPEG" gives IMAGE,
     * "text/x-vcard" gives VCARD, "text/plain" gives TEXT, and null or "application/pdf" gives
     * GENERIC.
     */
    private static MediaType getMediaType(String contentType) {
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("image/")) {
            return MediaType.IMAGE;
        } else if (type.startsWith("video/")) {
            return MediaType.VIDEO;
        } else if (type.startsWith("audio/")) {
            return MediaType.AUDIO;
        } else if (type.startsWith("text/x-vcard") || type.startsWith("text/vcard")) {
            return MediaType.VCARD;
        } else if (type.startsWith("text/")) {
            return MediaType.TEXT;
        }
        return MediaType.GENERIC;
    }

    /**
     * The single luid is wrapped in an array because the store deletes in batches.
     */
    public void deleteMessage(long luid) {
        getStore().deleteMessages(new Long[] {luid}, true, null, TOKEN);
    }

    /**
     * Deletes a part saved to a file, or the row of a content uri.
     */
    public void deletePart(Uri partUri) {
        // A null uri is ignored.
        if (partUri == null) {
            return;
        }
        // A "file" uri is deleted from the file system; a failure is only logged, so callers are
        // not told about it.
        if ("file".equals(partUri.getScheme())) {
            if (!new File(partUri.getPath()).delete()) {
                Logger.debug(getClass(), "deletePart: not deleted " + partUri);
            }
        } else {
            // Any other scheme goes through the content resolver.
            context.getContentResolver().delete(partUri, null, null);
        }
    }

    public void markMessageAsRead(long luid) {
        getStore().markMessageRead(luid, null, TOKEN);
    }

    /**
     * Every move* method comes through here; the code argument is passed to the store as the send
     * error or response status.
     */
    private static void setStatus(long luid, MessageType type, MessageStatus status, int code) {
        getStore().setMessageStatus(luid, type, null, status, true, 0, code, null, false, true, null, TOKEN);
    }

    public void moveSMStoOutbox(long luid) {
        // "Outbox" is modelled as the SENDING status.
        setStatus(luid, MessageType.SMS, MessageStatus.SENDING, 0);
    }

    public void moveSMStoSent(long luid, int errorCode) {
        setStatus(luid, MessageType.SMS, MessageStatus.SENT, errorCode);
    }

    public void moveSMStoSendFailed(long luid, int errorCode) {
        setStatus(luid, MessageType.SMS, MessageStatus.FAILED, errorCode);
    }

    public void moveMMStoSent(long luid, String msgId, int responseStatus) {
        setStatus(luid, MessageType.MMS, MessageStatus.SENT, responseStatus);
    }

    public void moveMMStoSendFailed(long luid, int responseStatus) {
        setStatus(luid, MessageType.MMS, MessageStatus.FAILED, responseStatus);
    }

    /**
     * True only when the MMS exists and has at least one part other than text or SMIL, as built by
     * toVMAMessage.
     */
    public boolean mmsHasAttachement(long luid) {
        VMAMessage msg = getMms(luid);
        return msg != null && !msg.getAttachments().isEmpty();
    }

    public boolean isExistingMms(String mid, boolean sentByMe) {
        // Looks the message up by message id, not by luid.
        MessageItem item = getStore().getMessage(mid, false, true);
        // The direction must match as well, so a received copy of the same id does not count as an
        // existing sent message.
        return item != null && item.type.isMms() && item.isOutbound() == sentByMe;
    }

    /**
     * Sets the status a delivery report gives a sent message: delivered, read or failed.
     */
    public void applyDeliveryStatus(VMAMapping mapping, DeliveryStatus status) {
        MessageStatus messageStatus;
        // Reports are matched by lower-cased prefix. Example: "Delivered" gives DELIVERED,
        // "Expired" gives FAILED, and an unknown or null status is logged and dropped without
        // touching the store.
        String report = status.getStatus() == null ? "" : status.getStatus().toLowerCase();
        if (report.startsWith("deliver")) {
            messageStatus = MessageStatus.DELIVERED;
        } else if (report.startsWith("read")) {
            messageStatus = MessageStatus.READ;
        } else if (report.startsWith("fail") || report.startsWith("expire") || report.startsWith("reject")) {
            messageStatus = MessageStatus.FAILED;
        } else {
            Logger.debug(getClass(), "applyDeliveryStatus: ignored " + status);
            return;
        }
        // The mapping's kind picks the store table; anything not marked MMS is treated as SMS.
        MessageType type = mapping.getType() == VMAMessage.TYPE_MMS ? MessageType.MMS : MessageType.SMS;
        // The report's address is passed, so the status is set for that recipient of the message.
        getStore().setMessageStatus(mapping.getLuid(), type, status.getAddress(), messageStatus, true, 0, 0,
                status.getAddress(), false, false, null, TOKEN);
    }

    /**
     * Drops the not yet downloaded copy (notification) of an MMS that came in over Wi-Fi.
     */
    public void clearPendingDownloadNotification(String messageId) {
        // Only an MMS still in AVAILABLE status is cleared; one that has been downloaded, or any
        // SMS with that id, is kept.
        MessageItem item = getStore().getMessage(messageId, false, true);
        if (item != null && item.type.isMms() && item.status == MessageStatus.AVAILABLE) {
            // The pending download entry is removed first, then the message row itself.
            getStore().deletePendingMessage(item.rowId);
            getStore().deleteMessages(new Long[] {item.rowId}, true, null, TOKEN);
        }
    }
}

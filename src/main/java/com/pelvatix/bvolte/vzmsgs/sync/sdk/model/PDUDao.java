/*
 * Reads, creates, changes and deletes the local SMS and MMS rows the sync works on, each named by
 * its luid. SMS rows move between outbox, sent and send-failed with an error code, MMS rows
 * between sent and send-failed with a response status. Attachments are stored for a message with
 * its mdn, thread and server uid, and delivery status is applied through a VMAMapping.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.model;

import android.net.Uri;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.DeliveryStatus;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAAttachment;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.util.List;

/**
 * The local messages (luid = row id of the message store) as the sync sees them.
 */
public interface PDUDao {
    VMAMessage getSMS(long luid);

    VMAMessage getMms(long luid);

    VMAMessage getMessageForMapping(long luid);

    long createNewSms(VMAMessage msg, boolean showNotification);

    long createNewMms(VMAMessage msg, String mdn, boolean showNotification);

    void persistParts(List<VMAAttachment> attachments, long luid, String mdn, long threadId, long uid,
            boolean isIncremental);

    void deleteMessage(long luid);

    void deletePart(Uri partUri);

    void markMessageAsRead(long luid);

    void moveSMStoOutbox(long luid);

    void moveSMStoSent(long luid, int errorCode);

    void moveSMStoSendFailed(long luid, int errorCode);

    void moveMMStoSent(long luid, String msgId, int responseStatus);

    void moveMMStoSendFailed(long luid, int responseStatus);

    boolean mmsHasAttachement(long luid);

    boolean isExistingMms(String mid, boolean sentByMe);

    void applyDeliveryStatus(VMAMapping mapping, DeliveryStatus status);

    void clearPendingDownloadNotification(String messageId);
}

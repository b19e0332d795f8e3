/*
 * Lists the lifecycle states of a message and translates between them and Android's telephony SMS
 * and MMS box and status codes. Each state carries a display string resource, terminal, processed
 * and inbound flags, and an order value. get(int) maps an integer to values()[code], so stored
 * codes depend on declaration order. getSmsStatus decodes an SMS status code and falls back to the
 * box when the code gives no answer. getSmsBox, getSmsStatusCode and getMmsBox convert in the
 * other direction.
 */
package com.pelvatix.bvolte.mms.db;

import android.annotation.SuppressLint;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;

import com.shared.util.log.core.Logger;
import com.pelvatix.messaging.vzmsgs.common.R;

public enum MessageStatus {
    /**
     * The last argument is the order. Several states share a value (QUEUED, SENDING and PROCESSING
     * are 1; READ and DELETED are 8), FAILED has the highest value, 9, and the inbound states
     * count again from 0.
     */
    NONE(R.string.status_none, false, false, false, 0),
    DRAFT(R.string.status_draft, false, false, false, 0),
    QUEUED(R.string.status_sending, false, false, false, 1),
    SENDING(R.string.status_sending, false, false, false, 1),
    SENT(R.string.status_sent, true, true, false, 2),
    PENDING(R.string.status_sent, false, true, false, 3),
    DELIVERED_TO_SOME(R.string.status_delivered_to_some, false, true, false, 4),
    DELIVERED(R.string.status_delivered, true, true, false, 5),
    FAILED(R.string.status_failed, true, true, false, 9),
    UNREAD(R.string.status_delivered, true, true, false, 6),
    READ_BY_SOME(R.string.status_read_by_some, true, true, false, 7),
    READ(R.string.status_read, true, true, false, 8),
    DELETED(R.string.status_deleted, true, true, false, 8),
    /**
     * AVAILABLE, DOWNLOADING, FAILED_RECEIVE and RECEIVED are the only inbound states. Of these,
     * RECEIVED is the only one isDownloaded accepts.
     */
    AVAILABLE(R.string.status_received, true, false, true, 0),
    DOWNLOADING(R.string.status_received, true, false, true, 0),
    FAILED_RECEIVE(R.string.status_failed, true, true, true, 1),
    RECEIVED(R.string.status_received, true, true, true, 2),
    /**
     * PROCESSING comes after the inbound states, at ordinal 17, so NONE through RECEIVED keep
     * ordinals 0 to 16.
     */
    PROCESSING(R.string.status_processing, false, false, false, 1);

    private final int stringId;
    private final boolean terminal;
    private final boolean processed;
    private final boolean inbound;
    private final int order;

    MessageStatus(int stringId, boolean terminal, boolean processed, boolean inbound, int order) {
        this.stringId = stringId;
        this.terminal = terminal;
        this.processed = processed;
        this.inbound = inbound;
        this.order = order;
    }

    public int getStringId() {
        return this.stringId;
    }

    public boolean isTerminal() {
        return this.terminal;
    }

    public boolean isProcessed() {
        return this.processed;
    }

    public boolean isInbound() {
        return this.inbound;
    }

    /**
     * Every state without the inbound flag counts as outbound, NONE, DRAFT and PROCESSING
     * included.
     */
    public boolean isOutbound() {
        return !this.inbound;
    }

    public int getOrder() {
        return this.order;
    }

    public boolean isDownloaded() {
        return this == MessageStatus.RECEIVED;
    }

    /**
     * Gets MessageStatus enum for DB integer value.
     * @param code ordinal of the status
     * @return MessageStatus enum, NONE if the code is out of range
     */
    public static MessageStatus get(int code) {
        MessageStatus status;
        try {
            // A code outside 0..17, negative ones included, throws ArrayIndexOutOfBoundsException,
            // which is logged and turned into NONE. For example, get(4) is SENT and get(18) is
            // NONE.
            status = MessageStatus.values()[code];
        } catch (Exception e) {
            Logger.error(e);
            status = NONE;
        }
        return status;
    }

    /**
     * As this class uses them: -1 means no report; a normalized value of 2 or less means
     * delivered; bit 0x20 marks a temporary error and bit 0x40 a permanent one; the 0x7F mask
     * keeps seven bits.
     */
    private static final int SMS_STATUS_NONE =           -1;
    private static final int SMS_STATUS_PENDING =        0x40;
    private static final int SMS_STATUS_MASK =               0x7F;
    private static final int SMS_STATUS_DELIVERY_MAX =       2;
    private static final int SMS_STATUS_TEMP_ERROR_BIT =     0x20;
    public static final int SMS_STATUS_PERM_ERROR_BIT =     0x40;

    /**
     * Get status enum from SMS status code and message box.
     * @param box SMS message box as in Sms.MessageBox
     * @param status SMS status
     * @param inbound true for messages inbound to user
     * @return status enum
     */
    public static MessageStatus getSmsStatus(int box, int status, boolean inbound) {
        MessageStatus messageStatus;
        // With no report, the box alone decides the state.
        if (status == SMS_STATUS_NONE) {
            messageStatus = getSmsStatusFromBox(box, inbound);
        } else if (status == SMS_STATUS_PERM_ERROR_BIT && box == Sms.MESSAGE_TYPE_QUEUED) {
            // a queued message with this status is still being sent
            messageStatus = SENDING;
        } else {
            // Example: 0x00400000 normalizes to 0x40, which is above 2 and has the permanent bit,
            // so the result is FAILED.
            status = normalizeSmsStatus(status);
            // get status
            if (status <= SMS_STATUS_DELIVERY_MAX) {
                messageStatus = DELIVERED;
            } else if ((status & SMS_STATUS_PERM_ERROR_BIT) != 0) {
                messageStatus = FAILED;
            } else if ((status & SMS_STATUS_TEMP_ERROR_BIT) != 0) {
                // A temporary error leaves the message in progress: QUEUED or SENDING when the box
                // shows that, otherwise PENDING. For example, 0x21 in the outbox gives SENDING.
                if (box == Sms.MESSAGE_TYPE_QUEUED) {
                    messageStatus = QUEUED;
                } else if (box == Sms.MESSAGE_TYPE_OUTBOX) {
                    messageStatus = SENDING;
                } else {
                    messageStatus = PENDING;
                }
            } else {
                // A value above 2 with neither error bit set, such as 0x03, falls back to the box.
                messageStatus = getSmsStatusFromBox(box, inbound);
            }
        }
        return messageStatus;
    }

    /**
     * Get status enum from SMS message box.
     * @param box SMS message box as in Sms.MessageBox
     * @param inbound true for messages inbound to user
     * @return status enum
     */
    static MessageStatus getSmsStatusFromBox(int box, boolean inbound) {
        MessageStatus status;
        switch (box) {
            case Sms.MESSAGE_TYPE_INBOX:
                status = RECEIVED;
                break;
            case Sms.MESSAGE_TYPE_SENT:
                status = SENT;
                break;
            case Sms.MESSAGE_TYPE_DRAFT:
                status = DRAFT;
                break;
            case Sms.MESSAGE_TYPE_OUTBOX:
                status = SENDING;
                break;
            case Sms.MESSAGE_TYPE_FAILED:
                status = FAILED;
                break;
            case Sms.MESSAGE_TYPE_QUEUED:
                status = QUEUED;
                break;
            // MESSAGE_TYPE_ALL and any unknown box log an error and give NONE.
            case Sms.MESSAGE_TYPE_ALL:
            default:
                status = NONE;
                Logger.error(MessageItem.class, "getStatusFromBox: bad mbox " + box);
        }
        return status;
    }

    /**
     * Get SMS message box corresponding to a status enum.
     * @param status message status
     * @return SMS message MessageBox
     */
    @SuppressLint("InlinedApi")
    public static int getSmsBox(MessageStatus status) {
        int box;
        // A null status throws NullPointerException at this switch. PENDING and DELIVERED share
        // the sent box with SENT, and getSmsStatusCode then tells DELIVERED apart by its code.
        switch (status) {
            case SENT:
            case PENDING:
            case DELIVERED:
                box = Sms.MESSAGE_TYPE_SENT;
                break;
            case SENDING:
                box = Sms.MESSAGE_TYPE_OUTBOX;
                break;
            case FAILED:
                box = Sms.MESSAGE_TYPE_FAILED;
                break;
            case RECEIVED:
                box = Sms.MESSAGE_TYPE_INBOX;
                break;
            case QUEUED:
            case PROCESSING:
                box = Sms.MESSAGE_TYPE_QUEUED;
                break;
            case DRAFT:
                box = Sms.MESSAGE_TYPE_DRAFT;
                break;
            // Read, unread, partial, deleted and most inbound states land here, log an error and
            // get MESSAGE_TYPE_ALL.
            default:
                Logger.error(MessageItem.class, "getSmsBox: invalid status " + status);
                box = Sms.MESSAGE_TYPE_ALL;
                break;
        }
        return box;
    }

    /**
     * Get SMS status code corresponding to a status enum.
     * @param status message status
     * @return SMS status code
     */
    public static int getSmsStatusCode(MessageStatus status) {
        int statusCode;
        // Round trip through getSmsStatus: DELIVERED writes 0, which reads back as DELIVERED.
        // FAILED writes 0x40, which reads back as FAILED unless the box is queued. Every other
        // state writes -1, so the box decides.
        if (status == DELIVERED) {
            statusCode = 0;
        } else if (status == FAILED) {
            statusCode = SMS_STATUS_PERM_ERROR_BIT;
        } else {
            statusCode = SMS_STATUS_NONE;
        }
        return statusCode;
    }

    public static int normalizeSmsStatus(int smsStatus) {
        // use the upper status bits if set, else the lower ones
        int tpStatus = (smsStatus >> 16) & SMS_STATUS_MASK;
        if (tpStatus == 0) {
            tpStatus = smsStatus & SMS_STATUS_MASK;
        }
        return tpStatus;
    }

    @SuppressLint("InlinedApi")
    public static int getMmsBox (MessageStatus status) {
        int box;
        // A null status throws NullPointerException here. Every inbound state maps to the inbox.
        // Among outbound states, anything not listed, FAILED included, maps to the sent box.
        if (status.isInbound()) {
            box = Mms.MESSAGE_BOX_INBOX;
        } else {
            switch (status) {
                case NONE:
                    box = Mms.MESSAGE_BOX_ALL;
                    break;
                case DRAFT:
                    box = Mms.MESSAGE_BOX_DRAFTS;
                    break;
                case QUEUED:
                case PROCESSING:
                case SENDING:
                    box = Mms.MESSAGE_BOX_OUTBOX;
                    break;
                default:
                    box = Mms.MESSAGE_BOX_SENT;
                    break;
            }
        }
        return box;
    }
}

/*
 * Carries one message between the server store and the local side. VMAMessageResponse fills the
 * server fields from a FETCH, and the local id, thread and box fields are set separately. All
 * state is plain mutable fields with getters and setters. The lists start empty, but the setters
 * accept any list, including null.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.Source;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.DeliveryStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A message as the server store holds it (from a FETCH) or as it is sent to it (APPEND), with,
 * for a local message, its local id, thread and box.
 */
public class VMAMessage {
    /** Message types. */
    public static final int TYPE_SMS = 1;
    /**
     * messageType starts at 0, which is neither type, so isSMS and isMMS both return false until
     * the type is set.
     */
    public static final int TYPE_MMS = 2;

    private long uid;
    /**
     * luid, localThreadId and localMessageBox are not set by the FETCH parsing and stay 0 until
     * assigned.
     */
    private long luid;
    private long localThreadId;
    private int localMessageBox;
    private String messageId;
    /**
     * Null when the message has no X-MT-Message-ID header.
     */
    private String mtMessageId;
    /**
     * VMAMessageResponse sets this to the epoch, not null, when the message has no Date header.
     */
    private Date messageTime;
    /**
     * Holds one of three things: the fetched section 1, the joined plain-text parts of an MMS, or
     * an SMS body that parsed as a string. Otherwise it is null.
     */
    private String messageText;
    private int messageType;
    /**
     * Stays 0 when X-Transport-Type is absent.
     */
    private int transportType;
    /**
     * Null when X-Source is missing or names no Source constant.
     */
    private Source messageSource;
    /**
     * The first From address, reduced to the number when its local part is a phone number; null
     * when there is no sender.
     */
    private String sourceAddr;
    private boolean flagSent;
    private boolean flagSeen;
    private boolean flagDeleted;
    /**
     * Initialized empty, so a message that parsing never filled can be iterated without a null
     * check.
     */
    private ArrayList<String> fromList = new ArrayList<String>();
    /**
     * A raw List; VMAMessageResponse stores String addresses in it.
     */
    private List toAddrs = new ArrayList<String>();
    private ArrayList<VMAAttachment> attachments = new ArrayList<VMAAttachment>();
    /**
     * VMAMessageResponse does not set this, so it keeps this empty list until setDeliveryReports
     * is called.
     */
    private List<DeliveryStatus> deliveryReports = new ArrayList<DeliveryStatus>();

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getLuid() {
        return luid;
    }

    public void setLuid(long luid) {
        this.luid = luid;
    }

    public long getLocalThreadId() {
        return localThreadId;
    }

    public void setLocalThreadId(long localThreadId) {
        this.localThreadId = localThreadId;
    }

    public int getLocalMessageBox() {
        return localMessageBox;
    }

    public void setLocalMessageBox(int localMessageBox) {
        this.localMessageBox = localMessageBox;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * The id the network gave a message received over the air (mobile terminated).
     */
    public String getMTMessageId() {
        return mtMessageId;
    }

    public void setMTMessageId(String mtMessageId) {
        this.mtMessageId = mtMessageId;
    }

    public Date getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(Date messageTime) {
        this.messageTime = messageTime;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public boolean isSMS() {
        return messageType == TYPE_SMS;
    }

    public boolean isMMS() {
        return messageType == TYPE_MMS;
    }

    public int getTransportType() {
        return transportType;
    }

    public void setTransportType(int transportType) {
        this.transportType = transportType;
    }

    public Source getMessageSource() {
        return messageSource;
    }

    public void setMessageSource(Source messageSource) {
        this.messageSource = messageSource;
    }

    public String getSourceAddr() {
        return sourceAddr;
    }

    public void setSourceAddr(String sourceAddr) {
        this.sourceAddr = sourceAddr;
    }

    /**
     * True for a message the user sent from another of their devices (the web or a connected
     * device), not from this phone.
     */
    public boolean isSentFromSecondaryDevice() {
        // Both conditions must hold. flagSent with source WEB or IMAP gives true. Any other
        // source, or null, gives false, and so does an unsent message from WEB.
        return flagSent && (messageSource == Source.WEB || messageSource == Source.IMAP);
    }

    public boolean isFlagSent() {
        return flagSent;
    }

    public void setFlagSent(boolean flagSent) {
        this.flagSent = flagSent;
    }

    public boolean isFlagSeen() {
        return flagSeen;
    }

    public void setFlagSeen(boolean flagSeen) {
        this.flagSeen = flagSeen;
    }

    public boolean isFlagDeleted() {
        return flagDeleted;
    }

    public void setFlagDeleted(boolean flagDeleted) {
        this.flagDeleted = flagDeleted;
    }

    public ArrayList<String> getFromList() {
        return fromList;
    }

    public void setFromList(ArrayList<String> fromList) {
        this.fromList = fromList;
    }

    public List getToAddrs() {
        return toAddrs;
    }

    public void setToAddrs(List toAddrs) {
        this.toAddrs = toAddrs;
    }

    public ArrayList<VMAAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<VMAAttachment> attachments) {
        this.attachments = attachments;
    }

    public List<DeliveryStatus> getDeliveryReports() {
        return deliveryReports;
    }

    public void setDeliveryReports(List<DeliveryStatus> deliveryReports) {
        this.deliveryReports = deliveryReports;
    }

    @Override
    public String toString() {
        // Shows only the number of attachments, not the attachments themselves, and leaves out the
        // text.
        return "{uid = " + uid + ", luid = " + luid + ", messageId = " + messageId + ", type = " + messageType +
                ", time = " + messageTime + ", from = " + fromList + ", to = " + toAddrs + ", sent = " + flagSent +
                ", seen = " + flagSeen + ", deleted = " + flagDeleted + ", source = " + messageSource +
                ", attachments = " + attachments.size() + "}";
    }
}

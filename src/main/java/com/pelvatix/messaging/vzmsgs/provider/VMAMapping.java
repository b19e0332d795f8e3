/*
 * Holds one vma_sync_mapping row in memory so the sync code can read a mapping, change it and
 * write it back through the provider at CONTENT_URI. Each field has a getter and a setter, except
 * oldLuid, which can only be set. toMap turns the fields into ContentValues keyed by the table's
 * column names, isSentMessage tests the box, and toString gives a short form for logs.
 */
package com.pelvatix.messaging.vzmsgs.provider;

import android.content.ContentValues;
import android.net.Uri;

/**
 * The link between a local message (luid, in its thread and box) and its copy in the server store
 * (uid, message id): a row of the vma_sync_mapping table.
 */
public class VMAMapping {
    public static final Uri CONTENT_URI = Uri.parse("content://bvolte.vma/vma_sync_mapping");
    /**
     * Selection with one placeholder, to be paired with the row's _id as its single argument.
     */
    public static final String WHERE_ID = "_id=?";

    /** The box of a message sent from this account. */
    private static final int MSG_BOX_SENT = 2;

    /**
     * The row's _id; toMap leaves it out, so the values from toMap never change a row's _id.
     */
    private long id;
    private long timeCreated;
    private long timeUpdated;
    private int sourceCreatedFrom;
    private int type;
    /**
     * luid is the local message id and uid the server store's id; the pair is what the mapping
     * links.
     */
    private long luid;
    private long threadId;
    private String msgid;
    private long uid;
    private long timeofmessage;
    private long smschecksum;
    private int vmaflags;
    private int pendingUievents;
    private int source;
    private int messageBox;
    /**
     * Written by toMap under the column oldLuid, but nothing here reads it back.
     */
    private long oldLuid;
    private int transportType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(long timeCreated) {
        this.timeCreated = timeCreated;
    }

    public long getTimeUpdated() {
        return timeUpdated;
    }

    public void setTimeUpdated(long timeUpdated) {
        this.timeUpdated = timeUpdated;
    }

    public int getSourceCreatedFrom() {
        return sourceCreatedFrom;
    }

    public void setSourceCreatedFrom(int sourceCreatedFrom) {
        this.sourceCreatedFrom = sourceCreatedFrom;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLuid() {
        return luid;
    }

    public void setLuid(long luid) {
        this.luid = luid;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTimeofmessage() {
        return timeofmessage;
    }

    public void setTimeofmessage(long timeofmessage) {
        this.timeofmessage = timeofmessage;
    }

    public long getSmschecksum() {
        return smschecksum;
    }

    public void setSmschecksum(long smschecksum) {
        this.smschecksum = smschecksum;
    }

    public int getVmaflags() {
        return vmaflags;
    }

    public void setVmaflags(int vmaflags) {
        this.vmaflags = vmaflags;
    }

    public int getPendingUievents() {
        return pendingUievents;
    }

    public void setPendingUievents(int pendingUievents) {
        this.pendingUievents = pendingUievents;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getMessageBox() {
        return messageBox;
    }

    public void setMessageBox(int messageBox) {
        this.messageBox = messageBox;
    }

    public void setOldLuid(long oldLuid) {
        this.oldLuid = oldLuid;
    }

    public int getTransportType() {
        return transportType;
    }

    public void setTransportType(int transportType) {
        this.transportType = transportType;
    }

    public boolean isSentMessage() {
        // Only box 2 counts as sent; every other value, including 0 for a box never set, gives
        // false.
        return messageBox == MSG_BOX_SENT;
    }

    /**
     * The row's columns, without its _id.
     */
    public ContentValues toMap() {
        ContentValues cv = new ContentValues();
        // Keys are the table's column names, and some differ from the field names: threadId goes
        // to tid, pendingUievents to pending_ui_events and messageBox to msgbox.
        cv.put("time_created", timeCreated);
        cv.put("time_updated", timeUpdated);
        cv.put("source_created_from", sourceCreatedFrom);
        cv.put("type", type);
        cv.put("luid", luid);
        cv.put("tid", threadId);
        // A null msgid is put as a null value, so the column is written as null rather than left
        // out.
        cv.put("msgid", msgid);
        cv.put("uid", uid);
        cv.put("timeofmessage", timeofmessage);
        cv.put("smschecksum", smschecksum);
        cv.put("vmaflags", vmaflags);
        cv.put("pending_ui_events", pendingUievents);
        cv.put("source", source);
        cv.put("msgbox", messageBox);
        cv.put("oldLuid", oldLuid);
        cv.put("transport_type", transportType);
        return cv;
    }

    @Override
    public String toString() {
        // Leaves out the two times, sourceCreatedFrom, timeofmessage, smschecksum and oldLuid.
        return "{id = " + id + ", luid = " + luid + ", uid = " + uid + ", msgid = " + msgid + ", tid = " + threadId
                + ", type = " + type + ", box = " + messageBox + ", flags = " + vmaflags + ", pending = "
                + pendingUievents + ", source = " + source + ", transport = " + transportType + "}";
    }
}

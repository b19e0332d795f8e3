/*
 * Immutable record of a message's pending state: row id, message status, message type, error code,
 * try count and retry time, set once in the constructor and read through plain getters.
 */
package com.pelvatix.bvolte.mms.db;

public class PendingData {
    private final long rowId;
    private final MessageStatus status;
    private final int messageType;
    private final int error;
    private final int tries;
    private final long retryTime;
    /**
     * Stores each argument as given, with no range or null checks.
     */
    public PendingData(long rowId, MessageStatus status,  int messageType, int error, int tries,
            long retryTime){
        this.rowId = rowId;
        this.status = status;
        this.messageType = messageType;
        this.error = error;
        this.tries = tries;
        this.retryTime = retryTime;
    }
    public long getRowId() {
        return rowId;
    }
    public MessageStatus getStatus() {
        return status;
    }
    public int getMessageType() {
        return messageType;
    }
    public int getError() {
        return error;
    }
    public int getTries() {
        return tries;
    }
    public long getRetryTime() {
        return retryTime;
    }

    /**
     * Prints only the numeric fields; status is left out of the text.
     */
    public String toString() {
        return "rowId = " + rowId +
                ", messageType = " + messageType +
                ", error = " + error +
                ", tries = " + tries +
                ", retryTime = " + retryTime;
    }
}

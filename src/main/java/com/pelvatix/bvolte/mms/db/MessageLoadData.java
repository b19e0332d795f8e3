/*
 * Carries the row id, type, native id and thread id of one message as fixed fields, and toString
 * prints them inside braces for logging.
 */
package com.pelvatix.bvolte.mms.db;

public class MessageLoadData {
    public final long rowId;
    public final MessageType type;
    public final long nativeId;
    public final long threadId;

    public MessageLoadData(long rowId, MessageType type, long nativeId, long threadId) {
        this.rowId = rowId;
        this.type = type;
        this.nativeId = nativeId;
        this.threadId = threadId;
    }

    @Override
    public String toString() {
        return ("{ rowId = " + rowId
            + ", type = " + type
            + ", nativeId = " + nativeId
            + ", threadId = " + threadId + " }"
            );
    }
}

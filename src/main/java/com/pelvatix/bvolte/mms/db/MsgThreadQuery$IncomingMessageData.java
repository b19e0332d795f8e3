/*
 * Immutable record of incoming-message details: a position, the last row id, that row's message
 * type and a set of transaction ids.
 */
package com.pelvatix.bvolte.mms.db;

import java.util.Set;

public class MsgThreadQuery$IncomingMessageData {
    public final int pos;
    public final long lastRowId;
    public final MessageType lastMsgType;
    /**
     * A raw Set, stored as given; toString prints it under the label xids.
     */
    public final Set receivedXids;

    MsgThreadQuery$IncomingMessageData(int pos, long lastRowId, MessageType lastMsgType, Set receivedXids) {
        this.pos = pos;
        this.lastRowId = lastRowId;
        this.lastMsgType = lastMsgType;
        this.receivedXids = receivedXids;
    }

    @Override
    public String toString() {
        // Starts with Object's default string, so the output begins with the class name and an
        // identity hash before the field values.
        return super.toString() + ": pos = " + pos + ", lastRowId = " + lastRowId +
            ", lastMsgType = " + lastMsgType + ", xids = " + receivedXids;
    }
}

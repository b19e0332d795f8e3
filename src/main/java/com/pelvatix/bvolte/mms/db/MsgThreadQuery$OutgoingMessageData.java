/*
 * Mutable holder of an outgoing message's position, group mode and time; the fields are public and
 * non-final, so callers can change them after construction.
 */
package com.pelvatix.bvolte.mms.db;

public class MsgThreadQuery$OutgoingMessageData {
    public int pos;
    public MessageItem.GroupMode groupMode;
    public long time;

    MsgThreadQuery$OutgoingMessageData(int pos, MessageItem.GroupMode groupMode, long time) {
        this.pos = pos;
        this.groupMode = groupMode;
        this.time = time;
    }
}

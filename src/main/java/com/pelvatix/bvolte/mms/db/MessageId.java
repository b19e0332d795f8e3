/*
 * Identifies a message by its row id together with its type, and toString prints the type name, a
 * colon and then the row id, so type X with row 42 prints as X:42.
 */
package com.pelvatix.bvolte.mms.db;

/**
 * Class giving the message's unique id
 *
 */
public class MessageId {
    public final long rowId;
    public final MessageType type;

    public MessageId(long rowId, MessageType type) {
        this.rowId = rowId;
        this.type = type;
    }

    @Override
    public String toString() {
        return type.name() + ":" + rowId;
    }
}

package com.pelvatix.bvolte.mms.db;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to store information about a message.
 */
public class MessageData {
    // The ID for the message.
    public final long rowId;
    // The ID of the parent thread of the message.
    public final long threadId;
    // The URI of the message.
    public final Uri uri;
    // The addr, null when messages are given.
    public final String addr;
    // The message status.
    public final MessageStatus status;
    // The messages information, never null.
    public final List messages;
    // The list of associations for the messages.
    public final List mappings;
    // True if the input message was updated and re-marshaled
    public final boolean updated;

    /**
     * Constructor.
     * @param rowId The ID of the original message.
     * @param threadId The ID of the thread the original message belongs to.
     * @param uri The URI of the message.
     * @param addr The address.
     * @param status The message status.
     * @param updated True if the input message was updated and re-marshaled.
     */
    public MessageData(long rowId, long threadId, Uri uri, String addr, MessageStatus status,
            boolean updated) {
        // Used for a single message with a known address and status; lists start empty and are
        // filled later.
        this.rowId = rowId;
        this.threadId = threadId;
        this.uri = uri;
        this.addr = addr;
        this.status = status;
        this.messages = new ArrayList();
        this.mappings = new ArrayList();
        this.updated = updated;
    }

    /**
     * Constructor.
     * @param rowId The ID of the original message.
     * @param threadId The ID of the thread the original message belongs to.
     * @param uri The URI of the message.
     * @param messages The list of messages, must not be null.
     * @param mappings The list of associations, null or the same size as messages.
     * @param updated True if the input message was updated and re-marshaled.
     */
    public MessageData(long rowId, long threadId, Uri uri, List messages, List mappings,
            boolean updated) {
        // Mappings pair by index with messages, so when present they must match in size; e.g.
        // three messages need three mappings.
        if (messages == null || (mappings != null && messages.size() != mappings.size())) {
            throw new IllegalArgumentException("Bad values: messages = " + messages +
                    ", mappings = " + mappings);
        }
        this.rowId = rowId;
        this.threadId = threadId;
        this.uri = uri;
        // Address and status are not carried when a message list is given.
        this.addr = null;
        this.status = MessageStatus.NONE;
        this.messages = messages;
        this.mappings = mappings;
        this.updated = updated;
    }

    @Override
    public String toString() {
        return "{ rowId = " + rowId + ", updated = " + updated + ", threadId = " + threadId +
                ", uri = " + uri + ", addr = " + addr + ", status = " + status +
                ", messages = " + messages + ", mappings = " + mappings + " }";
    }
}

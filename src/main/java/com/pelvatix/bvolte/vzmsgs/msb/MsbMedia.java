/*
 * An immutable value: every field is final and is set once by the constructor, so a changed item
 * has to be built anew.
 */
package com.pelvatix.bvolte.vzmsgs.msb;

/**
 * One media item of a conversation (a part of an MMS or a link found in a message), as the media
 * browser shows it.
 */
public class MsbMedia {
    public final long rowId;
    public final long threadId;
    public final long baseMsgId;
    public final long partId;
    public final String address;
    public final String contentType;
    public final String text;
    public final long time;
    public final boolean locked;
    public final boolean outbound;
    public final String extra;
    public final int duration;

    /**
     * The argument order differs from the field order, since extra comes before locked and
     * outbound. Positional callers must follow this signature, not the field list.
     */
    public MsbMedia(long rowId, long threadId, long baseMsgId, long partId, String address, String contentType,
            String text, long time, String extra, boolean locked, boolean outbound, int duration) {
        this.rowId = rowId;
        this.threadId = threadId;
        this.baseMsgId = baseMsgId;
        this.partId = partId;
        this.address = address;
        this.contentType = contentType;
        this.text = text;
        this.time = time;
        this.locked = locked;
        this.outbound = outbound;
        this.extra = extra;
        this.duration = duration;
    }

    @Override
    public String toString() {
        // The string holds ids, type and time only, not the address or the text.
        return "{rowId = " + rowId + ", threadId = " + threadId + ", partId = " + partId + ", type = " + contentType +
                ", time = " + time + "}";
    }
}

/*
 * Holds one message row read from the database, with every field fixed at construction except the
 * time. The constructor turns an empty content disposition into null and derives the content uri
 * from the row id through the shared message store. The status, type and media checks forward to
 * those objects and answer false when the object is null. toString builds a log line that cuts the
 * subject to 20 characters and the body and extra text to 30.
 */
package com.pelvatix.bvolte.mms.db;

import android.net.Uri;

import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.Arrays;
import java.util.Date;

/**
 * Class used for storing the message item from the database
 *
 */
public class MessageItem {
    public final long rowId;
    public final MessageType type;
    public final long nativeId;
    public final long baseMsgId;
    public final long partId;
    public final long serverTime;
    public final MessageStatus status;
    public final long threadId;
    public final String from;
    public final MessageAddress[] to;
    public final boolean locked;
    public final boolean seen;
    public final boolean read;
    public final int size;
    public final String subject;
    public final String body;
    public final String extra;
    public final String xid;
    public final String mid;
    public final String bodyType;
    public final MessageMedia media;
    /**
     * The only non-final field, so setTime can change it after construction.
     */
    public long time;
    public final int duration;
    public final String contentDisp;
    public final String contentLoc;
    public final int width;
    public final int height;
    public final GroupMode groupMode;
    public final MessageContent content;
    public final Uri contentUri;

    /**
     * Fetched once when the class loads and used by every item to build its content uri.
     */
    private static final MessageStore msgStore = ApplicationSettings.getInstance().getMessageStore();

    public MessageItem(long rowId, MessageType type, long nativeId, long baseMsgId, long partId, long time, long serverTime, MessageStatus status, long threadId, String from, MessageAddress[] to, boolean locked, boolean seen, boolean read, int size, String subject, String body, String extra, String xid, String mid, String bodyType, MessageMedia media, int duration, String contentDisp, String contentLoc, int width, int height, GroupMode groupMode, MessageContent content) {
        this.rowId = rowId;
        this.type = type;
        this.nativeId = nativeId;
        this.baseMsgId = baseMsgId;
        this.partId = partId;
        this.time = time;
        this.serverTime = serverTime;
        this.status = status;
        this.threadId = threadId;
        this.from = from;
        this.to = to;
        this.locked = locked;
        this.seen = seen;
        this.read = read;
        this.size = size;
        this.subject = subject;
        this.body = body;
        this.extra = extra;
        this.xid = xid;
        this.mid = mid;
        this.bodyType = bodyType;
        this.media = media;
        this.duration = duration;
        // An empty string becomes null, while null and non-empty values such as "inline" are kept,
        // so readers only need a null check to know whether a disposition is set.
        this.contentDisp = contentDisp == null || contentDisp.length() != 0 ? contentDisp : null;
        this.contentLoc = contentLoc;
        this.width = width;
        this.height = height;
        this.groupMode = groupMode;
        this.content = content;
        // Depends only on rowId, so two items with the same row id get the same uri from the
        // store.
        this.contentUri = msgStore.getMessageStoreUri(rowId);
    }

    public boolean isProcessed() {
        // A null status counts as not processed, and the inbound, outbound and downloaded checks
        // below follow the same rule.
        return status != null && status.isProcessed();
    }

    public boolean isInbound() {
        return status != null && status.isInbound();
    }

    public boolean isOutbound() {
        return status != null && status.isOutbound();
    }

    public boolean isDownloaded() {
        return status != null && status.isDownloaded();
    }

    public boolean hasMedia() {
        // MessageMedia.hasMedia() skips text, generic and SMIL parts, so a message holding only
        // those answers false here.
        return media != null && media.hasMedia();
    }

    public boolean hasMedia(MediaType type) {
        return media != null && media.hasMedia(type);
    }

    public boolean isSms() {
        return type != null && type.isSms();
    }

    public boolean isMms() {
        return type != null && type.isMms();
    }

    public boolean isCallLog() {
        return type != null && type.isCallLog();
    }

    public boolean isTelephony() {
        return type != null && type.isTelephony();
    }

    public boolean isEvent() {
        return type != null && type.isEvent();
    }

    /**
     * An inbound message yields its sender, or "" when the sender is null. Any other message
     * yields the first recipient's address, or "" when the recipient array is null or empty.
     */
    public String getRemoteAddress() {
        return isInbound() ? (from != null ? from : "") :
            to != null && to.length != 0 ? to[0].getAddr() : "";
        }

    public void setTime(long time) {
        this.time = time;
    }

    public enum GroupMode {
        GROUP,
        SENDER
    }

    @Override
    public String toString() {
        // Times print both as a Date and as raw milliseconds, and Math.min keeps short strings
        // whole, so a 50-character subject shows its first 20 characters while a 5-character one
        // prints in full.
        return (super.toString() + ": rowId = " + rowId
            + ", nativeId = " + nativeId
            + ", type = " + type
            + ", baseMsgId = " + baseMsgId
            + ", time = " + new Date(time) + " (" + time + ")"
            + ", serverTime = " + new Date(serverTime) + " (" + serverTime + ")"
            + ", status = " + status
            + ", threadId = " + threadId
            + ", from = " + from
            + ", to = " + Arrays.toString(to)
            + ", locked = " + locked
            + ", seen = " + seen
            + ", read = " + read
            + ", mid = " + mid
            + ", xid = " + xid
            + ", bodyType = " + bodyType
            + ", media = " + media
            + ", duration = " + duration
            + ", contentDisp = " + contentDisp
            + ", width = " + width
            + ", height = " + height
            + ", groupMode = " + groupMode
            + ", content = " + content
            + ", uri = " + contentUri
            + ", subject = " + (subject == null ? "null" :
                subject.substring(0, Math.min(subject.length(), 20)))
            + ", body = " + (body == null ? "null" :
                body.substring(0, Math.min(body.length(), 30)))
            + ", extra = " + (extra == null ? "null" :
                extra.substring(0, Math.min(extra.length(), 30)))
            );
    }
}

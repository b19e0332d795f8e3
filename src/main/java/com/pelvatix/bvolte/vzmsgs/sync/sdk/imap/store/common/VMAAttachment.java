package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common;

import android.net.Uri;

/**
 * An attachment (MMS part) of a message on the server, saved to a temporary file until it is
 * stored as a part of the local message.
 */
public class VMAAttachment {
    /**
     * For parsed attachments, the base type in lower case without parameters, e.g. "image/jpeg".
     */
    private final String contentType;
    private final String name;
    private final String contentId;
    /**
     * Null when the attachment was listed without a folder to save it to. append reads the file at
     * this uri's path, so an attachment sent on must have one.
     */
    private final Uri tempPartUri;

    public VMAAttachment(String contentType, String name, String contentId, Uri tempPartUri) {
        this.contentType = contentType;
        this.name = name;
        this.contentId = contentId;
        this.tempPartUri = tempPartUri;
    }

    public String getContentType() {
        return contentType;
    }

    public String getName() {
        return name;
    }

    public String getContentId() {
        return contentId;
    }

    public Uri getTempPartUri() {
        return tempPartUri;
    }

    @Override
    public String toString() {
        return "{type = " + contentType + ", name = " + name + ", cid = " + contentId + ", uri = " + tempPartUri + "}";
    }
}

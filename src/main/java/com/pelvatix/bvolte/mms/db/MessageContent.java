package com.pelvatix.bvolte.mms.db;

import com.shared.util.log.core.Logger;

import java.util.Locale;

/**
 * Declares the content attached to a message.
 */
public enum MessageContent {

    /**
     * Ordinals are stored in the database and used in queries, so new constants must be added at
     * the end.
     */
    UNKNOWN(false),
    IMAGE(false),
    VIDEO(false),
    LINK(false),
    LOCATION(true),
    CONTACT(false),
    AUDIO(false),
    GIFT_RECEIVED(true),
    GIFT_SENT(false),
    GIFT_CANCELLED(false),
    GLYMPSE_RECEIVED(false),
    GLYMPSE_SENT(false);

    /*
     * multiAttach - whether the content is flagged as multi-attach
     */
    private final boolean multiAttach;

    private MessageContent(boolean multiAttach) {
        this.multiAttach = multiAttach;
    }

    public boolean isMultiAttach() {
        return multiAttach;
    }

    /**
     * Returns the instance mapped to the mime type.
     * @param mimeType The mime type for attachment, null returns instance UNKNOWN.
     * @return The mapping, never null.
     */
    public static MessageContent get(String mimeType) {
        if (mimeType != null) {
            // Matching ignores case; Locale.US keeps lowercasing stable under locales such as
            // Turkish.
            mimeType = mimeType.toLowerCase(Locale.US);
            if (mimeType.startsWith("image/")) {
                return IMAGE;
            }
            if (mimeType.startsWith("video/")) {
                return VIDEO;
            }
            // application/ogg counts as audio even without the audio/ prefix.
            if (mimeType.startsWith("audio/") || mimeType.equals("application/ogg")) {
                return AUDIO;
            }
            if (mimeType.equals("text/link")) {
                return LINK;
            }
            if (mimeType.equals("text/x-vcard") || mimeType.equals("text/vcard")) {
                return CONTACT;
            }
            if (mimeType.equals("text/namecard") || mimeType.equals("text/tel")
                    || mimeType.equals("text/mailto")) {
                return CONTACT;
            }
        }
        // Null and unmatched types both fall back to UNKNOWN.
        return UNKNOWN;
    }

    /**
     * Returns the msg content mapped to its ordinal.
     * @param contentCode The ordinal.
     * @return The mapping, UNKNOWN if the ordinal is invalid.
     */
    public static MessageContent get(int contentCode) {
        MessageContent content;
        try {
            // An out-of-range code, negative or too large, throws and is logged, then UNKNOWN is
            // returned.
            content = (MessageContent.values())[contentCode];
        } catch (Exception e) {
            Logger.error(MessageContent.class, e);
            content = UNKNOWN;
        }
        return content;
    }
}

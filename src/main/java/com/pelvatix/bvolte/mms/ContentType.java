package com.pelvatix.bvolte.mms;

/**
 * MIME types of MMS parts.
 */
public class ContentType {
    public static final String TEXT_VCARD = "text/x-vcard";
    public static final String TEXT_VCARD_ALT = "text/vcard";

    /**
     * True for a vCard sent as text.
     */
    public static boolean isVcardTextType(String contentType) {
        // Null is never a vCard; case is ignored, so "Text/VCard" matches too.
        return contentType != null
                && (TEXT_VCARD.equalsIgnoreCase(contentType) || TEXT_VCARD_ALT.equalsIgnoreCase(contentType));
    }
}

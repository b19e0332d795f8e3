package com.pelvatix.bvolte.mms.util;

import android.webkit.MimeTypeMap;

/**
 * MIME type helpers.
 */
public class VZMimeUtils {

    /**
     * The file extension for a MIME type, e.g. "jpg" for image/jpeg, or null when unknown.
     */
    public static String getExtensionFromMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        // MimeTypeMap keys are lower case, so "IMAGE/JPEG" is lowered before the lookup.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase());
    }
}

package com.pelvatix.common;

import android.net.Uri;
import android.provider.Telephony;

/**
 * The uris of the phone's SMS and MMS store.
 */
public class VZUris {
    private static volatile boolean tablet;

    /**
     * Called at start with whether the device is a tablet; a tablet has no SMS and MMS store of
     * its own, so its queries of these uris find nothing.
     */
    public static void init(boolean isTablet) {
        tablet = isTablet;
    }

    public static Uri getSmsUri() {
        return Telephony.Sms.CONTENT_URI;
    }

    public static Uri getMmsUri() {
        return Telephony.Mms.CONTENT_URI;
    }

    public static Uri getMmsSentUri() {
        return Telephony.Mms.Sent.CONTENT_URI;
    }

    public static Uri getMmsPartUri() {
        return Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, "part");
    }

    public static Uri getMmsSmsCanonical() {
        // This is parsed from its string, since Telephony gives no public constant for this table.
        return Uri.parse("content://mms-sms/canonical-addresses");
    }
}

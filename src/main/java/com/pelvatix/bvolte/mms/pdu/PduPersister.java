package com.pelvatix.bvolte.mms.pdu;

import android.provider.Telephony.Mms.Part;

import java.nio.charset.Charset;

/**
 * Reads and writes MMS in the telephony provider; here its part columns and byte conversion.
 */
public class PduPersister {
    /** Columns of a part row, in the order the part queries read them. */
    public static final String[] PART_PROJECTION = new String[] {
            Part._ID,
            Part.CHARSET,
            Part.CONTENT_DISPOSITION,
            Part.CONTENT_ID,
            Part.CONTENT_LOCATION,
            Part.CONTENT_TYPE,
            Part.FILENAME,
            Part.NAME,
            Part.TEXT
    };

    /**
     * Returns the raw bytes of a header value as the provider keeps it (one byte a char).
     */
    public static byte[] getBytes(String data) {
        // Each char from 0 to 255 becomes the one byte of the same value. Chars above 255 become
        // '?', and null throws.
        return data.getBytes(Charset.forName("ISO-8859-1"));
    }
}

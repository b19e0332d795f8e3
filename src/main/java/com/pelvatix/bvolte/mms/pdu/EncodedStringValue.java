package com.pelvatix.bvolte.mms.pdu;

import java.nio.charset.Charset;

/**
 * A text value of an MMS header: its bytes and the MIBenum number of their character set.
 */
public class EncodedStringValue {
    private final int charSet;
    private final byte[] data;

    public EncodedStringValue(int charSet, byte[] data) {
        this.charSet = charSet;
        // Copied, so later changes to the caller's array do not reach this value. Null gives an
        // empty value.
        this.data = data == null ? new byte[0] : data.clone();
    }

    /**
     * Decodes the bytes in their character set; an unknown or absent (0) set reads as UTF-8.
     */
    public String getString() {
        return new String(data, getCharset(charSet));
    }

    /**
     * Any number not listed here falls back to UTF-8, including 0. Every name passed to forName is
     * a literal.
     */
    private static Charset getCharset(int mib) {
        switch (mib) {
            case 3:
                return Charset.forName("US-ASCII");
            case 4:
                return Charset.forName("ISO-8859-1");
            case 1000:
                return Charset.forName("UTF-16BE");
            case 1015:
                return Charset.forName("UTF-16");
            case 17:
                return Charset.forName("Shift_JIS");
            case 2026:
                return Charset.forName("Big5");
            default:
                return Charset.forName("UTF-8");
        }
    }
}

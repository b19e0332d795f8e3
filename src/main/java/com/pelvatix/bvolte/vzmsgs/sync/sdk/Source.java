/*
 * Lists where a message came from, pairing each origin with a numeric code, a text name and a
 * string resource id, and maps stored codes back to constants.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import com.pelvatix.messaging.vzmsgs.common.R;

public enum Source {

    WEB(0, "WEB", R.string.source_web),
    IMAP(1, "IMAP", R.string.source_connected_device),
    PHONE(2, "PHONE", R.string.source_phone),
    PHONE_WIFI(3, "PHONE_WIFI", R.string.source_phone_over_wifi),
    GIFTING(4, "GIFTING", R.string.source_gifting);


    private final int code;
    private final String desc;
    private final int resid;

    Source(int code, String desc, int resid) {
        this.code = code;
        this.desc = desc;
        this.resid = resid;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public int getResid() {
        return resid;
    }

    /**
     * Scans the constants for a matching code. An unmatched code such as 5 returns null, so
     * callers must check the result.
     */
    public static Source get(int source) {
        for (Source s : Source.values()) {
            if (s.code == source) {
                return s;
            }
        }
        return null;
    }

}

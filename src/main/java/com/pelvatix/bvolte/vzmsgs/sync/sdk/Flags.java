package com.pelvatix.bvolte.vzmsgs.sync.sdk;

/**
 * Flags of a message kept in a mapping's vmaflags and pending events; the codes are bits.
 */
public enum Flags {
    /**
     * NONE is 0 and sets no bit. The other codes combine by OR, e.g. READ | SENT = 5.
     */
    NONE(0),
    READ(1),
    DELETE(2),
    SENT(4);

    private final int code;

    Flags(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

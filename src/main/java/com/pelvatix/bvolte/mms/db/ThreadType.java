package com.pelvatix.bvolte.mms.db;

/**
 * Kind of a conversation thread; the ordinal is what the thread table's type column holds.
 */
public enum ThreadType {
    /**
     * The type column holds the ordinal, so new kinds must be added at the end.
     */
    UNKNOWN,
    TELEPHONY,
    MQTT
}

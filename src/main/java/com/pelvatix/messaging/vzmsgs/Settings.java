package com.pelvatix.messaging.vzmsgs;

/**
 * Columns of the settings table: one row per key.
 */
public interface Settings {
    /**
     * The setting's name; the column below holds its value.
     */
    String _KEY = "key";
    String _VALUE = "value";
}

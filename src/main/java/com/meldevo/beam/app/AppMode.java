package com.meldevo.beam.app;

/**
 * This enum holds flags for app mode.
 */
public enum AppMode {
    OTT,

    ENHANCED
}

package com.pelvatix.messaging.vzmsgs.sync;

/**
 * Marks the classes of the messaging SDK that answer with its result codes (9001 and up).
 */
public interface VMASDKErrorCodes {
}

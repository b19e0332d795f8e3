package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

/**
 * Kinds of IMAP connections used for sync.
 */
public enum IMAPConnectionType {
    /**
     * Constant order gives each ordinal, so reordering changes any ordinal-based use.
     */
    IDLE,
    APPEND,
    FETCH,
    FETCH_ATTACHEMENT,
    FULLSYNC,
    ARCHIVE,
    RESTORE_ONLINE
}

/*
 * Holds the arguments for one thread query: the owning query, the thread id and whether to mark
 * messages read.
 */
package com.pelvatix.bvolte.mms.db;

/**
 * Thread query arguments.
 */
class MsgThreadQuery$Args {
    final MsgThreadQuery owner;
    final long threadId;
    final boolean markRead;

    public MsgThreadQuery$Args(MsgThreadQuery owner, long threadId, boolean markRead) {
        this.owner = owner;
        this.threadId = threadId;
        // Marking read is kept only when the owner's settings also report this app as the default
        // messaging app, so a true argument can still be stored as false.
        this.markRead = markRead && owner.settings.isDefaultMessagingApp();
    }
}

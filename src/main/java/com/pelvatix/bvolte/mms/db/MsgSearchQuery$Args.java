/*
 * Carries one search's text and thread id from startQuery or runQuery to getQuery, which builds
 * the SQL arguments from them.
 */
package com.pelvatix.bvolte.mms.db;

/**
 * Message search arguments.
 */
class MsgSearchQuery$Args {
    final String search;
    /**
     * Above zero picks THREAD_QUERY; zero or less searches every thread of the current user.
     */
    final long threadId;

    public MsgSearchQuery$Args(String search, long threadId) {
        this.search = search;
        this.threadId = threadId;
    }
}

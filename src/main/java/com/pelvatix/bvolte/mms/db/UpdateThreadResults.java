/*
 * Holds the result of updating a thread's attributes: the thread's id and its kind, both fixed at
 * construction and printed by toString.
 */
package com.pelvatix.bvolte.mms.db;

/**
 * The thread whose attributes were updated.
 */
public class UpdateThreadResults {
    public final long threadId;
    public final ThreadType type;

    public UpdateThreadResults(long threadId, ThreadType type) {
        this.threadId = threadId;
        this.type = type;
    }

    @Override
    public String toString() {
        return "{threadId = " + threadId + ", type = " + type + "}";
    }
}

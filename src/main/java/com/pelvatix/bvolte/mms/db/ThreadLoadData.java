/*
 * Immutable pair of this app's thread id and a native id.
 */
package com.pelvatix.bvolte.mms.db;

public class ThreadLoadData {
    public final long threadId;
    public final long nativeId;

    public ThreadLoadData(long threadId, long nativeId) {
        this.threadId = threadId;
        this.nativeId = nativeId;
    }

    /**
     * For thread id 5 and native id 9 this gives "{ threadId = 5, nativeId = 9 }".
     */
    public String toString() {
        return "{ threadId = " + threadId + ", nativeId = " + nativeId + " }";
    }
}

package com.pelvatix.bvolte.mms.db;

/**
 * A change to a thread's state; muted is null where the change is not to the muted flag.
 */
class ThreadUpdateData {
    final long threadId;
    /**
     * Boxed so that null can mean the muted flag is left as it is, which a plain boolean could not
     * express.
     */
    final Boolean muted;
    final MessageStoreListener listener;
    final Object token;

    ThreadUpdateData(long threadId, Boolean muted, MessageStoreListener listener, Object token) {
        this.threadId = threadId;
        this.muted = muted;
        this.listener = listener;
        this.token = token;
    }

    @Override
    public String toString() {
        // super.toString() adds the class name and identity hash, so separate requests stay
        // distinguishable in logs.
        return super.toString() + ": threadId = " + threadId + ", muted = " + muted + ", listener = " + listener +
                ", token = " + token;
    }
}

/*
 * Base for retry policies: subclasses give the attempt limit and the wait before the next try, and
 * may read mRetriedTimes, set at construction.
 */
package com.pelvatix.bvolte.mms.transaction;

public abstract class AbstractRetryScheme {
    public static final int OUTGOING = 1;
    public static final int INCOMING = 2;
    
    public AbstractRetryScheme(int retriedTimes) {
        mRetriedTimes = retriedTimes;
    }
    
    public abstract int getRetryLimit();
    
    public abstract long getWaitingInterval();
    
    protected int mRetriedTimes;
}

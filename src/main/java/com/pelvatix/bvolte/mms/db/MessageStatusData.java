/*
 * Holds, in final fields, a message count and the set of thread ids returned together by
 * getMessageStatusData; toString prints both.
 */
package com.pelvatix.bvolte.mms.db;

import java.util.Set;

public class MessageStatusData {
    public final Set threadIds;
    public final int messageCount;

    public MessageStatusData(int messageCount, Set threadIds) {
        this.messageCount = messageCount;
        this.threadIds = threadIds;
    }

    @Override
    public String toString() {
        return "{messageCount = " +  messageCount + ", threadIds = " + threadIds + "}";
    }
}

/*
 * Holds a thread's row data on top of the subject, body and extra from MessageDb$ThreadText, and
 * derives a snippet from that text.
 */
package com.pelvatix.bvolte.mms.db;

import com.pelvatix.messaging.vzmsgs.AppUtils;

class MessageDb$ThreadData extends MessageDb$ThreadText
{
    
    final ThreadType type;
    final long userId;
    /**
     * time, lastMsgRowId, muted and recipients are not final and can be changed after
     * construction.
     */
    long time;
    long lastMsgRowId;
    boolean muted;
    String recipients;
    /**
     * Set by the constructor, and neither read by the code shown nor printed by toString.
     */
    private String status;
    
    public MessageDb$ThreadData(ThreadType type, long userId, long time, long lastMsgRowId, boolean muted,
            String recipients, String subject, String body, String extra,
            String status)
    {
        super(subject, body, extra);
        this.type = type;
        this.userId = userId;
        this.time = time;
        this.lastMsgRowId = lastMsgRowId;
        this.muted = muted;
        this.recipients = recipients;
        this.status = status;
    }
    
    /**
     * Returns the first non-empty value of body, then subject, then extra passed through
     * MessageDb.noNull. For example, an empty body with subject "Hi" yields "Hi".
     */
    final String getSnippet()
    {
        if (null != body && body.length() != 0)
            return body;
        
        if (null != subject && subject.length() != 0)
            return subject;

        return MessageDb.noNull(extra);
    }
    
    @Override
    public String toString()
    {
        // Subject, body and extra are cut down by AppUtils.truncate with a limit of 30.
        return "{" +
            "type = " + type +
            ", userId = " + userId +
            ", time = " + time +
            ", lastMsgRowId = " + lastMsgRowId +
            ", muted = " + muted +
            ", recipients = " + recipients +
            ", subject = " + AppUtils.truncate(subject, 30) +
            ", body = " + AppUtils.truncate(body, 30) +
            ", extra = " + AppUtils.truncate(extra, 30) +
            "}";
    }
}

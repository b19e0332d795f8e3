/*
 * Lists the kinds of message, each tagged with a ThreadType and an MMS flag, with helpers that
 * classify a kind as SMS, MMS, telephony, event or call log. get(int) maps an integer to
 * values()[index], so declaration order defines the stored codes.
 */
package com.pelvatix.bvolte.mms.db;

import com.shared.util.log.core.Logger;

public enum MessageType {
    SMS ( ThreadType.TELEPHONY, false ),
    MMS ( ThreadType.TELEPHONY, true ),
    MMS_PART ( ThreadType.TELEPHONY, true ),
    MQTT_SMS (ThreadType.MQTT, false ),
    MQTT_MMS (ThreadType.MQTT, true),
    EVENT_MEMBER_ENTER (ThreadType.UNKNOWN, false),
    EVENT_MEMBER_LEAVE (ThreadType.UNKNOWN, false),
    EVENT_CALL_LOG (ThreadType.TELEPHONY, false);

    private final ThreadType threadType;
    private final boolean mms;

    MessageType(ThreadType threadType, boolean mms) {
        this.threadType = threadType;
        this.mms = mms;
    }

    /**
     * isSms tests identity rather than the inverse of mms, so the event types count as neither SMS
     * nor MMS.
     */
    public boolean isSms() { return this == SMS || this == MQTT_SMS; }
    public boolean isMms() { return mms; }
    /**
     * This is true for SMS, MMS, MMS_PART and EVENT_CALL_LOG.
     */
    public boolean isTelephony() { return threadType == ThreadType.TELEPHONY; }
    /**
     * EVENT_CALL_LOG is not an event here; isCallLog covers it.
     */
    public boolean isEvent() { return this == EVENT_MEMBER_ENTER || this == EVENT_MEMBER_LEAVE; }

    public ThreadType getThreadType() {
        return threadType;
    }

    public static MessageType get(int messageType) {
        MessageType type;
        try {
            type = MessageType.values()[messageType];
        } catch (Exception e) {
            Logger.error(MessageType.class, e);
            // An out-of-range index, such as 8 or -1, is logged and falls back to SMS, ordinal 0.
            type = SMS;
        }
        return type;
    }

    public boolean isCallLog() {
        return this == EVENT_CALL_LOG;
    }
}

/*
 * Carries one queued notification update: the bit mask of notifications to refresh plus the flags
 * and data that go with it.
 */
package com.pelvatix.bvolte.mms.transaction;

import android.content.Intent;

import java.util.List;

/**
 * One request to update the notifications: which of them (ID_ bits) and why.
 */
class MessagingNotification$UpdateReq {
    /**
     * The only field that is not final, so the bit mask can be changed after the request is built.
     */
    int updated;
    final boolean newMessage;
    final boolean forceNewMessage;
    final Intent alarmIntent;
    final boolean forceUnreadUpdate;
    /**
     * Not printed by toString.
     */
    final List defaultInfos;

    MessagingNotification$UpdateReq(int updated, boolean newMessage, boolean forceNewMessage, Intent alarmIntent,
            boolean forceUnreadUpdate, List defaultInfos) {
        this.updated = updated;
        this.newMessage = newMessage;
        this.forceNewMessage = forceNewMessage;
        this.alarmIntent = alarmIntent;
        this.forceUnreadUpdate = forceUnreadUpdate;
        this.defaultInfos = defaultInfos;
    }

    @Override
    public String toString() {
        // The mask is printed in hex, so for example 3 shows as 0x3.
        return "{updated = 0x" + Integer.toHexString(updated) + ", newMessage = " + newMessage
                + ", forceNewMessage = " + forceNewMessage + ", alarmIntent = " + alarmIntent
                + ", forceUnreadUpdate = " + forceUnreadUpdate + "}";
    }
}

/*
 * Declares the operations on scheduled messages: create, update, remove by id, lookup by id or
 * conversation hash, changes since a sync anchor, and a sync.
 */
package com.pelvatix.bvolte.vzmsgs.vma.sm;

import com.pelvatix.bvolte.vzmsgs.schedulemessage.ScheduleMessage;

import java.util.List;

/**
 * Scheduled messages kept on the server and mirrored locally.
 */
public interface ScheduledMessagingApi {
    int create(ScheduleMessage msg);

    int update(ScheduleMessage msg);

    int remove(String[] ids);

    int remove(String id);

    ScheduleMessage getScheduleMessage(String id);

    List getScheduleMessages(String convIdHash);

    List getUpdatedMessages(String syncAnchor);

    int sync();

    boolean isUpdatedOnServer();
}

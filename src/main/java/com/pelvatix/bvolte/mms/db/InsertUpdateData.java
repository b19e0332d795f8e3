package com.pelvatix.bvolte.mms.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the message items for one row id along with whether that row is being updated or
 * inserted.
 */
class InsertUpdateData
{
    final long rowId;
    final boolean update;
    final List msgs;

    /**
     * The list starts with the given item, so it holds at least one entry until something removes
     * one.
     */
    InsertUpdateData(long rowId, boolean update, MessageItem msg)
    {
        this.rowId = rowId;
        this.update = update;
        msgs = new ArrayList();
        msgs.add(msg);
    }

    final void addMessageItem(MessageItem msg)
    {
        msgs.add(msg);
    }

    /**
     * Returns the first item added, the one given to the constructor.
     */
    public MessageItem getMessageItem()
    {
        MessageItem msg;
        if(msgs.size() == 0)
            msg = null;
        else
            msg = (MessageItem)msgs.get(0);
        return msg;
    }
}

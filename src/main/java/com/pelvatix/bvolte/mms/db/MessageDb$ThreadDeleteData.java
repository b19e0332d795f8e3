/*
 * Request naming threads by row id, with a flag for whether locked messages may be deleted, plus a
 * listener and token carried along.
 */
package com.pelvatix.bvolte.mms.db;

import java.util.Arrays;

class MessageDb$ThreadDeleteData
{
    
    final Long[] rowIds;
    final boolean deleteLocked;
    final MessageStoreListener listener;
    final Object token;
    
    MessageDb$ThreadDeleteData(Long[] rowIds, boolean deleteLocked, MessageStoreListener listener, Object token)
    {
        this.rowIds = rowIds;
        this.deleteLocked = deleteLocked;
        this.listener = listener;
        this.token = token;
    }
    
    @Override
    public String toString()
    {
        // Arrays.toString prints the ids, for example [3, 7], and prints "null" for a null array.
        return super.toString() + ": rowIds = " + Arrays.toString(rowIds) + ", deleteLocked = "
                + deleteLocked + ", listener = " + listener + ", token = " + token;
    }
}

package com.pelvatix.bvolte.mms.db;

import android.provider.BaseColumns;

/**
 * Projects only the _id column, which is read at index MSG_ID.
 */
interface MessageDb$SmsIdQuery
{
    
    final String[] COLS = {
        BaseColumns._ID,
    };
    
    final int MSG_ID = 0;
}

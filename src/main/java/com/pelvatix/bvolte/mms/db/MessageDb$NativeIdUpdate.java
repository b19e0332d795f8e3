/*
 * Sets a message row's native_id. NATIVE_ID and ROW_ID are one-based bind indexes.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$NativeIdUpdate
{
    
    final String SQL = "UPDATE message SET native_id = ? WHERE _id = ?";
    
    final int NATIVE_ID = 1;
    final int ROW_ID = 2;
}

/*
 * Finds the local thread row id for a bound native thread id.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$ThreadNativeIdQuery
{
    
    final String SQL = "SELECT _id FROM thread WHERE native_id = ?";
    
    final int ROW_ID = 0;
}

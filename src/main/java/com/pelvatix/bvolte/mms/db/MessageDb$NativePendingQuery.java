/*
 * Selection with two arguments, for msg_type and err_type; ARGS binds them in that order.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$NativePendingQuery
{
    
    final String WHERE = "msg_type = ? AND err_type >= ?";
    
    final String[] ARGS = new String[] {
        Integer.toString(128), Integer.toString(10) };
}

/*
 * Counts message rows whose _id and native_id both match the bound values. A nonzero count means
 * the pairing exists.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$PartMsgIdQuery
{
    
    final String SQL = "SELECT COUNT(*) AS count FROM message WHERE _id = ? AND native_id = ?";
}

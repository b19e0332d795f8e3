/*
 * Holds a query that counts the messages whose content_loc equals the bound value.
 */
package com.pelvatix.bvolte.mms.db;

interface ContentLocQuery
{
    public static final String SQL = "SELECT COUNT(*) AS count FROM message WHERE content_loc = ?";

}

/*
 * Holds the delete of every link row whose message belongs to the bound thread.
 */
package com.pelvatix.bvolte.mms.db;

interface LinkThreadDelete
{
    public static final String SQL = "DELETE FROM link WHERE msg_id IN (SELECT _id FROM message WHERE thread_id = ?)";
    public static final int THREAD_ID = 1;

}

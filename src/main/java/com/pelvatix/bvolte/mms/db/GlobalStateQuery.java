/*
 * Holds the query that reads every global_state row as a type and data pair.
 */
package com.pelvatix.bvolte.mms.db;

interface GlobalStateQuery
{
    public static final int DATA = 1;
    public static final String SQL = "SELECT type,data FROM global_state";
    public static final int TYPE = 0;

}

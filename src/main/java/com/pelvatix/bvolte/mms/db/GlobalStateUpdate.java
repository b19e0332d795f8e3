/*
 * Holds the upsert of one global_state row, replacing any row with the same type.
 */
package com.pelvatix.bvolte.mms.db;

interface GlobalStateUpdate
{
    public static final int DATA = 2;
    public static final String SQL = "INSERT OR REPLACE INTO global_state(type,data) VALUES(?, ?)";
    public static final int TYPE = 1;

}

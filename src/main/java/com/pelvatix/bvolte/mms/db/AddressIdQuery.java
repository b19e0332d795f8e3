/*
 * Holds a lookup of an address row's _id by its exact address; ROW_ID is the result column index.
 */
package com.pelvatix.bvolte.mms.db;

interface AddressIdQuery
{
    public static final int ROW_ID = 0;
    public static final String SQL = "SELECT _id FROM address WHERE address = ?";

}

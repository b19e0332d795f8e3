package com.pelvatix.bvolte.mms.db;

interface AddressQuery
{
    public static final int ADDRESS = 0;
    /**
     * Looks up the address text by row id.
     */
    public static final String SQL = "SELECT address FROM address WHERE _id = ?";

}

/*
 * Holds the column list, the column indexes into it and the filter for an address query, and ARGS
 * holds one value for the single placeholder in WHERE.
 */
package com.pelvatix.bvolte.mms.db;

interface AddrQuery
{
    public static final String ARGS[] = {
        "insert-address-token"
    };
    public static final String COLS[] = {
        "type", "address", "charset"
    };
    public static final int ADDRESS = 1;
    public static final int CHARSET = 2;
    public static final int TYPE = 0;
    public static final String WHERE = "address != ?";

}

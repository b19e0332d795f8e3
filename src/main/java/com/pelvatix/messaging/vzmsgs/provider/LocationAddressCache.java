package com.pelvatix.messaging.vzmsgs.provider;

/**
 * Columns of the table caching the addresses of shared locations.
 */
interface LocationAddressCache {
    /**
     * The table name; the other constants are its column names.
     */
    String TABLE_NAME = "location_address_cache";
    String FAVORITE = "favorite";
    String DATE = "date";
    String LAT = "lat";
    String LON = "lon";
    String CITYSTATEZIP = "citystatezip";
    String ADDRESS = "address";
    String NAME = "name";
}

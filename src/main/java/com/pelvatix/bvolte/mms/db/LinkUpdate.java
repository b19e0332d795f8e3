/*
 * Holds the link row update keyed by msg_id and part_id; each run adds one to updated rather than
 * resetting it.
 */
package com.pelvatix.bvolte.mms.db;

interface LinkUpdate
{
    public static final int CONTENT = 2;
    public static final int CONTENT_TYPE = 1;
    public static final int LINK = 3;
    public static final int MSG_ID = 4;
    public static final int PART_ID = 5;
    /**
     * The key columns come last in the SQL, which is why MSG_ID and PART_ID are bind positions 4
     * and 5.
     */
    public static final String SQL = "UPDATE link SET content_type = ?, content = ?, link = ?, updated = updated + 1 WHERE msg_id = ? AND part_id = ?";

}

/*
 * Counts messages with one bound status, per thread. UNSEEN_SQL counts only the unseen ones.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$StatusQuery
{
    
    final String BASE_SQL = "SELECT thread_id,COUNT(*) AS count FROM message WHERE status = ?";
    
    final String SEEN_SQL = BASE_SQL + " GROUP BY thread_id";
    
    final String UNSEEN_SQL = BASE_SQL + " AND seen = 0 GROUP BY thread_id";
    
    final int THREAD_ID = 0;
    final int COUNT = 1;
}

/*
 * Selections and projections that count unread native SMS and MMS rows, either grouped per thread
 * or for one bound thread id.
 */
package com.pelvatix.bvolte.mms.db;

interface MessageDb$ThreadNativeStatusQuery
{
	final String SMS_BASE_WHERE = "thread_id != 0 AND type = 1 AND read = 0";
	final String MMS_BASE_WHERE = "(m_type = 132 OR m_type = 130) AND thread_id != 0 AND read = 0";
    
    // The unbalanced parentheses place a GROUP BY inside the wrapped selection
    final String SMS_ALL_THREADS_WHERE = SMS_BASE_WHERE + ") GROUP BY (thread_id";
    
    /**
     * The MMS form works the same way: wrapped, it reads "(... AND read = 0) GROUP BY (thread_id)"
     * and gives one count per thread.
     */
    final String MMS_ALL_THREADS_WHERE = MMS_BASE_WHERE + ") GROUP BY (thread_id";
    
    /**
     * The single-thread forms bind thread_id as their only argument and need no grouping.
     */
    final String SMS_THREAD_WHERE = SMS_BASE_WHERE + " AND thread_id = ?";
    
    final String MMS_THREAD_WHERE = MMS_BASE_WHERE + " AND thread_id = ?";
    
    final String[] SMS_ALL_THREADS_COLS = {
        "thread_id", "COUNT(*) AS count",
    };
    
    final String[] MMS_ALL_THREADS_COLS = {
    	"thread_id", "COUNT(*) AS count",
    };
    
    /**
     * Both projections list thread_id and then the count, so the SMS and MMS indexes are the same.
     */
    final int SMS_COL_THREAD_ID = 0;
    final int SMS_COL_COUNT = 1;
    
    final int MMS_COL_THREAD_ID = 0;
    final int MMS_COL_COUNT = 1;
}

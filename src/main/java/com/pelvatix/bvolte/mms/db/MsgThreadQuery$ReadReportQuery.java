/*
 * SQL text that selects mid and from_addr for messages with read_report = 1, either in one thread
 * or in all threads.
 */
package com.pelvatix.bvolte.mms.db;

interface MsgThreadQuery$ReadReportQuery {

    /**
     * Column indexes in the SELECT list: MID 0 is mid and FROM 1 is from_addr.
     */
    int MID = 0;
    int FROM = 1;

    /**
     * THREAD_QUERY has one bound argument, the thread id for the '?'; ALL_THREADS_QUERY has none.
     */
    String THREAD_WHERE =
        "read_report = 1 AND thread_id = ?";
    String ALL_THREADS_WHERE =
        "read_report = 1";
    String BASE_QUERY =
        "SELECT mid,from_addr FROM message WHERE ";
    String THREAD_QUERY = BASE_QUERY + THREAD_WHERE;
    String ALL_THREADS_QUERY = BASE_QUERY + ALL_THREADS_WHERE;
}

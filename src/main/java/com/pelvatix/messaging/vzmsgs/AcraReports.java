package com.pelvatix.messaging.vzmsgs;

/**
 * Columns of the acrareports table: crash reports kept until they are sent.
 */
public interface AcraReports {
    /**
     * These are column names as stored, so renaming one stops reading rows already written.
     */
    String _CHECK_SUM = "checksum";
    String _REPORT_DATETIME = "report_datetime";
    String _REPORT_STATUS = "report_status";
    String _ERROR_MSG = "error_msg";
}

package com.pelvatix.bvolte.mms.transaction;

/**
 * When a new-message notification vibrates, in the order of the prefValues_vibrateWhen values.
 */
enum MessagingNotification$VibrateWhen {
    /**
     * Values map to these by position, so add new ones at the end and never reorder.
     */
    ALWAYS, SILENT, NEVER
}

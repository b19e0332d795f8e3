package aa.com.summit.beam.controllers;

/**
 * Defines the types of notifications that may be shown to the  user. Used when generating the
 * notification in {@link NewMessageNotificationTask}.
 *
 */
public enum NotificationType {
    /**
     * Single-thread types are split by group or one-to-one and by one or several unread messages;
     * MULTI_THREAD covers any unread messages spanning more than one thread.
     */
    SINGLE_THREAD_1_TO_1,
    SINGLE_THREAD_1_TO_1_MULTIPLE_MSG,
    SINGLE_THREAD_GROUP,
    SINGLE_THREAD_GROUP_MULTIPLE_MSG,
    MULTI_THREAD
}

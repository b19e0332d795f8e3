package com.pelvatix.messaging.vzmsgs.provider;

import android.net.Uri;

/**
 * One piece of sync work queued in the sync_items table: what to do (action) with which item
 * (itemId: a local id for sends and backups, a server uid for fetches), at which priority.
 * Higher priorities are done first; DEFFERED items wait, PERMANENT_FAILURE items are kept but not
 * retried.
 */
public class SyncItem {
    /**
     * Rows of sync_items, served through ApplicationProvider.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://bvolte.vma/sync_items");

    /** What kind of item the work is on. */
    public enum ItemType {
        /**
         * CancelMessage compares stored values with these ordinals, so new types go at the end and
         * the order must not change.
         */
        SMS,
        MMS,
        VMA_MSG,
        GROUP,
        ONE_TO_ONE
    }

    /** The work to do; the value is what the action column holds. */
    public enum ItemAction {
        /**
         * These values are stored, so they must not be renumbered. isHttpAction treats every value
         * of 20 and above as HTTP work, so new IMAP actions need values below 20.
         */
        FETCH_MESSAGE(1),
        FETCH_MESSAGE_HEADERS(2),
        FETCH_MESSAGE_WIFI(3),
        FETCH_MESSAGE_FALLBACK(4),
        FETCH_ATTACHMENT(5),
        FULLSYNC(6),
        RESTORE(7),
        RESTORE_ONLINE(8),
        CONFIRM_RESTORE_ONLINE(9),
        SEND_SMS(10),
        SEND_MMS(11),
        READ(12),
        DELETE(13),
        SYNC_AUTOREPLY(20),
        ENABLE_AUTOREPLY(21),
        DISABLE_AUTOREPLY(22),
        ENABLE_GCM(23),
        DISABLE_GCM(24),
        PUSH_GCM_TOKEN(25),
        GET_STARBUCK_CODE(26),
        CHECK_GIFTING(27),
        CHECK_VOLTE(28),
        ACCOUNT_DEPROVISION(29);

        private final int value;

        ItemAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * An unknown value, such as 14, gives null; the is...Action checks accept null.
         */
        public static ItemAction get(int value) {
            for (ItemAction action : values()) {
                if (action.value == value) {
                    return action;
                }
            }
            return null;
        }

        /** Work done over HTTP, not IMAP. */
        public static boolean isHttpAction(ItemAction action) {
            return action != null && action.value >= SYNC_AUTOREPLY.value;
        }

        /** Work done on the idle connection: read and delete flags. */
        public static boolean isIdleAction(ItemAction action) {
            return action == READ || action == DELETE;
        }

        public static boolean isFetchAction(ItemAction action) {
            // RESTORE counts as a fetch; RESTORE_ONLINE and CONFIRM_RESTORE_ONLINE do not.
            return action == FETCH_MESSAGE || action == FETCH_MESSAGE_HEADERS || action == FETCH_MESSAGE_WIFI
                    || action == FETCH_MESSAGE_FALLBACK || action == RESTORE;
        }

        public static boolean isAttachmentFetchAction(ItemAction action) {
            return action == FETCH_ATTACHMENT;
        }

        public static boolean isRestoreOnlien(ItemAction action) {
            return action == RESTORE_ONLINE || action == CONFIRM_RESTORE_ONLINE;
        }

        public static boolean isSendAction(ItemAction action) {
            return action == SEND_SMS || action == SEND_MMS;
        }
    }

    /** Priorities; the value is what the priority column holds, higher first. */
    public enum ItemPriority {
        /**
         * Each MIN..MAX pair bounds a band that the checks below test by value. For example,
         * AUTORESTORE_CRITICAL (290) lies in the restore band 200..299.
         */
        PERMANENT_FAILURE(-1),
        DEFFERED(0),
        INITIALSYNC_MIN(100),
        INITIALSYNC_MAX(199),
        RESTORE_MIN(200),
        AUTORESTORE_OLDER_MESSAGES(210),
        AUTORESTORE_CRITICAL(290),
        RESTORE_MAX(299),
        FULLSYNC_MIN(300),
        FULLSYNCOLDER_MESSAGES(310),
        FULLSYNC_CRITICAL(390),
        FULLSYNC_MAX(399),
        SEND_MIN(400),
        SEND_MAX(499),
        SYNC_AUTOREPLY(500),
        ENABLE_AUTOREPLY(510),
        DISABLE_AUTOREPLY(511),
        ENABLE_GCM(520),
        DISABLE_GCM(521),
        PUSH_GCM_TOKEN(522),
        GET_STARBUCK_CODE(530),
        CHECK_GIFTING(540),
        CHECK_VOLTE(541),
        PROVISION(600),
        ONDEMAND_CRITICAL(1000);

        private final int value;

        ItemPriority(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unlike ItemAction.get, an unknown value falls back to DEFFERED. For example, 250 lies
         * inside the restore band but is no constant, so it becomes 0.
         */
        public static ItemPriority get(int value) {
            for (ItemPriority priority : values()) {
                if (priority.value == value) {
                    return priority;
                }
            }
            return DEFFERED;
        }

        /**
         * Attachments of a message asked for now are fetched at once; those of synced or restored
         * messages after the other work of their kind.
         */
        public ItemPriority getPriorityForAttachment() {
            // For example, FULLSYNC_CRITICAL (390) gives FULLSYNC_MIN (300), AUTORESTORE_CRITICAL
            // gives RESTORE_MIN (200), and SEND_MIN (400) or PERMANENT_FAILURE gives
            // INITIALSYNC_MIN (100).
            if (this == ONDEMAND_CRITICAL) {
                return ONDEMAND_CRITICAL;
            }
            if (isRestorePriority(this)) {
                return RESTORE_MIN;
            }
            if (value >= FULLSYNC_MIN.value && value <= FULLSYNC_MAX.value) {
                return FULLSYNC_MIN;
            }
            return INITIALSYNC_MIN;
        }

        public static boolean isRestorePriority(ItemPriority priority) {
            return priority != null && priority.value >= RESTORE_MIN.value && priority.value <= RESTORE_MAX.value;
        }
    }

    public long id;
    public long itemId;
    public ItemType type;
    public ItemAction action;
    public ItemPriority priority;
    public ItemPriority lastPriority;
    public int retryCount;

    public static SyncItem createSmsBackupItem(long luid) {
        return createBackupItem(luid, ItemType.SMS, ItemAction.SEND_SMS);
    }

    public static SyncItem createMmsBackupItem(long luid) {
        return createBackupItem(luid, ItemType.MMS, ItemAction.SEND_MMS);
    }

    private static SyncItem createBackupItem(long luid, ItemType type, ItemAction action) {
        SyncItem item = new SyncItem();
        item.itemId = luid;
        item.type = type;
        item.action = action;
        // Backups are queued at the bottom of the send band (400); itemId is the local id.
        item.priority = ItemPriority.SEND_MIN;
        return item;
    }

    public boolean isSMS() {
        return type == ItemType.SMS;
    }

    public boolean isMMS() {
        return type == ItemType.MMS;
    }

    public boolean isHeaderFetch() {
        return action == ItemAction.FETCH_MESSAGE_HEADERS;
    }

    public boolean isWiFiMessagingItem() {
        return action == ItemAction.FETCH_MESSAGE_WIFI;
    }

    public boolean isWifiFetchingFallbackItem() {
        return action == ItemAction.FETCH_MESSAGE_FALLBACK;
    }

    public boolean isRestore() {
        // An item counts as a restore by its action or by its priority band alone. For example,
        // FETCH_MESSAGE at priority 210 is a restore and raises no notification.
        return action == ItemAction.RESTORE || ItemPriority.isRestorePriority(priority);
    }

    public boolean isFullSyncItem() {
        // && binds tighter than ||: this is the FULLSYNC action, or any action with a priority
        // within 300..399.
        return action == ItemAction.FULLSYNC || priority != null && priority.value >= ItemPriority.FULLSYNC_MIN.value
                && priority.value <= ItemPriority.FULLSYNC_MAX.value;
    }

    public boolean isFullSyncOrRestoreItem() {
        return isFullSyncItem() || isRestore();
    }

    /**
     * Messages brought in by a full sync or a restore come in bulk and raise no notification.
     */
    public boolean showNotification() {
        return !isFullSyncOrRestoreItem();
    }

    @Override
    public String toString() {
        return "{id = " + id + ", itemId = " + itemId + ", type = " + type + ", action = " + action + ", priority = "
                + priority + ", lastPriority = " + lastPriority + ", retryCount = " + retryCount + "}";
    }
}

package com.pelvatix.messaging.vzmsgs.provider;

/**
 * The upgrade table keeps, per component, the version its data has been migrated to.
 */
interface UpgradeTable {
    /** The version the components' data is migrated to by this app. */
    int VERSION = 19;

    /** The mapping luids, moved into the offset ranges. */
    String COMP_MAPPING = "vma_sync_mapping";
    /** The customization recipients, converted to the message store's address ids. */
    String COMP_CUSTOMIZATION = "customization";

    /**
     * The same two components that InitRunnable compares with VERSION before migrating them.
     */
    String[] allComps = {COMP_MAPPING, COMP_CUSTOMIZATION};
}

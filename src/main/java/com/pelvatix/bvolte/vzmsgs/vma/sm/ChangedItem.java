package com.pelvatix.bvolte.vzmsgs.vma.sm;

/**
 * A scheduled message that changed on the server: its schedule id, its conversation's hash and
 * the kind of change.
 */
public class ChangedItem {
    public final String scheduleId;
    public final String convIdHash;
    public final int changedType;

    /**
     * All three fields are final, so an item never changes once made. changedType is taken as
     * given, with no check of its range.
     */
    public ChangedItem(String scheduleId, String convIdHash, int changedType) {
        this.scheduleId = scheduleId;
        this.convIdHash = convIdHash;
        this.changedType = changedType;
    }

    @Override
    public String toString() {
        return "{scheduleId = " + scheduleId + ", convIdHash = " + convIdHash + ", type = " + changedType + "}";
    }
}

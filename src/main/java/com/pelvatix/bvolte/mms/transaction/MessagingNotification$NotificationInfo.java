package com.pelvatix.bvolte.mms.transaction;

import java.util.List;

/**
 * What the new-message notification shows of one unseen message.
 */
class MessagingNotification$NotificationInfo {
    CharSequence mTicker;

    /**
     * True when both lists hold the same infos in the same order.
     */
    static boolean areEqual(List infos, List other) {
        // The same list, or two nulls, counts as equal.
        if (infos == other) {
            return true;
        }
        if (infos == null || other == null || infos.size() != other.size()) {
            return false;
        }
        for (int i = 0; i < infos.size(); i++) {
            Object a = infos.get(i);
            Object b = other.get(i);
            // Items are compared with equals, and a null matches only a null. Equal items in a
            // different order make the lists differ.
            if (a == null ? b != null : !a.equals(b)) {
                return false;
            }
        }
        return true;
    }
}

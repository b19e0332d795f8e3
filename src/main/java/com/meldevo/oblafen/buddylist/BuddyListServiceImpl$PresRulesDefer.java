/*
 * Deferred task that applies the global presence rule and reloads each buddy's privacy from the
 * service's per-URI permissions. It then notifies listeners that the buddy list changed.
 */
package com.meldevo.oblafen.buddylist;

import com.meldevo.utils.DelayedTask;

import oblafen.buddylist.Buddy;

class BuddyListServiceImpl$PresRulesDefer extends DelayedTask {
    private final BuddyListServiceImpl parent;

    public BuddyListServiceImpl$PresRulesDefer(BuddyListServiceImpl buddyListService) {
        super();
        parent = buddyListService;
    }

    public void doRun() {
        parent.setGlobalPresenceRule();

        // The service object is locked while privacy is rewritten, and the update event is fired
        // only after the lock is released.
        synchronized (parent) {
            Buddy[] buddies = parent.getBuddyList().getBuddies();
            for (Buddy buddy : buddies) {
                buddy.privacy = parent.getBuddyPermissions(buddy.getUri());
            }
        }
        parent.fireOnBuddyListUpdated();
    }
}

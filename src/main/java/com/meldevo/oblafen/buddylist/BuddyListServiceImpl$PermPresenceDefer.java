/*
 * Deferred task that stamps the buddy list service with the current time as its
 * permission-presence timestamp. It then fetches permission presence and subscribes natively, in
 * that order.
 */
package com.meldevo.oblafen.buddylist;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class BuddyListServiceImpl$PermPresenceDefer extends DelayedTask {
    private final BuddyListServiceImpl parent;

    public BuddyListServiceImpl$PermPresenceDefer(BuddyListServiceImpl buddyListService) {
        super();
        parent = buddyListService;
    }

    public void doRun() {
        parent.getPermPresenceTimestamp = System.currentTimeMillis();
        parent.getPermPresence();

        Log.logMessage("BuddyListServiceVerizon: nativeSubscribeToSnas");
        parent.nativeSubscribeToSnas();
    }
}

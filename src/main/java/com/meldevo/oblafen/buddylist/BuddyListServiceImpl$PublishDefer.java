/*
 * Deferred task that logs and then runs the buddy list service's internal publish when the task
 * executes.
 */
package com.meldevo.oblafen.buddylist;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class BuddyListServiceImpl$PublishDefer extends DelayedTask {
    final BuddyListServiceImpl buddyListService;

    BuddyListServiceImpl$PublishDefer(BuddyListServiceImpl buddyListService) {
        this.buddyListService = buddyListService;
    }

    public void doRun() {
        Log.logMessage("BuddyListServiceVerizon:PublishDefer: publishing");
        buddyListService.publishInternally();
    }
}

/*
 * Runs one messaging sync on a background thread. It waits until the VMA SDK's ApplicationSettings
 * report INIT_COMPLETE, then asks the sync manager to sync if provisioning is done.
 */
package com.meldevo.beam.service;

import aa.com.summit.beam.controllers.ProvisioningController;

import com.meldevo.utils.Log;
import com.meldevo.utils.DelayedTask;
import com.pelvatix.messaging.vzmsgs.AppInitPhase;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

class MessagingSyncTask extends DelayedTask {
    final MessagingService service;

    MessagingSyncTask(MessagingService service) {
        this.service = service;
    }

    @Override
    public void doRun() {
        // Waits for the VMA SDK to init, then syncs if provisioned
        try {
            ApplicationSettings settings = ApplicationSettings.getInstance(service.getApplicationContext());

            // Without settings the task ends, so no sync happens for this start.
            if (settings == null) {
                Log.log(MessagingService.TAG, ": doSync: settings null");
                return;
            }

            boolean isInitComplete = settings.hasInitCompleted();

            Log.log(MessagingService.TAG, ": doSync: isInitComplete=", isInitComplete);

            if (!isInitComplete) {
                Log.log(MessagingService.TAG, ": doSync: wait for vma sdk to init");

                // Blocks this thread until the init phase is reached. A failure while waiting is
                // printed, and the task goes on to the provisioning check anyway.
                try {
                    settings.waitForInit(AppInitPhase.INIT_COMPLETE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Log.log(MessagingService.TAG, ": doSync: vma sdk is init");
            }

            boolean isProv = ProvisioningController.getInstance().isProvisioned();

            Log.log(MessagingService.TAG, ": doSync: isProv=", isProv, " syncClient=", service.syncClient);

            // Sync needs three things at once: a provisioned controller, a sync client and that
            // client's sync manager. If any is missing, nothing runs and this task schedules no
            // retry.
            if (ProvisioningController.getInstance().isProvisioned() && service.syncClient != null && service.syncClient.getSyncManager() != null) {
                Log.log(MessagingService.TAG, ": doSync: messaging sync activated");
                service.syncClient.getSyncManager().doSync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

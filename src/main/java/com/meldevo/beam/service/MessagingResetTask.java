/*
 * Calls the provisioner's resetVmaSettings on the background thread that
 * MessagingService.resetVmaSettings starts for each request.
 */
package com.meldevo.beam.service;

import com.meldevo.utils.DelayedTask;

class MessagingResetTask extends DelayedTask {
    final MessagingService service;

    MessagingResetTask(MessagingService service) {
        this.service = service;
    }

    @Override
    public void doRun() {
        service.provisioner.resetVmaSettings();
    }
}

/*
 * A delayed task that fetches all connection statuses, keeps the returned command id on the
 * service, and then calls loginXmpp with 0 and then 1. Any exception skips the remaining steps and
 * is only printed.
 */
package com.meldevo.oblafen.snas;

import com.meldevo.utils.DelayedTask;

class InitalRequestsTask extends DelayedTask {

	final SnasServiceImpl snasService;

	InitalRequestsTask(SnasServiceImpl snasService) {
		this.snasService = snasService;
	}

	@Override public void doRun() {
		try {

			// fetch statuses
			snasService.cmdIdAllStatuses = snasService.fetchAllConnectionStatus();

			// login xmpps
			snasService.loginXmpp(0);
			snasService.loginXmpp(1);

		} catch (Exception e) {e.printStackTrace(); }
	}
}

package com.meldevo.oblafen.contacts;

import com.meldevo.utils.Log;

import java.util.TimerTask;

/**
 * A single-shot timer task. A new instance is created for every scheduled sync, because a
 * TimerTask cannot be scheduled twice.
 */
class TriggerStartSyncEventTask extends TimerTask {

	final ContactManagementServiceImpl service;

	TriggerStartSyncEventTask(final ContactManagementServiceImpl service) {
		this.service = service;
	}

	/**
	 * Notifies the listeners to perform an address book sync and marks the
	 * sync as complete afterwards.
	 * 
	 * @see java.util.TimerTask#run()
	 */
	public void run() {
		try {
			Log
					.logMessage(
							"ContactManagementServiceVerizon: TriggerStartSyncEventTask: connectionState=",
							service.getOblafenClient().getConnectionState());

			service.fireOnPerformAddressBookSync();

		} catch (Throwable th) {
			th.printStackTrace();
		} finally {
			// Runs in finally, so triggerSyncTask is cleared even when a listener throws.
			// Otherwise no further sync could be scheduled.
			service.onSyncComplete();
		}
	}
}

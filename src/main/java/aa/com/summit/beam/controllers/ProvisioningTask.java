/*
 * Calls provision for the stored number, clears the reprovision and running flags, and posts a
 * ProvisioningResultTask so the outcome is shown on the main thread.
 */
package aa.com.summit.beam.controllers;

import android.os.Handler;
import android.os.Looper;

import com.meldevo.utils.DelayedTask;

class ProvisioningTask extends DelayedTask {
	final ProvisioningController controller;
	private String phoneNumber;
	/**
	 * This handler is bound to the main looper, so the result task runs there whatever thread runs
	 * doRun.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	int resultCode;

	public ProvisioningTask(ProvisioningController controller, String msisdn) {
		this.controller = controller;
		this.phoneNumber = msisdn;
	}
	
	@Override
	public void doRun() {
		try {
			resultCode = controller.provisioningFacade.provision(phoneNumber);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		finally {
			controller.reProvisionNeeded = false;
		}
		controller.provisioningRunning = false;
		mainHandler.post(new ProvisioningResultTask(this));
	}
}

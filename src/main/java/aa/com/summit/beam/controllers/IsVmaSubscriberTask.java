/*
 * Checks on a background thread whether the number is a subscriber, then acts on the result code
 * on the UI thread. onPostExecute first drops any queued retry, then starts
 * ProvisioningNotSubscriberTask, schedules a DelayedProvRetryTask, broadcasts a view refresh, or
 * passes the code to the controller's error handler.
 */
package aa.com.summit.beam.controllers;

import android.content.Intent;
import android.os.AsyncTask;

import com.meldevo.utils.Log;

class IsVmaSubscriberTask extends AsyncTask<Void, Void, Void> {
	private int resultCode;
	private String msisdn;
	final ProvisioningController controller;

	public IsVmaSubscriberTask(ProvisioningController controller, String msisdn) {
		this.controller = controller;
		this.msisdn = msisdn;
	}

	@Override
    protected Void doInBackground(Void... params) {
    	resultCode = controller.provisioningFacade.isVmaSubscriber(msisdn);
		return null;
	}

	@Override
    protected void onPostExecute(final Void result) {
		Log.log("VMAProvisioningController", ": IsVMASubscriberTask: onPostExecute: resultCode=", resultCode);
		
		//remove existing delayed retry task
		if(controller.pendingTask != null) {
			Log.log("VMAProvisioningController", ": IsVMASubscriberTask: onPostExecute: cancel existing delayedProvRetryTask");
			// Removing the old callback keeps at most one retry queued when checks overlap.
			controller.mainHandler.removeCallbacks(controller.pendingTask);
		}
		
		if(resultCode == 9011) {
			// 9011 and 9016 are handled the same way: provisioningRunning is set before the
			// not-subscriber task starts, and that task clears it when done.
			controller.provisioningRunning = true;
			ProvisioningNotSubscriberTask provTask = new ProvisioningNotSubscriberTask(controller);
			provTask.execute();
		}
		else if(resultCode == 9016) {
			controller.provisioningRunning = true;
			ProvisioningNotSubscriberTask provTask = new ProvisioningNotSubscriberTask(controller);
			provTask.execute();
		}
		else if(resultCode == 9006) {
			controller.reProvisionNeeded = true;
			long delay = controller.eventHelper.getRetryDelay();
			Log.log("VMAProvisioningController", ": IsVMASubscriberTask: onPostExecute: Re-provisioning is needed, delay=", delay);
			// The task is kept in pendingTask so a later result can cancel it before it fires.
			controller.pendingTask = new DelayedProvRetryTask(this);
			controller.mainHandler.postDelayed(controller.pendingTask, delay);
		}
		else if(resultCode == 9001
				|| resultCode == 9010) {
			controller.eventHelper.resetRetryDelay();
			Intent intent = new Intent("com.oblafen.service.ACTION_MESSAGE_VMA_PROV_REFRESH_VIEWS");
			controller.context.sendBroadcast(intent);
		}
		else if(resultCode != 9010) {
			controller.handleError(resultCode);
		}
	}
}

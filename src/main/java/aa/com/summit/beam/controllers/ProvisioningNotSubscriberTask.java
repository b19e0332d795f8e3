/*
 * Runs not-subscriber provisioning on a background thread and reports the outcome on the UI
 * thread, either with a toast and a refresh broadcast or through handleError.
 */
package aa.com.summit.beam.controllers;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meldevo.utils.Log;

class ProvisioningNotSubscriberTask extends AsyncTask<Void, Void, Void> {
	final ProvisioningController controller;
	private int resultCode;

	ProvisioningNotSubscriberTask(ProvisioningController controller) {
		this.controller = controller;
	}
	
	@Override
    protected Void doInBackground(Void... arg0) {
    	try {
			resultCode = controller.provisioningFacade.provisionNotSubscriber();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// This line comes after the try, so the flag is reset whether or not provisioning threw.
    	controller.provisioningRunning = false;
		return null;
	}

	@Override
    protected void onPostExecute(final Void result) {
		Log.log("VMAProvisioningController", ": ProvisioningNotSubscriberTask: onPostExecute: resultCode=", resultCode);
		
		// If the call threw, resultCode keeps its default of 0 and nothing is reported.
		if(resultCode == 9001) {
			Toast.makeText(controller.context, "Provisioning successful.", Toast.LENGTH_LONG).show();
			
			//refresh views
			Intent intent = new Intent("com.oblafen.service.ACTION_MESSAGE_VMA_PROV_REFRESH_VIEWS");
			controller.context.sendBroadcast(intent);
		}
		else if(resultCode != 0) {
			controller.handleError(resultCode);
		}
	}
}

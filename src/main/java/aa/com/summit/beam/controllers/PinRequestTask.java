/*
 * Requests a login PIN for the number on a background thread. With 9001 it shows a toast and, 400
 * ms later, a login dialog through ShowDialogTask2; any other code goes to handleError.
 */
package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.meldevo.portal.controllers.UIController;

class PinRequestTask extends AsyncTask<Void, Void, Void> {
	final ProvisioningController controller;
	private int resultCode;
	private String msisdn;

	public PinRequestTask(ProvisioningController controller, String msisdn) {
		this.controller = controller;
		this.msisdn = msisdn;
	}

	@Override
    protected Void doInBackground(Void... params) {
    	resultCode = controller.provisioningFacade.generatePin(msisdn);
		return null;
	}

	@Override
    protected void onPostExecute(final Void result) {
		if(resultCode == 9001) {
			Activity activity = UIController.getCurrentActivity();
			// The Handler is created in onPostExecute, so it is tied to the UI thread's looper.
			new Handler().postDelayed(new ShowDialogTask2(this, activity), 400);
			Toast.makeText(controller.context, "Pin requested.", Toast.LENGTH_LONG).show();
		}
		else {
			controller.handleError(resultCode);
		}
	}
}

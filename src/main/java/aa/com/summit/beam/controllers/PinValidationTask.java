/*
 * Validates the entered PIN for the number on a background thread. With 9001 it shows a toast and
 * continues into the controller's subscriber check for the same number; any other code goes to
 * handleError.
 */
package aa.com.summit.beam.controllers;

import android.os.AsyncTask;
import android.widget.Toast;

class PinValidationTask extends AsyncTask<Void, Void, Void> {
	final ProvisioningController controller;
	private int resultCode;
	private String msisdn;
	private String pin;

	public PinValidationTask(ProvisioningController controller, String msisdn, String pin) {
		this.controller = controller;
		this.msisdn = msisdn;
		this.pin = pin;
	}

	@Override
    protected Void doInBackground(Void... params) {
		resultCode = controller.provisioningFacade.validateLoginPin(msisdn, pin);
		return null;
	}

	@Override
    protected void onPostExecute(final Void result) {
		if(resultCode == 9001) {
			Toast.makeText(controller.context,  "Pin validated.", Toast.LENGTH_LONG).show();
			controller.checkSubscriber(msisdn);
		}
		else {
			controller.handleError(resultCode);
		}
	}
}

/*
 * Reports a finished ProvisioningTask's code on the main thread: 9001 shows a toast and broadcasts
 * a view refresh, 0 is ignored, and any other code goes to the controller's error handler.
 */
package aa.com.summit.beam.controllers;

import android.content.Intent;
import android.widget.Toast;

import com.meldevo.utils.DelayedTask;

class ProvisioningResultTask extends DelayedTask {
	final ProvisioningTask task;
	
	ProvisioningResultTask(ProvisioningTask task) {
		this.task = task;
	}

	@Override
	public void doRun() {
		if(task.resultCode == 9001 ) {
			Toast.makeText(task.controller.context, "Provisioning successful.", Toast.LENGTH_LONG).show();
			//refresh views
			Intent intent = new Intent("com.oblafen.service.ACTION_MESSAGE_VMA_PROV_REFRESH_VIEWS");
			task.controller.context.sendBroadcast(intent);
		}
		else if(task.resultCode != 0 ) {
			task.controller.handleError(task.resultCode);
		}
	}
}

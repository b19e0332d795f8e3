/*
 * Opens the login dialog in whichever screen flow is current. On HomeActivity it queues the dialog
 * screen through the home controller with vmaLoginArgs(false); on SplashActivity it shows it
 * through the splash controller with vmaLoginArgs(true). Any other activity, or null, gets no
 * dialog.
 */
package aa.com.summit.beam.controllers;

import android.app.Activity;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.home.SplashScreenController;
import aa.com.summit.beam.utils.ModalKey;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.DialogFragment;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.SplashActivity;
import com.meldevo.utils.DelayedTask;

class ShowDialogTask2 extends DelayedTask {
	final PinRequestTask task;
	final Activity activity;
	
	ShowDialogTask2(PinRequestTask task, Activity activity) {
		this.task = task;
		this.activity = activity;
	}
	
	@Override
	public void doRun() {
		if(activity instanceof HomeActivity) {
			HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), DialogFragment.vmaLoginArgs(false), true);
		  }
		else if(activity instanceof SplashActivity) {
			SplashScreenController.getInstance().showFragment(ModalKey.DIALOG.name(), DialogFragment.vmaLoginArgs(true), true);
		}
	}
}

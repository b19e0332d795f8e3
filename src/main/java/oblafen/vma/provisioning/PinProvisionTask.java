/*
 * Shows the VMA provisioning dialog on whichever screen is in front: it is queued on the home view
 * controller, or shown on the splash screen controller. Any other activity type gets no dialog.
 */
package oblafen.vma.provisioning;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.home.SplashScreenController;
import aa.com.summit.beam.utils.ModalKey;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.DialogFragment;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.SplashActivity;

import android.app.Activity;

import com.meldevo.utils.DelayedTask;

class PinProvisionTask extends DelayedTask {

	final Activity activity;

	final OttProvisioning owner;

	PinProvisionTask(OttProvisioning owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void doRun() {
		// The activity type picks the controller, and the flag given to vmaProvisioningArgs
		// differs: false for the home screen, true for the splash screen.
		if(activity instanceof HomeActivity) {
            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), DialogFragment.vmaProvisioningArgs(false), true);
		} else if(activity instanceof SplashActivity) {
			// splash screen is active
			SplashScreenController.getInstance().showFragment(ModalKey.DIALOG.name(),
                    DialogFragment.vmaProvisioningArgs(true), true);
		}
	}
}

/*
 * Deletes the device contact whose name matches the localized unknown-contact string. When the
 * client settings enable it, it then tells the contact management service to remove RCS buddies
 * absent from the address book.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.DelayedTask;

import com.pelvatix.v4b.R;

class RemoveUnknownContactTask extends DelayedTask {
	/**
	 * Owning controller so we can get here.
	 */
	final StartupController owner;
	
	RemoveUnknownContactTask(StartupController host){
		owner = host;
	}
	
	@Override
	public void doRun() {
		ContactHelper.removeContact(UIController.getAppContext().getContentResolver(), UIController.getAppContext().getString(R.string.contact_unknown));
		// The setting is read on each run, and when it is false the service is left unchanged.
		if(BeamApp.getClientSettings().autoRemoveRcsBuddies)
			DeviceController.getInstance().getContactManagementService().setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(true);
	}
}

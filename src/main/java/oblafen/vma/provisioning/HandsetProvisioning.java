/*
 * Runs handset (non-OTT) VMA provisioning for the local phone number, but only while the app is
 * the default SMS app. A ProvisionStatusLogger is passed so each provisioning state is logged. A
 * result of 9001 triggers a network-change notification to the VMA service. The result code is
 * returned to the caller.
 */
package oblafen.vma.provisioning;

import aa.com.summit.beam.utils.AvatarUtils;

import android.content.Context;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.utils.Log;
import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import oblafen.OblafenClient;

public class HandsetProvisioning {

	private final ApplicationSettings settings;
	private final ProvisionManager provisionManager;

	private final String tag = "VMAHandsetProvisioning";
	
	public HandsetProvisioning(ApplicationSettings settings, ProvisionManager provisionManager) {
		this.settings = settings;
		this.provisionManager = provisionManager;
	}
	
	/**
	 * Returns 0 without calling the provision manager when the app is not the default SMS app;
	 * otherwise it returns the manager's code unchanged.
	 */
	public int provision(Context activity) {
		int resultCode = 0;
		Log.log(tag, ": provision");
		
		if (AvatarUtils.isDefaultSmsApp(activity)) {
			
			OblafenClient client = DeviceController.getOblafenClient();
			// With no Oblafen client the fixed enhanced device name is sent instead.
			String device_type = (client != null) ? client.getDeviceName() : "OneTalk-Enhanced";
			
			// do device provisioning
			resultCode = provisionManager.doHandsetProvisioning(settings.getLocalPhoneNumber(), device_type, new ProvisionStatusLogger(this));
			Log.log(tag, ": provision: resultCode=" + resultCode);

			// after successful provisioning notify the VMA service
			if (9001 == resultCode) {
				// Only code 9001 leads to this notification; any other code is logged and returned
				// with no further action.
				VMAServiceManager.getInstance().handleNetworkChanges(null);
			}
		} else {
			Log.log(tag, ": provision: IS NOT SMS BY DEFAULT; Not provisioning");
		}

		return resultCode;
	}
}

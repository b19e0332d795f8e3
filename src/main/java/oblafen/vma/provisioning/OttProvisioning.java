/*
 * Drives OTT VMA provisioning through either a user-entered PIN or an SPC token. The PIN flow only
 * shows a dialog on the UI thread through PinProvisionTask. The token flow registers the token for
 * the local number. Its result then goes to ProvisioningController as either a subscriber check or
 * an error. PIN generation and validation are passed straight to the provision manager.
 */
package oblafen.vma.provisioning;

import aa.com.summit.beam.controllers.ProvisioningController;
import aa.com.summit.beam.utils.AvatarUtils;

import android.app.Activity;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import oblafen.OblafenClient;

public class OttProvisioning {

	private final ApplicationSettings settings;
	private final ProvisionManager provisionManager;

	private final String tag = "VMAOTTProvisioning";
	
	public OttProvisioning(ApplicationSettings settings, ProvisionManager provisionManager) {
		this.settings = settings;
		this.provisionManager = provisionManager;
	}
	
	public void pinProvision() {
		Log.log(tag, ": pinProvision");

		final Activity activity = UIController.getCurrentActivity();
		if(activity != null) {
			// The dialog work is posted to the UI thread; when no activity is current, nothing is
			// shown and no error is reported.
			activity.runOnUiThread(new PinProvisionTask(this, activity));
		}
	}
	
	public void tokenProvision(String token) {
		// A fixed mask is logged in place of the token so its value never reaches the log.
		Log.log(tag, ": tokenProvision: token=", "***");
		
		// Turns the local user URI's number into the MDN by removing "+1", for example
		// "+15551234567" becomes "5551234567"; replace removes every occurrence, not only a
		// leading one.
		String mdn = (AvatarUtils.getNumberFromUri(DeviceController.getInstance().getLocalUserUri()))
				.replace("+1", "");
		Log.log(tag, ": tokenProvision: mdn=", mdn);
		
		int provisioningStatus = provisionManager.registerVMATokenFromSPC(mdn, token);
		Log.log(tag, ": tokenProvision: provisioningStatus=", provisioningStatus);
		// Status 9001 moves on to the subscriber check for this MDN; every other status is handed
		// to handleError.
		if(9001 == provisioningStatus) {
			ProvisioningController.getInstance().checkSubscriber(mdn);
		} else {
			ProvisioningController.getInstance().handleError(provisioningStatus);
		}
	}
	
	public int generatePin(String contact) {
		// Used as the device name only when no Oblafen client is available.
		String device_type = "OneTalk-OTT";

		OblafenClient client = DeviceController.getOblafenClient();
		if(client != null) {
			device_type = client.getDeviceName();
		}

		return provisionManager.generatePIN(contact, device_type, false);
	}
	
	public int validateLoginPin(String contact, String pin) {
		return provisionManager.isValidLoginPIN(contact, pin);
	}
}

/*
 * Logs VMA handset provisioning progress, with the raw state and progress numbers and a step name
 * for the known states.
 */
package oblafen.vma.provisioning;

import com.meldevo.utils.Log;
import com.pelvatix.messaging.vzmsgs.VMAProvision;

class ProvisionStatusLogger implements VMAProvision.ProvisionStatusListener {

	final HandsetProvisioning owner;
	
	ProvisionStatusLogger(HandsetProvisioning owner) {
		this.owner = owner;
	}
	
	@Override
	public void onStatusChanged(int state, int progress) {
		Log.log("VMAHandsetProvisioning", ": onStatusChanged: state=" + state + ", progress=" + progress);

		// States 1 to 5 map to the steps in sequence, from PIN generation to mailbox creation; any
		// other state gets only the raw log line.
		if (state == 1) {
			Log.log("VMAHandsetProvisioning", ": onStatusChanged: GENERATE PIN");
		} else if (state == 2) {
			Log.log("VMAHandsetProvisioning", ": onStatusChanged: WAIT FOR PIN");

		} else if (state == 3) {
			Log.log("VMAHandsetProvisioning", ": onStatusChanged: VALIDATE PIN");

		} else if (state == 4) {
			Log.log("VMAHandsetProvisioning", ": onStatusChanged: VERIFY SUBSCRIPTION");

		} else if (state == 5) {
			Log.log("VMAHandsetProvisioning", ": onStatusChanged: CREATE MAIL BOX");
		}
	}
}

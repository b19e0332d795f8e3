/*
 * Reinitializes the VMA SDK and rebuilds the facade's settings; reset must come first, or init
 * sees the flag still set and skips.
 */
package oblafen.vma.provisioning;

import com.meldevo.utils.DelayedTask;

class ResetSettingsTask extends DelayedTask {

	final VMAProvisioningFacade owner;

	ResetSettingsTask(VMAProvisioningFacade owner) {
		this.owner = owner;
	}

	@Override
	public void doRun() {
		VmaSdkInit.getInstance().reset();
		VmaSdkInit.getInstance().init(owner.context, owner.ottMode);

        owner.initSettings();

	}
}

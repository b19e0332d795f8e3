/*
 * A single shared instance sends emergency address queries and changes through the client that
 * DeviceController holds, and routes the replies to the profile screen registered last. The push
 * methods dispatch by fragment type. The setup screen is handled through ProfileSetupController,
 * and the settings screen through its settings helper when that helper is an
 * EmergencyAddressAdapter. If no client exists, the send methods do nothing. If no fragment is
 * registered or it has been collected, replies are only stored, or dropped in the case of
 * alternatives. isDifferentAddress compares against the last address received.
 */
package aa.com.summit.beam.controllers;

import android.support.v4.app.Fragment;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.lang.ref.WeakReference;

import aa.com.summit.beam.settings.AddressAdapter;
import aa.com.summit.beam.settings.EmergencyAddressAdapter;
import com.meldevo.beam.views.ProfileSettingsFragment;
import com.meldevo.beam.views.ProfileSetupFragment;
import oblafen.EmergencyAddress;
import oblafen.OblafenClient;

public class EmergencyAddressController {
	/**
	 * Created lazily by the first getInstance call and reused by every later one.
	 */
	private static EmergencyAddressController instance = null;
	/**
	 * Weak, so the long-lived controller does not keep a closed screen alive; only the latest
	 * setFragment target receives pushes.
	 */
	private WeakReference fragmentRef = null;
	/**
	 * The last address passed to either push method; getAddress and isDifferentAddress read it.
	 */
	private EmergencyAddress address;

	protected EmergencyAddressController() {
	}

	public static EmergencyAddressController getInstance() {
		if(instance == null) {
			instance = new EmergencyAddressController();
		}
		return instance;
	}


	public void setFragment(Fragment fragment) {
		this.fragmentRef = new WeakReference(fragment);
	}

	public void sendAddressRequest() {
		Log.log("EmergencyAddressController", ": sendEmergencyAddressRequest");
		OblafenClient client = DeviceController.getOblafenClient();
		if(client != null) {
			client.sendEmergencyAddressRequest();
		}
	}

	public void sendAddressChangeRequest(EmergencyAddress entry) {
		Log.log("EmergencyAddressController", ": sendEmergencyAddressChangeRequest: entry=", entry);
		OblafenClient client = DeviceController.getOblafenClient();
		if(client != null) {
			// A missing country is filled with the default from resources, which also writes into
			// the caller's entry object.
			if(entry.country == null){
				entry.country= UIController.getAppContext().getString(R.string.profile_screen_emergency_address_country_default);
			}
			// The final false marks a normal change; sendForcedAddressChangeRequest sends the same
			// fields with true.
			client.setInputProvisioningAddress(entry.city, entry.country, entry.houseNumber, entry.road, entry.state, entry.zipCode, entry.locationId, false);
		}
	}

	public void sendForcedAddressChangeRequest(EmergencyAddress entry) {
		Log.log("EmergencyAddressController", ": sendEmergencyAddressForceChangeRequest: entry=", entry);
		OblafenClient client = DeviceController.getOblafenClient();
		if(client != null) {
			if(entry.country == null){
				entry.country= UIController.getAppContext().getString(R.string.profile_screen_emergency_address_country_default);
			}
			client.setInputProvisioningAddress(entry.city, entry.country, entry.houseNumber, entry.road, entry.state, entry.zipCode, entry.locationId, true);
		}
	}

	public EmergencyAddress getAddress() {
		return address;
	}

	/**
	 * The address is stored before dispatch, so getAddress reflects it even when no screen is
	 * registered.
	 */
	public void pushAddressToFragment(EmergencyAddress entry) {
		Log.log("EmergencyAddressController", ": pushEmergencyAddressToCurrentFrag: entry=", entry);
		address = entry;
		if(fragmentRef != null) {
			Fragment fragment = (Fragment) fragmentRef.get();
			if(fragment != null) {
				if(fragment instanceof ProfileSetupFragment) {
					ProfileSetupController.getInstance().refreshFormFromStore((ProfileSetupFragment) fragment);
				} else if(fragment instanceof ProfileSettingsFragment) {
					AddressAdapter adapter = ((ProfileSettingsFragment) fragment).getController().getSettingsHelper();
					if(adapter instanceof EmergencyAddressAdapter) {
						((EmergencyAddressAdapter) adapter).onAddressReceived(entry);
					}
				}
			}
		}
	}

	public void pushAddressChangeToFragment(EmergencyAddress entry) {
		Log.log("EmergencyAddressController", ": pushEmergencyAddressChangedToCurrentFrag: ");
		address = entry;
		if(fragmentRef != null) {
			Fragment fragment = (Fragment) fragmentRef.get();
			if(fragment != null) {
				if(fragment instanceof ProfileSetupFragment) {
					// On the setup screen, a change result is shown as an alert instead of
					// refreshing the form.
					ProfileSetupController.getInstance().showEmergencyAlert(((ProfileSetupFragment) fragment), entry);
				} else if(fragment instanceof ProfileSettingsFragment) {
					AddressAdapter adapter = ((ProfileSettingsFragment) fragment).getController().getSettingsHelper();
					if(adapter instanceof EmergencyAddressAdapter) {
						((EmergencyAddressAdapter) adapter).onAddressChanged(entry);
					}
				}
			}
		}
	}

	/**
	 * Null entries are passed to the screen unchanged, and unlike the other pushes, this one does
	 * not update the stored address.
	 */
	public void pushAlternativesToFragment(EmergencyAddress[] entries) {
		if(entries != null) {
			Log.log("EmergencyAddressController", ": pushEmergencyAddressAlternateToCurrentFrag: entries.size=", entries.length);
		} else {
			Log.log("EmergencyAddressController", ": pushEmergencyAddressAlternateToCurrentFrag: entries=", entries);
		}
		if(fragmentRef != null) {
			Fragment fragment = (Fragment) fragmentRef.get();
			if(fragment != null) {
				if(fragment instanceof ProfileSetupFragment) {
					ProfileSetupController.getInstance().showAlternatives(((ProfileSetupFragment) fragment), entries);
				} else if(fragment instanceof ProfileSettingsFragment) {
					AddressAdapter adapter = ((ProfileSettingsFragment) fragment).getController().getSettingsHelper();
					if(adapter instanceof EmergencyAddressAdapter) {
						((EmergencyAddressAdapter) adapter).showAlternateAddresses(entries);
					}
				}
			}
		}
	}

	/**
	 * Returns false only when all seven stored fields are non-null and equal to the new ones. For
	 * example, a stored address with a null state counts as different from any address, and a null
	 * argument or no stored address also gives true.
	 */
	public boolean isDifferentAddress(EmergencyAddress newAddress){
		boolean diffAddress = true;
		if(address != null && newAddress != null
				&& ((address.houseNumber != null && address.houseNumber.equals(newAddress.houseNumber))
				&& (address.road != null && address.road.equals(newAddress.road))
				&& (address.city != null && address.city.equals(newAddress.city))
				&& (address.locationId != null && address.locationId.equals(newAddress.locationId))
				&& (address.state != null && address.state.equals(newAddress.state))
				&& (address.country != null && address.country.equals(newAddress.country))
				&& (address.zipCode != null && address.zipCode.equals(newAddress.zipCode)))){
			diffAddress = false;
			Log.log("EmergencyAddressController", ": isDifferentEmergencyAddress: false");
		} else {
			Log.log("EmergencyAddressController", ": isDifferentEmergencyAddress: true");
		}
		return diffAddress;
	}
}

/*
 * Builds the fixed tree of settings controllers and reopens a saved position in it.
 * createControllers creates every controller over the same navigator, activity, panel, containers,
 * stack and scroll view. It then links children under their parents by the INDEX constants, sets
 * each parent pointer and makes the root the current helper. restoreSettings takes the controller
 * that was current and the hierarchy item that was shown, picks the matching child by index and
 * reopens it without animation. It passes the entry of customMenuItems for the item's level.
 */
package aa.com.summit.beam.settings;

import aa.com.summit.beam.controllers.ProfileSettingsController;
import aa.com.summit.beam.models.SettingsHierarchyItem;
import aa.com.summit.beam.viewhelper.BlockableHorizontalScrollView;
import com.meldevo.beam.views.ProfileSettingsFragment;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Stack;

public class SettingsHelper {

	/**
	 * Positions in the root's child list. Each INDEX group counts from 0 within its own parent, so
	 * the same number names different children under different parents.
	 */
	public static int INDEX_CALL = 0;
	public static int INDEX_CALL_FEATURES = 1;
	public static int INDEX_MESSAGING = 2;
	public static int INDEX_PROFILE = 3;
	public static int INDEX_DO_NOT_DISTURB = 4;
	public static int INDEX_ABOUT = 5;

	/**
	 * Positions under the call controller.
	 */
	public static int INDEX_RINGTONE = 0;
	public static int INDEX_MUSIC_ON_HOLD = 1;

	/**
	 * Positions under the call-features controller.
	 */
	public static int INDEX_CALL_FORWARDING = 0;
	public static int INDEX_ANONYMOUS_REJECTION = 1;
	public static int INDEX_VOICEMAIL = 2;

    /**
     * Position under the messaging controller.
     */
    public static int INDEX_QUICK_RESPONSE = 0;

	/**
	 * Position under the voicemail preferences controller.
	 */
	public static int INDEX_VOICEMAIL_SOUND = 0;

	private static String LOG_TAG = "SettingsHelper";

	/**
	 * All controllers receive the same stack and containers, so the panels of any controller in
	 * the tree stack on the same layout.
	 */
	public static void createControllers(ProfileSettingsController navigator, Activity mainActivity, ProfileSettingsFragment aboutPanel,
			ViewGroup menuContainer, Stack viewStack, BlockableHorizontalScrollView scrollContainer,
			LinearLayout panelContainer) {

		MainSettingsController2 rootController = new MainSettingsController2(navigator, mainActivity, aboutPanel,
				menuContainer, viewStack, scrollContainer, panelContainer);
		SettingsRowController callController = new SettingsRowController(navigator, mainActivity, aboutPanel,
				menuContainer, viewStack, scrollContainer, panelContainer);
		MainSettingsController callFeaturesController = new MainSettingsController(navigator, mainActivity, aboutPanel,
				menuContainer, viewStack, scrollContainer, panelContainer);
        MessagingSettingsController messageController = new MessagingSettingsController(navigator, mainActivity, aboutPanel,
                menuContainer, viewStack, scrollContainer, panelContainer);
		EmergencyAddressAdapter emergencyController = new EmergencyAddressAdapter(navigator, mainActivity, aboutPanel,
				menuContainer, viewStack, scrollContainer, panelContainer);
		DeactivateDevicesSettingsController deactivateController = new DeactivateDevicesSettingsController(navigator, mainActivity, aboutPanel,
				menuContainer, viewStack, scrollContainer, panelContainer);
		AboutSettingsController aboutController = new AboutSettingsController(navigator, mainActivity, aboutPanel,
				menuContainer, viewStack, scrollContainer, panelContainer);
		RingtoneController callPreferencesController = new RingtoneController(navigator, mainActivity, aboutPanel,
				menuContainer, viewStack, scrollContainer, panelContainer);
		RingtoneSettingsController callSettingsController = new RingtoneSettingsController(navigator, mainActivity, aboutPanel,
				menuContainer, viewStack, scrollContainer, panelContainer);
		CallForwardingSettingsController callForwardingController = new CallForwardingSettingsController(navigator, mainActivity, aboutPanel,
				menuContainer, viewStack, scrollContainer, panelContainer);
		AnonymousCallRejectController anonymousCallRejectController = new AnonymousCallRejectController(navigator, mainActivity, aboutPanel,
				menuContainer, viewStack, scrollContainer, panelContainer);
		PreferenceSettingsController voiceMailPreferencesController = new PreferenceSettingsController(navigator, mainActivity, aboutPanel,
				menuContainer, viewStack, scrollContainer, panelContainer);
        QuickResponseController messagingSettingsController  = new QuickResponseController(navigator, mainActivity, aboutPanel,
				menuContainer, viewStack, scrollContainer, panelContainer);
		SoundSettingsController voiceMailSettingsController = new SoundSettingsController(navigator, mainActivity, aboutPanel,
				menuContainer, viewStack, scrollContainer, panelContainer);

		// Each addChildController call inserts at its index, and ArrayList needs index <= size(),
		// so every parent's children are added in ascending index order.
		rootController.addChildController(INDEX_CALL, callController);
		rootController.addChildController(INDEX_CALL_FEATURES, callFeaturesController);
		rootController.addChildController(INDEX_MESSAGING, messageController);
		rootController.addChildController(INDEX_PROFILE, emergencyController);
		rootController.addChildController(INDEX_DO_NOT_DISTURB, deactivateController);
		rootController.addChildController(INDEX_ABOUT, aboutController);

		callController.addChildController(INDEX_RINGTONE, callPreferencesController);
		callController.addChildController(INDEX_MUSIC_ON_HOLD, callSettingsController);

		callFeaturesController.addChildController(INDEX_CALL_FORWARDING, callForwardingController);
		callFeaturesController.addChildController(INDEX_ANONYMOUS_REJECTION, anonymousCallRejectController);
		callFeaturesController.addChildController(INDEX_VOICEMAIL, voiceMailPreferencesController);

		messageController.addChildController(INDEX_QUICK_RESPONSE, messagingSettingsController);

		voiceMailPreferencesController.addChildController(INDEX_VOICEMAIL_SOUND, voiceMailSettingsController);

		// A null parent marks the root; goBack then keeps the root as current helper instead of
		// moving up.
		rootController.setParentController(null);
		callController.setParentController(rootController);
		callFeaturesController.setParentController(rootController);
		messageController.setParentController(rootController);
		emergencyController.setParentController(rootController);
		deactivateController.setParentController(rootController);
		aboutController.setParentController(rootController);
		callPreferencesController.setParentController(callController);
		callSettingsController.setParentController(callController);
		callForwardingController.setParentController(callFeaturesController);
		anonymousCallRejectController.setParentController(callFeaturesController);
		voiceMailPreferencesController.setParentController(callFeaturesController);
		messagingSettingsController.setParentController(messageController);
		voiceMailSettingsController.setParentController(voiceMailPreferencesController);

		// Restoration starts from this helper, which restoreSettings receives as currentHelper.
		navigator.setSettingsHelper(rootController);
	}

	/**
	 * customMenuItems holds one menu-item list per level, read at the item's level; e.g. a level-2
	 * ringtone item opens with customMenuItems.get(2). The casts assume currentHelper is the
	 * parent of the item's controller, and a mismatch throws ClassCastException.
	 */
	public static void restoreSettings(SettingsHierarchyItem settingsItem, ArrayList customMenuItems, AddressAdapter currentHelper) {
		Log.log(LOG_TAG, ": restoreSettings: item=", settingsItem, ", customMenuItem=", customMenuItems, ", currentController=",
				currentHelper);
		// When a SettingsRowController is current, only its level-2 children are restored.
		if (!(currentHelper instanceof SettingsRowController) || (settingsItem != null && settingsItem.level == 2)) {
			// These three controllers are reshown by type alone, so settingsItem may be null for
			// them.
			if (currentHelper instanceof DeactivateDevicesSettingsController) {
				DeactivateDevicesSettingsController toggleController = (DeactivateDevicesSettingsController) currentHelper;
				toggleController.showView();
			} else if(currentHelper instanceof EmergencyAddressAdapter) {
				EmergencyAddressAdapter emergencyController = (EmergencyAddressAdapter) currentHelper;
				emergencyController.showEmergencyForm();
			} else if (currentHelper instanceof QuickResponseController) {
				QuickResponseController quickResponseController = (QuickResponseController) currentHelper;
				quickResponseController.show();
			} else if (settingsItem != null) {
				// Level 0 reopens the root menu itself, so currentHelper must be a
				// MainSettingsController2.
				if (settingsItem.level == 0) {
					MainSettingsController2 mainSettings = (MainSettingsController2) currentHelper;
					mainSettings.openSubMenu("aa_settings_main", true, (ArrayList) customMenuItems.get(0));
				} else if (settingsItem.level == 1) {
					// At level 1 currentHelper is the root, and the child is fetched by its INDEX
					// constant. Keys are compared with equals, so the key must be non-null, and an
					// unknown key restores nothing.
					if (settingsItem.key.equals("aa_settings_call")) {
						SettingsRowController rowHelper = (SettingsRowController) currentHelper.getChildControllers().get(INDEX_CALL);
						rowHelper.openHierarchyItem(settingsItem.key, true, (ArrayList) customMenuItems.get(1));
					} else if (settingsItem.key.equals("settings_call_features_title")) {
						MainSettingsController mainController = (MainSettingsController) currentHelper.getChildControllers().get(
								INDEX_CALL_FEATURES);
						mainController.openSettings(settingsItem.key, true, (ArrayList) customMenuItems.get(1));
					}  else if (settingsItem.key.equals("settings_messaging_title")) {
                        MessagingSettingsController mainController = (MessagingSettingsController) currentHelper.getChildControllers().get(
                                INDEX_MESSAGING);
                        mainController.openSubMenu(settingsItem.key, true, (ArrayList) customMenuItems.get(1));
                    } else if (settingsItem.key.equals("settings_about_title")) {
						AboutSettingsController aboutController = (AboutSettingsController) currentHelper.getChildControllers().get(
								INDEX_ABOUT);
						// The about page is reloaded without menu items.
						aboutController.loadAboutPage();
					}
				} else if (settingsItem.level == 2) {
					// At level 2 currentHelper is a level-1 controller. INDEX_RINGTONE and
					// INDEX_CALL_FORWARDING are both 0, so the key and the current controller must
					// belong together.
					if (settingsItem.key.equals("settings_ringtone")) {
						RingtoneController ringtoneController = (RingtoneController) currentHelper.getChildControllers().get(
								INDEX_RINGTONE);
						ringtoneController.openSubMenu(settingsItem.key, true, (ArrayList) customMenuItems.get(2));
					} else if (settingsItem.key.equals("settings_music_on_hold")) {
						RingtoneSettingsController ringtoneSettingsController = (RingtoneSettingsController) currentHelper.getChildControllers().get(
								INDEX_MUSIC_ON_HOLD);
						ringtoneSettingsController.openSubMenu(settingsItem.key, true, (ArrayList) customMenuItems.get(2));
					} else if (settingsItem.key.equals("settings_call_forwarding")) {
						CallForwardingSettingsController forwardingSettingsController = (CallForwardingSettingsController) currentHelper.getChildControllers().get(
								INDEX_CALL_FORWARDING);
						forwardingSettingsController.openSettings(settingsItem.key, true, (ArrayList) customMenuItems.get(2));
					} else if (settingsItem.key.equals("settings_anonymous_call_rejection")) {
						AnonymousCallRejectController anonymousCallRejectController = (AnonymousCallRejectController) currentHelper.getChildControllers().get(
								INDEX_ANONYMOUS_REJECTION);
						anonymousCallRejectController.openSettings(settingsItem.key, true, (ArrayList) customMenuItems.get(2));
					} else if (settingsItem.key.equals("settings_voice_mail_title")) {
						PreferenceSettingsController voiceMailPreferenceController = (PreferenceSettingsController) currentHelper.getChildControllers().get(
								INDEX_VOICEMAIL);
						voiceMailPreferenceController.openSettings(settingsItem.key, true, (ArrayList) customMenuItems.get(2));
					} else if (settingsItem.key.equals("settings_quick_responses")) {
						QuickResponseController messagingController = (QuickResponseController) currentHelper.getChildControllers().get(
                                INDEX_QUICK_RESPONSE);
                        messagingController.show();
					}
				} else if (settingsItem.level == 3) {
					// Level 3 expects currentHelper to be the voicemail preferences controller.
					if (settingsItem.key.equals("settings_voicemail_notification_sound")) {
						SoundSettingsController voiceMailSettingsController = (SoundSettingsController) currentHelper.getChildControllers().get(
								INDEX_VOICEMAIL_SOUND);
						voiceMailSettingsController.openSubMenu(settingsItem.key, true, (ArrayList) customMenuItems.get(3));
					}
				}
			}
		}
	}
}

package aa.com.summit.beam.home;

import aa.com.summit.beam.controllers.ContactPickerController;
import aa.com.summit.beam.controllers.DialerInCallController;
import aa.com.summit.beam.controllers.KeypadController;
import aa.com.summit.beam.controllers.KeyboardController;
import aa.com.summit.beam.controllers.DialogController;
import aa.com.summit.beam.home.navigation.tasks.ShowScreenTask;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.MessageHistoryFragment;
import com.meldevo.beam.views.ProfileSettingsFragment;
import com.meldevo.beam.views.CallHistoryFragment;
import com.meldevo.beam.views.ContactEditFragment;
import com.meldevo.beam.views.DialerInCallFragment;
import com.meldevo.portal.controllers.UIController;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.DeviceType;
import com.meldevo.beam.utils.ScreenType;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Singleton that decides which container pane hosts each screen, in what z-order, and with which
 * enter and exit animation, per device type. The shared animations and the animating flag come
 * from AnimatedScreen, so a listener set on one of them replaces the previous one for every
 * screen.
 */
public class HomeFragmentsViewsController extends AnimatedScreen {

    /**
     * The singleton instance
     *
     */
    private static HomeFragmentsViewsController instance = null;

    /**
     * Pane objects
     *
     */
    View fullScreenPane;
    /**
     * Pane fields are filled in attach and stay null until then. Methods that read them, apart
     * from setKeypadVisibility, assume attach has already run.
     */
    View fullScreenDialogPane;
    private View mainTabPane;
    View detailPaneVertical;
	private View detailPaneVerticalContainer;
    private View detailPaneHorizontal;
    View detailPaneBottom;
    private View leftPane;
    View callStatusBar;
    View profileSettingsPane;
    View contactMainPane;
    View contactCardPane;
    View groupMembersPane;
    View contactEditPane;
    View backgroundView;
    View backgroundViewContactCard;
	View messagePane;
    View fileAttachmentPane;
    View captureAttachmentPane;
    View viewerPane;
    View preAddContactPane;
    View updateBusinessPane;
	View importContactsPane;
    View bargeRetrievePane;

    View topPane;
    View topBannerView;

    /**
     * Chooses the pane and animation branch in most show and hide methods. PHONE, TABLET_LAND and
     * everything else, i.e. TABLET_PORTRAIT, each take a different path.
     */
    private DeviceType screenType;

	/**
     * Height of the bottom detail pane before it was collapsed
     *
     */
	private int keypadHeight = 0;

    /**
     * Held weakly, so a destroyed activity's button is not kept alive. Readers must handle get()
     * returning null, and the reveal animations are skipped when it does.
     */
    private WeakReference floatingButtonRef;
	/**
	 * Kept as a field so a collapse or a weight reset can cancel an expansion that is still
	 * running or waiting out its start delay.
	 */
	private ValueAnimator keypadAnimator;
	/**
	 * Used only to hide the soft keyboard before screen changes.
	 */
	private final KeyboardController mediaRouteHelper = KeyboardController.getInstance();
	/**
	 * Weak reference to the view hidden while the keypad pane grows back. Without it
	 * setKeypadVisibility does nothing.
	 */
	WeakReference anchorView;

    /**
     * Center of the circular reveal animation
     *
     */
    int revealCenterX;
    /**
     * Reveal center that hideDetailFragments collapses toward. The show path computes its own
     * center from the button, so both must describe the same point for the reveal to close where
     * it opened.
     */
    int revealCenterY;

	/**
	 * Shared fragment stack that all show, remove, back stack and task queue calls go through.
	 * Assigned once in the constructor.
	 */
	final SettingsManager fragmentStack;
    /**
     * Constructor
     *
     */
    protected HomeFragmentsViewsController() {

        // Initializes the shared animations and animation state in AnimatedScreen before the
        // fragment stack is fetched.
        super();

        /**
         * Retrieve the fragment stack
         *
         */
        fragmentStack = SettingsManager.getInstance();

    }

    /**
     * Gets the singleton instance, creating it if needed
     * @return the singleton instance
     *
     */
    public static HomeFragmentsViewsController getInstance() {

        /**
         * Validate the panes controller
         *
         */
        if (instance == null) {

            /**
             * Instantiate the home fragments and views controller
             *
             */
            instance = new HomeFragmentsViewsController();
        }

        // Not synchronized, so the first call is expected on the UI thread, like every other
        // method here.
        return instance;
    }

    /**
     * Binds the controller to a new activity. It must run before any show, hide or back key
     * handling, and again after the activity is recreated.
     */
    public void attach(HomeActivity activity, DeviceType type) {

        /**
         * Store the activity reference
         *
         */
        activityRef = new WeakReference<>(activity);
        // Stored before the pane lookups below, which read the parameter directly. Later show and
        // hide calls branch on this field.
        screenType = type;

        /**
         * Store the pane object references
         *
         */
        fullScreenPane = activity.findViewById(R.id.full_screen_pane);
        // A pane id missing from the layout gives a null field, which fails later only when that
        // screen is shown or hidden.
        fullScreenDialogPane = activity.findViewById(R.id.full_screen_dialog_pane);
        mainTabPane = activity.findViewById(R.id.main_tab_pane);
        detailPaneHorizontal = activity.findViewById(R.id.detail_pane_horizontal);
        detailPaneVertical = activity.findViewById(R.id.detail_pane_vertical);
        detailPaneVerticalContainer = activity.findViewById(R.id.detail_pane_vertical_container);
        detailPaneBottom = activity.findViewById(R.id.detail_pane_bottom);
        leftPane = activity.findViewById(R.id.left_pane);
        callStatusBar = activity.findViewById(R.id.call_status_bar);
        backgroundView = activity.findViewById(R.id.background_view);
        backgroundViewContactCard = activity.findViewById(R.id.background_view_contact_card);
        // Profile settings uses its container on every device except TABLET_LAND, which uses the
        // inner pane.
        profileSettingsPane = (type != DeviceType.TABLET_LAND) ?
            activity.findViewById(R.id.profile_settings_pane_container): activity.findViewById(R.id.profile_settings_pane);
        contactMainPane = activity.findViewById(R.id.contact_main_pane_container);
        groupMembersPane = activity.findViewById(R.id.group_message_members_pane_container);
        // Only TABLET_PORTRAIT animates the top pane's container. Other types animate the pane
        // itself.
        topPane = (type == DeviceType.TABLET_PORTRAIT) ?
            activity.findViewById(R.id.top_pane_container):activity.findViewById(R.id.top_pane);
        contactCardPane = activity.findViewById(R.id.contact_card_pane_container);
        // Contact edit is the other way round: only TABLET_LAND uses the container.
        contactEditPane = (type == DeviceType.TABLET_LAND)
                ? activity.findViewById(R.id.contact_edit_pane_container) : activity.findViewById(R.id.contact_edit_pane);
        topBannerView = activity.findViewById(R.id.top_banner_view);
        // Phones animate the message and file attachment panes directly, while tablets animate
        // their containers.
        messagePane = (type == DeviceType.PHONE) ?
            activity.findViewById(R.id.message_pane):activity.findViewById(R.id.message_pane_container);
        fileAttachmentPane = (type == DeviceType.PHONE) ?
                activity.findViewById(R.id.message_file_attachment_pane) : activity.findViewById(R.id.message_file_attachment_pane_container);
        captureAttachmentPane = activity.findViewById(R.id.message_capture_attachment_pane);
        viewerPane = activity.findViewById(R.id.viewer_pane);
        preAddContactPane = activity.findViewById(R.id.pre_add_to_contact_pane);
        updateBusinessPane = activity.findViewById(R.id.update_business_contact_pane);
        bargeRetrievePane = activity.findViewById(R.id.barge_retrieve_intermediate_pane);
		importContactsPane = activity.findViewById(R.id.import_contacts_pane);

        // The fragment stack receives the inner holder ids, not the container views stored above,
        // because fragments are placed in the holders while the animations run on the containers.
        // The order of the ids must match the parameter order of init.
        fragmentStack.configureContainers(activity,
                                    type,
                                    R.id.full_screen_dialog_pane,
                                    R.id.full_screen_pane,
                                    R.id.main_tab_fragment_holder,
                                    R.id.detail_pane_top, R.id.detail_pane_bottom,
                                    R.id.detail_pane_left, R.id.detail_pane_right,
                                    R.id.left_pane,
                                    R.id.profile_settings_pane, R.id.contact_main_pane,
                                    R.id.top_pane,  R.id.contact_card_pane,
                                    R.id.group_message_members_pane, R.id.contact_edit_pane,
                                    R.id.message_pane, R.id.message_file_attachment_pane,
                                    R.id.message_capture_attachment_pane,
                                    R.id.viewer_pane, R.id.pre_add_to_contact_pane,
                                    R.id.update_business_contact_pane, R.id.barge_retrieve_intermediate_pane,
                                    R.id.import_contacts_pane);

		// Must come after the lookups, because it reads detailPaneBottom's layout params and the
		// activity resources.
		resetDetailPaneWeight();

        /**
         * Reset the animation status
         *
         */
        animating = false;
    }

    /**
     * Rebuilds the visible screens after the back stack is cleared, replaying stored names in
     * order without animation. Each name goes through the task queue rather than being shown
     * directly.
     */
    public void restoreFragments() {

        /**
         * Clear back stack
         *
         */
        fragmentStack.clearBackStack();

        /**
         * Rebuild the stack
         *
         */
        for (String name: (ArrayList<String>) fragmentStack.getBackStackNames()) {

            /**
             * Queue the fragment
             *
             */
            queueFragment(name, null, false);
        }
    }

    /**
     * Queues the tab fragments on the view thread
     * @param name Fragment name
     * @param bundle Arguments/bundle for the fragment if any
     *
     */
    public void queueFragment(String name, Bundle bundle, boolean animated) {

        /**
         * Create the runnable task
         *
         */
        ShowScreenTask task = new ShowScreenTask(this, fragmentStack,
                                                name, bundle, animated);
        /**
         * Queue the fragment
         *
         */
        fragmentStack.submitTask(task);
    }

    /**
     * Shows a fragment based on the name specified
     * @param name Fragment name
     * @param bundle Arguments/bundle for the fragment if any
     * @param animated Is animation required or not
     *
     */
    @Override
    public void showScreen(String name, Bundle bundle, boolean animated) {

        /**
		 * Hide the keyboard and restore the keypad on all screens except message
		 *
		 */
		if (!ScreenType.MESSAGE.name().equals(name)) {
			// MESSAGE is skipped here so a keyboard opened for typing stays up and the keypad
			// layout is left alone while the message screen opens.
			mediaRouteHelper.hideKeyboardIfVisible((Context) activityRef.get());
            // Expands the bottom detail pane again if an earlier screen collapsed it.
            setKeypadVisibility(true);
		}

        // KEYPAD and CONTACT_PICKER share one pane and are always shown together, so either name
        // opens both.
        if (ScreenType.KEYPAD.name().equals(name)
                || ScreenType.CONTACT_PICKER.name().equals(name)) {

            /**
             * Show contact picker and keypad queue fragments
             *
             */
            showContactPicker(bundle, animated);

        } else if (ScreenType.DIALER_INCALL.name().equals(name) ){

            /**
             * Show the dialer window containing in call controls
             *
             */
            showDialerInCall(bundle, animated);

        } else if (ScreenType.VIDEO_INCALL.name().equals(name)) {

            /**
             * Show the video window containing in call controls
             *
             */
            showVideoInCall(bundle, animated);

        } else if (ScreenType.INCOMING_VIDEO_CALL_OFFER.name().equals(name)) {

            /**
             * Show video offer while in a voice call
             *
             */
            showIncomingVideoOffer(bundle, animated);

        } else if (ScreenType.DIALOG.name().equals(name)) {

            /**
             * Show dialog
             *
             */
            showDialog(bundle, animated);

        } else if (ScreenType.PROFILE_SETTINGS.name().equals(name)) {

            /**
             * Show settings
             *
             */
            showProfileSettings(bundle, animated);

        } else if (ScreenType.PROFILE_SETUP.name().equals(name)) {

            /**
             * Show profile setup screen
             *
             */
            showProfileSetup(bundle, animated);
        } else if (ScreenType.CONTACT_MAIN.name().equals(name)) {

            /**
             * Show contact main screen
             *
             */
            showContactMain(bundle, animated);
        } else if (ScreenType.CONTACT_CARD.name().equals(name)) {

            /**
             * Show contact card screen
             *
             */
            showContactCard(bundle, animated);
        }  else if (ScreenType.GROUP_MESSAGE_MEMBERS.name().equals(name)) {

            /**
             * Show group message details screen
             *
             */
            showGroupMessageMembers(bundle, animated);
        } else if (ScreenType.CONTACT_EDIT.name().equals(name)) {

            /**
             * Show the contact edit screen
             *
             */
            showContactEdit(bundle, animated);

        } else if (ScreenType.MESSAGE.name().equals(name)) {

            /**
             * Show the message screen
             *
             */
            showMessage(bundle, animated);
        }  else if (ScreenType.FILE_ATTACHMENT.name().equals(name)) {

            /**
             * Show the file attachment screen
             *
             */
            showFileAttachment(bundle, animated);
        } else if (ScreenType.CONFIRM_CAPTURE_ATTACHMENT.name().equals(name)) {

            /**
             * Show the message window containing confirm attachment
             *
             */
            showConfirmCapture(bundle, animated);

        } else if (ScreenType.VIEWER.name().equals(name)) {

            /**
             * Show the image/video viewer
             *
             */
            showViewer(bundle, animated);

        }else if (ScreenType.PRE_ADD_TO_CONTACT.name().equals(name)) {
            /**
             * Show the pre add to contact screen
             *
             */
            showPreAddToContact(bundle, animated);

        } else if (ScreenType.UPDATE_BUSINESS_CONTACT.name().equals(name)) {

            /**
             * Show the update business contact screen
             *
             */
            showUpdateBusinessContact(bundle, animated);
        } else if (ScreenType.CALL_BUG_INTERMEDIATE.name().equals(name)) {

            /**
             * Show the call bug intermediate screen
             *
             */
            showBugIntermediate(bundle, animated);

        } else if (ScreenType.IMPORT_CONTACTS.name().equals(name)) {

			/**
			 * Show the import contact list screen
			 *
			 */
			showImportContacts(bundle, animated);

		}
    }

    /**
     * Hides a fragment based on the name specified
     * @param name Fragment name
     * @param animated Is animation required or not
     */
    /**
     * Shows or hides the screen with this name where it is attached; nothing happens otherwise.
     */
    public void setScreenVisible(String name, boolean visible) {
        android.support.v4.app.Fragment screen = fragmentStack.findFragment(name);
        if (screen != null && fragmentStack.fragmentManager != null) {
            android.support.v4.app.FragmentTransaction transaction = fragmentStack.fragmentManager.beginTransaction();
            (visible ? transaction.show(screen) : transaction.hide(screen)).commitAllowingStateLoss();
        }
    }

    public void hideFragment(String name, boolean animated) {

        /**
         * Execute this code only if the fragment exists in the fragment manager
         *
         */
        if (fragmentStack.hasFragment(name)) {

            /**
             * Hide screen
             *
             */
            hideScreen(name, animated);
        }
    }

    /**
     * Hides the screen with the given name
     *
     * @param name Name of the screen
     * @param animated True or false based on whether animation is required or not
     *
     */
    @Override
    protected void hideScreen(String name, boolean animated) {

        /**
		 * Hide the keyboard and restore the keypad
		 *
		 */
		mediaRouteHelper.hideKeyboardIfVisible((Context) activityRef.get());
        // Every hide resets the keyboard and keypad, including MESSAGE, unlike showScreen.
        setKeypadVisibility(true);

        // Names that match no branch are ignored silently, in both this chain and the one in
        // showScreen.
        if (ScreenType.KEYPAD.name().equals(name)
                || ScreenType.CONTACT_PICKER.name().equals(name)) {

            /**
             * Hide the contact picker and keypad
             *
             */
            hideDetailFragments(animated);

        } else if (ScreenType.DIALER_INCALL.name().equals(name) ){

            /**
             * Hide the dialer window containing in call controls
             *
             */
            hideDialerInCall(animated);

        } else if (ScreenType.VIDEO_INCALL.name().equals(name) ){

            /**
             * Hide the video window containing in call controls
             *
             */
            hideVideoInCall(animated);

        } else if (ScreenType.INCOMING_VIDEO_CALL_OFFER.name().equals(name) ){

            // Always hidden at once with no animation, so the flag is not passed on.
            hideIncomingVideoOffer();

        } else if (ScreenType.DIALOG.name().equals(name)) {

            /**
             * Hide dialog
             *
             */
            hideDialog(animated);

        } else if (ScreenType.PROFILE_SETTINGS.name().equals(name)) {

            /**
             * Hide settings
             *
             */
            hideProfileSettings();

        } else if (ScreenType.PROFILE_SETUP.name().equals(name)) {

            /**
             * Hide profile setup fragment
             *
             */
            hideProfileSetup();
        } else if (ScreenType.CONTACT_CARD.name().equals(name)) {

            /**
             * Hide contact card
             *
             */
            hideContactCard(animated);
        } else if (ScreenType.GROUP_MESSAGE_MEMBERS.name().equals(name)) {

            /**
             * Hide group message details
             *
             */
            hideGroupMessageMembers(animated);
        } else if (ScreenType.CONTACT_MAIN.name().equals(name)) {

            /**
             * Hide contact main
             *
             */
            hideContactMain(animated);

        } else if (ScreenType.CONTACT_EDIT.name().equals(name)) {

            /**
             * Hide the contact edit screen
             *
             */
            hideContactEdit(animated);

        } else if (ScreenType.MESSAGE.name().equals(name)) {

            /**
             * Hide the message screen
             *
             */
            hideMessage(animated);

        } else if (ScreenType.CONFIRM_CAPTURE_ATTACHMENT.name().equals(name)) {

            /**
             * Hide the message window containing confirm attachment
             *
             */
            hideConfirmCapture(animated);

        } else if (ScreenType.FILE_ATTACHMENT.name().equals(name)) {

            /**
             * Hide the file attachment screen
             *
             */
            hideFileAttachment(animated);

        } else if (ScreenType.VIEWER.name().equals(name)) {

            /**
             * Hide the viewer screen
             *
             */
            hideViewer(animated);

        } else if (ScreenType.PRE_ADD_TO_CONTACT.name().equals(name)) {

            /**
             * Hide the pre add to contact screen
             *
             */
            hidePreAddToContact(animated);

        } else if (ScreenType.UPDATE_BUSINESS_CONTACT.name().equals(name)) {

            /**
             * Hide the update business contact screen
             *
             */
            hideUpdateBusinessContact(animated);

        } else if (ScreenType.CALL_BUG_INTERMEDIATE.name().equals(name)) {

            /**
             * Hide the call bug intermediate screen
             *
             */
            hideBugIntermediate(animated);

        } else if (ScreenType.IMPORT_CONTACTS.name().equals(name)) {

			/**
			 * Call to hide the import contacts list screen
			 *
			 */
			hideImportContacts(animated);

		}
    }

    /**
     * Handles the back key events on the main activity
     * @return true if handled correctly else false
     *
     */
    public boolean handleBackKey() {

        /**
         * Status of the back key event,
         * Return value
         *
         */
        boolean handled = false;

		// Any Throwable in the outer block leaves handled false, and the activity then processes
		// the back press itself.
		try {
			/**
			 * Get the no: of screens on the back stack
			 */
			int stackCount = fragmentStack.getBackStackCount();

			// A count of 0 means nothing here is on top, so the key is left unhandled and the
			// activity may close.
			Log.log("HomeFragmentsViewsController", " : handleBackKey: backstackEntryCount=", stackCount);

			// With a non-empty stack the key is always reported as handled, even when the inner
			// block throws or the top screen matches no branch.
			if (stackCount > 0) {

				try {

					/**
					 * Ignore back key press
					 *
					 */
					if (animating) {

						// While a transition is running the press is reported as unhandled, so the
						// caller goes on with its default back behavior.
						return handled;
					}

					/**
					 * Reset the detail pane default weight on hide fragments
					 */
					resetDetailPaneWeight();

					/**
					 * Retrieve the top most screen on the stack,
					 */
					FragmentManager.BackStackEntry topStackEntry = fragmentStack.getBackStackEntry(stackCount-1);

					/**
					 * Validate the top screen
					 *
					 */
					if (topStackEntry != null) {

						/**
						 * Retrieve the screen name
						 *
						 */
						String fragmentName = topStackEntry.getName();

						/**
						 * Check for detail panes,
						 * Yes means hide the contact picker and keypad
						 *
						 */
						if (ScreenType.CONTACT_PICKER.name().equals(fragmentName)
								|| ScreenType.KEYPAD.name().equals(fragmentName)) {

							/**
							 * Hide the contact picker and keypad
							 */
							hideDetailFragments(true);

						} else if (ScreenType.DIALER_INCALL.name().equals(fragmentName)) {

							/**
							 * Retrieve the fragment before hiding
							 *
							 */
							DialerInCallFragment fragment =
									(DialerInCallFragment) fragmentStack.findFragment(ScreenType.DIALER_INCALL.name());

							/**
							 * Let the fragment handle the back press first
							 *
							 */
							if (!fragment.onBackPressed()) {

								/**
								 * Hides the dialer window containing in call controls
								 *
								 */
								hideDialerInCall(true);

							}

						} else if (ScreenType.VIDEO_INCALL.name().equals(fragmentName)) {

							/**
							 * Hides the video window containing in call controls
							 *
							 */
							hideVideoInCall(true);

						} else if (ScreenType.DIALOG.name().equals(fragmentName)) {

							/**
							 * Hide the dialog only if it is active
							 *
							 */
							if (DialogController.getInstance().isDialogActive()) {

								// A DIALOG entry whose dialog is not active stays on the stack,
								// but the key is still consumed.
								hideDialog(true);

							}

						} else if (ScreenType.PROFILE_SETTINGS.name().equals(fragmentName)) {

							/**
							 * Retrieve the reference to the screen,
							 */
							ProfileSettingsFragment fragment = (ProfileSettingsFragment)
									fragmentStack.findFragment(ScreenType.PROFILE_SETTINGS.name());

							/**
							 * Call to hide the settings screen
							 */
							if (!fragment.isControllerReady()) {

								// Settings is closed only while isControllerReady is false;
								// otherwise the press is consumed and the screen stays.
								hideProfileSettings();
							}

						} else if (ScreenType.CONTACT_CARD.name().equals(fragmentName)) {

							// This branch and the ones below have no per-fragment veto: back
							// always starts an animated hide.
							hideContactCard(true);
						} else if (ScreenType.GROUP_MESSAGE_MEMBERS.name().equals(fragmentName)) {

							hideGroupMessageMembers(true);
						}

						else if (ScreenType.PROFILE_SETUP.name().equals(fragmentName)) {

							hideProfileSetup();

						} else if (ScreenType.CONTACT_MAIN.name().equals(fragmentName)) {

							hideContactMain(true);

						} else if (ScreenType.CONTACT_EDIT.name().equals(fragmentName)) {

							/**
							 * Retrieve the fragment before hiding
							 *
							 */
							ContactEditFragment fragment =
									(ContactEditFragment) fragmentStack.findFragment(ScreenType.CONTACT_EDIT.name());

							/**
							 * Let the fragment handle the back press first
							 *
							 */
							if (!fragment.handleBackPressed()) {

								/**
								 * Hides the contact edit screen
								 *
								 */
								hideContactEdit(true);

							}

						} else if (ScreenType.MESSAGE.name().equals(fragmentName)) {

							/**
							 * Hides the message screen
							 *
							 */
							hideMessage(true);

						} else if (ScreenType.CONFIRM_CAPTURE_ATTACHMENT.name().equals(fragmentName)) {

							/**
							 * Hides the message window containing confirm capture
							 *
							 */
							hideConfirmCapture(true);

						} else if (ScreenType.FILE_ATTACHMENT.name().equals(fragmentName)) {

							/**
							 * Hides the file attachment
							 *
							 */
							hideFileAttachment(true);

						} else if (ScreenType.VIEWER.name().equals(fragmentName)) {

							/**
							 * Hides the viewer screen
							 *
							 */
							hideViewer(true);

						} else if (ScreenType.PRE_ADD_TO_CONTACT.name().equals(fragmentName)) {

							/**
							 * Hides the pre add to contact screen
							 *
							 */
							hidePreAddToContact(true);
						} else if (ScreenType.UPDATE_BUSINESS_CONTACT.name().equals(fragmentName)) {

							/**
							 * Hides the update business contact screen
							 *
							 */
							hideUpdateBusinessContact(true);
						} else if (ScreenType.CALL_BUG_INTERMEDIATE.name().equals(fragmentName)) {

							/**
							 * Hides the call bug intermediate screen
							 *
							 */
							hideBugIntermediate(true);

						} else if (ScreenType.IMPORT_CONTACTS.name().equals(fragmentName)) {

							// INCOMING_VIDEO_CALL_OFFER has no branch here, so back is consumed
							// without hiding the offer.
							hideImportContacts(true);
						}

						/**
						 * Refresh the history screens
						 *
						 */
						refreshHistoryFragments();

						// The history refresh above runs after every handled top entry, whichever
						// screen was hidden.
						Log.log("HomeFragmentsViewsController", " : handleBackKeyThreadExecutor: fragName=", fragmentName);
					}
				} catch (Exception e) {

					// Errors from a cast or a null fragment lookup end up here, and the press
					// still counts as handled.
					Log.log("HomeFragmentsViewsController", " : handleBackKeyThreadExecutor: Error");
					e.printStackTrace();
				}

				/**
				 * Return true as we are not backing out
				 *
				 */
				handled = true;
			}
		} catch (Throwable e) {

			e.printStackTrace();
		}

        return handled;
    }

    /**
	 * handle visibility of various panes
	 * Shows the contact picker and keypad
     *
	 */
    @SuppressLint("NewApi")
    private void showContactPicker(Bundle bundle, boolean animated) {

        // Only phones animate. Other devices show the pair in the vertical container with no
        // animation, whatever the animated flag says.
        if (screenType == DeviceType.PHONE) {

			/**
             * Reset the detail pane default weight on show fragments
			 */
			resetDetailPaneWeight();

			/**
            * Animate the sliding in of the pane and background
            *
            */
            detailPaneVertical.bringToFront();
            // The banner is raised after the detail pane so it stays drawn above it.
            topBannerView.bringToFront();
			detailPaneVertical.setVisibility(View.VISIBLE);

			// Both fragments are shown before the pane animates, so the reveal uses their content.
			fragmentStack.showFragment(ScreenType.CONTACT_PICKER.name(), bundle, true);
			fragmentStack.showFragment(ScreenType.KEYPAD.name(), bundle, true);

            if (animated) {

                // The circular reveal is used only when the platform supports it and no full
                // screen pane is covering the view; otherwise the pane slides up from the bottom.
                if (AvatarUtils.supportsCircularReveal() && fullScreenPane.getVisibility() != View.VISIBLE) {

                    // With no live floating button, animated is true but nothing animates, and the
                    // pane simply appears.
                    if (floatingButtonRef != null && floatingButtonRef.get() != null) {

                        // Reveal center is the button's middle, e.g. x 900 and width 160 give cx
                        // 980.
                        int cx = (int) ((FloatingActionButton) floatingButtonRef.get()).getX() + ((FloatingActionButton) floatingButtonRef.get()).getWidth() / 2;

                        int cy = (int) ((FloatingActionButton) floatingButtonRef.get()).getY() + ((FloatingActionButton) floatingButtonRef.get()).getHeight() / 2;

                        // End radius is the distance from the center to the pane's top-left
                        // corner, e.g. cx 980 and cy 1600 give about 1876 px, enough for a center
                        // near the bottom right.
                        Animator animator = ViewAnimationUtils.createCircularReveal(detailPaneVertical, cx, cy, 0, (int) Math.sqrt(cx * cx + cy * cy));
                        animator.setDuration(500);
                        animator.setInterpolator(new AccelerateInterpolator());
                        animator.start();

                        // The background fades in over the same 500 ms as the reveal.
                        backgroundView.setVisibility(View.VISIBLE);

                        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                        animation.setDuration(500);
                        animation.setInterpolator(new DecelerateInterpolator());
                        backgroundView.startAnimation(animation);
                    }
                } else {

                    // Fallback when reveal is unsupported or the full screen pane is visible.
                    detailPaneVertical.startAnimation(slideInFromBottom);
                }

            }

		} else {

			/**
			 * Reset the detail pane default weight on show fragments
			 */
			resetDetailPaneWeight();

			// Tablets raise the container instead of the inner pane.
			detailPaneVerticalContainer.bringToFront();

			detailPaneVerticalContainer.setVisibility(View.VISIBLE);
			fragmentStack.showFragment(ScreenType.CONTACT_PICKER.name(), bundle, false);
			fragmentStack.showFragment(ScreenType.KEYPAD.name(), bundle, false);

		}
    }

    /*
     * Show the bug intermediate screen
     *
     */
    private void showBugIntermediate(Bundle bundle, boolean animated) {

        // Made visible before the branch, so every device type shows the pane even when animated
        // is false.
        bargeRetrievePane.setVisibility(View.VISIBLE);

        // PHONE and TABLET_LAND behave the same; only the remaining type adds the dimmed
        // background.
        if (screenType == DeviceType.PHONE) {

            /**
             * Animate the sliding in of the pane and background
             *
             */
            bargeRetrievePane.bringToFront();

            fragmentStack.showFragment(ScreenType.CALL_BUG_INTERMEDIATE.name(), bundle, true);

            if (animated) {

                bargeRetrievePane.startAnimation(slideInFromTop);
            }

        } else if (screenType == DeviceType.TABLET_LAND) {

            /**
             * Animate the sliding in of the pane and background
             *
             */
            bargeRetrievePane.bringToFront();

            fragmentStack.showFragment(ScreenType.CALL_BUG_INTERMEDIATE.name(), bundle, true);

            if (animated) {

                bargeRetrievePane.startAnimation(slideInFromTop);
            }

        } else {

            /**
             * Animate the sliding in of the pane and background
             *
             */
            bargeRetrievePane.bringToFront();
            backgroundView.setVisibility(View.VISIBLE);

            fragmentStack.showFragment(ScreenType.CALL_BUG_INTERMEDIATE.name(), bundle, true);

            if (animated) {

                backgroundView.startAnimation(fadeIn);
                bargeRetrievePane.startAnimation(slideInFromTop);
            }
        }
    }

	/**
	 * handle visibility of various panes
	 * Shows the in call dialer on the home screen
	 *
	 */
	private void showDialerInCall(Bundle bundle, boolean animated) {
        // A null bundle or a missing key means the dialer is not full screen. Only TABLET_LAND
        // reads this value.
        boolean isFullScreen = bundle != null ? bundle.getBoolean("DIALER_INCALL_EXTRA_IS_FULL_SCREEN", false) : false;

        if (screenType == DeviceType.PHONE) {

            /**
             * Animate the sliding in of the pane and background
             *
             */
            fullScreenPane.bringToFront();
            fullScreenPane.setVisibility(View.VISIBLE);

            fragmentStack.showFragment(ScreenType.DIALER_INCALL.name(), bundle, true);

            if (animated) {

                fullScreenPane.startAnimation(slideInFromTop);
            }

        } else if (screenType == DeviceType.TABLET_LAND) {

            /**
             * Animate the sliding in of the pane and background
             *
             */
            if (isFullScreen) {
                // TABLET_LAND full screen uses the full screen pane; otherwise the dialer takes
                // the left pane and slides in from the left.
                fullScreenPane.setVisibility(View.VISIBLE);
                fullScreenPane.bringToFront();
            } else {

                leftPane.setVisibility(View.VISIBLE);
                leftPane.bringToFront();
            }

            fragmentStack.showFragment(ScreenType.DIALER_INCALL.name(), bundle, true);
            // Records the mode on the fragment stack after the fragment is shown.
            fragmentStack.setTabletLandscape(isFullScreen);

            if (animated) {
                if (isFullScreen) {
                    fullScreenPane.startAnimation(slideInFromTop);
                } else
                    leftPane.startAnimation(slideInFromLeft);
            }

        } else {
            /**
             * Animate the sliding in of the pane and background
             *
             */
            topPane.bringToFront();
            // TABLET_PORTRAIT shows the dialer in the top pane over a dimmed background.
            topPane.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.VISIBLE);

            fragmentStack.showFragment(ScreenType.DIALER_INCALL.name(), bundle, true);
            if (animated) {

                backgroundView.startAnimation(fadeIn);
                topPane.startAnimation(slideInFromTop);
            }
        }
    }

    /**
     * Shows the video call controller fragment on the home screen
     *
     */
    private void showVideoInCall(Bundle bundle, boolean animated) {

        // Both branches currently do the same thing: the video screen always uses the full screen
        // pane.
        if (screenType == DeviceType.PHONE) {

            /**
             * Animate the sliding in of the pane and background
             *
             */
            fullScreenPane.bringToFront();
            fullScreenPane.setVisibility(View.VISIBLE);

            fragmentStack.showFragment(ScreenType.VIDEO_INCALL.name(), bundle, true);

            if (animated) {

                fullScreenPane.startAnimation(slideInFromTop);
            }

        } else {

            fullScreenPane.bringToFront();
            fullScreenPane.setVisibility(View.VISIBLE);

            fragmentStack.showFragment(ScreenType.VIDEO_INCALL.name(), bundle, true);

            if (animated) {

                fullScreenPane.startAnimation(slideInFromTop);
            }

        }
    }

    /**
     * Shows incoming video offer on top of voice controller
     *
     */
    private void showIncomingVideoOffer(Bundle bundle, boolean animated) {

        // The offer goes in the dialog pane above the call screen. animated is ignored, so it
        // never animates in.
        fullScreenDialogPane.bringToFront();
        fullScreenDialogPane.setVisibility(View.VISIBLE);

        fragmentStack.showFragment(ScreenType.INCOMING_VIDEO_CALL_OFFER.name(), bundle, true);
    }

    /**
     * Shows the dialog screen
     *
     */
    private void showDialog(Bundle bundle, boolean animated) {

        // Dialogs share the full screen dialog pane with the video offer and always appear without
        // animation.
        fullScreenDialogPane.bringToFront();
        fullScreenDialogPane.setVisibility(View.VISIBLE);

        fragmentStack.showFragment(ScreenType.DIALOG.name(), bundle, true);
    }

    /**
     * Shows the profile settings fragment on the home screen
     *
     */
    private void showProfileSettings(Bundle bundle, boolean animated) {

        /**
         * Animate the sliding in of the pane and background
         *
         */
        profileSettingsPane.bringToFront();
        // The background is made visible before the pane so the dim layer is in place when the
        // slide starts.
        backgroundView.setVisibility(View.VISIBLE);
        profileSettingsPane.setVisibility(View.VISIBLE);

        fragmentStack.showFragment(ScreenType.PROFILE_SETTINGS.name(), bundle, true);

        if (animated) {

            backgroundView.startAnimation(fadeIn);
            profileSettingsPane.startAnimation(slideInFromTop);
        }
    }

    /**
     * Shows the main contacts screen
     *
     */
    private void showContactMain(Bundle bundle, boolean animated) {

        // The background is raised first and the pane second, so the pane ends up above the dim
        // layer.
        backgroundView.bringToFront();
        contactMainPane.bringToFront();

        backgroundView.setVisibility(View.VISIBLE);
        contactMainPane.setVisibility(View.VISIBLE);
        fragmentStack.showFragment(ScreenType.CONTACT_MAIN.name(), bundle, true);
        if (animated) {

            backgroundView.startAnimation(fadeIn);
            contactMainPane.startAnimation(slideInFromTop);
        }
    }

    /**
     * Shows the contact card screen
     *
     */
    private void showContactCard(Bundle bundle, boolean animated) {

        /*
         * Bring the background contact card to front
         */
        if (backgroundView.getVisibility() != View.VISIBLE) {

            // The card uses its own background only when the main one is hidden, so it never dims
            // on top of another dim layer.
            backgroundViewContactCard.bringToFront();
            backgroundViewContactCard.setVisibility(View.VISIBLE);
        }

        contactCardPane.bringToFront();
        contactCardPane.setVisibility(View.VISIBLE);
        fragmentStack.showFragment(ScreenType.CONTACT_CARD.name(), bundle, true);
        if (animated) {

            // Fades the card background only if it was shown above; the main background is left as
            // it is.
            if (backgroundView.getVisibility() != View.VISIBLE) {

                backgroundViewContactCard.startAnimation(fadeIn);
            }
            contactCardPane.startAnimation(slideInFromTop);
        }
    }

    /*
     * Show group details window
     *
     */
    private void showGroupMessageMembers(Bundle bundle, boolean animated) {

        // As in showContactMain, the raise order keeps the pane above the background.
        backgroundView.bringToFront();
        backgroundView.setVisibility(View.VISIBLE);
        groupMembersPane.bringToFront();
        groupMembersPane.setVisibility(View.VISIBLE);

        fragmentStack.showFragment(ScreenType.GROUP_MESSAGE_MEMBERS.name(), bundle, true);

        if (animated) {

            backgroundView.startAnimation(fadeIn);
            groupMembersPane.startAnimation(slideInFromTop);
        }
    }

    /**
     * Shows the contact edit fragment on the home screen
     *
     */
    private void showContactEdit(Bundle bundle, boolean animated) {

        /**
         * Animate the sliding in of the pane
         *
         */
        contactEditPane.bringToFront();

        // No background is shown for contact edit, so the screen underneath stays undimmed.
        contactEditPane.setVisibility(View.VISIBLE);
        fragmentStack.showFragment(ScreenType.CONTACT_EDIT.name(), bundle, true);
        if (animated) {

            contactEditPane.startAnimation(slideInFromTop);
        }
    }

    /**
     * Shows the message fragment on the home screen
     *
     */
    private void showMessage(Bundle bundle, boolean animated) {

        /**
         * Fade in the pane
         *
         */
        messagePane.bringToFront();
        messagePane.setVisibility(View.VISIBLE);

        fragmentStack.showFragment(ScreenType.MESSAGE.name(), bundle, true);

        if (animated) {

            // 350 ms fade matching hideMessage, so opening and closing take the same time.
            AlphaAnimation a = new AlphaAnimation(0f, 1.0f);
            a.setDuration(350);
            a.setInterpolator(new DecelerateInterpolator());

            messagePane.startAnimation(a);
        }
    }

    /**
     * Shows the file attachment fragment on the home screen
     *
     */
    private void showFileAttachment(Bundle bundle, boolean animated) {

        /**
         * Fade in the pane
         *
         */
        fileAttachmentPane.bringToFront();
        fileAttachmentPane.setVisibility(View.VISIBLE);

        fragmentStack.showFragment(ScreenType.FILE_ATTACHMENT.name(), bundle, true);

        if (animated) {

            AlphaAnimation a = new AlphaAnimation(0f, 1.0f);
            a.setDuration(350);
            a.setInterpolator(new DecelerateInterpolator());

            fileAttachmentPane.startAnimation(a);
        }
    }

    /**
     * Shows the confirm attachment fragment on the home screen
     *
     */
    private void showConfirmCapture(Bundle bundle, boolean animated) {

        /**
         * Fade in the pane
         *
         */
        captureAttachmentPane.bringToFront();
        captureAttachmentPane.setVisibility(View.VISIBLE);

        fragmentStack.showFragment(ScreenType.CONFIRM_CAPTURE_ATTACHMENT.name(), bundle, true);

        if (animated) {

            // Uses the shared fadeIn, unlike the other attachment screens, which build their own
            // fade.
            captureAttachmentPane.startAnimation(fadeIn);
        }
    }

    /**
     * Shows the profile setup fragment on the home screen
     *
     */
    private void showProfileSetup(Bundle bundle, boolean animated) {

        /**
         * Animate the sliding in of the pane
         *
         */
        fullScreenPane.bringToFront();
        // Profile setup shares the full screen pane with the phone dialer and video screens.
        fullScreenPane.setVisibility(View.VISIBLE);

        fragmentStack.showFragment(ScreenType.PROFILE_SETUP.name(), bundle, true);
        if (animated) {

            fullScreenPane.startAnimation(slideInFromTop);
        }

    }

    /**
     * Shows the viewer fragment on the home screen
     *
     */
    private void showViewer(Bundle bundle, boolean animated) {

        /**
         * Fade in the pane
         *
         */
        viewerPane.bringToFront();

        viewerPane.setVisibility(View.VISIBLE);
        fragmentStack.showFragment(ScreenType.VIEWER.name(), bundle, true);
        if (animated) {

            AlphaAnimation a = new AlphaAnimation(0f, 1.0f);
            // The viewer fades faster, in 200 ms both in and out.
            a.setDuration(200);
            a.setInterpolator(new DecelerateInterpolator());

            viewerPane.startAnimation(a);
        }
    }

    /**
     * Shows the pre add to contact fragment on the home screen
     *
     */
    private void showPreAddToContact(Bundle bundle, boolean animated) {

        /**
         * Animate the sliding in of the pane
         *
         */
        preAddContactPane.bringToFront();

        preAddContactPane.setVisibility(View.VISIBLE);
        fragmentStack.showFragment(ScreenType.PRE_ADD_TO_CONTACT.name(), bundle, true);
        if (animated) {

            // Pre add and update business slide in from the left, and out to the left when hidden.
            preAddContactPane.startAnimation(slideInFromLeft);
        }

    }

    /**
     * Shows the update business contact fragment on the home screen
     *
     */
    private void showUpdateBusinessContact(Bundle bundle, boolean animated) {

        /**
         * Animate the sliding in of the pane
         *
         */
        updateBusinessPane.bringToFront();

        updateBusinessPane.setVisibility(View.VISIBLE);
        fragmentStack.showFragment(ScreenType.UPDATE_BUSINESS_CONTACT.name(), bundle, true);
        if (animated) {

            updateBusinessPane.startAnimation(slideInFromLeft);
        }

    }

    /**
     * Shows the import contacts screen
     *
     */
    private void showImportContacts(Bundle bundle, boolean animated) {

        // Visible before being raised, unlike the other screens. The 500 ms fade has no
        // interpolator, so it runs at the default rate.
        importContactsPane.setVisibility(View.VISIBLE);
        importContactsPane.bringToFront();
        fragmentStack.showFragment(ScreenType.IMPORT_CONTACTS.name(), bundle, true);
        if (animated) {

            AlphaAnimation a = new AlphaAnimation(0f, 1.0f);
            a.setDuration(500);
            importContactsPane.startAnimation(a);
        }

    }

    /**
	 * Hides the contact picker and keypad on the home screen
	 *
	 */
	@SuppressLint("NewApi")
    private void hideDetailFragments(boolean animated) {

		// Only phones do anything here. On tablets the pair is left in place and only the log line
		// runs.
		Log.log("HomeFragmentsViewsController", " : hideDetailFragments");


		// When another transition is running, the hide is done at once instead of starting a
		// second animation.
		boolean isAnimationRequired = animated && !animating;

		if (screenType == DeviceType.PHONE) {

			/**
			 * Leave search mode
			 *
			 */
			KeypadController.getInstance().setSearchMode(false);

			// Search mode is left first, so the weight reset in later calls is not skipped.
			if (isAnimationRequired) {

				/**
                 * Animate the slide out of the pane and background
                 *
                 */
                if (AvatarUtils.supportsCircularReveal() && fullScreenPane.getVisibility() != View.VISIBLE) {

                    // As when showing, with no live button the animated path starts nothing, and
                    // the pane and fragments stay until a later call.
                    if (floatingButtonRef != null && floatingButtonRef.get() != null) {

                        int cx = revealCenterX;
                        int cy = revealCenterY;

                        // Closes from the full radius down to zero around the stored center. The
                        // listener does the cleanup after the animation.
                        Animator animator = ViewAnimationUtils.createCircularReveal(detailPaneVertical, cx, cy, (int) Math.sqrt(cx * cx + cy * cy), 0);
                        animator.setDuration(500);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.addListener(new BugHideListener(this));
                        animator.start();

                    }
                } else {

                    // slideOutToBottom is shared, so its listener must be set again before each
                    // start.
                    slideOutToBottom.setAnimationListener(new BugShowEndListener(this));
                    detailPaneVertical.startAnimation(slideOutToBottom);
                }

				/**
				 * Hide the keyboard
				 *
				 */
				mediaRouteHelper.hideKeyboardIfVisible((Context) activityRef.get());
			} else {

				/**
				 * Hide keyboard instantly and bring the full screen pane to the front
				 *
				 */
				mediaRouteHelper.hideKeyboardIfVisible((Context) activityRef.get());
				// The full screen pane is raised before the detail pane is hidden, so it stays on
				// top afterwards.
				fullScreenPane.bringToFront();

				backgroundView.setVisibility(View.GONE);
				detailPaneVertical.setVisibility(View.GONE);

				// Both fragments are removed together, matching how they were shown.
				fragmentStack.removeFragment(ScreenType.CONTACT_PICKER.name(), true);
				fragmentStack.removeFragment(ScreenType.KEYPAD.name(), true);
			}
		}
	}

    /**
     * Hides the in call dialer on the home screen
     *
     */
    private void hideDialerInCall(boolean animated) {

        // Animation is skipped if one is already running, giving an immediate hide.
        boolean isAnimationRequired = animated && !animating;

        if (screenType == DeviceType.PHONE) {

            /**
             * Animate the slide out of the pane and background
             *
             */
            if (isAnimationRequired) {

                // slideOutToTop is shared by many screens, so each hide sets its listener just
                // before starting it; setAnimationListener replaces any earlier listener.
                slideOutToTop.setAnimationListener(new PreAddShowListener(this));
                fullScreenPane.startAnimation(slideOutToTop);

            } else {

                fullScreenPane.setVisibility(View.GONE);
                fragmentStack.removeFragment(ScreenType.DIALER_INCALL.name(), true);
            }

        } else if (screenType == DeviceType.TABLET_LAND) {

            /**
             * Determine the dialer pane
             */
            boolean canTransfer = DialerInCallController.getInstance().canTransfer();
            // The pane to hide is picked by canTransfer at hide time, not by the full screen flag
            // used in showDialerInCall.
            View dialerPane = canTransfer ? fullScreenPane : leftPane;

            /**
             * Animate the slide out of the pane and background
             *
             */
            if (isAnimationRequired) {

                // The exit animation follows the same choice: up for the full screen pane, left
                // for the left pane.
                Animation slideOut = canTransfer ? slideOutToTop : slideOutToLeft;
                slideOut.setAnimationListener(new DialerHideListener(this, dialerPane));
                dialerPane.startAnimation(slideOut);

            } else {

                dialerPane.setVisibility(View.GONE);
                fragmentStack.removeFragment(ScreenType.DIALER_INCALL.name(), true);
            }

        } else {

            /**
             * Animate the slide out of the pane and background
             *
             */
            if (isAnimationRequired) {

                // Both listeners are set before the slide starts; only slideOutToTop is started
                // here.
                fadeOut.setAnimationListener(new DialerHideEndListener(this));
                slideOutToTop.setAnimationListener(new DialerHideTabletListener(this));
                topPane.startAnimation(slideOutToTop);

            } else {

                // The instant path hides the background too, since TABLET_PORTRAIT showed it with
                // the top pane.
                backgroundView.setVisibility(View.GONE);
                topPane.setVisibility(View.GONE);
                fragmentStack.removeFragment(ScreenType.DIALER_INCALL.name(), true);
            }
        }
    }

    /**
     * Hide the bug intermediate screen
     *
     */
    private void hideBugIntermediate(boolean animated) {

        boolean isAnimationRequired = animated && !animating;

        if (screenType == DeviceType.PHONE) {

            /**
             * Animate the slide out of the pane and background
             *
             */
            if (isAnimationRequired) {

                // All types hide the pane through listeners or directly. The else branch also
                // hides the background.
                slideOutToTop.setAnimationListener(new BugHideTabletListener(this));
                bargeRetrievePane.startAnimation(slideOutToTop);

            } else {

                bargeRetrievePane.setVisibility(View.GONE);
                fragmentStack.removeFragment(ScreenType.CALL_BUG_INTERMEDIATE.name(), true);
            }

        } else if (screenType == DeviceType.TABLET_LAND) {

            View barge = bargeRetrievePane;

            /**
             * Animate the slide out of the pane and background
             *
             */
            if (isAnimationRequired) {

                Animation slideOut = slideOutToTop;
                slideOut.setAnimationListener(new BugHideViewListener(this, barge));
                barge.startAnimation(slideOut);

            } else {

                barge.setVisibility(View.GONE);
                fragmentStack.removeFragment(ScreenType.CALL_BUG_INTERMEDIATE.name(), true);
            }

        } else {

            /**
             * Animate the slide out of the pane and background
             *
             */
            if (isAnimationRequired) {

                // As for the dialer, the fadeOut listener is set in advance and only the slide is
                // started here.
                fadeOut.setAnimationListener(new BugHideAnimListener(this));
                slideOutToTop.setAnimationListener(new BugShowListener(this));
                bargeRetrievePane.startAnimation(slideOutToTop);

            } else {

                backgroundView.setVisibility(View.GONE);
                bargeRetrievePane.setVisibility(View.GONE);
                fragmentStack.removeFragment(ScreenType.CALL_BUG_INTERMEDIATE.name(), true);
            }
        }
    }

	/**
	 * Hides the video call fragment on the home screen
	 * Removes this fragment from the fragment stack
	 *
	 */
	private void hideVideoInCall(boolean animated) {

		boolean isAnimationRequired = animated && !animating;

		// Nothing happens when the video fragment is absent, so repeat calls are harmless.
		if (fragmentStack.hasFragment(ScreenType.VIDEO_INCALL.name())) {

			// Phone and tablet differ only in the listener attached to the slide.
			if (screenType == DeviceType.PHONE) {

				if (isAnimationRequired) {

					/**
					 * Animate the sliding out of the pane
					 *
					 */
					slideOutToTop.setAnimationListener(new KeypadHideListener(this));
					fullScreenPane.startAnimation(slideOutToTop);

				} else {

					fullScreenPane.setVisibility(View.GONE);
					fragmentStack.removeFragment(ScreenType.VIDEO_INCALL.name(), true);
				}

			} else {

				if (isAnimationRequired) {

					slideOutToTop.setAnimationListener(new VideoShowListener(this));
					fullScreenPane.startAnimation(slideOutToTop);

				} else {

					fullScreenPane.setVisibility(View.GONE);
					fragmentStack.removeFragment(ScreenType.VIDEO_INCALL.name(), true);
				}
			}
		}
	}

	/**
	 * Hides the incoming video offer screen
	 *
	 */
	private void hideIncomingVideoOffer() {

		/**
		 * Hide the offer dialog
		 *
		 */
		fullScreenDialogPane.setVisibility(View.GONE);
		// Always immediate, with no animation or animating check.
		fragmentStack.removeFragment(ScreenType.INCOMING_VIDEO_CALL_OFFER.name(), true);
	}

	/**
     * Hides the dialog screen
     *
     */
    private void hideDialog(boolean animated) {

        // Dialog exits fade, although they appeared without animation.
        boolean isAnimationRequired = animated && !animating;

        /**
         * Animate the fading out of the pane based on the animate flag
         *
         */
        if (isAnimationRequired) {

            fadeOut.setAnimationListener(new DialogShowListener(this));
            fullScreenDialogPane.startAnimation(fadeOut);

        } else {

            /**
             * Hide message dialog
             *
             */
            fullScreenDialogPane.setVisibility(View.GONE);
            fragmentStack.removeFragment(ScreenType.DIALOG.name(), true);
        }
    }

    /**
     * Hides the profile settings on the home screen
     *
     */
    private void hideProfileSettings() {

        /**
         * Hide the screen,
         * Animate the sliding out of the pane and background
         *
         */
        fadeOut.setAnimationListener(new ProfileSettingsShowListener(this));
        // Always animates, even while another transition is running, because there is no animated
        // flag.
        slideOutToTop.setAnimationListener(new ProfileSettingsHideListener(this));
        profileSettingsPane.startAnimation(slideOutToTop);
    }

    /**
     * Hides the profile setup on the home screen
     *
     */
    private void hideProfileSetup() {

        // Always animated, like hideProfileSettings.
        slideOutToTop.setAnimationListener(new ProfileSetupHideListener(this));
        fullScreenPane.startAnimation(slideOutToTop);
    }

    /**
     * Hides the contact card screen
     *
     */
    private void hideContactCard(boolean animated) {

        // Like the other hides, it falls back to an immediate hide while another animation runs.
        boolean isAnimationNeeded = animated && !animating;

        if (isAnimationNeeded) {
            /**
             * Animate the sliding out of the pane and background
             *
             */
            fadeOut.setAnimationListener(new ContactCardShowListener(this));
            slideOutToTop.setAnimationListener(new ContactCardHideListener(this));
            contactCardPane.startAnimation(slideOutToTop);
        } else {

            // Only the card's own background is cleared; the main background belongs to the screen
            // underneath.
            if (backgroundViewContactCard.getVisibility() == View.VISIBLE) {

                backgroundViewContactCard.setVisibility(View.GONE);
            }

            contactCardPane.setVisibility(View.GONE);
            fragmentStack.removeFragment(ScreenType.CONTACT_CARD.name(), true);
        }
    }

    /*
     * Hides the group messages details window
     *
     */
    private void hideGroupMessageMembers(boolean animated) {

        boolean isAnimationNeeded = animated && !animating;

        if (isAnimationNeeded) {
            /**
             * Animate the sliding out of the pane and background
             *
             */
            fadeOut.setAnimationListener(new GroupMembersShowListener(this));
            slideOutToTop.setAnimationListener(new GroupMembersHideListener(this));
            groupMembersPane.startAnimation(slideOutToTop);
        } else {

            // The group screen raised the shared background, so the instant path hides it again.
            if (backgroundView.getVisibility() == View.VISIBLE) {

                backgroundView.setVisibility(View.GONE);
            }

            groupMembersPane.setVisibility(View.GONE);
            fragmentStack.removeFragment(ScreenType.GROUP_MESSAGE_MEMBERS.name(), true);
        }
    }

    /**
     * Hides the contact edit screen
     *
     */
    private void hideContactEdit(boolean animated) {

        // No background to clear, because showContactEdit never shows one.
        boolean isAnimationNeeded = animated && !animating;

        if (isAnimationNeeded) {
            /**
             * Animate the sliding out of the pane
             *
             */
            slideOutToTop.setAnimationListener(new ContactEditHideListener(this));
            contactEditPane.startAnimation(slideOutToTop);
        } else {

            contactEditPane.setVisibility(View.GONE);
            fragmentStack.removeFragment(ScreenType.CONTACT_EDIT.name(), true);
        }
    }

    /**
     * Hides the contact main screen
     *
     */
    private void hideContactMain(boolean animated) {

        // The background is hidden unconditionally here, unlike the visibility check in
        // hideGroupMessageMembers.
        boolean isAnimationNeeded = animated && !animating;

        if (isAnimationNeeded) {
            /**
             * Animate the sliding out of the pane and background
             *
             */
            fadeOut.setAnimationListener(new ContactMainShowListener(this));
            slideOutToTop.setAnimationListener(new ContactMainHideListener(this));
            contactMainPane.startAnimation(slideOutToTop);
        } else {

            backgroundView.setVisibility(View.GONE);
            contactMainPane.setVisibility(View.GONE);
            fragmentStack.removeFragment(ScreenType.CONTACT_MAIN.name(), true);
        }
    }

    /**
     * Hides the message screen on the home screen
     *
     */
    private void hideMessage(boolean animated) {

        boolean isAnimationRequired = animated && !animating;

        // Absent fragment means no work. The fade is built before the branch but used only when
        // animating.
        if (fragmentStack.hasFragment(ScreenType.MESSAGE.name())) {

            Animation a = new AlphaAnimation(1f, 0f);
            a.setDuration(350);
            a.setInterpolator(new DecelerateInterpolator());

            if (isAnimationRequired) {

                a.setAnimationListener(new MessageHideListener(this));
                messagePane.startAnimation(a);
            } else {

                /**
                 * Hide same like back key press
                 *
                 */
                messagePane.setVisibility(View.GONE);
                fragmentStack.removeFragment(ScreenType.MESSAGE.name(), true);
            }
        }
    }

    /**
     * Hides the file attachment
     *
     */
    private void hideFileAttachment(boolean animated) {

        boolean isAnimationRequired = animated && !animating;

        if (fragmentStack.hasFragment(ScreenType.FILE_ATTACHMENT.name())) {

            // Same 350 ms fade as showFileAttachment.
            if (isAnimationRequired) {

                Animation a = new AlphaAnimation(1f, 0f);
                a.setDuration(350);
                a.setInterpolator(new DecelerateInterpolator());

                a.setAnimationListener(new FileAttachmentHideListener(this));
                fileAttachmentPane.startAnimation(a);
            } else {

                fileAttachmentPane.setVisibility(View.GONE);
                fragmentStack.removeFragment(ScreenType.FILE_ATTACHMENT.name(), true);
            }
        }
    }

    /**
     * Hides the confirm capture screen on the home screen
     *
     */
    private void hideConfirmCapture(boolean animated) {

        boolean isAnimationRequired = animated && !animating;

        if (fragmentStack.hasFragment(ScreenType.CONFIRM_CAPTURE_ATTACHMENT.name())) {

            if (isAnimationRequired) {

                // Uses the shared fadeOut, so its listener is set before this start.
                fadeOut.setAnimationListener(new ConfirmCaptureHideListener(this));
                captureAttachmentPane.startAnimation(fadeOut);
            } else {

                captureAttachmentPane.setVisibility(View.GONE);
                fragmentStack.removeFragment(ScreenType.CONFIRM_CAPTURE_ATTACHMENT.name(), true);
            }
        }
    }

    /**
     * Hides the viewer fragment on the home screen
     *
     */
    private void hideViewer(boolean animated) {

        boolean isAnimationRequired = animated && !animating;

        if (fragmentStack.hasFragment(ScreenType.VIEWER.name())) {

            if (isAnimationRequired) {

                Animation a = new AlphaAnimation(1f, 0f);
                // 200 ms matches showViewer.
                a.setDuration(200);
                a.setInterpolator(new DecelerateInterpolator());

                a.setAnimationListener(new ViewerHideListener(this));
                viewerPane.startAnimation(a);
            } else {

                viewerPane.setVisibility(View.GONE);
                fragmentStack.removeFragment(ScreenType.VIEWER.name(), true);
            }
        }
    }

    /**
     * Hides the pre add to contact screen window
     *
     */
    private void hidePreAddToContact(boolean animated) {

        boolean isAnimationRequired = animated && !animating;

        if (fragmentStack.hasFragment(ScreenType.PRE_ADD_TO_CONTACT.name())) {

            if (isAnimationRequired) {

                // slideOutToLeft is shared with hideUpdateBusinessContact, so the listener is set
                // again each time.
                slideOutToLeft.setAnimationListener(new PreAddHideListener(this));
                preAddContactPane.startAnimation(slideOutToLeft);
            } else {

                /**
                 * Hide same like back key press
                 *
                 */
                preAddContactPane.setVisibility(View.GONE);
                fragmentStack.removeFragment(ScreenType.PRE_ADD_TO_CONTACT.name(), true);
            }
        }
    }

    /**
     * Hides the update business contact pane screen
     *
     */
    private void hideUpdateBusinessContact(boolean animated) {

        boolean isAnimationRequired = animated && !animating;

        if (fragmentStack.hasFragment(ScreenType.UPDATE_BUSINESS_CONTACT.name())) {

            if (isAnimationRequired) {

                // Same shared slideOutToLeft pattern as hidePreAddToContact.
                slideOutToLeft.setAnimationListener(new UpdateBusinessHideListener(this));
                updateBusinessPane.startAnimation(slideOutToLeft);
            } else {

                /**
                 * Hide same like back key press
                 *
                 */
                updateBusinessPane.setVisibility(View.GONE);
                fragmentStack.removeFragment(ScreenType.UPDATE_BUSINESS_CONTACT.name(), true);
            }
        }
    }

	/**
	 * Hides the import contacts screen on the home screen
	 *
	 */
	private void hideImportContacts(boolean animated) {

		// No fragment check here, unlike the other fade hides.
		boolean isAnimationRequired = animated && !animating;

		if (isAnimationRequired) {

			// 500 ms fade with no interpolator, mirroring showImportContacts.
			Animation animation = new AlphaAnimation(1f, 0f);
			animation.setDuration(500);
			animation.setAnimationListener(new ImportContactsHideListener(this));
			importContactsPane.startAnimation(animation);
		} else {

			/**
			 * Hide same like back key press
			 *
			 */
			importContactsPane.setVisibility(View.GONE);
			fragmentStack.removeFragment(ScreenType.IMPORT_CONTACTS.name(), true);
		}
	}

    /**
     * Sets the anchor view
     *
     * @param view View hidden while the keypad pane expands
     *
     */
    public void setAnchorView(View view) {

        // Weak, so a destroyed layout is not kept; a cleared reference disables
        // setKeypadVisibility.
        this.anchorView = new WeakReference<>(view);
    }

    /**
     * Use this for the keypad layout update based on visibility
     *
     * @param fragmentVisible true to expand the bottom detail pane, false to collapse it
     */
	public void setKeypadVisibility(boolean fragmentVisible) {

		// Collapses the bottom pane to a fixed 100 dp strip, or grows it back to its weight. Only
		// a real change of state does anything.
		Log.log("HomeFragmentsViewsController", " : setKeypadVisibility : visible=", fragmentVisible);

        // Safe to call before attach: with no pane, nothing changes.
        if (detailPaneBottom != null) {

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) detailPaneBottom.getLayoutParams();

            // Without a live anchor view the pane is left at its current size in both directions.
            if (anchorView == null || anchorView.get() == null) {
                return;
            }

            // Acts only on a transition: expanding needs weight 0, and collapsing needs a nonzero
            // weight.
            if ((fragmentVisible && params.weight == 0f) || (!fragmentVisible && params.weight != 0f)) {

                // Target weight comes from resources, so it can differ by configuration.
                float newWeight = ((AppCompatActivity) activityRef.get()).getResources().getInteger(R.integer.detail_pane_bottom_weight);

                // While search mode is on, the pane stays collapsed even when visible is
                // requested.
                if (fragmentVisible && !KeypadController.getInstance().isSearchMode() && params.weight != newWeight) {

                    /**
                     * Hide the anchor view,
                     * Grow the pane from its collapsed height back to its full weight
                     *
                     */
                    ((View) anchorView.get()).setVisibility(View.INVISIBLE);

                    // Starts at the weight that reproduces the 100 dp strip relative to the height
                    // recorded at collapse, so growth begins from the current size. E.g. 100 dp is
                    // 300 px, the height is 900 px and the weight is 3, giving 1.0 to 3.
                    keypadAnimator = ValueAnimator.ofFloat((float) AvatarUtils.dpToPx((Context) activityRef.get(), 100.0f) / keypadHeight * newWeight, newWeight);
                    keypadAnimator.addUpdateListener(new KeypadHeightUpdateListener(this, params));
                    keypadAnimator.addListener(new KeypadHeightEndListener(this, params));
                    // Runs for 300 ms after a 300 ms delay. The update listener writes each value
                    // into params, and the end listener finishes the layout.
                    keypadAnimator.setDuration(300);
                    keypadAnimator.setStartDelay(300);
                    keypadAnimator.start();

                    /**
                     * Call to hide the grid and fade out tiles
                     *
                     */
                    ContactPickerController.getInstance().hideGrid();

                } else if (!fragmentVisible) {

                    // A running expansion is cancelled first so its updates do not overwrite the
                    // collapsed params.
                    if (keypadAnimator != null && keypadAnimator.isStarted()) {

                        keypadAnimator.cancel();
                    }

                    /**
                     * Call to hide the grid and fade out tiles
                     *
                     */
                    ContactPickerController.getInstance().hideGrid();

					// Full height must be captured before the weight drops to 0, because the next
					// expansion's start value is computed from it.
					keypadHeight = detailPaneBottom.getHeight();

                    // Weight 0 with a fixed height gives the collapsed strip. The weight check
                    // above relies on this 0 to detect the collapsed state.
                    params.weight = 0f;
                    params.height = AvatarUtils.dpToPx((Context) activityRef.get(), 100.0f);
                    detailPaneBottom.setLayoutParams(params);

                    /**
                     * Fade the grid back in
                     *
                     */
                    ContactPickerController.getInstance().fadeInGrid(300);
                }
            }
        }
    }

    /**
     * Does nothing unless the call status bar is visible.
     */
    public void animateTopBanner() {

        /**
         * Slide in the top banner while the call status bar is shown
         *
         */
        if (callStatusBar.getVisibility() == View.VISIBLE) {

            topBannerView.startAnimation(slideInFromTop);
        }
    }

	/**
	 * Refresh call/message log history fragments
	 *
	 */
	private void refreshHistoryFragments() {

		/**
		 * Get the call history fragment and call refresh if available,
		 */
		CallHistoryFragment fragment = (CallHistoryFragment) fragmentStack.findFragment(ScreenType.CALL_HISTORY.name());

		// Each history screen is refreshed only if its fragment exists; the 350 ms delay posts the
		// refresh after the hide has started.
		if (fragment != null) {

			/**
			 * Execute the runnable on the UI thread
			 *
			 */
			UIController.getHandler().postDelayed(new HistoryRefreshRunnable(this, fragment), 350);
		}

		/**
		 * Get the message history fragment and call refresh if available,
		 */
		MessageHistoryFragment messageFragment = (MessageHistoryFragment)
				fragmentStack.findFragment(ScreenType.MESSAGE_HISTORY.name());


		if (messageFragment != null) {

			/**
			 * Execute the runnable on the UI thread
			 *
			 */
			UIController.getHandler().postDelayed(new MessageHistoryRefreshRunnable(this, messageFragment), 350);
		}

	}

	/**
	 * Resets the detail pane weight to its default
	 *
	 */
	private void resetDetailPaneWeight() {

		// In search mode the collapsed layout is kept and a pending expansion is left to run.
		if (!KeypadController.getInstance().isSearchMode()) {

			if (keypadAnimator != null) {

				// Cancel before overwriting params, so animator updates do not override the reset.
				keypadAnimator.cancel();
			}

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) detailPaneBottom.getLayoutParams();
			params.weight = ((AppCompatActivity) activityRef.get()).getResources().getInteger(R.integer.detail_pane_bottom_weight);
			// Height 0 with a weight lets LinearLayout size the pane from the weight alone.
			params.height = 0;
			detailPaneBottom.setLayoutParams(params);
		}
	}

	/**
	 * Returns the same instance used internally, shared with callers such as the show task.
	 */
	public SettingsManager getFragmentStack() {

		return fragmentStack;
	}

    public void setFloatingButton(FloatingActionButton floatingButton) {

        this.floatingButtonRef = new WeakReference<>(floatingButton);

        // The listener recomputes from the button's layout on each global layout pass; it is added
        // on every call, so repeated calls add more listeners.
        floatingButton.getViewTreeObserver().addOnGlobalLayoutListener(new FabLayoutListener(this, floatingButton));
    }

}

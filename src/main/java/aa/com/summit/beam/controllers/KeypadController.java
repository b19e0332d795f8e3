/*
 * Singleton that drives the dialer keypad and contact-picker screen. It edits the picker text from
 * key presses and enables the call, chat, transfer, send and add buttons from the current
 * selection and call state. It starts calls, transfers and message screens through the shared
 * fragment manager. Views, the activity and the keypad fragment are registered through setters and
 * held as weak references, so callers must register them before using methods that read them.
 * searchMode decides whether keyboard and focus work targets the message search field or the
 * contact picker, and switchMode flips it with slide animations whose listeners show or hide the
 * layouts.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.home.SettingsManager;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.DeviceTypeResolver;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.ContactPickerTokenView;
import aa.com.summit.beam.viewhelper.SwitchCompatCustom;
import com.meldevo.beam.views.DialerInCallFragment;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.KeypadFragment;
import com.meldevo.beam.views.MessageFragment;
import com.meldevo.beam.views.VideoCallFragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cdflynn.android.library.crossview.CrossView;

import com.meldevo.portal.controllers.PortalException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import oblafen.Uri;
import oblafen.buddylist.BuddyService;
import oblafen.contacts.ContactLookup;
import oblafen.contacts.model.ContactSearchEntry;
import oblafen.contacts.model.PhoneContact;
import oblafen.mmtel.MMtelSession;

public class KeypadController {

    /**
     * Key codes for pressKey, the characters with code 0 and 1, are treated as editing commands
     * rather than inserted as text.
     */
    public static final char BACKSPACE_CHAR = Character.toChars(0)[0];
    public static final char DELETE_FORWARD_CHAR = Character.toChars(1)[0];
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static KeypadController instance = null;
    /**
     * Fetched once when this instance is built, then reused for all fragment queueing, hiding,
     * back handling and keypad visibility changes.
     */
    private HomeFragmentsViewsController sessionManager =
            HomeFragmentsViewsController.getInstance();


    /**
     * Package-visible so the animation listeners in this package can open the keyboard and read
     * its state.
     */
    KeyboardController keyboardHelper = KeyboardController.getInstance();

    /**
     * Package-visible so HideLayoutFocusListener can read the search field and activity when its
     * animation ends.
     */
    WeakReference searchField, activity;

    /**
     * True while the message search field is in use; switchMode flips it, while
     * onComposerTextChanged and setSearchMode set it directly.
     */
    private boolean searchMode;

    /**
     * Contact that placeCall dials; it keeps its value after a call until setSelectedEntry
     * replaces it.
     */
    private PhoneContact selectedEntry;
    /**
     * When true, placeCall opens a video session instead of a voice call.
     */
    private boolean videoMode = false;

    /**
     * updateCallButtons returns early unless all five of these buttons are registered and still
     * alive.
     */
    private WeakReference videoCallButton, audioCallButton, chatButton, transferButton, conferenceButton;
    /**
     * toggleListener holds the KeypadFragment, which the send methods also cast to the toggle's
     * change listener.
     */
    private WeakReference toggleListener, contactPicker, addButtonView, plusCrossView, sendButton;

    protected KeypadController() {

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static KeypadController getInstance() {

        if (instance == null) {
            instance = new KeypadController();
        }

        return instance;
    }


    /**
     * Edits the contact picker at its cursor, focusing the picker first so the edit lands there.
     */
    public void pressKey(char key) {
        if (!((ContactPickerTokenView) contactPicker.get()).hasFocus()) {
            ((ContactPickerTokenView) contactPicker.get()).requestFocus();
        }

        // Both delete keys act on the selection end and do nothing when it is 0.
        if (key == BACKSPACE_CHAR) {
            int cursorPosition = ((ContactPickerTokenView) contactPicker.get())
                    .getSelectionEnd();
            if (cursorPosition > 0) {
                Editable editable = ((ContactPickerTokenView) contactPicker.get())
                        .getText();
                // BACKSPACE_CHAR removes the single character before the cursor, e.g. '1234' with
                // the cursor at 3 becomes '124'.
                editable.replace(cursorPosition - 1, cursorPosition, "");
            }          } else if (key == DELETE_FORWARD_CHAR) {
            int cursorPosition = ((ContactPickerTokenView) contactPicker.get())
                    .getSelectionEnd();
            if (cursorPosition > 0) {
                Editable editable = ((ContactPickerTokenView) contactPicker.get())
                        .getText();
                // DELETE_FORWARD_CHAR removes everything from the start up to the cursor, so
                // '1234' with the cursor at 3 becomes '4'.
                editable.replace(0, cursorPosition, "");
            }          } else {
            Editable editable = ((ContactPickerTokenView) contactPicker.get())
                    .getText();
            int cursorPosition = ((ContactPickerTokenView) contactPicker.get())
                    .getSelectionStart();
            // Other keys are inserted at the selection start without replacing a selected range,
            // e.g. '5' into '12' at position 1 gives '152'.
            editable.insert(cursorPosition, String.valueOf(key));
        }
    }

    public ContactPickerTokenView getContactPicker() {
        return (ContactPickerTokenView) contactPicker.get();
    }

    public void setContactPicker(ContactPickerTokenView contactPicker) {
        // pressKey, getSearchText2, the transfer methods and switchMode all read the picker, so it
        // must be registered first.
        this.contactPicker = new WeakReference(contactPicker);
    }

    public void setSearchField(EditText searchField) {
        this.searchField = new WeakReference(searchField);
    }

    public void setKeyboardButton(ImageButton keyboard) {
        // The keyboard toggle button is handed to the shared keyboard controller, not stored here.
        keyboardHelper.setToggleButton(keyboard);
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * The keypad counts as visible while its fragment is shown.
     */
    public boolean isVisible() {
        KeypadFragment keypad = toggleListener != null ? (KeypadFragment) toggleListener.get() : null;
        return keypad != null && keypad.isVisible();
    }

    /**
     * Text in the composer puts the keypad in message (search) mode; an empty composer leaves it.
     */
    public void onComposerTextChanged() {
        searchMode = ((EditText) searchField.get()).length() > 0;
    }

    /**
     * Returns the raw picker text; the transfer methods fall back to it when neither a selected
     * contact nor a two-entry search list supplies the target.
     */
    public String getSearchText2() {
        return ((ContactPickerTokenView) contactPicker.get()).getText().toString();
    }

    /**
     * Registers the action buttons in the order video, audio, chat, transfer, conference.
     */
    public void setCallButtons(ImageView videoCallButton, ImageView audioCallButton,
                               ImageView chat, ImageView transfer, ImageView conference) {

        this.videoCallButton = new WeakReference(videoCallButton);
        this.audioCallButton = new WeakReference(audioCallButton);
        this.chatButton = new WeakReference(chat);
        this.transferButton = new WeakReference(transfer);
        this.conferenceButton = new WeakReference(conference);
    }

    /**
    * Updates the call buttons state according to the phone state
    */
    public void updateCallButtons(boolean isSelectingContact, String receivedActionBarTitle){

        // Starts by assuming a call is active, then clears the flag unless a foreground call
        // exists in state 0.
        boolean activeCallsPresent = true;

        MMtelSession foreground = VoiceCallHandler.getInstance().getForegroundCall2();

        if(foreground == null || foreground.getState() != 0){
            activeCallsPresent = false;
        }

        // An active call overrides contact selection, so audio, chat, transfer and conference all
        // end up disabled, e.g. when a contact is picked during a state-0 call.
        if(isSelectingContact && activeCallsPresent){
            isSelectingContact = false;
        }

        if(audioCallButton == null ||
                audioCallButton.get() == null ||
                videoCallButton == null ||
                videoCallButton.get() == null ||
                chatButton == null ||
                chatButton.get() == null ||
                transferButton == null ||
                transferButton.get() == null ||
                conferenceButton == null ||
                conferenceButton.get() == null){
            // Nothing is updated, the video button included, until all five buttons are registered
            // and alive.
            return;
        }

        // The action bar title is passed on as the number whose video capability is checked.
        updateVideoButton(receivedActionBarTitle);

        ( (ImageView) audioCallButton.get()).setEnabled(isSelectingContact);

        // Chat also needs fewer than three lines in total: with 2 lines it follows the selection,
        // with 3 it stays disabled.
        boolean hasLessThanThreeLines = (LineManager.getInstance().getTotalLineCount() < 3);

        ( (ImageView) chatButton.get()).setEnabled(isSelectingContact && hasLessThanThreeLines);

        ( (ImageView) transferButton.get()).setEnabled(isSelectingContact);

        ( (ImageView) conferenceButton.get()).setEnabled(isSelectingContact);

    }

    /**
     * Forwards the tab to the keypad fragment, and is ignored when no fragment is registered or it
     * has been collected.
     */
    public void selectTab(int tab) {

        if (toggleListener == null || toggleListener.get() == null) {
            return;
        }

        ((KeypadFragment) toggleListener.get()).applyAction(tab);
    }

    public void setDialerView(KeypadFragment onToggleListener) {
        // The registered fragment serves tab actions, toggle handling, the pulse animation and
        // isVisible.
        this.toggleListener = new WeakReference(onToggleListener);
    }

    public void setActivity(Activity activity) {
        this.activity = new  WeakReference(activity);
    }

    /**
    * Starts the consultative transfer
    */
    public void consultativeTransfer() {
        // Any exception, including one from number conversion, is printed, and the rest of the
        // transfer and navigation is skipped.
        try {

            Log.log("KeypadController", ": consultativeTransferClicked");
            ArrayList<PhoneContact> entries =
                    ContactPickerController.getInstance().getSelectedContacts();
            String normalizedNumber = "";
            // Target rule: use the first selected contact's normalized number; otherwise, if the
            // search list holds exactly two entries, the second entry's unformatted number;
            // otherwise the picker text. Each is converted with toSipUriWithType type 2.
            if (entries.size() > 0) {
                Log.log("KeypadController",
                        ": consultativeTransferClicked: entry list normalizedNumber=",
                        entries.get(0).normalizedNumber);
                normalizedNumber =
                        ContactLookup.toSipUriWithType(entries.get(0)
                                .normalizedNumber, 2);
            } else {
                ArrayList<ContactSearchEntry> entriesSearch =
                        ContactPickerController.getInstance().getSearchList();
                Log.log("KeypadController", ": consultativeTransferClicked: entriesSearch.size()=",
                        entriesSearch.size());
                if (entriesSearch.size() == 2) {
                    Log.log("KeypadController",
                            ": consultativeTransferClicked: entriesSearch=",
                            entriesSearch.get(1).unformattedNumber);
                    normalizedNumber =
                            ContactLookup.toSipUriWithType(entriesSearch.get(1)
                                    .unformattedNumber, 2);
                } else {
                    Log.log("KeypadController",
                            ": consultativeTransferClicked: getSearchText()=", getSearchText2());
                    normalizedNumber =
                            ContactLookup.toSipUriWithType(getSearchText2(), 2);
                }
            }

            // The transfer is started before any navigation, so the screen changes only if this
            // call returns without throwing.
            DialerInCallController.getInstance().consultativeTransferInit(normalizedNumber);

            // On phones the keypad screen is closed with a back action; other device types keep it
            // and show the in-call dialer instead.
            if (DeviceTypeResolver.getDeviceType((Context) activity.get()) == DeviceType.PHONE) {
                sessionManager.handleBackKey();
            }

            if (DeviceTypeResolver.getDeviceType((Context) activity.get()) != DeviceType.PHONE) {

                // Queued only when the in-call dialer is not already visible, so it is not added a
                // second time.
                if (!SettingsManager.getInstance().isFragmentVisible(
                        ScreenType.DIALER_INCALL.name())) {
                    sessionManager.queueFragment(ScreenType.DIALER_INCALL.name(),
                            DialerInCallFragment.createArguments(null, null, null, false, false), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
    * Starts the direct transfer
    */
    public void directTransfer() {
        // Picks the target by the same rules as consultativeTransfer, but after the transfer it
        // only navigates back on phones and queues no dialer screen.
        try {

            Log.log("KeypadController", ": directTransferClicked");
            ArrayList<PhoneContact> entries =
                    ContactPickerController.getInstance().getSelectedContacts();
            String normalizedNumber = "";
            if (entries.size() > 0) {
                Log.log("KeypadController",
                        ": directTransferClicked: entry list normalizedNumber=",
                        entries.get(0).normalizedNumber);
                normalizedNumber =
                        ContactLookup.toSipUriWithType(entries.get(0)
                                .normalizedNumber, 2);
            } else {
                ArrayList<ContactSearchEntry> entriesSearch =
                        ContactPickerController.getInstance().getSearchList();
                Log.log("KeypadController", ": directTransferClicked: entriesSearch.size()=",
                        entriesSearch.size());
                if (entriesSearch.size() == 2) {
                    Log.log("KeypadController",
                            ": directTransferClicked: entriesSearch=", entriesSearch.get(1).unformattedNumber);
                    normalizedNumber =
                            ContactLookup.toSipUriWithType(entriesSearch.get(1)
                                    .unformattedNumber, 2);
                } else {
                    Log.log("KeypadController",
                            ": directTransferClicked: getSearchText()=", getSearchText2());
                    normalizedNumber =
                            ContactLookup.toSipUriWithType(getSearchText2(), 2);
                }
            }

            DialerInCallController.getInstance().directTransfer(normalizedNumber);

            if (DeviceTypeResolver.getDeviceType((Context) activity.get()) == DeviceType.PHONE) {
                sessionManager.handleBackKey();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(SwitchCompatCustom toggle) {

        try {

            // Turns the message toggle off through setCheckedWithoutListener, then calls the
            // fragment's handleToggleSwitch(false, 0) itself.
            toggle.setCheckedWithoutListener(false,
                    (CompoundButton.OnCheckedChangeListener) toggleListener.get());
            ((KeypadFragment) toggleListener
                    .get())
                    .handleToggleSwitch(false, 0);

            Bundle bundle = null;
            ArrayList<PhoneContact> entries =
                    ContactPickerController.getInstance().getSelectedContacts();
            // Exactly one selected contact gives a one-to-one bundle; zero or several give a group
            // bundle, and both carry the search field text.
            if (entries.size() == 1) {
                PhoneContact phoneContact = entries.get(0);
                bundle = MessageFragment.createOneToOneBundle(phoneContact,
                        ((EditText) searchField.get()).getText().toString());
            } else {
                bundle = MessageFragment.createGroupBundle(entries,
                        ((EditText) searchField.get()).getText().toString());
            }

            // Runs after the bundle is built, since it clears the selection and the search field
            // text that the bundle is made from.
            clearSearch();
            // Any message screen already showing is hidden before the new one is queued.
            sessionManager.hideFragment(ScreenType.MESSAGE.name(),
                    true);
            sessionManager.queueFragment(ScreenType.MESSAGE.name(),
                    bundle, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as sendMessage, but the bundles come from the WithExtras builders with null and
     * true. The message screen is queued without hiding an existing one first.
     */
    public void sendMessageWithText(SwitchCompatCustom toggle) {

        try {

            toggle.setCheckedWithoutListener(false,
                    (CompoundButton.OnCheckedChangeListener) toggleListener.get());
            (
                    (KeypadFragment) toggleListener
                            .get()).handleToggleSwitch(false, 0);

            Bundle bundle = null;
            ArrayList<PhoneContact> entries =
                    ContactPickerController.getInstance().getSelectedContacts();
            if (entries.size() == 1) {
                PhoneContact phoneContact = entries.get(0);
                bundle = MessageFragment
                        .createOneToOneBundleWithExtras(phoneContact
                                , null, true,
                                (
                                        (EditText) searchField.get()).getText().toString());
            } else {
                bundle = MessageFragment.createGroupBundleWithExtras(
                        entries,
                        null, true,
                        (
                                (EditText) searchField.get()).getText().toString());
            }

            clearSearch();
            sessionManager.queueFragment(ScreenType.MESSAGE.name(),
                    bundle, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the selection, the picker tokens and the search field; the field is cleared only
     * while its view is still alive.
     */
    public void clearSearch() {
        ContactPickerController.getInstance().clearSelectedContacts();
        ContactPickerController.getInstance().removeAllTokens();

        if (searchField.get() != null) {
            ((EditText) searchField.get()).setText("");
        }
    }

    /**
     * Send is enabled only when the search field has text, at least one contact is selected, and
     * isEnhancedNotDefaultSms is false. For example, text 'hi' with no contact leaves it inactive.
     * Each branch sets the enabled flag and the matching icon together.
     */
    public void updateSendButton() {

        if ((((EditText) searchField.get()).length() > 0) &&
                (ContactPickerController.getInstance()
                        .getSelectedContacts().size() > 0) &&
                !AvatarUtils.isEnhancedNotDefaultSms((Context) (activity.get()))) {

            ((ImageButton) sendButton.get()).setEnabled(true);
            ((ImageButton) sendButton.get()).setImageResource(R.drawable
                    .aa_icon_message_action_send_active);

        } else {

            ((ImageButton) sendButton.get()).setEnabled(false);
            ((ImageButton) sendButton.get()).setImageResource(R.drawable
                    .aa_icon_message_action_send_inactive);

        }
    }

    /**
     * The add button follows the send rule without the text check: at least one selected contact
     * and isEnhancedNotDefaultSms false. The cross view gets the enabled or disabled color to
     * match.
     */
    public void updatePlusButton() {

        if ((ContactPickerController.getInstance()
                .getSelectedContacts().size() > 0) && !AvatarUtils.isEnhancedNotDefaultSms((Context)
                (activity.get()))) {

            (
                    (View) addButtonView.get()).setEnabled(true);
            ( (CrossView) plusCrossView.get())
                    .a( ((Activity) (activity.get())).getResources()
                            .getColor(R.color.plus_cross_view_button_enabled_color));

        } else {

            (
                    (View) addButtonView.get()).setEnabled(false);
            ( (CrossView) plusCrossView.get())
                    .a( ((Activity) (activity.get())).getResources()
                            .getColor(R.color.plus_cross_view_button_disabled_color));

        }
    }

    public void setSelectedEntry(PhoneContact entry) {
        selectedEntry = entry;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    /**
     * Does nothing unless setSelectedEntry has supplied a contact.
     */
    public void placeCall() {
        if (selectedEntry != null) {

            // Closes the contact picker screen before queueing the call screen.
            sessionManager.hideFragment(ScreenType.CONTACT_PICKER.name(), false);

            if (videoMode) {

                Bundle bundleVideo = VideoCallFragment.createSessionBundle(
                        selectedEntry, null, null);

                sessionManager.queueFragment(ScreenType.VIDEO_INCALL.name(), bundleVideo, true);
            } else {

                Bundle bundleDialer
                        = DialerInCallFragment.createArguments(selectedEntry, null, null, true, false);

                // Falls back to the native dialer when no VoLTE call can be placed
                if ((bundleDialer.getBoolean("EXTRA_CANNOT_MAKE_VOLTE_CALL", false))
                        || (bundleDialer.getBoolean("DIALER_INCALL_EXTRA_EMERGENCY_NUMBER_NATIVE", false))){
                    // Uses the current activity from UIController rather than the weakly held one,
                    // and dials the contact's unformatted number.
                    AvatarUtils.dialNatively( UIController.getCurrentActivity() , selectedEntry.unformattedNumber);
                } else {
                     sessionManager.queueFragment(ScreenType.DIALER_INCALL.name(), bundleDialer, true);
                }
            }

            // Selection and tokens are cleared on every path, native dialing included, while
            // selectedEntry and videoMode keep their values.
            ContactPickerController.getInstance().clearSelectedContacts();
            ContactPickerController.getInstance().removeAllTokens();
        }
    }

    /**
     * Forwards the selecting flag to the fragment's pulse animation, so the fragment must be
     * registered.
     */
    public void setTabsEnabled(boolean isSelectingContact) {

        ( (KeypadFragment) toggleListener.get()).playPulseAnimation(isSelectingContact);

    }

    /**
     * In search mode the keyboard targets the search field and keypad visibility is not refreshed
     * here. Otherwise it targets the picker, and the keypad is shown or hidden to match.
     */
    public void toggleKeyboard() {

        if (searchMode) {
            keyboardHelper
                    .toggleKeyboard((Context) (activity.get()), (View) searchField.get());
        } else {
            keyboardHelper
                    .toggleKeyboard((Context) (activity.get()), (View) contactPicker.get());

            refreshKeyboardState();
        }
    }

    /**
     * Shows the keypad only while the soft keyboard is hidden
     */
    public void refreshKeyboardState() {
        sessionManager.setKeypadVisibility(!keyboardHelper.isKeyboardVisible());
    }

    /**
     * Decides the video button by these cases, in order. If the selection list is null or the
     * button is gone, nothing changes. More than one contact disables it. One contact whose video
     * state is 2 enables it. With no selection, a typed global number whose state is 2 enables it.
     * Every other case ends disabled.
     */
    public void updateVideoButton(String callNumber) {

        boolean isBuddyCapable;

        if ((ContactPickerController.getInstance().getSelectedContacts() == null) || (videoCallButton.get() == null)) {
            return;
        }

        //Populates video button based on selected contacts
        if ((ContactPickerController.getInstance().getSelectedContacts() != null)
                && (videoCallButton.get() != null)
                && (ContactPickerController.getInstance().getSelectedContacts().size() > 1)) {

            // disable video button if multiple contacts are selected
            ( (ImageView) videoCallButton.get()).setEnabled(false);
            return;
        }

        //Populates video button from the first selected contact or the typed number

        BuddyService buddyService = LineManager.getInstance().getBuddyListService();

        PhoneContact entry = null;

        if ( (buddyService != null)
                && (ContactPickerController.getInstance().getSelectedContacts() != null)

                && (ContactPickerController.getInstance().getSelectedContacts().size() > 0)) {

            entry =
                    (PhoneContact) ContactPickerController.getInstance().getSelectedContacts().get(0);

            // A missing SIP URI is built with type 3 and stored on the contact, so later checks
            // reuse it; if conversion throws, sipUri stays null and the button is disabled.
            if (entry.sipUri == null) {
                try {
                    entry.sipUri =
                            ContactLookup.toSipUriWithType(entry.normalizedNumber, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            isBuddyCapable =
                    ( (entry.sipUri != null) && ((buddyService.getVideoCallingServiceState(
                            new Uri(entry.sipUri)) == 2) //Is Buddy Capable
                    ));

            // Set the button state accordingly and still return
            ( (ImageView) videoCallButton.get()).setEnabled(isBuddyCapable);
            return;
        } else if ( (buddyService != null) && (callNumber != null)
                && (PhoneNumberUtils.isGlobalPhoneNumber(callNumber))) {

            // Reached only with a buddy service, no selected contact and a callNumber that
            // isGlobalPhoneNumber accepts; the number is converted with type 3 and checked like a
            // contact's URI.
            try {
                callNumber =
                        ContactLookup.toSipUriWithType(callNumber, 3);

                if ( (callNumber != null)) {
                    if ((buddyService.getVideoCallingServiceState(new Uri(callNumber)) == 2)) { //Is capable?
                        ( (ImageView) videoCallButton.get()).setEnabled(true);
                        return;
                    }
                }
            } catch (Exception e) {
                // A failed conversion or lookup falls through to disabling the button below.
                e.printStackTrace();
            }
        }

        //Disable video button if none of the conditions above are satisfied
        ( (ImageView) videoCallButton.get()).setEnabled(false);

    }

    /**
     * Toggles between the contact-picker layout and the message search layout. Direction 0 acts
     * only in search mode and direction 1 only outside it. Because && binds before ||, any other
     * direction value always toggles.
     */
    public void switchMode(boolean animate,
                           int direction, SwitchCompat actionSwitch,
                           TextView leftText, TextView rightText, RelativeLayout toLayout,
                           RelativeLayout fromLayout) {

        if ( (direction == 0) && (!searchMode) || (direction == 1) && (searchMode)) {
            return;
        }

        // Leaving search mode: focus moves to the picker, the left label turns bold in the enabled
        // color, and the right label reverts to normal.
        if (searchMode) {
            if (!((ContactPickerTokenView) contactPicker.get()).hasFocus()) {
                ((ContactPickerTokenView) contactPicker.get()).requestFocus();
            }

            leftText
                    .setTextColor(( (Activity) (activity.get())).getResources()
                            .getColor(R.color.keypad_switch_text_enabled_color));

            leftText.setTypeface(Typeface.DEFAULT_BOLD);

            rightText
                    .setTextColor(( (Activity) (activity.get())).getResources()
                            .getColor(R.color.keypad_switch_text_disabled_color));
            rightText.setTypeface(Typeface.DEFAULT);

            if (animate) {

                Animation slide = AnimationUtils
                        .loadAnimation((Context) activity.get(),
                                R.anim.slide_top_center_fast);
                // ShowLayoutListener makes toLayout visible as the slide starts, so it is seen
                // sliding in.
                slide.setAnimationListener(new ShowLayoutListener(this, toLayout));

                toLayout.startAnimation(slide);

                Animation slide2 = AnimationUtils
                        .loadAnimation((Context) activity.get(),
                                R.anim.slide_center_bottom_fast);

                // HideLayoutListener sets fromLayout GONE and refreshes keypad visibility when the
                // slide ends.
                slide2.setAnimationListener(new HideLayoutListener(this, fromLayout));

                fromLayout.startAnimation(slide2);

            } else {
                // Without animation, the same end state is applied at once, including the keypad
                // refresh.
                toLayout.setVisibility(View.VISIBLE);
                fromLayout.setVisibility(View.GONE);
                refreshKeyboardState();

            }

        } else {
            // Entering search mode, where toLayout is hidden and fromLayout shown, the reverse of
            // the branch above.
            if (animate) {

                // Focus moves to the search field only on the animated path.
                if (!((EditText) searchField.get()).hasFocus()) {
                    ((EditText) searchField.get()).requestFocus();
                }

                leftText
                        .setTextColor(( (Activity) (activity.get())).getResources()
                                .getColor(R.color.keypad_switch_text_disabled_color));
                leftText.setTypeface(Typeface.DEFAULT);

                rightText
                        .setTextColor(( (Activity) (activity.get())).getResources()
                                .getColor(R.color.keypad_switch_text_enabled_color));
                rightText.setTypeface(Typeface.DEFAULT_BOLD);

                Animation slide = AnimationUtils
                        .loadAnimation((Context) activity.get(), R.anim.slide_center_top_fast);

                // HideLayoutFocusListener hides toLayout at the end and opens the keyboard for the
                // search field if it is not already showing.
                slide.setAnimationListener(new HideLayoutFocusListener(this, toLayout));
                toLayout.startAnimation(slide);

                Animation slide2 = AnimationUtils
                        .loadAnimation((Context) activity.get(), R.anim.slide_bottom_center_fast);

                slide2.setAnimationListener(new ShowSecondLayoutListener(this, fromLayout));
                fromLayout.startAnimation(slide2);

            } else {

                // Without animation only the label colors change, not the typefaces, and the
                // keypad is hidden directly without opening the keyboard.
                leftText
                        .setTextColor(( (Activity) (activity.get())).getResources()
                                .getColor(R.color.keypad_switch_text_disabled_color));

                rightText
                        .setTextColor(( (Activity) (activity.get())).getResources()
                                .getColor(R.color.keypad_switch_text_enabled_color));

                toLayout.setVisibility(View.GONE);
                fromLayout.setVisibility(View.VISIBLE);

                sessionManager.setKeypadVisibility(false);
            }
        }

        // Flipped right away, before any slide has finished, so the token view and banner updates
        // below already see the new mode.
        searchMode = !searchMode;

        ContactPickerController.getInstance().updateTokenViewVisibility();
        ContactPickerController.getInstance().updateDefaultSmsBanners();

    }

    public void setAddButton(View addButton) {
        // updatePlusButton reads both the add button and the cross view, so both must be
        // registered before it runs.
        this.addButtonView = new WeakReference(addButton);
    }

    public void setPlusCrossView(CrossView plusCrossView) {
        this.plusCrossView = new WeakReference(plusCrossView);
    }

    public void setSendButton(ImageButton sendButton) {
        // Read by updateSendButton, which needs it registered.
        this.sendButton = new WeakReference(sendButton);
    }
}

/*
 * Builds and runs one fragment that shows any of many modal dialogs, choosing the dialog by an int
 * type code stored in its argument Bundle. Static builders create those Bundles, and newInstance
 * attaches one. onCreateView then reads the type, inflates the matching layout, registers the
 * fragment with the shared DialogController, looks up that layout's views, fills them from the
 * arguments and plays an entrance animation. Clicks and list-row taps are dispatched by view ID to
 * controller calls, most of which receive the isSplashScreen flag. The dismissEnabled flag decides
 * whether a tap on the root view closes the dialog.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.adapter.AddressAdapter;
import aa.com.summit.beam.adapter.AddressItem;
import aa.com.summit.beam.adapter.ChooserAdapter;
import aa.com.summit.beam.controllers.DialogController;
import aa.com.summit.beam.models.Message2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oblafen.EmergencyAddress;
import oblafen.model.ContactEntry;

public class DialogFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    // types
    public static final int TYPE_CONTACT_PICKER = 1;
    /**
     * Type codes that the builders below store under EXTRA_TYPE. inflateLayout, bindViews and
     * bindArguments each branch on them, and a code with no inflateLayout branch produces no view.
     */
    public static final int TYPE_TRANSFER_PARK_COMPLETE = 2;
    public static final int TYPE_CALL_PARK_COMPLETE = 3;
    public static final int TYPE_INFO = 4;
    public static final int TYPE_UPLOAD_PICTURE = 5;
    public static final int TYPE_CALL_FORWARDING = 6;
    public static final int TYPE_CHOOSER = 7;
    public static final int TYPE_EMERGENCY_ALTERNATE = 8;
    public static final int TYPE_WARNING = 9;
    public static final int TYPE_WARNING_WITH_TEXT = 11;
    public static final int TYPE_INFO_OK = 10;
    public static final int TYPE_VMA_PROVISIONING = 12;
    public static final int TYPE_VMA_LOGIN = 13;
    public static final int TYPE_MESSAGE_INFO = 14;
    public static final int TYPE_CAMERA_CHOICE = 15;
    public static final int TYPE_GPS_SETTING_ALERT = 16;
    public static final int TYPE_PROGRESS = 17;
    public static final int TYPE_DISMISS_INFO = 18;
    public static final int TYPE_SIGNATURE_DIALOG = 19;
    public static final int TYPE_QUESTION = 20;
    public static final int TYPE_MESSAGING_DISABLED = 21;
    public static final int TYPE_PERMISSION_REQUIRED = 22;
    public static final int TYPE_DELETE_ALL_CALLS = 23;
    public static final int TYPE_EXIT_APP = 24;
    public static final int TYPE_DOZE_MISSING = 25;
    public static final int TYPE_VMA_GENERIC_ERROR = 26;
    public static final int TYPE_INVALID_EMERGENCY_NUMBER = 27;

    // extras
    public static final String EXTRA_TYPE = "DIALOG_EXTRA_TYPE";
    /**
     * Bundle keys written by the builders and read back by bindArguments and onItemClick.
     */
    public static final String EXTRA_TEXT = "DIALOG_EXTRA_TEXT";
    public static final String EXTRA_STRING_ARRAY = "DIALOG_EXTRA_STRING_ARRAY";
    public static final String EXTRA_TITLE = "DIALOG_EXTRA_TITLE";
    public static final String EXTRA_CHOOSER_OPTIONS = "DIALOG_EXTRA_CHOOSER_OPTIONS";
    public static final String EXTRA_PREFERENCE_NAME = "DIALOG_EXTRA_PREFERENCE_NAME";
    public static final String EXTRA_FORWARD_NUMBER = "DIALOG_EXTRA_FORWARD_NUMBER";
    public static final String EXTRA_IS_SPLASH_SCREEN = "DIALOG_EXTRA_IS_SPLASH_SCREEN";
    public static final String EXTRA_EMERGENCY_ALTERNATE_ENTRIES = "DIALOG_EXTRA_EMERGENCY_ALTERNATE_ENTRIES";
    public static final String EXTRA_EMERGENCY_ENTERED_ADDRESS = "DIALOG_EXTRA_EMERGENCY_ENTERED_ADDRESS";
    public static final String EXTRA_TEXT_RES_ID = "DIALOG_EXTRA_TEXT_RES_ID";
    public static final String EXTRA_INT = "DIALOG_EXTRA_INT";
    public static final String EXTRA_INFO_ICON_RES_ID = "DIALOG_EXTRA_INFO_ICON_RES_ID";
    public static final String EXTRA_BUTTON_TEXT_RES_ID = "DIALOG_EXTRA_BUTTON_TEXT_RES_ID";

    /**
     * Keys for the message-details dialog, written by createArguments and read in the
     * TYPE_MESSAGE_INFO branch of bindArguments.
     */
    public static final String MESSAGE_INFO_FROM = "MESSAGE_INFO_FROM";
    public static final String MESSAGE_INFO_TO = "MESSAGE_INFO_TO";
    public static final String MESSAGE_INFO_RECIEVED = "MESSAGE_INFO_RECIEVED";
    public static final String MESSAGE_INFO_SIZE = "MESSAGE_INFO_SIZE";
    public static final String MESSAGE_INFO_MESSAGE_SOURCE = "MESSAGE_INFO_MESSAGE_SOURCE";
    public static final String MESSAGE_INFO_TYPE = "MESSAGE_INFO_TYPE";
    public static final String MESSAGE_INFO_UID = "MESSAGE_INFO_UID";

    /**
     * Whether a tap on the root view dismisses the dialog. bindArguments clears it for the
     * emergency alternate, VMA provisioning, VMA login and signature types, so a root-view tap
     * does nothing for those.
     */
    private boolean dismissEnabled = true;

    /**
     * Shared singleton. attachController points it at this fragment each time a view is created,
     * so the most recently created dialog is the one it acts on.
     */
    private final DialogController controller = DialogController.getInstance();

    /**
     * Set only for the emergency alternate type, and only when alternate entries were supplied.
     * Otherwise it is still null when passed to selectAddress.
     */
    private AddressAdapter addressAdapter;

    /**
     * Each builder returns a fresh Bundle for newInstance, holding EXTRA_TYPE plus the extras that
     * the type's branch of bindArguments reads.
     */
    public static Bundle contactPickerArgs() {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_CONTACT_PICKER);
        return args;
    }

    public static Bundle transferParkCompleteArgs() {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_TRANSFER_PARK_COMPLETE);
        return args;
    }

    public static Bundle deleteAllCallsArgs() {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_DELETE_ALL_CALLS);
        return args;
    }

    /**
     * Always marks the dialog as shown over the splash screen. t is the list of permission names
     * that bindArguments joins into one sentence.
     */
    public static Bundle permissionArgs(String[] t) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_PERMISSION_REQUIRED);
        args.putStringArray(EXTRA_STRING_ARRAY, t);
        args.putBoolean(EXTRA_IS_SPLASH_SCREEN, true);
        return args;
    }

    public static Bundle pictureUploadArgs(boolean isSplashScreen) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_UPLOAD_PICTURE);
        args.putBoolean(EXTRA_IS_SPLASH_SCREEN, isSplashScreen);
        return args;
    }

    public static Bundle forwardNumberArgs(String forwardNumber) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_CALL_FORWARDING);
        args.putString(EXTRA_FORWARD_NUMBER, forwardNumber);
        return args;
    }

    /**
     * buttonText is a string resource ID, not text. bindArguments hands the whole Bundle to the
     * controller's showDialogText.
     */
    public static Bundle infoArgs(String t, int buttonText, boolean isSplashScreen) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_SPLASH_SCREEN, isSplashScreen);
        args.putInt(EXTRA_TYPE, TYPE_INFO);
        args.putString(EXTRA_TEXT, t);
        args.putInt(EXTRA_BUTTON_TEXT_RES_ID, buttonText);
        return args;
    }

    /**
     * options is stored as a Serializable ArrayList and cast back in bindArguments. preferenceName
     * is the key under which onItemClick saves the tapped option.
     */
    public static Bundle chooserArgs(ArrayList<String> options, String title, String preferenceName) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_CHOOSER);
        args.putSerializable(EXTRA_CHOOSER_OPTIONS, options);
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_PREFERENCE_NAME, preferenceName);
        return args;
    }

    /**
     * The entries travel as a Serializable array and the entered address as a Parcelable, matching
     * the getSerializable and getParcelable calls in bindArguments.
     */
    public static Bundle emergencyAlternateArgs(EmergencyAddress[] entries, EmergencyAddress address, boolean isSplashScreen) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_EMERGENCY_ALTERNATE);
        args.putSerializable(EXTRA_EMERGENCY_ALTERNATE_ENTRIES, entries);
        args.putParcelable(EXTRA_EMERGENCY_ENTERED_ADDRESS, address);
        args.putBoolean(EXTRA_IS_SPLASH_SCREEN, isSplashScreen);
        return args;
    }

    /**
     * Stores the single address under the same key as the alternate dialog's entered address.
     * bindArguments makes it the selected address.
     */
    public static Bundle invalidEmergencyAddressArgs(EmergencyAddress entry, boolean isSplashScreen) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_INVALID_EMERGENCY_NUMBER);
        args.putParcelable(EXTRA_EMERGENCY_ENTERED_ADDRESS, entry);
        args.putBoolean(EXTRA_IS_SPLASH_SCREEN, isSplashScreen);
        return args;
    }

    public static Bundle warningArgs(int textResId) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_WARNING);
        args.putInt(EXTRA_TEXT_RES_ID, textResId);
        return args;
    }

    public static Bundle messagingDisabledArgs() {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_MESSAGING_DISABLED);
        return args;
    }

    public static Bundle warningWithTextArgs(int textResId) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_WARNING_WITH_TEXT);
        args.putInt(EXTRA_TEXT_RES_ID, textResId);
        return args;
    }

    public static Bundle gpsSettingArgs(boolean isSplashScreen) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_GPS_SETTING_ALERT);
        args.putBoolean(EXTRA_IS_SPLASH_SCREEN, isSplashScreen);
        return args;

    }

    public static Bundle infoOkArgs(int textResId) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_INFO_OK);
        args.putInt(EXTRA_TEXT_RES_ID, textResId);
        return args;
    }

    /**
     * bindArguments formats the status code into the vma_error_suffix string and appends it to
     * message after a space.
     */
    public static Bundle vmaErrorArgs(int statusCode, String message) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_VMA_GENERIC_ERROR);
        args.putString(EXTRA_TEXT, message);
        args.putInt(EXTRA_INT, statusCode);
        return args;
    }

    public static Bundle vmaProvisioningArgs(boolean isSplashScreen) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_VMA_PROVISIONING);
        args.putBoolean(EXTRA_IS_SPLASH_SCREEN, isSplashScreen);
        return args;
    }

    public static Bundle vmaLoginArgs(boolean isSplashScreen) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_VMA_LOGIN);
        args.putBoolean(EXTRA_IS_SPLASH_SCREEN, isSplashScreen);
        return args;
    }

    public static Bundle cameraAttachmentArgs() {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_CAMERA_CHOICE);
        return args;
    }

    /**
     * The progress type registers no listeners in bindViews, so only a root-view click can reach
     * onClick.
     */
    public static Bundle progressArgs(int textResId) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_PROGRESS);
        args.putInt(EXTRA_TEXT_RES_ID, textResId);
        return args;
    }

    /**
     * Both values are resource IDs: the text is resolved through getString and the icon is set
     * directly on dialogIcon.
     */
    public static Bundle dismissInfoArgs(int textResId, int iconResId) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_DISMISS_INFO);
        args.putInt(EXTRA_TEXT_RES_ID, textResId);
        args.putInt(EXTRA_INFO_ICON_RES_ID, iconResId);
        return args;

    }

    /**
     * t prefills the signature field, but only when it is non-empty.
     */
    public static Bundle signatureArgs(String t) {
       Bundle args = new Bundle();
       args.putInt(EXTRA_TYPE, TYPE_SIGNATURE_DIALOG);
       args.putString(EXTRA_TEXT, t);
       return args;
    }

    /**
     * The question and exit dialogs read the same title and text keys. They differ in type code
     * and therefore in which buttons bindViews wires.
     */
    public static Bundle questionArgs(String title, String question) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_QUESTION);
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_TEXT, question);
        return args;
    }

    public static Bundle exitAppArgs(String title, String question) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_EXIT_APP);
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_TEXT, question);
        return args;
    }

    public static Bundle dozeMissingArgs() {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, TYPE_DOZE_MISSING);
        return args;
    }

    /**
     * Set by inflateLayout from EXTRA_TYPE before any other setup step reads it.
     */
    private int dialogType;

    /**
     * Each view is looked up in bindViews only for the types whose layout uses it. Every view the
     * current type does not use stays null.
     */
    private View rootView, exitButton, ignoreButton, removeButton, cameraButton, galleryButton, cancelButton, okButton, clearSearchButton, forceAddressButton, clearAddressButton;
    /**
     * Package-visible and scaled from 0 by playEntranceAnimation. Every layout must contain it.
     */
    View contentView;
    private ListView optionsList, addressListView;
    private TextView descriptionText, avatarInitials, contactName, avatarInitialsTwo, contactNameTwo, submitButton, messageInfoCloseButton, messageFrom, messageSentTo, messageReceived, messageSize, messageSource, messageType, messageUid, enteredTitle, enteredBody, permissionsText, titleText, dialogBody, confirmButton, photoAttachmentButton, videoAttachmentButton, gpsCloseButton, gpsSettingButton;
    private EditText pinEditText, inputEditText;
    private ImageView avatarImage, avatarImageTwo, dialogIcon;
    private ImageView selectedImage;
    private RelativeLayout addressEnteredLayout;
    /**
     * Wrappers around the alternate addresses, one per adapter row. They are passed to
     * selectAddress together with the adapter.
     */
    private AddressItem[] addressItems;
    /**
     * selectedAddress is what the force button confirms. It starts as the entered address and is
     * replaced by each selectAddress result.
     */
    private EmergencyAddress selectedAddress, enteredAddress;
    private ChooserAdapter chooserAdapter;

    /**
     * Set to true when the entrance animation starts, and onClick ignores every click while it
     * holds. This class only ever sets it to true; it is package-visible, so other code in the
     * package can clear it.
     */
    boolean animating = false;
    /**
     * Read from EXTRA_IS_SPLASH_SCREEN only by the types whose bindArguments branch reads it. All
     * other types keep false and pass false to every controller call.
     */
    private boolean isSplashScreen = false;

    /**
     * Arguments must be set here, before the fragment is shown, because onCreateView uses
     * getArguments() directly.
     */
    public static DialogFragment newInstance(Bundle args) {
        DialogFragment fragment = new DialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The order matters. inflateLayout sets dialogType, which attachController, bindViews and
     * bindArguments all read. bindArguments writes into the views that bindViews found. The
     * animation runs last, on the bound root and content views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View v = inflateLayout(inflater, container, args);

        attachController();
        bindViews(v);
        bindArguments(args);
        playEntranceAnimation();

        return v;
    }

    /**
     * Hands the shared controller this fragment, its activity and its type, so later controller
     * calls act on this dialog.
     */
    private void attachController() {
        controller.setDialog(this);
        controller.setActivity(getActivity());
        controller.setDialogType(dialogType);
    }

    /**
     * Maps each type to its layout. The two warning types share one layout, and so do VMA
     * provisioning and VMA login; bindArguments sets what differs between them. Any other type
     * leaves result null, so the Bundle must carry one of the listed codes.
     */
    private View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View result = null;
        dialogType = args.getInt(EXTRA_TYPE);

        if (dialogType == TYPE_CONTACT_PICKER) {
            result = inflater.inflate(R.layout.aa_contact_picker_dialog, container, false);
        } else if (dialogType == TYPE_TRANSFER_PARK_COMPLETE) {
            result = inflater.inflate(R.layout.aa_dialog_transfer_park_complete, container, false);
        } else if (dialogType == TYPE_CALL_PARK_COMPLETE) {
            result = inflater.inflate(R.layout.aa_dialog_call_park_complete, container, false);
        } else if (dialogType == TYPE_INFO) {
            result = inflater.inflate(R.layout.aa_dialog_info, container, false);
        } else if (dialogType == TYPE_UPLOAD_PICTURE) {
            result = inflater.inflate(R.layout.aa_upload_picture_dialog, container, false);
        } else if (dialogType == TYPE_CALL_FORWARDING) {
            result = inflater.inflate(R.layout.aa_call_forwarding_dialog, container, false);
        } else if (dialogType == TYPE_CHOOSER) {
            result = inflater.inflate(R.layout.aa_dialog_chooser, container, false);
        } else if (dialogType == TYPE_EMERGENCY_ALTERNATE) {
            result = inflater.inflate(R.layout.aa_dialog_emergency_alternate, container, false);
        } else if (dialogType == TYPE_WARNING) {
            result = inflater.inflate(R.layout.aa_dialog_warning, container, false);
        } else if (dialogType == TYPE_WARNING_WITH_TEXT) {
            result = inflater.inflate(R.layout.aa_dialog_warning, container, false);
        } else if (dialogType == TYPE_INFO_OK) {
            result = inflater.inflate(R.layout.aa_dialog_info_ok, container, false);
        } else if (dialogType == TYPE_VMA_PROVISIONING) {
            result = inflater.inflate(R.layout.aa_dialog_vma_provisioning, container, false);
        } else if (dialogType == TYPE_VMA_LOGIN) {
            result = inflater.inflate(R.layout.aa_dialog_vma_provisioning, container, false);
        } else if (dialogType == TYPE_MESSAGE_INFO) {
            result = inflater.inflate(R.layout.aa_message_info_view, container, false);
        } else if (dialogType == TYPE_CAMERA_CHOICE) {
            result = inflater.inflate(R.layout.aa_camera_attachment_choice_view, container, false);
        } else if (dialogType == TYPE_PROGRESS) {
            result = inflater.inflate(R.layout.aa_progress_dialog_view, container, false);
        } else if (dialogType == TYPE_DISMISS_INFO) {
            result = inflater.inflate(R.layout.aa_dialog_dismiss_info, container, false);
        } else if (dialogType == TYPE_GPS_SETTING_ALERT) {
            result = inflater.inflate(R.layout.aa_gps_setting_alert_view, container, false);
        } else if (dialogType == TYPE_SIGNATURE_DIALOG) {
            result = inflater.inflate(R.layout.aa_message_signature_dialog, container, false);
        } else if (dialogType == TYPE_QUESTION) {
            result = inflater.inflate(R.layout.aa_dialog_question, container, false);
        } else if (dialogType == TYPE_MESSAGING_DISABLED) {
            result = inflater.inflate(R.layout.aa_dialog_messaging_disabled, container, false);
        } else if (dialogType == TYPE_PERMISSION_REQUIRED) {
            result = inflater.inflate(R.layout.aa_permission_required_dialog, container, false);
        } else if (dialogType == TYPE_DELETE_ALL_CALLS) {
            result = inflater.inflate(R.layout.aa_dialog_delete_all_calls, container, false);
        } else if (dialogType == TYPE_EXIT_APP) {
            result = inflater.inflate(R.layout.aa_dialog_exit_app, container, false);
        } else if (dialogType == TYPE_DOZE_MISSING) {
            result = inflater.inflate(R.layout.aa_dialog_doze_missing, container, false);
        } else if (dialogType == TYPE_VMA_GENERIC_ERROR) {
            result = inflater.inflate(R.layout.aa_dialog_vma_error, container, false);
        } else if (dialogType == TYPE_INVALID_EMERGENCY_NUMBER) {
            result = inflater.inflate(R.layout.aa_dialog_invalid_emergency_address, container, false);
        }
        return result;
    }

    /**
     * Every layout must contain dialog_root_view and dialog_content, which are used for all types
     * here and in playEntranceAnimation. descriptionText is looked up for every type but written
     * only by the branches of bindArguments that set text.
     */
    private void bindViews(View v) {
        rootView = v.findViewById(R.id.dialog_root_view);
        contentView = v.findViewById(R.id.dialog_content);
        descriptionText = (TextView) v.findViewById(R.id.dialog_description);

        // Root-view clicks reach onClick, where dismissEnabled decides whether they close the
        // dialog.
        rootView.setOnClickListener(this);

        if (dialogType == TYPE_CONTACT_PICKER) {
            cancelButton = v.findViewById(R.id.dialog_cancel);
            okButton = v.findViewById(R.id.dialog_ok);
            clearSearchButton = v.findViewById(R.id.dialog_clear_search);
            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
            clearSearchButton.setOnClickListener(this);
        } else if (dialogType == TYPE_TRANSFER_PARK_COMPLETE) {
            avatarImage = (ImageView) v.findViewById(R.id.dialog_contact_avatar_image);
            avatarInitials = (TextView) v.findViewById(R.id.dialog_contact_avatar_initials);
            contactName = (TextView) v.findViewById(R.id.dialog_contact_name);
        } else if (dialogType == TYPE_CALL_PARK_COMPLETE) {
            okButton = v.findViewById(R.id.dialog_ok);

            avatarImage = (ImageView) v.findViewById(R.id.dialog_contact_avatar_image_one);
            avatarInitials = (TextView) v.findViewById(R.id.dialog_contact_avatar_initials_one);
            contactName = (TextView) v.findViewById(R.id.dialog_contact_name_one);

            avatarImageTwo = (ImageView) v.findViewById(R.id.dialog_contact_avatar_image_two);
            avatarInitialsTwo = (TextView) v.findViewById(R.id.dialog_contact_avatar_initials_two);
            contactNameTwo = (TextView) v.findViewById(R.id.dialog_contact_name_two);

            okButton.setOnClickListener(this);
        } else if (dialogType == TYPE_INFO) {
            confirmButton = (TextView) v.findViewById(R.id.dialog_confirm_button);
            confirmButton.setOnClickListener(this);
        } else if (dialogType == TYPE_UPLOAD_PICTURE) {
            removeButton = v.findViewById(R.id.dialog_remove);
            cameraButton = v.findViewById(R.id.dialog_camera);
            galleryButton = v.findViewById(R.id.dialog_gallery);
            removeButton.setOnClickListener(this);
            cameraButton.setOnClickListener(this);
            galleryButton.setOnClickListener(this);
        } else if (dialogType == TYPE_CALL_FORWARDING) {
            cancelButton = v.findViewById(R.id.dialog_cancel);
            confirmButton = (TextView) v.findViewById(R.id.dialog_confirm_button);
            inputEditText = (EditText) v.findViewById(R.id.forward_to_edittext);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
        } else if (dialogType == TYPE_CHOOSER) {
            // The chooser's adapter and item listener are attached in bindArguments, once the
            // options have been read.
            optionsList = (ListView) v.findViewById(R.id.dialog_options_list);
            titleText = (TextView) v.findViewById(R.id.dialog_title);

        } else if (dialogType == TYPE_EMERGENCY_ALTERNATE) {
            forceAddressButton = v.findViewById(R.id.dialog_force_emergency_address_button);
            forceAddressButton.setOnClickListener(this);

            clearAddressButton = v.findViewById(R.id.dialog_clear_emergency_address_button);
            clearAddressButton.setOnClickListener(this);

            // Row taps go to onItemClick with the row index, while the entered-address row goes to
            // onClick, which passes -1 as its position.
            addressListView = (ListView) v.findViewById(R.id.address_list_view);
            addressEnteredLayout = (RelativeLayout)v.findViewById(R.id.address_entered_layout);
            selectedImage = (ImageView) v.findViewById(R.id.selected_image);
            enteredTitle  = (TextView) v.findViewById(R.id.title_entered);
            enteredBody = (TextView) v.findViewById(R.id.body_entered);

            addressEnteredLayout.setOnClickListener(this);
            addressListView.setOnItemClickListener(this);

        } else if (dialogType == TYPE_WARNING) {
            okButton = v.findViewById(R.id.dialog_ok);
            cancelButton = v.findViewById(R.id.dialog_cancel);
            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
        } else if (dialogType == TYPE_WARNING_WITH_TEXT) {
            okButton = v.findViewById(R.id.dialog_ok);
            cancelButton = v.findViewById(R.id.dialog_cancel);
            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
        } else if (dialogType == TYPE_INFO_OK) {
            okButton = v.findViewById(R.id.dialog_ok);
            okButton.setOnClickListener(this);
        } else if (dialogType == TYPE_VMA_PROVISIONING || dialogType == TYPE_VMA_LOGIN) {
            submitButton = (TextView) v.findViewById(R.id.prov_submit_btn);
            cancelButton = v.findViewById(R.id.dialog_cancel);
            pinEditText = (EditText) v.findViewById(R.id.prov_edit_text);
            cancelButton.setOnClickListener(this);
            submitButton.setOnClickListener(this);
        } else if (dialogType == TYPE_MESSAGE_INFO) {
            messageInfoCloseButton = (TextView) v.findViewById(R.id.message_info_close_button);
            messageFrom = (TextView) v.findViewById(R.id.message_info_from);
            messageSentTo = (TextView) v.findViewById(R.id.message_info_sent_to);
            messageReceived = (TextView) v.findViewById(R.id.message_info_recieved);
            messageSize = (TextView) v.findViewById(R.id.message_info_size);
            messageSource = (TextView) v.findViewById(R.id.message_info_source);
            messageType = (TextView) v.findViewById(R.id.message_info_type);
            messageUid = (TextView) v.findViewById(R.id.message_info_uid);
            messageInfoCloseButton.setOnClickListener(this);
        } else if (dialogType == TYPE_CAMERA_CHOICE) {
            photoAttachmentButton = (TextView) v.findViewById(R.id.message_photo_attachment_button);
            videoAttachmentButton = (TextView) v.findViewById(R.id.message_video_attachment_button);
            photoAttachmentButton.setOnClickListener(this);
            videoAttachmentButton.setOnClickListener(this);
        } else if (dialogType == TYPE_GPS_SETTING_ALERT) {
            gpsCloseButton = (TextView) v.findViewById(R.id.gps_close_button);
            gpsSettingButton = (TextView) v.findViewById(R.id.gps_setting_button);
            gpsCloseButton.setOnClickListener(this);
            gpsSettingButton.setOnClickListener(this);
        } else if (dialogType == TYPE_SIGNATURE_DIALOG) {
            confirmButton = (TextView) v.findViewById(R.id.dialog_confirm_button);
            inputEditText = (EditText) v.findViewById(R.id.signature_editText);
            confirmButton.setOnClickListener(this);
        } else if (dialogType == TYPE_DISMISS_INFO) {
            // The dismiss-info type registers no button listeners, so only a root-view click
            // reaches onClick.
            dialogIcon = (ImageView) v.findViewById(R.id.dialog_icon);
        } else if (dialogType == TYPE_QUESTION) {
            titleText = (TextView) v.findViewById(R.id.dialog_title);
            cancelButton = v.findViewById(R.id.dialog_cancel);
            confirmButton = (TextView) v.findViewById(R.id.dialog_confirm_button);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
        } else if (dialogType == TYPE_MESSAGING_DISABLED) {
            cancelButton = v.findViewById(R.id.dialog_cancel);
            okButton = v.findViewById(R.id.dialog_ok);
            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
        } else if (dialogType == TYPE_PERMISSION_REQUIRED) {
            okButton = v.findViewById(R.id.dialog_ok);
            okButton.setOnClickListener(this);
            dialogBody = (TextView) v.findViewById(R.id.dialog_body);
            // dialog_description is the same view that descriptionText already holds, so both
            // fields point at it for this type.
            permissionsText = (TextView) v.findViewById(R.id.dialog_description);
        } else if (dialogType == TYPE_DELETE_ALL_CALLS) {
            removeButton = v.findViewById(R.id.dialog_remove);
            cancelButton = v.findViewById(R.id.dialog_cancel);
            cancelButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);
        } else if (dialogType == TYPE_EXIT_APP) {
            exitButton = v.findViewById(R.id.dialog_exit);
            exitButton.setOnClickListener(this);
            titleText = (TextView) v.findViewById(R.id.dialog_title);
        } else if (dialogType == TYPE_DOZE_MISSING) {
            ignoreButton = v.findViewById(R.id.ignore_btn);
            ignoreButton.setOnClickListener(this);
            okButton = v.findViewById(R.id.dialog_ok);
            okButton.setOnClickListener(this);
        } else if (dialogType == TYPE_VMA_GENERIC_ERROR) {
            okButton = v.findViewById(R.id.dialog_ok);
            okButton.setOnClickListener(this);
        } else if (dialogType == TYPE_INVALID_EMERGENCY_NUMBER) {
            forceAddressButton = v.findViewById(R.id.dialog_force_emergency_address_button);
            forceAddressButton.setOnClickListener(this);

            clearAddressButton = v.findViewById(R.id.dialog_clear_emergency_address_button);
            clearAddressButton.setOnClickListener(this);

        }
    }

    /**
     * Fills the bound views from the arguments and sets the per-type flags. It first marks the
     * dialog as visible in the controller, so onClick stops returning early on isDialogHidden.
     */
    private void bindArguments(Bundle args) {
        controller.setDialogHidden(false);
        if (dialogType == TYPE_TRANSFER_PARK_COMPLETE) {
            // isSplashScreen has not been read for this type, so it passes its default of false.
            controller.showTransferComplete(this, descriptionText, contactName, avatarImage, avatarInitials, isSplashScreen);
        } else if (dialogType == TYPE_CALL_PARK_COMPLETE) {
            controller.showContactInfo(this, contactName, avatarImage, avatarInitials, contactNameTwo, avatarImageTwo, avatarInitialsTwo);
        } else if (dialogType == TYPE_INFO) {
            isSplashScreen = args.getBoolean(EXTRA_IS_SPLASH_SCREEN);
            controller.showDialogText(args, descriptionText, confirmButton);
        } else if (dialogType == TYPE_UPLOAD_PICTURE) {
            isSplashScreen = args.getBoolean(EXTRA_IS_SPLASH_SCREEN);
            // nothing else to bind
        } else if (dialogType == TYPE_CALL_FORWARDING) {
            // Prefills the number field with the current forwarding number. A missing extra leaves
            // it empty.
            String forwardNumber = args.getString(EXTRA_FORWARD_NUMBER);
            inputEditText.setText(forwardNumber);
        } else if (dialogType == TYPE_CHOOSER) {
            // The raw ArrayList cast matches the Serializable list stored by chooserArgs.
            ArrayList<String> options = (ArrayList) args.getSerializable(EXTRA_CHOOSER_OPTIONS);
            chooserAdapter = new ChooserAdapter(getActivity(), options);
            optionsList.setAdapter(chooserAdapter);
            optionsList.setOnItemClickListener(this);
            titleText.setText(args.getString(EXTRA_TITLE));
        } else if (dialogType == TYPE_EMERGENCY_ALTERNATE) {
            isSplashScreen = args.getBoolean(EXTRA_IS_SPLASH_SCREEN);
            // Root-view taps are ignored, so this dialog closes only through its force or clear
            // buttons.
            dismissEnabled = false;
            EmergencyAddress[] alternateAddresses = (EmergencyAddress[])args.getSerializable(EXTRA_EMERGENCY_ALTERNATE_ENTRIES);
            // With no alternates, no adapter is set, and addressItems and addressAdapter stay
            // null.
            if (alternateAddresses != null) {
                addressItems = new AddressItem[alternateAddresses.length];
                for (int i = 0; i < alternateAddresses.length; i++) {
                    addressItems[i] = new AddressItem();
                    addressItems[i].address = alternateAddresses[i];
                }

                addressAdapter = new AddressAdapter(getActivity(), addressItems);
                addressListView.setAdapter(addressAdapter);
            }

            enteredAddress = (EmergencyAddress) args.getParcelable(EXTRA_EMERGENCY_ENTERED_ADDRESS);
            enteredTitle.setText(enteredAddress.getTitle());
            enteredBody.setText(enteredAddress.getBody());
            // Because the selection starts at the entered address, the force button confirms that
            // address if no other row was chosen.
            selectedAddress = enteredAddress;
        } else if (dialogType == TYPE_WARNING) {
            // These text types resolve EXTRA_TEXT_RES_ID through getString, so their builder must
            // store a valid string resource ID.
            String desc = getString(args.getInt(EXTRA_TEXT_RES_ID));
            descriptionText.setText(desc);
        } else if (dialogType == TYPE_INFO_OK) {
            String desc = getString(args.getInt(EXTRA_TEXT_RES_ID));
            descriptionText.setText(desc);
        } else if (dialogType == TYPE_WARNING_WITH_TEXT) {
            String desc = getString(args.getInt(EXTRA_TEXT_RES_ID));
            descriptionText.setText(desc);
        } else if (dialogType == TYPE_PROGRESS) {
            String desc = getString(args.getInt(EXTRA_TEXT_RES_ID));
            descriptionText.setText(desc);
        } else if (dialogType == TYPE_DISMISS_INFO) {
            String desc = getString(args.getInt(EXTRA_TEXT_RES_ID));
            int iconId = args.getInt(EXTRA_INFO_ICON_RES_ID);
            dialogIcon.setImageResource(iconId);
            descriptionText.setText(desc);
        } else if (dialogType == TYPE_VMA_PROVISIONING) {
            // Provisioning asks for a phone number, with the phone keyboard, the number hint and
            // the send-PIN label. The login branch below keeps the layout's input type and changes
            // only the hint and the label.
            dismissEnabled = false;
            isSplashScreen = args.getBoolean(EXTRA_IS_SPLASH_SCREEN);
            descriptionText.setText(R.string.enter_primary_mdn);
            pinEditText.setHint(R.string.enter_primary_mdn);
            pinEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            submitButton.setText(R.string.send_pin_sms);
        } else if (dialogType == TYPE_VMA_LOGIN) {
            dismissEnabled = false;
            isSplashScreen = args.getBoolean(EXTRA_IS_SPLASH_SCREEN);
            pinEditText.setHint(R.string.enter_vma_pin);
            submitButton.setText(R.string.login_to_vma);
        } else if (dialogType == TYPE_MESSAGE_INFO) {
                // Each value was prepared as display text by createArguments, except the size,
                // which is formatted here.
                String from = args.getString(MESSAGE_INFO_FROM);
                messageFrom.setText(from);

                String to = args.getString(MESSAGE_INFO_TO);
                messageSentTo.setText(to);

                String received = args.getString(MESSAGE_INFO_RECIEVED);
                messageReceived.setText(received);

                int size = args.getInt(MESSAGE_INFO_SIZE);
                // The size arrives as an int byte count and formatSize turns it into a readable
                // figure with a unit.
                messageSize.setText(formatSize(size));

                String source = args.getString(MESSAGE_INFO_MESSAGE_SOURCE);
                messageSource.setText(source);

                String type = args.getString(MESSAGE_INFO_TYPE);
                messageType.setText(type);

                String uid = args.getString(MESSAGE_INFO_UID);
                messageUid.setText(uid);

        } else if (dialogType == TYPE_SIGNATURE_DIALOG) {
            dismissEnabled = false;
            String defaultText = args.getString(EXTRA_TEXT);
            // An empty or missing default leaves the layout's own text in the field.
            if (!TextUtils.isEmpty(defaultText)) {
                inputEditText.setText(defaultText);
            }
        } else if (dialogType == TYPE_QUESTION) {
            titleText.setText(args.getString(EXTRA_TITLE));
            descriptionText.setText(args.getString(EXTRA_TEXT));
        } else if (dialogType  == TYPE_PERMISSION_REQUIRED) {
            isSplashScreen = args.getBoolean(EXTRA_IS_SPLASH_SCREEN);

            // Builds the body text, then styles the matches of the regexes in
            // permission_dialog_body_patterns. Matches of the first pattern get fcsBlue and bss;
            // matches of every later pattern get fcsBlue2 and bss2.
            SpannableStringBuilder spannable = new SpannableStringBuilder(getString(R.string.permission_dialog_body));
            ForegroundColorSpan fcsBlue = new ForegroundColorSpan(getResources().getColor(R.color.permission_dialog_title));
            StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
            ForegroundColorSpan fcsBlue2 = new ForegroundColorSpan(getResources().getColor(R.color.permission_dialog_title));
            StyleSpan bss2 = new StyleSpan(Typeface.BOLD); // Span to make text bold

            String[] patterns = getResources().getStringArray(R.array.permission_dialog_body_patterns);

            for (int i = 0; i < patterns.length; i++) {
                // Each pattern is compiled afresh and matched against the current spannable text.
                Matcher matcher = Pattern.compile(patterns[i]).matcher(spannable);
                while (matcher.find()) {
                    if (i == 0) {
                        spannable.setSpan(fcsBlue, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannable.setSpan(bss, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        spannable.setSpan(fcsBlue2, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannable.setSpan(bss2, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }

            dialogBody.setText(spannable);

            // Joins the names into one sentence: commas before middle names, the localized
            // permission_and_text word before the last name, and a period at the end. For {A, B,
            // C} the result is "A, B " + and-word + " C."; a single name gets neither the and-word
            // nor the period, and an empty array leaves the text empty.
            String [] permissions = args.getStringArray(EXTRA_STRING_ARRAY);
            StringBuffer buffer = new StringBuffer();
            int i = 0;
            while (i < permissions.length) {
                if (i == 0)  {
                    buffer.append(permissions[i]);
                } else if (i == permissions.length-1) {
                    buffer.append(" " + getString(R.string.permission_and_text) + " " + permissions[i] + ".");
                } else {
                    buffer.append(", " + permissions[i]);
                }
                i++;
            }

            permissionsText.setText(buffer);
        } else if (dialogType == TYPE_EXIT_APP) {
            // The exit dialog shows caller-supplied title and text, and its only wired button
            // calls resetApp.
            descriptionText.setText(args.getString(EXTRA_TEXT));
            titleText.setText(args.getString(EXTRA_TITLE));
        } else if (dialogType == TYPE_VMA_GENERIC_ERROR) {
            // Example: the message "Login failed" with status 500 gives "Login failed " followed
            // by vma_error_suffix formatted with 500.
            String errorText = args.getString(EXTRA_TEXT) + " " + getString(R.string.vma_error_suffix, args.getInt(EXTRA_INT));
            descriptionText.setText(errorText);
        } else if (dialogType == TYPE_INVALID_EMERGENCY_NUMBER) {
            isSplashScreen = args.getBoolean(EXTRA_IS_SPLASH_SCREEN);
            // For this type the entered address becomes selectedAddress, while enteredAddress is
            // not set.
            selectedAddress = (EmergencyAddress) args.getParcelable(EXTRA_EMERGENCY_ENTERED_ADDRESS);
            descriptionText.setText(selectedAddress.getTitle()+"\n"+selectedAddress.getBody());
        }
    }

    /**
     * Dispatches on the clicked view's ID rather than on dialogType, so IDs reused across layouts,
     * such as dialog_ok, dialog_cancel and dialog_confirm_button, reach the same controller call
     * whichever dialog is shown. Clicks are dropped while animating is true or when the controller
     * reports the dialog hidden.
     */
    @Override
    public void onClick(View v) {
        // don't process clicks while the animation is running
        if (!animating) {
            int resId = v.getId();
            if (controller.isDialogHidden()) {
                return;
            }
            if (resId == R.id.dialog_root_view) {
                if (dismissEnabled) {
                    controller.dismissDialog(isSplashScreen);
                }
            } else if (resId == R.id.dialog_cancel) {
                // Unlike a root-view tap, the cancel button dismisses whatever dismissEnabled
                // holds.
                controller.dismissDialog(isSplashScreen);
            } else if (resId == R.id.dialog_ok) {
                // The controller was given the dialog type in attachController, so this one call
                // serves every OK button.
                controller.handlePositive(isSplashScreen);
            }  else if (resId == R.id.dialog_exit) {
                controller.resetApp();
            } else if (resId == R.id.dialog_clear_search) {
                controller.handleRetry(isSplashScreen);
            } else if (resId == R.id.dialog_confirm_button) {
                // Passes inputEditText, which bindViews binds only for the call forwarding and
                // signature types. For the info and question types it is still null when their
                // confirm button is tapped.
                controller.handleProfileInput(isSplashScreen, inputEditText);
            } else if (resId == R.id.dialog_remove) {
                controller.clearProfilePhoto(isSplashScreen);
            } else if (resId == R.id.dialog_camera) {
                controller.capturePhoto(isSplashScreen);
            } else if (resId == R.id.dialog_gallery) {
                controller.pickPhoto(isSplashScreen);
            } else if (resId == R.id.prov_submit_btn) {
                // Reads the typed text at click time, so an empty field is passed as an empty
                // string.
                controller.handleTextInput(isSplashScreen, pinEditText.getText().toString());
            } else if (resId == R.id.message_info_close_button) {
                controller.dismissDialog(isSplashScreen);
            } else if (resId == R.id.message_photo_attachment_button) {
                // The boolean selects the media kind: false for the photo button, true for the
                // video button.
                controller.handleMessageDialog(false);
            } else if (resId == R.id.message_video_attachment_button) {
                controller.handleMessageDialog(true);
            } else if (resId == R.id.gps_close_button) {
                controller.dismissDialog(isSplashScreen);
            } else if (resId == R.id.gps_setting_button) {
                // Opens the system location settings screen, then closes the dialog.
                Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(callGPSSettingIntent);
                controller.dismissDialog(isSplashScreen);
            } else if (resId == R.id.ignore_btn) {
                controller.handleCloseOnly(isSplashScreen);
            } else if (resId == R.id.address_entered_layout) {
                // -1 marks the entered-address row. The address that selectAddress returns
                // replaces the current selection.
                selectedAddress = controller.selectAddress(addressAdapter, addressItems, enteredAddress, -1, selectedImage);
            }  else if (resId == R.id.dialog_force_emergency_address_button) {
                // Confirms the current selection, which is the entered address unless a row was
                // picked since.
                controller.handleAddressConfirm(isSplashScreen, selectedAddress, enteredAddress);
            }  else if (resId == R.id.dialog_clear_emergency_address_button) {
                controller.handleCancel(isSplashScreen);
            }
        }
    }

    /**
     * Hides the content, then fades the root in over 150 ms. At the same time it scales the
     * content from 0 to full size on both axes over 250 ms, after a 150 ms delay, so the scaling
     * runs from about 150 ms to 400 ms. This method does not make contentView visible again; the
     * listener attached to xAnim receives this fragment.
     */
    private void playEntranceAnimation() {
        contentView.setVisibility(View.GONE);
        animating = true;
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rootView, "alpha", 0.0f, 1.0f);
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(contentView, "scaleX", 0.0f, 1.0f);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(contentView, "scaleY", 0.0f, 1.0f);
        AnimatorSet overlayAnimSet = new AnimatorSet();

        alphaAnim.setDuration(150L);
        xAnim.setDuration(250L);
        yAnim.setDuration(250L);

        xAnim.setStartDelay(150L);
        yAnim.setStartDelay(150L);

        alphaAnim.setInterpolator(new DecelerateInterpolator());
        // A tension of 1.0 makes the content grow slightly past full size before settling.
        xAnim.setInterpolator(new OvershootInterpolator(1.0f));
        yAnim.setInterpolator(new OvershootInterpolator(1.0f));

        // Only the X animation gets the listener. Both scale animations share the same delay and
        // duration, so its end marks the end of the entrance.
        xAnim.addListener(new OverlayAnimatorListener(this));

        overlayAnimSet.playTogether(alphaAnim, xAnim, yAnim);
        overlayAnimSet.start();
    }

    /**
     * Handles rows for the two list-based types, since only those types register this listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (dialogType == TYPE_EMERGENCY_ALTERNATE) {
            selectedAddress = controller.selectAddress(addressAdapter, addressItems, enteredAddress, position, selectedImage);
        } else if (dialogType == TYPE_CHOOSER) {
            // Saves the tapped option string under the preference name taken from the arguments.
            controller.savePreference(getArguments().getString(EXTRA_PREFERENCE_NAME), (String)chooserAdapter.getItem(position));
        }
    }

    /**
     * Picks the unit from the base-1024 logarithm of the size and divides by that power of 1024.
     * Example: 1536 gives log ratio 1.058, so index 1, and 1536/1024 = 1.5 is shown as "1.5 " plus
     * entry 1 of message_info_item_size. 500 gives index 0 and "500 " plus entry 0. Sizes of zero
     * or less return "0" with no unit.
     */
    public String formatSize(long size) {
        String suffix;
        if (size <= 0) {
            suffix = "0";
        } else {
            suffix = getResources().getStringArray(R.array.message_info_item_size)[(int) (Math.log10(size) / Math.log10(1024))];
            // Keeps at most one decimal place and groups thousands with the locale separator.
            DecimalFormat df = new DecimalFormat("#,##0.#");
            suffix = df.format(size / Math.pow(1024, (int) (Math.log10(size) / Math.log10(1024)))) + " " + suffix;
        }
        return suffix;

    }

    /**
     * Builds the message-details Bundle from a message. The sender and the first recipient are
     * shown by contact name when a contact's subtitle equals the raw address; the Bundle also
     * holds the formatted time, the byte size and the content type.
     */
    public static Bundle createArguments(Message2 message, ArrayList<ContactEntry> addressList, boolean isSplashScreen, Context context) {
        Bundle args = new Bundle();

        String from = message.messageItem.from;
        // Only the first recipient is shown, so the to array must hold at least one entry.
        String to =  message.messageItem.to[0].getAddr();

        // replace raw addresses with the matching contact's display name
        for (ContactEntry entry : addressList) {
            if (from.equals(entry.subtitle)) {
                from = entry.title;
            }

            if (to.equals(entry.subtitle)) {
                to = entry.title;
            }
        }

        args.putString(DialogFragment.MESSAGE_INFO_FROM, from);
        args.putString(DialogFragment.MESSAGE_INFO_TO, to);
        // "EEEE, h:mma" gives for example "Monday, 3:05PM", which is lowercased to "Monday,
        // 3:05pm". The default locale supplies the day names and AM/PM markers, and only the exact
        // strings "AM" and "PM" are replaced.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, h:mma");
        args.putString(DialogFragment.MESSAGE_INFO_RECIEVED, dateFormat.format(new Date(message.timestamp)).replace("AM", "am").replace("PM", "pm"));
        args.putInt(DialogFragment.MESSAGE_INFO_SIZE, message.messageItem.size);
        // The source and UID values are fixed literals, not read from the message.
        args.putString(DialogFragment.MESSAGE_INFO_MESSAGE_SOURCE, "Phone");
        String type = message.messageItem.content.toString();
        // A content type of UNKNOWN is replaced by the localized message_info_message_type_text
        // label.
        if (type.equals("UNKNOWN")) {
            type = context.getResources().getString(R.string.message_info_message_type_text);
        }
        args.putString(DialogFragment.MESSAGE_INFO_TYPE, type);
        args.putString(DialogFragment.MESSAGE_INFO_UID, "UID");
        args.putInt(DialogFragment.EXTRA_TYPE, DialogFragment.TYPE_MESSAGE_INFO);
        args.putBoolean(DialogFragment.EXTRA_IS_SPLASH_SCREEN, isSplashScreen);

        return  args;
    }

    /**
     * Lets callers outside this class apply the same rule that a root-view tap follows in onClick.
     */
    public boolean isDismissEnabled() {
        return dismissEnabled;
    }

}

/*
 * Runs one conversation screen: a recipient header, a message list, a composer, an attachment
 * drawer and a call/message switch, with most of the behaviour handed to a MessageController.
 * Static builders produce the arguments bundle, which holds the create type, the recipients and
 * the sent message, plus an optional attachment flag and prefill text. onCreateView binds the
 * views, passes them and the arguments to the controller, lays out the header and receiver list,
 * restores the drawer and switch flags, and posts an initial load task. Clicks, menu items, text,
 * focus, switch changes and activity results are then sent either to the controller or to
 * HomeFragmentsViewsController to open other screens. Recipients are cleared from the controller
 * when state is saved and read back from the arguments.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.adapter.AttachmentsAdapter;
import aa.com.summit.beam.adapter.ContactListAdapter;
import aa.com.summit.beam.adapter.MessageContentAdapter;
import aa.com.summit.beam.adapter.ReceiverListAdapter;
import aa.com.summit.beam.controllers.KeyboardController;
import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.listeners.EndlessMessageScrollListener;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.MessageContentItemAnimator;
import aa.com.summit.beam.viewhelper.SwitchCompatCustom;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cdflynn.android.library.crossview.CrossView;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.contacts.model.ContactCard;
import oblafen.contacts.model.PhoneContact;
import oblafen.model.ContactEntry;
import oblafen.mapping.ContactEntries;

/**
 * Implements the listener interfaces itself, so one instance handles toolbar menu clicks, composer
 * text and focus, view clicks and switch changes; bindViews registers it on the views.
 */
public class MessageFragment extends Fragment implements Toolbar.OnMenuItemClickListener, TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Boolean argument read in bindViews: when it is set, the keyboard is up and sending is
     * allowed, the keyboard is hidden instead of focusing the composer.
     */
    static String OPEN_ATTACHMENT_EXTRA = "OPEN_ATTACHMENT_EXTRA";
    /**
     * Key of the attachment bundles built in onClick; its value is one of the three constants
     * below, naming location, audio recording or contact sharing.
     */
    public static String MESSAGE_ATTACHMENT_KEY = "MESSAGE_ATTACHMENT_KEY";
    public static String MESSAGE_SHARE_LOCATION_ATTACHMENT = "MESSAGE_SHARE_LOCATION_ATTACHMENT";
    public static String MESSAGE_RECORD_AUDIO_ATTACHMENT = "MESSAGE_RECORD_AUDIO_ATTACHMENT";
    public static String MESSAGE_SHARE_CONTACT_ATTACHMENT = "MESSAGE_SHARE_CONTACT_ATTACHMENT";
    /**
     * The create types below are stored under CREATE_TYPE_EXTRA by the bundle builders, and
     * initController passes them to controller.setCreateType.
     */
    public static String CREATE_1TO1_CONTACT_TYPE = "CREATE_1TO1_CONTACT_TYPE";
    public static String CREATE_1TO1_UNKNOWN_TYPE = "CREATE_1TO1_UNKNOWN_TYPE";
    public static String CREATE_GROUP_CONTACT_TYPE = "CREATE_GROUP_CONTACT_TYPE";
    public static String CREATE_GROUP_UNKNOWN_TYPE = "CREATE_GROUP_UNKNOWN_TYPE";
    // Used for groups with both contacts and unknown receivers; shares its value with CREATE_GROUP_CONTACT_TYPE.
    public static String CREATE_GROUP_MIXED_TYPE = "CREATE_GROUP_CONTACT_TYPE";
    /**
     * Prefill text for the composer; restoreSavedState writes it only when sending is allowed and
     * removes it from the arguments either way.
     */
    private static String MESSAGE_TEXT_EXTRA = "MESSAGE_TEXT_EXTRA";
    private static String CREATE_TYPE_EXTRA = "CREATE_TYPE_EXTRA";
    // Holds the receiver list of a group; shares its key with CREATE_1TO1_EXTRA.
    private static String CREATE_GROUP_EXTRA = "CREATE_1TO1_EXTRA";
    private static String CREATE_1TO1_EXTRA = "CREATE_1TO1_EXTRA";
    /**
     * Read and then removed from the arguments by initController, so the value reaches sentMessage
     * once even if the view is created again.
     */
    private static String CREATE_MESSAGE_SENT_EXTRA = "CREATE_MESSAGE_SENT_EXTRA";
    /**
     * These two keys carry the drawer and switch flags written by onSaveInstanceState and read
     * back by restoreSavedState.
     */
    private static String SAVED_INSTANCE_EXTRA_ATTACHMENTS_DRAWER_OPENED = "SAVED_INSTANCE_EXTRA_ATTACHMENTS_DRAWER_OPENED";
    private static String SAVED_INSTANCE_EXTRA_SWITCH_IN_MESSAGE_MODE = "SAVED_INSTANCE_EXTRA_SWITCH_IN_MESSAGE_MODE";
    /**
     * Taken from MessageController.getInstance() in the constructor; initController resets and
     * reconfigures it on each view creation, and onDestroy resets it again.
     */
    MessageController controller;
    // The sent message read from the arguments, sent once the initial load has run.
    String sentMessage;
    /**
     * Created in bindViews, handed to the controller in initController, and given the controller
     * as its action listener in initAdapters.
     */
    private MessageContentAdapter messageContentAdapter;
    private MessageContentItemAnimator itemAnimator;
    /**
     * The same instance is given to the EndlessMessageScrollListener built in bindViews.
     */
    private LinearLayoutManager layoutManager;
    private EndlessMessageScrollListener scrollListener;
    private AttachmentsAdapter attachmentsAdapter;
    private SwitchCompatCustom callMessageSwitch;
    private ImageButton backButton;
    private ImageButton sendButton;
    private TextView newCallText;
    private TextView newMessageText;
    private RelativeLayout attachmentArea;
    private View composerPlusButtonArea;
    private CrossView composerPlusButton;
    private View cameraAttachmentButton;
    private View photoVideoAttachmentButton;
    private View locationAttachmentButton;
    private View recordAudioAttachmentButton;
    private View contactAttachmentButton;
    private RecyclerView messageContentList;
    private TextView emptyView;
    EditText messageComposer;
    /**
     * Filled by initAdapters and passed to toggleViewMode each time the switch changes mode.
     */
    ListView callDetailList;
    private Toolbar toolbar;
    /**
     * Animated by fadeIn and fadeOut, and also handed to the controller in initController.
     */
    RelativeLayout fadeView;
    private ImageView avatar1to1Image;
    private ImageView avatarGroupImage;
    private TextView avatarGroupMore;
    private TextView displayNamesText;
    private RelativeLayout callArea;
    private RelativeLayout composerArea;
    private RelativeLayout fullBottomBarArea;
    private TextView groupMessageCallTitle;
    private TextView avatar1to1Initials;
    private TextView avatarGroupInitials;
    private View avatar1to1Layout;
    private View avatarGroupLayout;
    private RelativeLayout topBarArea;
    private RelativeLayout topBarAvatarCenterArea;
    private RecyclerView attachmentsRecyclerView;
    private View notDefaultAlertBanner;
    private View disabledAlertBanner;
    private MenuItem addToContactMenuItem;

    /**
     * Only the controller is fetched here, before any arguments exist; create type and recipients
     * arrive later through initController.
     */
    public MessageFragment() {
        this.controller = MessageController.getInstance();
    }

    /**
     * The view setup reads getArguments() without a null check, so the fragment expects a non-null
     * bundle, normally one made by the builders below.
     */
    public static MessageFragment newInstance(final Bundle args) {
        final MessageFragment instance = new MessageFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Builds the arguments for a one-to-one conversation; the create type follows the active
     * flag of the converted entry.
     */
    public static Bundle createOneToOneBundle(final PhoneContact contact, final String sentMessage) {
        final Bundle bundle = new Bundle();
        final ContactEntry entry = ContactEntries.fromMessage(contact);
        if (entry.active) {
            bundle.putString(MessageFragment.CREATE_TYPE_EXTRA, MessageFragment.CREATE_1TO1_CONTACT_TYPE);
        } else {
            bundle.putString(MessageFragment.CREATE_TYPE_EXTRA, MessageFragment.CREATE_1TO1_UNKNOWN_TYPE);
        }
        // setRecipientsFromArguments wraps this single entry in a one-element list when the
        // controller is in compact mode.
        bundle.putSerializable(MessageFragment.CREATE_1TO1_EXTRA, entry);
        bundle.putString(MessageFragment.CREATE_MESSAGE_SENT_EXTRA, sentMessage);
        Log.logMessage(new Object[]{"MessageFragment", ": getCreate1to1Bundle: bundle=", bundle});
        return bundle;
    }

    /**
     * Adds the attachment-drawer flag and the composer prefill text to the plain one-to-one
     * bundle; bindViews reads the flag and restoreSavedState reads the text.
     */
    public static Bundle createOneToOneBundleWithExtras(final PhoneContact phoneContact, final String sentMessage, final boolean openAttachment, final String messageText) {
        final Bundle oneToOneBundle = createOneToOneBundle(phoneContact, sentMessage);
        oneToOneBundle.putBoolean(MessageFragment.OPEN_ATTACHMENT_EXTRA, openAttachment);
        oneToOneBundle.putString(MessageFragment.MESSAGE_TEXT_EXTRA, messageText);
        Log.logMessage(new Object[]{"MessageFragment", ": getCreate1to1Bundle with extras: bundle=", oneToOneBundle});
        return oneToOneBundle;
    }

    /**
     * Picks the group create type from the active flags of the converted entries, then stores the
     * entries and the sent message.
     */
    public static Bundle createGroupBundle(final ArrayList list, final String sentMessage) {
        final Bundle bundle = new Bundle();
        final ArrayList entries = ContactEntries.fromMessages(list);
        boolean hasUnknown = false;
        boolean hasContact = false;
        for (final ContactEntry contactEntry : (ArrayList<ContactEntry>) entries) {
            if (contactEntry.active) {
                hasContact = true;
            } else {
                hasUnknown = true;
            }
        }
        // Example: entries active, active, inactive set both flags, so the mixed type is stored;
        // all active gives the contact type, all inactive the unknown type, and an empty list
        // stores no create type, so setCreateType later receives null.
        if (hasContact && hasUnknown) {
            bundle.putString(MessageFragment.CREATE_TYPE_EXTRA, MessageFragment.CREATE_GROUP_MIXED_TYPE);
        } else if (hasContact) {
            bundle.putString(MessageFragment.CREATE_TYPE_EXTRA, MessageFragment.CREATE_GROUP_CONTACT_TYPE);
        } else if (hasUnknown) {
            bundle.putString(MessageFragment.CREATE_TYPE_EXTRA, MessageFragment.CREATE_GROUP_UNKNOWN_TYPE);
        }
        // setRecipientsFromArguments reads this whole list back outside compact mode.
        bundle.putSerializable(MessageFragment.CREATE_GROUP_EXTRA, entries);
        bundle.putString(MessageFragment.CREATE_MESSAGE_SENT_EXTRA, sentMessage);
        Log.logMessage(new Object[]{"MessageFragment", ": getCreateGroupBundle: bundle=", bundle});
        return bundle;
    }

    /**
     * Group counterpart of createOneToOneBundleWithExtras, adding the same drawer flag and prefill
     * text.
     */
    public static Bundle createGroupBundleWithExtras(final ArrayList list, final String sentMessage, final boolean openAttachment, final String messageText) {
        final Bundle group = createGroupBundle(list, sentMessage);
        group.putBoolean(MessageFragment.OPEN_ATTACHMENT_EXTRA, openAttachment);
        group.putString(MessageFragment.MESSAGE_TEXT_EXTRA, messageText);
        Log.logMessage(new Object[]{"MessageFragment", ": getCreateGroupBundle with extras: bundle=", group});
        return group;
    }

    /**
     * Unlike createOneToOneBundle, this puts no sent message, so initController reads null for
     * sentMessage; the entry is built by ContactEntries.fromGroup from the card, the name and the
     * number.
     */
    public static Bundle createOneToOneBundleFromContactCard(final ContactCard contactCard, final String name, final String number, final String label) {
        final Bundle bundle = new Bundle();
        final ContactEntry entry = ContactEntries.fromGroup(contactCard, name, number, number);
        if (entry.active) {
            bundle.putString(MessageFragment.CREATE_TYPE_EXTRA, MessageFragment.CREATE_1TO1_CONTACT_TYPE);
        } else {
            bundle.putString(MessageFragment.CREATE_TYPE_EXTRA, MessageFragment.CREATE_1TO1_UNKNOWN_TYPE);
        }
        bundle.putSerializable(MessageFragment.CREATE_1TO1_EXTRA, entry);
        Log.logMessage(new Object[]{"MessageFragment", ": getCreate1to1Bundle with ContactCardEntry: bundle=", bundle});
        return bundle;
    }

    @Override
    public void onAttach(final Activity activity) {
        Log.logMessage(new Object[]{"MessageFragment", ": onAttach"});
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Order matters: bindViews creates the adapter, animator and scroll listener that
        // initController hands over; initController sets the create type and recipients that
        // updateHeader and initAdapters read; restoreSavedState runs last so it can override the
        // message mode set in initController.
        final View inflate = layoutInflater.inflate(R.layout.aa_message_fragment, viewGroup, false);
        this.bindViews(inflate);
        this.initController(this.getArguments());
        this.updateHeader();
        this.initAdapters();
        this.restoreSavedState(bundle);
        return inflate;
    }

    /**
     * Must run before initController and updateHeader, which use the adapters, listener and
     * add-to-contact menu item created here.
     */
    private void bindViews(final View view) {
        this.displayNamesText = (TextView)view.findViewById(R.id.display_names_text);
        this.callMessageSwitch = (SwitchCompatCustom)view.findViewById(R.id.call_message_switch);
        this.backButton = (ImageButton)view.findViewById(R.id.back_button);
        this.newCallText = (TextView)view.findViewById(R.id.new_call_text);
        this.newMessageText = (TextView)view.findViewById(R.id.new_message_text);
        this.attachmentArea = (RelativeLayout)view.findViewById(R.id.attachment_area);
        this.composerPlusButtonArea = view.findViewById(R.id.composer_plus_button_area);
        this.composerPlusButton = (CrossView)view.findViewById(R.id.composer_plus_button);
        this.cameraAttachmentButton = view.findViewById(R.id.camera_attachment_button);
        this.photoVideoAttachmentButton = view.findViewById(R.id.photo_video_attachment_button);
        this.locationAttachmentButton = view.findViewById(R.id.location_attachment_button);
        this.recordAudioAttachmentButton = view.findViewById(R.id.record_audio_attachment_button);
        this.contactAttachmentButton = view.findViewById(R.id.contact_attachment_button);
        this.messageContentList = (RecyclerView)view.findViewById(R.id.message_content_list);
        this.emptyView = (TextView)view.findViewById(R.id.empty_view);
        this.callDetailList = (ListView)view.findViewById(R.id.call_detail_list);
        this.toolbar = (Toolbar)view.findViewById(R.id.tool_bar_area);
        this.fadeView = (RelativeLayout)view.findViewById(R.id.fade_view);
        this.avatarGroupMore = (TextView)view.findViewById(R.id.avatar_group_more);
        this.groupMessageCallTitle = (TextView)view.findViewById(R.id.group_message_call_title);
        this.callArea = (RelativeLayout)view.findViewById(R.id.call_area);
        this.composerArea = (RelativeLayout)view.findViewById(R.id.composer_area);
        this.fullBottomBarArea = (RelativeLayout)view.findViewById(R.id.full_bottom_bar_area);
        this.messageComposer = (EditText)view.findViewById(R.id.message_composer);
        this.sendButton = (ImageButton)view.findViewById(R.id.composer_send_button);
        this.topBarArea = (RelativeLayout)view.findViewById(R.id.top_bar_area);
        this.topBarAvatarCenterArea = (RelativeLayout)view.findViewById(R.id.top_bar_avatar_center_area);
        this.attachmentsRecyclerView = (RecyclerView)view.findViewById(R.id.attachments_recycler_view);
        this.notDefaultAlertBanner = view.findViewById(R.id.messaging_not_default_alert_banner);
        this.disabledAlertBanner = view.findViewById(R.id.messaging_disabled_alert_banner);
        this.topBarAvatarCenterArea.setOnClickListener(this);
        this.avatar1to1Layout = view.findViewById(R.id.avatar_1to1_layout);
        // Both avatar layouts contain views with the same ids, so each view is looked up inside
        // its own layout rather than from the root view.
        this.avatar1to1Image = (ImageView)this.avatar1to1Layout.findViewById(R.id.avatar_image);
        this.avatar1to1Initials = (TextView)this.avatar1to1Layout.findViewById(R.id.avatar_initials);
        this.avatarGroupLayout = view.findViewById(R.id.avatar_group_layout);
        this.avatarGroupImage = (ImageView)this.avatarGroupLayout.findViewById(R.id.avatar_image);
        this.avatarGroupInitials = (TextView)this.avatarGroupLayout.findViewById(R.id.avatar_initials);
        this.newCallText.setOnClickListener(this);
        this.newMessageText.setOnClickListener(this);
        this.callMessageSwitch.setOnCheckedChangeListener(this);
        this.backButton.setOnClickListener(this);
        this.composerPlusButtonArea.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        this.notDefaultAlertBanner.setOnClickListener(this);
        this.disabledAlertBanner.setOnClickListener(this);
        this.cameraAttachmentButton.setOnClickListener(this);
        this.photoVideoAttachmentButton.setOnClickListener(this);
        this.composerPlusButton.b();
        // Dims the location, audio and contact attachment views to half opacity.
        view.findViewById(R.id.location_attachment_view).setAlpha(0.5f);
        view.findViewById(R.id.record_audio_attachment_view).setAlpha(0.5f);
        view.findViewById(R.id.contact_attachment_view).setAlpha(0.5f);
        this.messageComposer.setOnFocusChangeListener(this);
        this.messageComposer.addTextChangedListener(this);
        // Three cases: with the open-attachment flag set, the keyboard visible and sending
        // allowed, the keyboard is hidden; when sending is not allowed it is hidden whatever the
        // flag; otherwise, including a set flag with no keyboard showing, the composer takes
        // focus.
        if (this.getArguments().getBoolean(MessageFragment.OPEN_ATTACHMENT_EXTRA) && KeyboardController.getInstance().isKeyboardVisible() && MessageController.canSendMessage(this.getContext())) {
            KeyboardController.getInstance().hideKeyboardIfVisible(this.getContext());
        } else if (!MessageController.canSendMessage(this.getContext())) {
            KeyboardController.getInstance().hideKeyboardIfVisible(this.getContext());
        } else {
            this.messageComposer.requestFocus();
        }
        this.toolbar.setMenuCallbacks(new SubMenuCallback(this), null);
        this.toolbar.inflateMenu(R.menu.aa_messaging_toolbar);
        this.toolbar.setOnMenuItemClickListener(this);
        this.addToContactMenuItem = this.toolbar.getMenu().findItem(R.id.message_menu_add_to_contact);
        this.messageContentAdapter = new MessageContentAdapter(this.getActivity());
        this.messageContentList.setAdapter(this.messageContentAdapter);
        this.messageContentList.setHasFixedSize(true);
        (this.layoutManager = new LinearLayoutManager(this.getActivity())).setStackFromEnd(true);
        this.messageContentList.setLayoutManager(this.layoutManager);
        this.itemAnimator = new MessageContentItemAnimator();
        this.messageContentList.setItemAnimator(this.itemAnimator);
        this.scrollListener = new EndlessMessageScrollListener(this.getActivity(), this, this.layoutManager);
        this.messageContentList.addOnScrollListener(this.scrollListener);
        this.attachmentsRecyclerView.setHasFixedSize(true);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so attachment previews scroll sideways.
        this.attachmentsRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity(), 0, false));
        // The switch starts checked, which is the message side, matching setMessageMode(true) in
        // initController; restoreSavedState may change it later.
        this.callMessageSwitch.setCheckedWithoutListener(true, this);
    }

    private void initController(final Bundle bundle) {
        // reset is called before any setter, so the values set below are the ones in effect after
        // it.
        this.controller.reset();
        this.controller.setActivity(this.getActivity());
        this.controller.setMessageView(this);
        // The create type is set before the recipients are read, because
        // setRecipientsFromArguments picks its branch through controller.isCompactMode().
        this.controller.setCreateType(bundle.getString(MessageFragment.CREATE_TYPE_EXTRA));
        this.setRecipientsFromArguments(bundle);
        // Message mode is the default here; restoreSavedState can replace it with the saved flag.
        this.controller.setMessageMode(true);
        // The sent message is removed from the arguments as soon as it is read, so a later call
        // with the same arguments, such as on view recreation, gets null.
        final String string = bundle.getString(MessageFragment.CREATE_MESSAGE_SENT_EXTRA);
        bundle.remove(MessageFragment.CREATE_MESSAGE_SENT_EXTRA);
        this.sentMessage = string;
        this.controller.initialize();
        this.controller.setAdapter(this.messageContentAdapter);
        this.controller.setRecyclerView(this.messageContentList);
        this.controller.setComposer(this.messageComposer);
        this.controller.setAnimator(this.itemAnimator);
        this.controller.setFadeView(this.fadeView);
        this.controller.setTopBarArea(this.topBarArea);
        this.controller.setTopBarAvatarCenterArea(this.topBarAvatarCenterArea);
        this.controller.setToolbar(this.toolbar);
        this.controller.setupViews();
        this.controller.setListener(this.scrollListener);
        this.controller.setAttachmentList(this.attachmentsRecyclerView);
        this.controller.setFullBottomBarArea(this.fullBottomBarArea);
        this.controller.setSwitch(this.callMessageSwitch);
        this.controller.setNotDefaultBanner(this.notDefaultAlertBanner);
        this.controller.setDisabledBanner(this.disabledAlertBanner);
        this.controller.setCrossView(this.composerPlusButton);
    }

    /**
     * One-to-one kinds show only the single avatar and every group kind shows both;
     * bindRecipientAvatars and updateConversationTitle then run whichever branch matched,
     * including when none did.
     */
    private void updateHeader() {
        if (this.controller.isOneToOneContact()) {
            this.avatar1to1Layout.setVisibility(0);
            this.avatarGroupLayout.setVisibility(8);
            this.avatarGroupMore.setVisibility(8);
        } else if (this.controller.isOneToOneUnknown()) {
            this.avatar1to1Layout.setVisibility(0);
            this.avatarGroupLayout.setVisibility(8);
            this.avatarGroupMore.setVisibility(8);
            // Relies on addToContactMenuItem from bindViews, which onCreateView runs first; this
            // is the only branch that makes the item visible.
            this.addToContactMenuItem.setVisible(true);
        } else if (this.controller.isGroupContact()) {
            this.avatar1to1Layout.setVisibility(0);
            this.avatarGroupLayout.setVisibility(0);
            // Recipients beyond two are shown as a count: with 5 recipients moreCount is 3 and the
            // label reads "+3", while with 2 the label is hidden.
            if (this.controller.getRecipients().size() > 2) {
                final int moreCount = this.controller.getRecipients().size() - 2;
                this.avatarGroupMore.setText("+" + moreCount);
                this.avatarGroupMore.setVisibility(0);
            } else {
                this.avatarGroupMore.setVisibility(8);
            }
        } else if (this.controller.isGroupUnknown()) {
            this.avatar1to1Layout.setVisibility(0);
            this.avatarGroupLayout.setVisibility(0);
            if (this.controller.getRecipients().size() > 2) {
                final int moreCount = this.controller.getRecipients().size() - 2;
                this.avatarGroupMore.setText("+" + moreCount);
                this.avatarGroupMore.setVisibility(0);
            } else {
                this.avatarGroupMore.setVisibility(8);
            }
        } else if (this.controller.isGroupMixed()) {
            this.avatar1to1Layout.setVisibility(0);
            this.avatarGroupLayout.setVisibility(0);
            if (this.controller.getRecipients().size() > 2) {
                final int moreCount = this.controller.getRecipients().size() - 2;
                this.avatarGroupMore.setText("+" + moreCount);
                this.avatarGroupMore.setVisibility(0);
            } else {
                this.avatarGroupMore.setVisibility(8);
            }
        }
        this.controller.bindRecipientAvatars(this.avatar1to1Image, this.avatar1to1Initials, this.avatarGroupImage, this.avatarGroupInitials);
        this.controller.updateConversationTitle(this.displayNamesText);
    }

    /**
     * Compact mode gets a ContactListAdapter for the first receiver only; otherwise a
     * ReceiverListAdapter gets all receivers plus the controller.
     */
    private void initAdapters() {
        final ArrayList receiverEntries = this.controller.getRecipients();
        if (receiverEntries != null && receiverEntries.size() > 0) {
            if (this.controller.isCompactMode()) {
                this.callDetailList.setAdapter(new ContactListAdapter(this.getActivity(), (ContactEntry) receiverEntries.get(0)));
            } else {
                this.callDetailList.setAdapter(new ReceiverListAdapter(this.getActivity(), receiverEntries, this.controller));
            }
        } else {
            // A null or empty receiver list is only logged and leaves callDetailList without an
            // adapter; the rest of the setup still runs.
            Log.log(new Object[]{"MessageFragment", ": initAdapter: error: receiverEntryList=", receiverEntries});
        }
        this.messageContentAdapter.setActionListener(this.controller);
        // The same new list object is passed to AttachmentsAdapter and to
        // controller.setAttachments.
        final ArrayList list = new ArrayList();
        this.attachmentsAdapter = new AttachmentsAdapter(list);
        this.attachmentsRecyclerView.setAdapter(this.attachmentsAdapter);
        this.controller.setAttachmentAdapter(this.attachmentsAdapter);
        this.controller.setAttachments(list);
    }

    private void restoreSavedState(final Bundle bundle) {
        // The saved bundle is null on a first creation, so only refreshViews, the prefill and the
        // initial load run then.
        if (bundle != null) {
            this.controller.setAttachmentsOpen(bundle.getBoolean(MessageFragment.SAVED_INSTANCE_EXTRA_ATTACHMENTS_DRAWER_OPENED));
            if (this.controller.isAttachmentsOpen()) {
                this.attachmentArea.setVisibility(0);
            }
            // A saved false rebuilds the call layout: switch unchecked, call label in the enabled
            // colour and message label in the disabled one, call area shown and composer hidden (0
            // is VISIBLE, 8 is GONE), and the group title shown only outside compact mode.
            this.controller.setMessageMode(bundle.getBoolean(MessageFragment.SAVED_INSTANCE_EXTRA_SWITCH_IN_MESSAGE_MODE));
            if (!this.controller.isMessageMode()) {
                this.callMessageSwitch.setCheckedWithoutListener(false, this);
                this.newCallText.setTextColor(this.getResources().getColor(R.color.keypad_switch_text_enabled_color));
                this.newMessageText.setTextColor(this.getResources().getColor(R.color.keypad_switch_text_disabled_color));
                if (!this.controller.isCompactMode()) {
                    this.groupMessageCallTitle.setVisibility(0);
                } else {
                    this.groupMessageCallTitle.setVisibility(8);
                }
                this.callArea.setVisibility(0);
                this.composerArea.setVisibility(8);
            } else {
                this.callMessageSwitch.setCheckedWithoutListener(true, this);
            }
        }
        this.controller.refreshViews();
        // When the text is put in, the cursor is moved to its end; the text is removed from the
        // arguments even when sending is not allowed, so a recreated view never shows it.
        final String string = this.getArguments().getString(MessageFragment.MESSAGE_TEXT_EXTRA);
        if (!TextUtils.isEmpty(string)) {
            if (MessageController.canSendMessage(this.getContext())) {
                this.messageComposer.setText(string);
                this.messageComposer.setSelection(string.length());
            }
            this.getArguments().remove(MessageFragment.MESSAGE_TEXT_EXTRA);
        }
        // InitialLoadTask runs 350 ms later on the controller's handler, after refreshViews and
        // the prefill.
        this.controller.getHandler().postDelayed(new InitialLoadTask(this), 350L);
    }

    @Override
    public void onClick(final View view) {
        // Dispatches on the clicked view's id; the avatar area is matched by its resource id and
        // opens the members screen only in group mode.
        final int id = view.getId();
        if (id == this.backButton.getId()) {
            HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.MESSAGE.name(), true);
        } else if (id == this.newCallText.getId()) {
            // setChecked goes through the switch's listener, so this reaches onCheckedChanged and
            // handleToggleSwitch(0); the message label does the same with mode 1.
            this.callMessageSwitch.setChecked(false);
        } else if (id == this.newMessageText.getId()) {
            this.callMessageSwitch.setChecked(true);
        } else if (id == this.composerPlusButtonArea.getId()) {
            this.handleToggleAttachment(null);
        } else if (id == this.cameraAttachmentButton.getId()) {
            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), DialogFragment.cameraAttachmentArgs(), true);
        } else if (id == this.photoVideoAttachmentButton.getId()) {
            // Asks the system picker for openable images or videos and allows several picks; the
            // result returns to onActivityResult under mediaRequestCode, and an open drawer is
            // closed at the same time.
            final Intent intent = new Intent();
            intent.setAction("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("*/*");
            intent.putExtra("android.intent.extra.MIME_TYPES", new String[] { "image/*", "video/*" });
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            this.startActivityForResult(intent, MessageController.mediaRequestCode);
            if (this.attachmentArea.getVisibility() == 0) {
                this.handleToggleAttachment(null);
            }
        } else if (id == this.locationAttachmentButton.getId()) {
            final Bundle bundle = new Bundle();
            // These bundles tell handleToggleAttachment which attachment was chosen; the contact
            // bundle is instead queued with a FILE_ATTACHMENT screen.
            bundle.putString(MessageFragment.MESSAGE_ATTACHMENT_KEY, MessageFragment.MESSAGE_SHARE_LOCATION_ATTACHMENT);
            this.handleToggleAttachment(bundle);
        } else if (id == this.recordAudioAttachmentButton.getId()) {
            final Bundle bundle2 = new Bundle();
            bundle2.putString(MessageFragment.MESSAGE_ATTACHMENT_KEY, MessageFragment.MESSAGE_RECORD_AUDIO_ATTACHMENT);
            this.handleToggleAttachment(bundle2);
        } else if (id == this.contactAttachmentButton.getId()) {
            final Bundle bundle3 = new Bundle();
            bundle3.putString(MessageFragment.MESSAGE_ATTACHMENT_KEY, MessageFragment.MESSAGE_SHARE_CONTACT_ATTACHMENT);
            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.FILE_ATTACHMENT.name(), bundle3, true);
        } else if (id == this.sendButton.getId()) {
            this.sendMessage();
        } else if (id == R.id.top_bar_avatar_center_area) {
            if (this.controller.isGroupMode()) {
                HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.GROUP_MESSAGE_MEMBERS.name(), GroupMessageMembersFragment.createArguments(this.controller.getRecipients()), true);
            }
        } else if (id == this.notDefaultAlertBanner.getId()) {
            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), DialogFragment.messagingDisabledArgs(), true);
        } else if (id == this.disabledAlertBanner.getId()) {
            this.controller.handleMessagingDisabledBannerClick();
        }
    }

    /**
     * Fades fadeView from transparent to opaque over 300 ms on a decelerating curve, with
     * ShowAnimationListener receiving the callbacks; fadeOut runs the reverse with
     * HideAnimationListener.
     */
    final void fadeIn() {
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300L);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setAnimationListener(new ShowAnimationListener(this));
        this.fadeView.startAnimation(alphaAnimation);
    }

    final void fadeOut() {
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300L);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setAnimationListener(new HideAnimationListener(this));
        this.fadeView.startAnimation(alphaAnimation);
    }

    /**
     * Hides the attachment drawer first, then passes the mode and every view the controller needs
     * to switch between the call and message layouts.
     */
    private void handleToggleSwitch(final int mode) {
        Log.log(new Object[]{"MessageFragment", ": handleToggleSwitch: mode: ", mode});
        this.attachmentArea.setVisibility(8);
        this.controller.toggleViewMode(mode, this.callMessageSwitch, this.newCallText, this.newMessageText, this.callArea, this.composerArea, this.callDetailList, this.fullBottomBarArea, this.toolbar, this.groupMessageCallTitle);
    }

    /**
     * A null bundle only toggles the drawer; a non-null bundle also tells the controller which
     * attachment was chosen.
     */
    public void handleToggleAttachment(final Bundle bundle) {
        Log.log(new Object[]{"MessageFragment", ": handleToggleAttachment:"});
        this.controller.toggleAttachmentDrawer(this.attachmentArea, this.composerArea, bundle);
    }

    public void showEmptyView() {
        this.emptyView.setVisibility(0);
    }

    public void hideEmptyView() {
        this.emptyView.setVisibility(8);
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        Log.log(new Object[]{"MessageFragment", " : onMenuItemClick"});
        // Returns true for the two handled items so the toolbar stops there; any other id returns
        // false.
        switch (menuItem.getItemId()) {
            case R.id.message_menu_timestamp: {
                this.controller.toggleTimestamps();
                return true;
            }
            case R.id.message_menu_add_to_contact: {
                this.controller.addToContacts();
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public void onResume() {
        Log.logMessage(new Object[]{"MessageFragment", ": onResume"});
        super.onResume();
        this.controller.resumeThreadPool();
        // A null recipient list is read back from the arguments before refreshViews redraws; a
        // non-null list is kept as it is.
        if (this.controller.getRecipients() == null) {
            this.setRecipientsFromArguments(this.getArguments());
        }
        this.controller.refreshViews();
    }

    /**
     * Hands the controller the receivers that the fragment arguments carry.
     */
    private void setRecipientsFromArguments(final Bundle bundle) {
        // The two extra keys hold the same string, so both branches read the same stored value:
        // compact mode expects a single ContactEntry and wraps it in a one-element list, while the
        // other branch expects the list itself.
        if (this.controller.isCompactMode()) {
            final ArrayList<ContactEntry> list = new ArrayList<ContactEntry>();
            list.add((ContactEntry) bundle.getSerializable(MessageFragment.CREATE_1TO1_EXTRA));
            this.controller.setRecipients(list);
        } else {
            this.controller.setRecipients((ArrayList)bundle.getSerializable(MessageFragment.CREATE_GROUP_EXTRA));
        }
    }

    @Override
    public void onPause() {
        Log.logMessage(new Object[]{"MessageFragment", ": onPause"});
        super.onPause();
    }

    @Override
    public void onStart() {
        Log.logMessage(new Object[]{"MessageFragment", ": onStart"});
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.logMessage(new Object[]{"MessageFragment", ": onStop"});
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.logMessage(new Object[]{"MessageFragment", ": onDestroy"});
        super.onDestroy();
        // Resets the controller after the fragment is destroyed; initController resets it again on
        // the next creation.
        this.controller.reset();
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        int delay = 0;
        Log.log(new Object[]{"MessageFragment", " onFocusChange: hasFocus=", hasFocus});
        if (view.getId() == R.id.message_composer) {
            // Close an open attachment drawer first and delay the follow-up accordingly.
            if (hasFocus && this.controller.isAttachmentsOpen()) {
                this.handleToggleAttachment(null);
                delay = 400;
            }
            // The check runs on both gaining and losing focus and receives hasFocus; even with a
            // delay of 0 it is queued on the handler, so it runs after this callback returns.
            this.controller.getHandler().postDelayed(new DefaultAppCheckTask(this, hasFocus), delay);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.log(new Object[]{"MessageFragment", " onActivityResult: requestCode=", requestCode, " resultCode=", resultCode});
        // -1 is Activity.RESULT_OK; photo and video captures both open the capture-confirm screen,
        // with createArguments(true) for video and false for photo.
        if (resultCode == -1 && requestCode == MessageController.photoRequestCode) {
            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.CONFIRM_CAPTURE_ATTACHMENT.name(), ConfirmCaptureAttachmentFragment.createArguments(false), true);
        } else if (resultCode == -1 && requestCode == MessageController.videoRequestCode) {
            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.CONFIRM_CAPTURE_ATTACHMENT.name(), ConfirmCaptureAttachmentFragment.createArguments(true), true);
        } else if (resultCode == -1 && requestCode == MessageController.mediaRequestCode) {
            final ArrayList list = new ArrayList();
            // Several picked items arrive as ClipData, and each URI is added in order, so three
            // picks give three URIs; a single pick arrives as the intent's data instead.
            final ClipData clipData = intent.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); ++i) {
                    list.add(clipData.getItemAt(i).getUri());
                }
            }
            else {
                list.add(intent.getData());
            }
            if (list.size() > 0) {
                this.controller.handleMediaAttachments(list);
            }
        } else {
            // Every other case shows the cancelled toast, including a cancelled picker or camera
            // and request codes not listed above.
            Toast.makeText(this.getActivity().getApplicationContext(), this.getString(R.string.messaging_call_result_cancelled), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // Send stays enabled while the composer has text or there is at least one attachment; an
        // empty composer with no attachments disables it.
        this.setSendButtonEnabled(this.messageComposer.length() > 0 || this.controller.hasAttachments());
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Receiver entries are cleared from the controller before state is saved; onCreateView
        // rebuilds them from the fragment arguments through initController, and onResume restores
        // them when the view was kept, so the saved bundle only has to carry the drawer and switch
        // flags.
        this.controller.setRecipients((ArrayList)null);
        bundle.putBoolean(MessageFragment.SAVED_INSTANCE_EXTRA_ATTACHMENTS_DRAWER_OPENED, this.controller.isAttachmentsOpen());
        bundle.putBoolean(MessageFragment.SAVED_INSTANCE_EXTRA_SWITCH_IN_MESSAGE_MODE, this.controller.isMessageMode());
    }

    /**
     * Keeps the enabled state and the icon in step: the active drawable when enabled, the inactive
     * one when not.
     */
    public void setSendButtonEnabled(final boolean enabled) {
        if (enabled) {
            this.sendButton.setEnabled(true);
            this.sendButton.setImageResource(R.drawable.aa_icon_message_action_send_active);
        } else {
            this.sendButton.setEnabled(false);
            this.sendButton.setImageResource(R.drawable.aa_icon_message_action_send_inactive);
        }
    }

    private void sendMessage() {
        final Fragment fragment = HomeFragmentsViewsController.getInstance().getFragmentStack().findFragment(ScreenType.FILE_ATTACHMENT.name());
        // Sending is skipped while the FILE_ATTACHMENT screen holds a visible
        // ShareLocationAttachmentFragment; otherwise attachments decide between a media message
        // and a plain text message, both carrying the composer text.
        if (!(fragment instanceof ShareLocationAttachmentFragment) || !fragment.isVisible()) {
            if (this.controller.hasAttachments()) {
                this.controller.sendMediaMessage(this.messageComposer.getText().toString());
            } else {
                this.controller.sendMessageText(this.messageComposer.getText().toString());
            }
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        // Checked is the message side and maps to mode 1; unchecked is the call side and maps to
        // mode 0.
        if (isChecked) {
            this.handleToggleSwitch(1);
        } else {
            this.handleToggleSwitch(0);
        }
    }
}

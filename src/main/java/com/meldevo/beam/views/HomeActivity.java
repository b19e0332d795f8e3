package com.meldevo.beam.views;

import aa.com.summit.beam.adapter.MainPagerAdapter;
import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.controllers.AppState;
import aa.com.summit.beam.controllers.AvatarLoader;
import aa.com.summit.beam.controllers.ContactPickerController;
import aa.com.summit.beam.controllers.DialerInCallController;
import aa.com.summit.beam.controllers.HomeActivityController;
import aa.com.summit.beam.controllers.HomeTab;
import aa.com.summit.beam.controllers.KeyboardController;
import aa.com.summit.beam.controllers.KeypadController;
import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.controllers.MessageHistoryController;
import aa.com.summit.beam.controllers.NotificationBarController;
import aa.com.summit.beam.controllers.LineManager;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.home.SettingsManager;
import aa.com.summit.beam.home.SplashScreenController;
import aa.com.summit.beam.models.RemoteCallerEntry;
import aa.com.summit.beam.service.bubble.CallBugController;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.ModalKey;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.HomeScreenScrollingBehavior;
import aa.com.summit.beam.viewhelper.SelectiveOverlayView;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import oblafen.audio.AudioManagerService;
import oblafen.calllog.CallLogEntry;
import oblafen.calllog.CallType;
import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.ContactEntry;
import oblafen.contacts.model.PhoneContact;
import oblafen.model.ConversationFilter;
import oblafen.mmtel.MMtelListener;

/**
 * One instance acts as the listener for the pager, the search toolbar menu, both search fields
 * (text and focus), every clickable home view and the voice call session events, so each callback
 * first works out which view or tab it is dealing with.
 */
public class HomeActivity extends OblafenActivity implements ViewPager.OnPageChangeListener, 
        Toolbar.OnMenuItemClickListener, TextWatcher, View.OnClickListener, View.OnFocusChangeListener, MMtelListener {

    /**
     * Last state passed to updateInCallStatusBar, starting at HIDDEN; openActiveCall reads it to
     * decide whether a tap on the status bar opens the incoming call screen.
     */
    private CallState callStatus = CallState.HIDDEN;

    private ImageView navigationTop;
    private ProgressBar progressBarTop;

    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;

    private RelativeLayout bottomContainer;

    private View topBar;
    private ImageView topBarContact;
    private ImageView topBarProfileButton;

    /**
     * The call status bar views are looked up only when the device type is not TABLET_LAND, so on
     * that layout they stay null; updateInCallStatusBar and refreshCallForwardingBanner test the
     * device type before touching them, and setMuteIndicator tests muteButton for null.
     */
    private View callStatusBar;
    private TextView ongoingCallName;
    private ImageView speakerButton;
    private ImageView muteButton;
    private View callStatusBackground;
    private TextView callForwardingBanner;

    private TextView emptyListView;

    private TabLayout tabLayout;
    /**
     * Holds the two home tabs; initAdapters puts call history at position 0 and message history at
     * position 1, and onPageSelected maps a position back to a tab through the adapter.
     */
    ViewPager viewPager;

    private MainPagerAdapter tabPagerAdapter;

    /**
     * Only one of the two search fields is visible at a time, matching the current tab; both share
     * this activity as text watcher, so the text callbacks route the query by the current tab
     * rather than by the field that changed.
     */
    private EditText callHistorySearch;
    private EditText messageHistorySearch;

    /**
     * Brings up the home screen without a screen-to-show extra; FLAG_ACTIVITY_CLEAR_TOP clears any
     * activities that sit above an existing HomeActivity in the task.
     */
    public static void show(Context context) {
        Log.debug("HomeActivity", " show");
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
        launch(context, intent);
    }

    /**
     * Opens the in-call dialer screen in a fresh task: createIntent is called with isNewTask true,
     * so the task is cleared before this activity starts.
     */
    public static void launchVoiceCall(Context context, Bundle info) {
        Log.debug("HomeActivity: launchVoiceCall: bundle =", info);
        Intent intent = createIntent(context, info, true);
        launch(context, intent);
    }

    /**
     * Same as launchVoiceCall, but the intent names the video in-call screen.
     */
    public static void launchVideoCall(Context context, Bundle info) {
        Log.debug("HomeActivity: launchVideoCall: bundle =", info);
        Intent intent = createVideoCallIntent(context, info, true);
        launch(context, intent);
    }

    /**
     * Builds an intent that opens the message history tab; initFragment reads EXTRA_TAB through
     * homeController.setCurrentNavTab and then strips it from the intent.
     */
    public static Intent createHomeIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("EXTRA_TAB", HomeTab.TAB_MESSAGE_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The four screen factories share one shape: EXTRA_FRAGMENT_TO_SHOW names the screen,
     * EXTRA_BUNDLE carries its arguments and EXTRA_DISSMISS_KEYLOCK is set to true. With isNewTask
     * true the flags NEW_TASK and CLEAR_TASK replace the whole task with this activity; with
     * false, CLEAR_TOP only clears activities above an existing instance.
     */
    public static Intent createCallBugIntermediateIntent(Context context, Bundle info, boolean isNewTask) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_TO_SHOW", ScreenType.CALL_BUG_INTERMEDIATE);
        intent.putExtra("EXTRA_BUNDLE", info);
        intent.putExtra("EXTRA_DISSMISS_KEYLOCK", true);
        if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    /**
     * Intent for the in-call dialer screen; openCurrentFragmentToShow builds default arguments
     * from the current call model when the bundle is null.
     */
    public static Intent createIntent(Context context, Bundle info, boolean isNewTask) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_TO_SHOW", ScreenType.DIALER_INCALL);
        intent.putExtra("EXTRA_BUNDLE", info);
        intent.putExtra("EXTRA_DISSMISS_KEYLOCK", true);
        if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    /**
     * Intent for the video in-call screen; default arguments are built later only when a current
     * local line exists.
     */
    public static Intent createVideoCallIntent(Context context, Bundle info, boolean isNewTask ) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_TO_SHOW", ScreenType.VIDEO_INCALL);
        intent.putExtra("EXTRA_BUNDLE", info);
        intent.putExtra("EXTRA_DISSMISS_KEYLOCK", true);
        if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else { 
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    /**
     * Unlike the other factories this sets no screen to show; EXTRA_OPEN_SINGLE_THREAD_MESSAGE
     * makes initFragment or onNewIntent open a MESSAGE screen, and only when the argument bundle
     * is non-null.
     */
    public static Intent createConversationIntent(Context context, Bundle info, boolean isNewTask) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("EXTRA_OPEN_SINGLE_THREAD_MESSAGE", true);
        intent.putExtra("EXTRA_BUNDLE", info);
        intent.putExtra("EXTRA_DISSMISS_KEYLOCK", true);
        if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    /**
     * Order matters here. The intent is handed to the controllers first, so
     * getCurrentFragToShow reflects this intent before the branches below run.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.debug("HomeActivity", " onNewIntent: intent=", intent);
        // Every new intent passes through exitIfRequested before anything else reads it, matching
        // what onCreate does with the launch intent.
        HomeActivityController.exitIfRequested(this, intent);
        homeController.setCurrentFragToShow(intent);
        if (intent != null) {
            // The argument bundle is removed from the intent right after it is read, so a later
            // read of the same intent object no longer carries it.
            Bundle info = intent.getBundleExtra("EXTRA_BUNDLE");
            intent.removeExtra("EXTRA_BUNDLE");
            Log.debug("HomeActivity", " onNewIntent: data:", intent.getDataString(),
                    ", info=", info);
            // Since && binds tighter than ||, each side pairs its own null check with its equals
            // test. A DIAL or VIEW intent only stores its phone number here; onResume, which
            // follows onNewIntent, turns that stored number into a message or contact picker
            // screen and then clears it.
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_DIAL) ||
                    intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
                homeController.setPhoneNumberExtra(intent);
            } else if (homeController.getCurrentFragToShow() != null) {
                Log.debug("HomeActivity", " onNewIntent(): currentFragToShow =", homeController.getCurrentFragToShow());
                openCurrentFragmentToShow(homeController.getCurrentFragToShow(), intent, info);
            } else if (intent.getBooleanExtra("EXTRA_OPEN_SINGLE_THREAD_MESSAGE", false) && info != null) {
                fragmentsController.hideFragment(ScreenType.MESSAGE.name(), false);
                fragmentsController.queueFragment(ScreenType.MESSAGE.name(), info, false);
            }
        }
    }

    /**
     * Starts the activity, then asks whichever activity UIController reports as current to replace
     * the transition animation with none (0, 0); when no current activity is known, the default
     * animation stays.
     */
    private static void launch(Context context, Intent intent) {
        context.startActivity(intent);
        Activity activity = UIController.getCurrentActivity();
        if (activity != null) {
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Root of the inflated layout; initTransition waits for its first global layout before running
     * the reveal animation.
     */
    View rootLayout;

    /**
     * Starts as the messages filter row; showSelectiveOverlay reassigns it to the filter row of
     * the current tab before reading its height.
     */
    private View filtersView;
    private TextView callsFiltersAll;
    private TextView callsFiltersMissed;
    private TextView callsFiltersReceived;
    private TextView callsFiltersPlaced;
    private View messagesFilters;
    private TextView messagesFiltersAll;
    private TextView messagesFiltersUnread;
    private TextView messagesFiltersGroups;
    private View callsFilters;

    /**
     * Its menu is inflated once in initActivityViews, choosing the call or message variant from
     * the tab current at that moment.
     */
    Toolbar searchToolbar;

    /**
     * The controller is built and initialized before super.onCreate, because the base class and
     * HomeActivityController.exitIfRequested may already use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug("HomeActivity", " onCreate");
        homeController = new HomeActivityController(this);
        homeController.applyDeviceTheme();
        super.onCreate(savedInstanceState);
        HomeActivityController.exitIfRequested(this, getIntent());
        homeController.loadSettings();
        // Both flags start false, so when BeamApp.getInstance() is null the else branch below runs
        // and the activity goes to the splash screen.
        boolean isServiceConnected = false;
        boolean hasAllStartupPermissions = false;
        if (BeamApp.getInstance() != null) {
            isServiceConnected = BeamApp.isServiceReady();           
            hasAllStartupPermissions = homeController.hasAllPermissions();
        }
        Log.debug("HomeActivity", " onCreate: isServiceConnected=", isServiceConnected,
                " hasAllStartupPermissions=", hasAllStartupPermissions);
        if (isServiceConnected && hasAllStartupPermissions) {
            // The layout must be set before initActivityViews looks up views. The steps then keep
            // a fixed order: initActivityViews creates the search fields that initFragment shows
            // or hides, initFragment settles the current tab that initAdapters uses to pick the
            // starting page, and initTransition needs rootLayout.
            setContentView(R.layout.aa_main_panes);
            // Dismisses the welcome modal held by the splash screen controller, without animation
            // (false), once the home layout is in place.
            SplashScreenController.getInstance().dismissScreen(ModalKey.WELCOME.name(), false);
            homeController.registerReceivers();
            homeController.initState();
            homeController.restoreTab();
            homeController.bindListeners();
            initActivityViews();
            initFragment(savedInstanceState);
            initAdapters();
            initTransition();
        } else {
            // Any missing precondition sends the user to the splash screen and finishes this
            // activity; after exitIfRequested finished it (Exit), no splash follows. The
            // redirectedToSplash flag makes the later lifecycle methods skip work that needs the
            // views and the service.
            if (!isFinishing()) {
                SplashActivity.start(this, true);
            }
            redirectedToSplash = true;
            finishImmediately();
        }
    }

    /**
     * Looks up every home view and wires its listeners to this activity, then attaches the shared
     * fragments controller to this activity and the device type. It must run after setContentView
     * and before initFragment, which reads the search fields set here.
     */
    private void initActivityViews() {
        Log.debug("HomeActivity", " initActivityViews");
        rootLayout = findViewById(R.id.root_layout);
        viewPager = (ViewPager) findViewById(R.id.main_tab_fragment_holder);
        searchToolbar = (Toolbar) findViewById(R.id.search_toolbar_inside);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_inside);
        callHistorySearch = (EditText) findViewById(R.id.call_history_search_edit_text);
        messageHistorySearch = (EditText) findViewById(R.id.message_history_search_edit_text);
        navigationTop = (ImageView) findViewById(R.id.navigation_top);
        progressBarTop = (ProgressBar) findViewById(R.id.progress_bar_top);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        topBar = findViewById(R.id.top_bar);
        overlayView = (SelectiveOverlayView) findViewById(R.id.overlay_view);
        filtersView = findViewById(R.id.messages_filters);
        bottomContainer = (RelativeLayout) findViewById(R.id.bottom_container);
        emptyListView = (TextView) findViewById(R.id.empty_list_view);

        if (homeController.getDeviceType() != DeviceType.TABLET_LAND) {           
            callStatusBar = findViewById(R.id.call_status_bar);
            ongoingCallName = (TextView) findViewById(R.id.ongoing_call_name_text);
            speakerButton = (ImageView) findViewById(R.id.ongoing_call_speaker_button);
            muteButton = (ImageView) findViewById(R.id.ongoing_call_mute_button);
            callStatusBackground = findViewById(R.id.ongoing_call_status_area_background);
            callForwardingBanner = (TextView) findViewById(R.id.call_forwarding_dnd_banner);
            callStatusBar.setOnClickListener(this);
            speakerButton.setOnClickListener(this);
            muteButton.setOnClickListener(this);
            // The speaker toggle is offered only on PHONE. updateInCallStatusBar and
            // refreshCallStatusBarButtons keep to the same rule.
            if (homeController.getDeviceType() != DeviceType.PHONE) {
                speakerButton.setVisibility(View.GONE);
            }
        }

        // The toolbar receives a HomeMenuCallback for menu presenter events; item clicks come to
        // onMenuItemClick through the listener set below.
        searchToolbar.setMenuCallbacks(new HomeMenuCallback(this), null);

        // When restoreTab left the tab null, the message menu is inflated here, and initFragment
        // later chooses the default tab from the stored preference; the menu is not re-inflated
        // when the pager page changes.
        if (homeController.getCurrentNavTab() == HomeTab.TAB_CALL_HISTORY)
            searchToolbar.inflateMenu(R.menu.aa_menu_home_search_toolbar);
        else
            searchToolbar.inflateMenu(R.menu.aa_menu_home_search_toolbar_message);

        searchToolbar.setOnMenuItemClickListener(this);

        callHistorySearch.addTextChangedListener(this);
        callHistorySearch.setOnFocusChangeListener(this);

        messageHistorySearch.addTextChangedListener(this);
        messageHistorySearch.setOnFocusChangeListener(this);

        // The layout may not contain a floating button, so every later use checks it for null.
        // Below Lollipop separate right and bottom margin dimensions are used; from Lollipop on,
        // one dimension gives both margins.
        floatingButton = (FloatingActionButton) findViewById(R.id.floating_button);
        if (floatingButton != null) {
            RelativeLayout.LayoutParams layoutParams = 
                    (RelativeLayout.LayoutParams) floatingButton.getLayoutParams();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                layoutParams.setMargins(0, 0, 
                        getResources().getDimensionPixelSize(R.dimen.floating_button_margin_right),
                        getResources().getDimensionPixelSize(R.dimen.floating_button_margin_bottom));
            } else {
                int floatingButtonMargin = 
                        getResources().getDimensionPixelSize(R.dimen.floating_button_margin_v22);
                layoutParams.setMargins(0, 0, floatingButtonMargin, floatingButtonMargin);
            }
            floatingButton.setLayoutParams(layoutParams);
            floatingButton.setOnClickListener(this);
            floatingButton.setOnTouchListener(new ScaleTouchListener(this));
        }

        // The bottom container's scrolling behavior is given the floating button, which may be
        // null, so it can move the button as the lists scroll; without a behavior this step is
        // skipped.
        CoordinatorLayout.LayoutParams bottomParams = 
                (CoordinatorLayout.LayoutParams) bottomContainer.getLayoutParams();
        HomeScreenScrollingBehavior behavior = 
                (HomeScreenScrollingBehavior) bottomParams.getBehavior();
        if (behavior != null) {
            behavior.setFloatingButtonView(floatingButton);
        }

        topBarContact = (ImageView) findViewById(R.id.top_bar_contact);
        topBarContact.setOnClickListener(this);

        topBarProfileButton = (ImageView) findViewById(R.id.top_bar_profile_button);
        topBarProfileButton.setOnClickListener(this);

        callsFilters = findViewById(R.id.calls_filters);
        callsFiltersAll = (TextView) findViewById(R.id.calls_filters_all_calls);
        callsFiltersMissed = (TextView) findViewById(R.id.calls_filters_missed);
        callsFiltersReceived = (TextView) findViewById(R.id.calls_filters_received);
        callsFiltersPlaced = (TextView) findViewById(R.id.calls_filters_placed);

        messagesFilters = findViewById(R.id.messages_filters);
        messagesFiltersAll = (TextView) findViewById(R.id.messages_filters_all_messages);
        messagesFiltersUnread = (TextView) findViewById(R.id.messages_filters_unread);
        messagesFiltersGroups = (TextView) findViewById(R.id.messages_filters_groups);

        // Both "all" chips start selected. callFilter starts null, which setCallHistoryFilter
        // treats as all calls, while messageFilter also starts null, so the first tap on the
        // all-messages chip still passes its "changed" check and applies ALL.
        callsFiltersAll.setSelected(true);
        messagesFiltersAll.setSelected(true);

        viewPager.addOnPageChangeListener(this);
        callsFiltersAll.setOnClickListener(this);
        callsFiltersMissed.setOnClickListener(this);
        callsFiltersReceived.setOnClickListener(this);
        callsFiltersPlaced.setOnClickListener(this);
        messagesFiltersAll.setOnClickListener(this);
        messagesFiltersUnread.setOnClickListener(this);
        messagesFiltersGroups.setOnClickListener(this);
        navigationTop.setOnClickListener(this);

        // The fragments controller is attached only after every view above exists, and receives
        // the floating button only when the layout has one.
        fragmentsController.attach(this, homeController.getDeviceType());
        if (floatingButton != null) {
            fragmentsController.setFloatingButton(floatingButton);
        }
    }

    /**
     * Set only in onCreate when the user is sent to the splash screen; onStart, onResume and
     * onPause then skip the work that needs views, the service or the session listener.
     */
    private boolean redirectedToSplash;

    /**
     * Reads the tab, the screen to show, the argument bundle and any dial number from the launch
     * intent, removes those extras and stores the stripped intent with setIntent, so later reads
     * of getIntent do not replay them. It then queues the contact picker, restored screens, the
     * requested screen and a conversation, in that order.
     */
    protected void initFragment(Bundle savedInstanceState) {
        Log.debug("HomeActivity", " initFragment");

        Intent intent = getIntent();

        homeController.setCurrentNavTab(intent);
        homeController.setCurrentFragToShow(intent);
        intent.removeExtra("EXTRA_TAB");
        intent.removeExtra("EXTRA_FRAGMENT_TO_SHOW");
        Bundle info = intent.getBundleExtra("EXTRA_BUNDLE");
        intent.removeExtra("EXTRA_BUNDLE");
        setIntent(intent);

        Log.debug("HomeActivity", " initFragment: currentTab =", homeController.getCurrentNavTab());

        // With no tab from the intent or restoreTab, the last opened page stored by onPageSelected
        // decides: a stored 0 (the default when nothing is stored) gives call history, and any
        // other value, such as page 1, gives message history.
        if (homeController.getCurrentNavTab() == null) {
            if (PreferencesController.getIntPreference(this, 
                    "MAIN_ACTIVITY_LAST_OPENED_TAB", 0) == 0) {
                homeController.setCurrentNavTab(HomeTab.TAB_CALL_HISTORY);  
            } else {
                homeController.setCurrentNavTab(HomeTab.TAB_MESSAGE_HISTORY);  
            }
        }

        if (homeController.getCurrentNavTab() == HomeTab.TAB_CALL_HISTORY) {
            callHistorySearch.setVisibility(View.VISIBLE);
            messageHistorySearch.setVisibility(View.GONE);
        } else {
            messageHistorySearch.setVisibility(View.VISIBLE);
            callHistorySearch.setVisibility(View.GONE);
        }

        // The same DIAL or VIEW check as in onNewIntent; the stored number is consumed in
        // onResume.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_DIAL) || 
                intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            Log.debug("HomeActivity", " initFragment: data:", intent.getDataString());
            homeController.setPhoneNumberExtra(intent);
        }

        // Non-phone layouts show the contact picker as soon as the home screen is set up.
        if (homeController.getDeviceType() != DeviceType.PHONE && 
                (homeController.getCurrentFragToShow() != ScreenType.CONTACT_PICKER)) {
            // With no number, the picker opens with the keypad's dial arguments. With a number, a
            // PhoneContact is built from it: sipUri keeps the raw extra, the unformatted number is
            // extracted from it, and the formatted number is derived from that. When the contacts
            // client finds an entry for the same value, a copy of that entry replaces the built
            // contact.
            if (homeController.getPhoneNumberExtra() == null) {
                fragmentsController.queueFragment(ScreenType.CONTACT_PICKER.name(), 
                        KeypadFragment.dialArgs(), false);   
            } else {

                PhoneContact phoneContact = new PhoneContact();
                phoneContact.unformattedNumber = AvatarUtils.extractPhoneNumber(homeController.getPhoneNumberExtra());
                phoneContact.sipUri = homeController.getPhoneNumberExtra();
                phoneContact.formattedNumber = AvatarUtils.formatNumber(phoneContact.unformattedNumber);

                BroadworksClient client = new BroadworksClient(this);
                ContactEntry contactEntry = client.getContactById(homeController.getPhoneNumberExtra());
                if (contactEntry != null)
                    phoneContact = contactEntry.createPhoneEntryCopy();

                Bundle args = ContactPickerFragment.createArguments(phoneContact);
                fragmentsController.queueFragment(ScreenType.CONTACT_PICKER.name(), 
                        args, false);
            }
        }

        // Saved fragments are restored only when the activity is being recreated from saved state.
        if (savedInstanceState != null) {
            fragmentsController.restoreFragments();
        }

        // The requested screen is queued after the picker and the restored screens, so it is the
        // last one queued for this launch.
        if (homeController.getCurrentFragToShow() != null) {
            openCurrentFragmentToShow(homeController.getCurrentFragToShow(), intent, info);
        }

        // A conversation intent opens its MESSAGE screen even when a screen to show was also
        // queued above; both need the bundle that was read before the extras were stripped.
        if (intent.getBooleanExtra("EXTRA_OPEN_SINGLE_THREAD_MESSAGE", false) && 
                info != null) {
            fragmentsController.hideFragment(ScreenType.MESSAGE.name(), false);
            fragmentsController.queueFragment(ScreenType.MESSAGE.name(), info, false);
        }

        Log.debug("HomeActivity", " initFragment: fragments created");
    }

    /**
     * The adapter is set before the current item is chosen, and setupWithViewPager runs last so
     * the tab strip is built from the adapter's pages. The chosen position follows the tab settled
     * in initFragment: call history gives 0, anything else gives 1.
     */
    private void initAdapters() {
        Log.debug("HomeActivity", " initAdapters ");

        tabPagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);
        if (homeController.getCurrentNavTab() == HomeTab.TAB_CALL_HISTORY) {
            viewPager.setCurrentItem(0);       
        } else {
            viewPager.setCurrentItem(1);       
        }       
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Runs only when the launch intent carries a pending transition location and transitions are
     * supported. The default animation is turned off, the extra is removed so the reveal is not
     * repeated, and RevealLayoutListener receives the scaled location once the root layout is laid
     * out; a dead tree observer skips the reveal.
     */
    private void initTransition() {
        Log.debug("HomeActivity", " initTransition ");

        if (getIntent().getDoubleArrayExtra(CallBugController.EXTRA_PENDING_TRANSITION) != null && 
                AvatarUtils.isTransitionSupported()) {

            double[] scaledLocation = getIntent().getDoubleArrayExtra(CallBugController.EXTRA_PENDING_TRANSITION);
            overridePendingTransition(0, 0);

            getIntent().removeExtra(CallBugController.EXTRA_PENDING_TRANSITION);
            setIntent(getIntent());

            ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new RevealLayoutListener(this, scaledLocation));
            }
        }
    }

    /**
     * Dispatches clicks by view id. The floating button acts only on PHONE, where the call history
     * tab opens the picker for dialing and the message tab opens it with the keypad's park
     * arguments; on other device types the click does nothing. Any Throwable from a handler is
     * caught and its stack trace printed, so the click does not propagate an exception.
     */
    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.calls_filters_all_calls) {
                setCallHistoryFilter(null);
            } else if (id == R.id.calls_filters_missed) {
                setCallHistoryFilter(CallType.MISSED);
            } else if (id == R.id.calls_filters_received) {
                setCallHistoryFilter(CallType.RECEIVED);
            } else if (id == R.id.calls_filters_placed) {
                setCallHistoryFilter(CallType.CALLED);
            } else if (id == R.id.messages_filters_all_messages) {
                setMessageHistoryFilter(ConversationFilter.ALL);
            } else if (id == R.id.messages_filters_unread) {
                setMessageHistoryFilter(ConversationFilter.UNREAD);
            } else if (id == R.id.messages_filters_groups) {
                setMessageHistoryFilter(ConversationFilter.GROUPS);
            } else if (id == R.id.floating_button) {
                if (homeController.getDeviceType() == DeviceType.PHONE) {
                    if (homeController.getCurrentNavTab() == HomeTab.TAB_CALL_HISTORY) {
                        openContactPicker(true);
                    } else {
                        openContactPicker(false);
                    }
                } 
            } else if (id == R.id.top_bar_contact) {
                fragmentsController.queueFragment(ScreenType.CONTACT_MAIN.name(), null, true);
            } else if (id == R.id.top_bar_profile_button) {
                fragmentsController.queueFragment(ScreenType.PROFILE_SETTINGS.name(), null, true);
            } else if (id == R.id.navigation_top) {
                scrollCurrentListToTop();
            } else if (id == R.id.call_status_bar) {
                openActiveCall();                 
            } else if (id == R.id.ongoing_call_speaker_button) {
                homeController.toggleSpeaker(speakerButton);
            } else if (id == R.id.ongoing_call_mute_button) {
                homeController.toggleMute();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Menu items mirror the filter chips, and "delete all" queues a confirmation dialog. true
     * means the item was handled; unknown ids return false so other handlers may take them.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Log.debug("HomeActivity", " : onMenuItemClick");
        switch (item.getItemId()) {
        case R.id.home_screen_action_all_calls:
            setCallHistoryFilter(null);
            return true;
        case R.id.home_screen_action_missed:
            setCallHistoryFilter(CallType.MISSED);
            return true;
        case R.id.home_screen_action_received:
            setCallHistoryFilter(CallType.RECEIVED);
            return true;
        case R.id.home_screen_action_placed:
            setCallHistoryFilter(CallType.CALLED);
            return true;
        case R.id.home_screen_action_delete_all:
            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), 
                    DialogFragment.deleteAllCallsArgs(), true);
            return true;
        case R.id.home_screen_action_all_messages:
            setMessageHistoryFilter(ConversationFilter.ALL);
            return true;
        case R.id.home_screen_action_unread:
            setMessageHistoryFilter(ConversationFilter.UNREAD);
            return true;
        case R.id.home_screen_action_groups:
            setMessageHistoryFilter(ConversationFilter.GROUPS);
            return true;            
        default:
            break;
        }
        return false;
    }

    /**
     * BACK is offered to the fragments controller first; when it handles the key, super is skipped
     * and true is returned. Any other key, or an unhandled BACK, goes to super. An
     * IllegalStateException is printed and reported as not handled (false).
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.debug("HomeActivity", " : onKeyUp");
        boolean handled = true;
        try {
            if (!(keyCode == KeyEvent.KEYCODE_BACK && fragmentsController.handleBackKey())) {
                handled = super.onKeyUp(keyCode, event);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            handled = false;
        }
        return handled;
    }

    /**
     * The video offer is checked only when the home screen was not redirected to splash and the
     * service is ready; PERF1 logs the elapsed milliseconds.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            Log.info("HomeActivity", " onStart");
            long startTime = System.currentTimeMillis();
            if (!redirectedToSplash) {
                if (BeamApp.isServiceReady()) {
                    homeController.showVideoOfferIfNecessary();
                }
                Log.info("HomeActivity", " onStart: PERF1=", System.currentTimeMillis() - startTime);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        Log.debug("HomeActivity", " onResume");
        super.onResume();

        // Receivers are registered on each resume and unregistered in onPause and onStop;
        // registration also happens in onCreate, so registerReceivers runs twice on a first start.
        homeController.registerReceivers();

        if (!redirectedToSplash) {
            VoiceCallHandler callHandler = VoiceCallHandler.getInstance();
            if (callHandler != null) {
                // The session listener added here is removed in onPause, so call state events
                // reach this activity only while it is resumed.
                callHandler.addSessionListener((MMtelListener) this);
            }

            v4bController.postCallBugVisibility(true);  
            notificationBar.clearNotification(0);
            notificationBar.refreshCallStatusBar(0);

            // A phone number stored by onNewIntent or initFragment is consumed once: in SMS mode
            // it opens a one-to-one MESSAGE screen, otherwise it fills the contact picker, and it
            // is then set to null so the next resume does not repeat the action.
            if (homeController.getPhoneNumberExtra() != null) {
                PhoneContact contact = new PhoneContact();
                contact.unformattedNumber = AvatarUtils.extractPhoneNumber(homeController.getPhoneNumberExtra());
                contact.sipUri = homeController.getPhoneNumberExtra();
                contact.formattedNumber = AvatarUtils.formatNumber(contact.unformattedNumber);

                BroadworksClient client = new BroadworksClient(this);
                ContactEntry contactEntry = client.getContactById(homeController.getPhoneNumberExtra());
                if (contactEntry != null)
                    contact = contactEntry.createPhoneEntryCopy();     

                // open message fragment
                if (homeController.isSmsMode()) {
                    Bundle args = MessageFragment.createOneToOneBundle(contact, null);
                    fragmentsController.hideFragment(ScreenType.MESSAGE.name(), false);
                    fragmentsController.queueFragment(ScreenType.MESSAGE.name(), args, false);
                } else {
                    // opening contact picker 
                    if (fragmentsController.getFragmentStack().hasFragment(ScreenType.CONTACT_PICKER.name())) {
                        ContactPickerController.getInstance().clearSelectedContacts();
                        ContactPickerController.getInstance().addContact(contact, false);
                    } else {
                        fragmentsController.queueFragment(ScreenType.CONTACT_PICKER.name(),
                                ContactPickerFragment.createArguments(contact), false);
                    }       
                }
                homeController.setPhoneNumberExtra(null);
            }

            // The banner and the service-ready timing are refreshed on every resume that was not
            // redirected to splash.
            refreshCallForwardingBanner();
            homeController.logServiceReadyPerf();
        }
    }

    @Override
    public void onPause() {
        try {
            Log.debug("HomeActivity", " onPause");
            super.onPause();
            // When the keyboard is flagged visible, it is toggled through the call history field,
            // and the keypad is made visible again when KeypadController reports it hidden.
            if (keyboardController.isKeyboardVisible()) {
                keyboardController.toggleKeyboard(this, callHistorySearch);    
                if (!KeypadController.getInstance().isVisible()) {
                    fragmentsController.setKeypadVisibility(true);
                }
            }            

            homeController.unregisterReceivers();

            if (!redirectedToSplash) {
                VoiceCallHandler callHandler = VoiceCallHandler.getInstance();
                if (callHandler != null) {
                    callHandler.removeSessionListener(this);
                }

                // The call bug visibility is posted only when the app as a whole is no longer in
                // the foreground, not when another activity of this app takes over.
                if (!UIController.isAppForeground()) {
                    v4bController.postCallBugVisibility(true);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            Log.debug("HomeActivity", " onStop");
            super.onStop();
            // unregisterReceivers also runs in onPause, so a normal pause followed by stop calls
            // it twice.
            homeController.unregisterReceivers();
            if (!redirectedToSplash) {
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            Log.debug("HomeActivity", " onDestroy");
            super.onDestroy();
            // Content observers are unregistered only here, in onDestroy, while receivers are
            // unregistered in onPause and onStop.
            homeController.unregisterContentObservers();
            if (!redirectedToSplash) {
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Focus is cleared from both search fields and open popup menus are dismissed before the state
     * is saved; any exception, including one from super, is caught and printed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            Log.debug("HomeActivity", " onSaveInstanceState");
            callHistorySearch.clearFocus();
            messageHistorySearch.clearFocus(); 
            searchToolbar.dismissPopupMenus();
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Base class hook that repeats the video offer check from onStart, without the service-ready
     * test, and logs the elapsed milliseconds.
     */
    @Override
    public void onUserLeave() {
        long startTime = System.currentTimeMillis();
        Log.debug("HomeActivity", " onServiceReady");
        super.onUserLeave();
        homeController.showVideoOfferIfNecessary();
        Log.debug("HomeActivity", " onServiceReady: PERF1=", System.currentTimeMillis() - startTime);
    }

    /**
     * Called when the status bar is tapped. A stored INCOMING state opens the incoming call
     * activity. Otherwise, only while the voice handler reports a call and both a call model and a
     * current local line exist, the foreground call picks a video in-call screen (with the video
     * type of that line's call id) or a voice in-call screen; with any of these missing nothing
     * opens.
     */
    public void openActiveCall() {
        VoiceCallHandler voiceHandler = VoiceCallHandler.getInstance();
        if (callStatus == CallState.INCOMING) {
            IncomingCallActivity.launch(this, false);
        } else if (voiceHandler.isInCall()) {
            RemoteCallerEntry contactInfo = v4bController.getCallModel();
            if (contactInfo != null && v4bController.getCurrentLocalLine() != null) {
                if (voiceHandler.isVideoCall(voiceHandler.getForegroundCall2())) {
                    Bundle args = VideoCallFragment.resumeVideoBundle(contactInfo.contact, 
                            null, null, v4bController.getVideoTypeBySessionId(v4bController.getCurrentLocalLine().getCallId()));
                    fragmentsController.queueFragment(ScreenType.VIDEO_INCALL.name(), args, true);
                } else {
                    Bundle args = DialerInCallFragment.createArguments(contactInfo.contact, null, null, false, false);
                    // For a voice call the picker is hidden and the in-call screen goes to the dialer
                    // container, not the tablet-landscape one.
                    fragmentsController.hideFragment(ScreenType.CONTACT_PICKER.name(), false);
                    fragmentsController.getFragmentStack().setTabletLandscape(false);
                    fragmentsController.queueFragment(ScreenType.DIALER_INCALL.name(), args, true);
                }
            }
        }
    }

    /**
     * Runs before each edit of either search field: the call history list scrolls to the top, or
     * the message controller is told a search has started, depending on the current tab.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        if (homeController.getCurrentNavTab() == HomeTab.TAB_CALL_HISTORY) {
            callHistoryLoader.scrollToTop();
        } else
            messageHistoryController.onSearchStarted();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // not needed
    }

    /**
     * Debounces the search. Each edit removes the pending searchRunnable, hands the new text to
     * the current tab's controller and posts the task again 500 ms later. Typing "a" at 0 ms and
     * "b" at 200 ms cancels the first post, so the task runs once, at 700 ms.
     */
    @Override
    public void afterTextChanged(Editable s) {
        handler.removeCallbacks(searchRunnable);
        if (homeController.getCurrentNavTab() == HomeTab.TAB_CALL_HISTORY) {
            callHistoryLoader.setSearchText(s.toString());
        } else
            messageHistoryController.setSearchQuery(s.toString());
        handler.postDelayed(searchRunnable, 500);
    }

    /**
     * Scrolls the current tab's list to the top, then flings the app bar behavior with a vertical
     * velocity of -3000; AppBarLayout.Behavior treats a negative velocity as a fling toward the
     * expanded state, so the app bar slides back into view. Without a behavior only the list
     * scrolls.
     */
    private void scrollCurrentListToTop() {
        Log.debug("HomeActivity", " : scrollCurrentListToTop");
        if (homeController.getCurrentNavTab() == HomeTab.TAB_CALL_HISTORY) {
            callHistoryLoader.scrollToTop();
        } else {
            messageHistoryController.scrollToTop();
        }

        AppBarLayout.Behavior behavior = 
                (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).
                getBehavior();
        if (behavior != null) 
            behavior.onNestedFling(coordinatorLayout, appBarLayout, null, 0, -3000, false);
    }

    /**
     * Empties both search fields only when they hold text, since setText fires afterTextChanged
     * and with it a new search, then clears their focus. dialer true queues the picker with dial
     * arguments; false queues it with park arguments.
     */
    private void openContactPicker(boolean dialer) {
        // clear both search fields
        if (callHistorySearch != null && 
                !callHistorySearch.getText().toString().equals("")) {
            callHistorySearch.setText("");
        }
        callHistorySearch.clearFocus();
        if (messageHistorySearch != null && 
                !messageHistorySearch.getText().toString().equals("")) {
            messageHistorySearch.setText("");
        }
        messageHistorySearch.clearFocus();

        if (dialer) {
            fragmentsController.queueFragment(ScreenType.CONTACT_PICKER.name(),
                    KeypadFragment.dialArgs(), true);           
        } else {
            fragmentsController.queueFragment(ScreenType.CONTACT_PICKER.name(),
                    KeypadFragment.parkArgs(), true);            
        }
    }

    /**
     * Last filters applied. A null callFilter means all calls; messageFilter starts null, which
     * matches none of the three conversation filters.
     */
    private ConversationFilter messageFilter = null;
    CallType callFilter = null;

    /**
     * Applies only on the call history tab, while the loader is not loading, and when the type
     * differs from the current filter; tapping Missed twice reloads once. All four chips are
     * deselected, then the matching one is selected and bolded while the others go normal, with
     * null or any other type falling to "all". The history then reloads with the new type and the
     * current search text.
     */
    private void setCallHistoryFilter(CallType callType) {
        Log.debug("HomeActivity", ": setCallHistoryFilter : callFilter=", callType);
        if (homeController.getCurrentNavTab() == HomeTab.TAB_CALL_HISTORY && !callHistoryLoader.isLoading() && 
                callFilter != callType) {
            callFilter = callType;
            callHistoryLoader.setFilter(callFilter);
            callsFiltersAll.setSelected(false);
            callsFiltersMissed.setSelected(false);
            callsFiltersReceived.setSelected(false);
            callsFiltersPlaced.setSelected(false);
            if (callType == CallType.MISSED) {
                callsFiltersMissed.setSelected(true);
                callsFiltersMissed.setTypeface(null, Typeface.BOLD);
                callsFiltersReceived.setTypeface(null, Typeface.NORMAL);
                callsFiltersPlaced.setTypeface(null, Typeface.NORMAL);
                callsFiltersAll.setTypeface(null, Typeface.NORMAL);
            } else if (callType == CallType.RECEIVED) {
                callsFiltersReceived.setSelected(true);
                callsFiltersMissed.setTypeface(null, Typeface.NORMAL);
                callsFiltersReceived.setTypeface(null, Typeface.BOLD);
                callsFiltersPlaced.setTypeface(null, Typeface.NORMAL);
                callsFiltersAll.setTypeface(null, Typeface.NORMAL);
            } else if (callType == CallType.CALLED) {
                callsFiltersPlaced.setSelected(true);
                callsFiltersMissed.setTypeface(null, Typeface.NORMAL);
                callsFiltersReceived.setTypeface(null, Typeface.NORMAL);
                callsFiltersPlaced.setTypeface(null, Typeface.BOLD);
                callsFiltersAll.setTypeface(null, Typeface.NORMAL);
            } else {
                callsFiltersAll.setSelected(true);
                callsFiltersMissed.setTypeface(null, Typeface.NORMAL);
                callsFiltersReceived.setTypeface(null, Typeface.NORMAL);
                callsFiltersPlaced.setTypeface(null, Typeface.NORMAL);
                callsFiltersAll.setTypeface(null, Typeface.BOLD);
            }
            callHistoryLoader.reloadCallHistory(callType, callHistorySearch.getText().toString());
        }
    }

    /**
     * Same guard as the call filter, on the message tab and the message controller's loading
     * state. Unlike the call filter there is no fallback: a value other than ALL, UNREAD or GROUPS
     * leaves every chip deselected and the typefaces unchanged before applyFilter runs.
     */
    private void setMessageHistoryFilter(ConversationFilter filter) {
        Log.debug("HomeActivity", ": setMessageHistoryFilter : messageFilter=", filter);
        if (homeController.getCurrentNavTab() == HomeTab.TAB_MESSAGE_HISTORY && !messageHistoryController.isLoading() && 
                messageFilter != filter) {
            messageFilter = filter;
            messageHistoryController.setFilter(filter);
            messagesFiltersAll.setSelected(false);
            messagesFiltersUnread.setSelected(false);
            messagesFiltersGroups.setSelected(false);
            if (filter == ConversationFilter.ALL) {
                messagesFiltersAll.setSelected(true);
                messagesFiltersAll.setTypeface(null, Typeface.BOLD);
                messagesFiltersUnread.setTypeface(null, Typeface.NORMAL);
                messagesFiltersGroups.setTypeface(null, Typeface.NORMAL);                
            } else if (filter == ConversationFilter.UNREAD) {
                messagesFiltersUnread.setSelected(true);
                messagesFiltersAll.setTypeface(null, Typeface.NORMAL);
                messagesFiltersUnread.setTypeface(null, Typeface.BOLD);
                messagesFiltersGroups.setTypeface(null, Typeface.NORMAL);
            } else if (filter == ConversationFilter.GROUPS) {
                messagesFiltersGroups.setSelected(true);
                messagesFiltersAll.setTypeface(null, Typeface.NORMAL);
                messagesFiltersUnread.setTypeface(null, Typeface.NORMAL);
                messagesFiltersGroups.setTypeface(null, Typeface.BOLD);                
            }
            messageHistoryController.applyFilter();
        }
    }

    /**
     * The banner exists only off TABLET_LAND. Forwarding counts as on when any of the busy,
     * no-answer or immediate types is enabled. Do-not-disturb wins: with DND on and busy
     * forwarding on, the DND text is shown; with DND off and forwarding off, the banner is hidden.
     */
    public void refreshCallForwardingBanner() {
        if (homeController.getDeviceType() != DeviceType.TABLET_LAND) {
            boolean isCallForwardingEnabled = false;
            if ((homeController.isCallForwardingTypeEnabled("forwardBusy")) || 
                    (homeController.isCallForwardingTypeEnabled("forwardNoAns")) ||
                    homeController.isCallForwardingTypeEnabled("forwardImmediate"))
                isCallForwardingEnabled = true;
            Log.debug("HomeActivity", ": refreshCallForwardingDndBanner: isCallForwardingEnabled=",
                    isCallForwardingEnabled);

            if (PreferencesController.getBooleanPreference(this, "DO_NOT_DISTURB_ENABLED", false)) {
                callForwardingBanner.setText(
                        getString(R.string.main_menu_do_not_disturb));
                callForwardingBanner.setVisibility(View.VISIBLE);
            }
            else if (isCallForwardingEnabled) {
                callForwardingBanner.setText(getString(R.string.main_menu_call_forwarding));
                callForwardingBanner.setVisibility(View.VISIBLE);
            } else {
                callForwardingBanner.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    /**
     * Maps the page to a tab and stores the page position as the last opened tab, which
     * initFragment reads as 0 for call history. It then refreshes the progress bar and swaps the
     * search field, the expanded filter row, the floating button icon and the empty-list view to
     * match the new tab.
     */
    @Override
    public void onPageSelected(int position) {
        homeController.setCurrentNavTab(tabPagerAdapter.getTabType(position));
        PreferencesController.setPreference(this, "MAIN_ACTIVITY_LAST_OPENED_TAB", position);
        refreshProgressBar();

        CoordinatorLayout.LayoutParams bottomParams = 
                (CoordinatorLayout.LayoutParams) bottomContainer.getLayoutParams();
        HomeScreenScrollingBehavior behavior = 
                (HomeScreenScrollingBehavior) bottomParams.getBehavior();

        boolean isFiltersExpanded = false;
        // isFiltersExpanded stays false when the bottom container has no
        // HomeScreenScrollingBehavior, so neither filter row is moved or swapped.
        if ((bottomParams.getBehavior() != null) && 
                (bottomParams.getBehavior() instanceof HomeScreenScrollingBehavior))
            isFiltersExpanded = behavior.isFiltersExpanded();

        if (homeController.getCurrentNavTab() == HomeTab.TAB_CALL_HISTORY) {
            callHistorySearch.setVisibility(View.VISIBLE);
            messageHistorySearch.setVisibility(View.GONE);

            // When filters are expanded, the new tab's row is reset to translation 0 and shown
            // while the other row is hidden, so the visible row is fully in place after a page
            // switch.
            if (isFiltersExpanded) {
                callsFilters.setTranslationY(0);
                callsFilters.setVisibility(View.VISIBLE);
                messagesFilters.setVisibility(View.GONE);
            }

            if (floatingButton != null) {
                floatingButton.setImageResource(R.drawable.aa_home_call_btn);
            }

            // The empty-list view follows the new tab's item count: an empty list shows it with
            // that tab's text, and any entry hides it.
            if (callHistoryLoader.getEntries().size() > 0) {               
                setEmptyViewVisibility(View.GONE);
            } else {
                setEmptyViewVisibility(View.VISIBLE);
            }
        } else {
            callHistorySearch.setVisibility(View.GONE);
            messageHistorySearch.setVisibility(View.VISIBLE);

            if (isFiltersExpanded) {
                messagesFilters.setTranslationY(0);
                callsFilters.setVisibility(View.GONE);
                messagesFilters.setVisibility(View.VISIBLE);
            }

            if (floatingButton != null) {
                floatingButton.setImageResource(R.drawable.aa_home_message_btn);
            }

            if (messageHistoryController.getItems().size() > 0) {    
                setEmptyViewVisibility(View.GONE);
            } else {
                setEmptyViewVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shared singleton that owns the fragment stack for the home screen; other classes reach the
     * same instance, as onMenuItemClick does through getInstance.
     */
    private final HomeFragmentsViewsController fragmentsController = HomeFragmentsViewsController.getInstance();
    /**
     * Created in onCreate before super.onCreate, so it exists for every later callback, including
     * the redirect path.
     */
    HomeActivityController homeController;

    public boolean wasRedirectedToSplash() {
        return redirectedToSplash;
    }

    /**
     * These singletons keep their state across screens: the call history loader holds the entries,
     * filter, search text, temporary call entry and last banner state that refreshTempCallEntry
     * compares against.
     */
    final AvatarLoader callHistoryLoader = AvatarLoader.getInstance();
    final MessageHistoryController messageHistoryController = MessageHistoryController.getInstance();
    private final KeyboardController keyboardController = KeyboardController.getInstance();
    final NotificationBarController notificationBar = NotificationBarController.getInstance();
    private final LineManager v4bController = LineManager.getInstance();

    /**
     * Single task instance reposted by afterTextChanged; removing it by identity is what lets each
     * edit cancel the previous post.
     */
    private final DelayedTask searchRunnable = new TabSwitchTask(this);

    /**
     * The top progress bar is visible only while the current tab's own controller is loading; a
     * null tab, or loading on the other tab, hides it.
     */
    public void refreshProgressBar() {
        if (homeController.getCurrentNavTab() == HomeTab.TAB_CALL_HISTORY &&
                callHistoryLoader.isLoading()) {
            progressBarTop.setVisibility(View.VISIBLE);
        } else if (homeController.getCurrentNavTab() == HomeTab.TAB_MESSAGE_HISTORY &&
                messageHistoryController.isLoading()) {
            progressBarTop.setVisibility(View.VISIBLE);
        } else {
            progressBarTop.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the call history list when its loading view goes away; the empty-list view then
     * follows the loaded entry count, as on a tab switch.
     */
    public void onLoadingHidden() {
        if (homeController.getCurrentNavTab() == HomeTab.TAB_CALL_HISTORY) {
            setEmptyViewVisibility(callHistoryLoader.getEntries().size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean isPinned() {
        return true;
    }

    /**
     * overlayView and alphaAnimator are shared by showSelectiveOverlay and hideSelectiveOverlay,
     * so each can cancel a fade the other started.
     */
    SelectiveOverlayView overlayView;

    private ObjectAnimator alphaAnimator;

    /**
     * Sizes and shows the overlay over the list area, leaving the anchor view's rectangle
     * uncovered. The height is the pager height minus the top bar height minus the app bar's Y as
     * an int, so a negative Y adds to it: with a pager of 1600, a top bar of 200 and Y of -100 the
     * height is 1500; expanded filters of 120 make it 1380, and a 60-pixel banner makes it 1320.
     * Without a scrolling behavior nothing is shown.
     */
    @SuppressLint("NewApi")
    public void showSelectiveOverlay(View anchorView) {
        Log.debug("HomeActivity", " : showSelectiveOverlay : visibleArea==null: ", anchorView == null);

        CoordinatorLayout.LayoutParams bottomParams = 
                (CoordinatorLayout.LayoutParams) bottomContainer.getLayoutParams();
        HomeScreenScrollingBehavior behavior = 
                (HomeScreenScrollingBehavior) bottomParams.getBehavior();

        if (behavior != null) {
            int overlayHeight = viewPager.getHeight() - topBar.getHeight() - 
                    (int)appBarLayout.getY();

            if (behavior.isFiltersExpanded()) {
                if (homeController.getCurrentNavTab() == HomeTab.TAB_CALL_HISTORY)
                    filtersView = findViewById(R.id.calls_filters);
                else
                    filtersView = findViewById(R.id.messages_filters);
                overlayHeight -= filtersView.getHeight();
            }

            // leave room for the banner shown above the current list
            if ((AvatarUtils.isBannerVisible(this) && HomeTab.TAB_CALL_HISTORY == homeController.getCurrentNavTab()) ||
                    (AvatarUtils.isModeBannerVisible(BeamApp.isOttMode(this)) && HomeTab.TAB_MESSAGE_HISTORY == homeController.getCurrentNavTab())) {
                overlayHeight -= getResources().getDimensionPixelSize(R.dimen.main_banner_height);
            }

            ((CoordinatorLayout.LayoutParams) overlayView.getLayoutParams()).height = overlayHeight;

            // The visible area uses the anchor's left, right, top and bottom within its parent; a
            // null anchor gives an empty area (0,0,0,0).
            if (anchorView != null) {
                overlayView.setVisibleArea(anchorView.getLeft(),
                        anchorView.getLeft() + anchorView.getWidth(),
                        anchorView.getTop(),
                        anchorView.getTop() + anchorView.getHeight());
            } else {
                overlayView.setVisibleArea(0,0,0,0);
            }

            overlayView.setVisibility(View.VISIBLE);

            // From Lollipop on, the floating button's elevation is set to 0 before the overlay
            // fades in.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && floatingButton != null) {
                floatingButton.setElevation(0);
            }

            // A running fade is canceled before the new one starts, so a show right after a hide
            // ends at alpha 1 rather than mixing two animators; the fade-in lasts 500 ms.
            if (alphaAnimator != null && alphaAnimator.isRunning()) {
                alphaAnimator.cancel();
            }

            alphaAnimator = ObjectAnimator.ofFloat(overlayView, "alpha", 1f);
            alphaAnimator.setDuration(500);
            alphaAnimator.start();
        }
    }

    /**
     * Acts only when the overlay is visible: any running fade is canceled and a 350 ms fade to
     * alpha 0 starts, with HideAnimatorListener attached to it.
     */
    public void hideSelectiveOverlay() {
        if (overlayView.getVisibility() == View.VISIBLE) {
            Log.debug("HomeActivity", " : hideSelectiveOverlay");

            if (alphaAnimator != null && alphaAnimator.isRunning()) {
                alphaAnimator.cancel();
            }

            alphaAnimator = ObjectAnimator.ofFloat(overlayView, "alpha", 0f);
            alphaAnimator.setDuration(350);
            alphaAnimator.addListener(new HideAnimatorListener(this));
            alphaAnimator.start();
        }
    }

    /**
     * May be null when the layout has no floating button; initActivityViews, onPageSelected and
     * showSelectiveOverlay check it before use.
     */
    FloatingActionButton floatingButton;

    /**
     * Both search fields follow the same rule. Off PHONE, when neither the keypad nor the keyboard
     * is showing, the keypad's visibility is set to the opposite of focus, and losing focus hides
     * the keyboard. On any device, gaining focus flags the keyboard visible. On a tablet, focusing
     * a field with keypad and keyboard hidden calls setKeypadVisibility(false), then flags the
     * keyboard.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.debug("HomeActivity", " onFocusChange: hasFocus=", hasFocus);
        int viewId = v.getId();
        if (viewId == R.id.call_history_search_edit_text) {
            if (homeController.getDeviceType() != DeviceType.PHONE) {
                if (!KeypadController.getInstance().isVisible() && 
                        !keyboardController.isKeyboardVisible()) {
                    fragmentsController.setKeypadVisibility(!hasFocus);
                }
                if (!hasFocus) {
                    keyboardController.hideKeyboardIfVisible(this);
                }
            }
            if (hasFocus) {
                keyboardController.setKeyboardVisible(true);
            }
        } else if (viewId == R.id.message_history_search_edit_text) {
            if (homeController.getDeviceType() != DeviceType.PHONE) {
                if (!KeypadController.getInstance().isVisible() && 
                        !keyboardController.isKeyboardVisible()) {
                    fragmentsController.setKeypadVisibility(!hasFocus);
                }
                if (!hasFocus) {
                    keyboardController.hideKeyboardIfVisible(this);
                }
            }
            if (hasFocus) {
                keyboardController.setKeyboardVisible(true);
            }
        }
    }

    /**
     * Posts a CallStateTask carrying the session id through runOnUiThread, so the state handling
     * runs on the UI thread; newState is only logged here.
     */
    @Override
    public void onSessionStateChanged(String sessionId, int newState) {
        Log.debug("HomeActivity", " : onSessionStateChanged: sessionId:", sessionId, " newState:", newState);
        runOnUiThread(new CallStateTask(this, sessionId));
    }

    @Override
    public void onVideoOffered(String arg0, int arg1) {

    }

    @Override
    public void onVideoRemoved(String arg0, int arg1) {

    }

    @Override
    public void onVideoRejected(String arg0) {

    }

    @Override
    public void onVideoAccepted(String arg0) {
    }

    @Override
    public void onCallHealthChanged(String arg0, int arg1) {
    }

    /**
     * contactInfo must be non-null, as its display name is read first. The state is stored in
     * callStatus, then each case configures the status bar (skipped on TABLET_LAND), the system
     * status bar color and the matching notification. After the switch, refreshTempCallEntry
     * mirrors the same state into the call history list.
     */
    public void updateInCallStatusBar(CallState callStatusBarState, 
            RemoteCallerEntry contactInfo, boolean isVideoCall, boolean showOnLeft, boolean isSecondary) {

        String displayName = contactInfo.getDisplayName();                  

        Log.debug("HomeActivity", " : updateInCallStatusBar : callStatusBarState=", callStatusBarState,
                ", isVideoCall=", isVideoCall, ", displayName=", displayName);

        callStatus = callStatusBarState;
        String tformattedDisplayName = AvatarUtils.formatName(displayName);

        switch (callStatus) {
        // While ringing or calling, the mute and speaker buttons are hidden and the name is
        // centered, since the call is not yet connected.
        case INCOMING:
            if (homeController.getDeviceType() != DeviceType.TABLET_LAND) {
                muteButton.setVisibility(View.GONE);
                speakerButton.setVisibility(View.GONE);
                callStatusBackground.setVisibility(View.VISIBLE);

                callStatusBar.setBackgroundColor(
                        getResources().getColor(R.color.home_ongoing_call_background_color));

                if (isVideoCall) {
                    ongoingCallName.setText(this.getString(R.string.home_screen_call_status_bar_incoming_video_call, tformattedDisplayName));
                } else {
                    ongoingCallName.setText(this.getString(R.string.home_screen_call_status_bar_incoming_call, tformattedDisplayName));
                }
                ongoingCallName.setGravity(Gravity.CENTER);

                callStatusBar.setVisibility(View.VISIBLE);
            }

            notificationBar.applyStatusBarColor(this, AppState.INCOMING_CALL);

            notificationBar.showIncomingCallNotification(UIController.getAppContext(), contactInfo, isVideoCall);

            break;
        case CALLING:
            if (homeController.getDeviceType() != DeviceType.TABLET_LAND) {
                muteButton.setVisibility(View.GONE);
                speakerButton.setVisibility(View.GONE);
                callStatusBackground.setVisibility(View.VISIBLE);

                callStatusBar.setBackgroundColor(getResources().getColor(R.color.home_ongoing_call_background_color));

                if (isVideoCall) {
                    ongoingCallName.setText(this.getString(R.string.home_screen_call_status_bar_video_calling, tformattedDisplayName));
                } else {
                    ongoingCallName.setText(this.getString(R.string.home_screen_call_status_bar_calling, tformattedDisplayName));
                }
                ongoingCallName.setGravity(Gravity.CENTER);

                callStatusBar.setVisibility(View.VISIBLE);
            }

            notificationBar.applyStatusBarColor(this, AppState.CALLING);

            notificationBar.showCallingNotification(UIController.getAppContext(), contactInfo, isVideoCall);

            break;
        // In a call, mute is shown on every non-landscape layout, but the speaker button and
        // left-aligned text only on PHONE; elsewhere the gravity set by the previous state stays.
        // refreshCallStatusBarButtons then sets both buttons from isVideoCall and may hide them
        // again.
        case IN_CALL:
            if (homeController.getDeviceType() != DeviceType.TABLET_LAND) {
                muteButton.setVisibility(View.VISIBLE);
                callStatusBackground.setVisibility(View.VISIBLE);

                callStatusBar.setBackgroundColor(getResources().getColor(R.color.home_ongoing_call_background_color));

                if (isVideoCall) {
                    ongoingCallName.setText(this.getString(R.string.home_screen_call_status_bar_video_call_with, tformattedDisplayName));
                } else {
                    ongoingCallName.setText(this.getString(R.string.home_screen_call_status_bar_call_with, tformattedDisplayName));
                }

                if (homeController.getDeviceType() == DeviceType.PHONE) {
                    ongoingCallName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    speakerButton.setVisibility(View.VISIBLE);
                }

                callStatusBar.setVisibility(View.VISIBLE);

                refreshCallStatusBarButtons(isVideoCall);
            }
            notificationBar.applyStatusBarColor(this, AppState.IN_CALL);

            notificationBar.showActiveCallNotification(UIController.getAppContext(), contactInfo, isVideoCall);

            break;
        // On hold, the bar uses a drawable background instead of a color and hides the call status
        // background; the video variant of the text omits the name.
        case HOLD:
            if (homeController.getDeviceType() != DeviceType.TABLET_LAND) {
                muteButton.setVisibility(View.GONE);
                speakerButton.setVisibility(View.GONE);
                callStatusBackground.setVisibility(View.GONE);

                callStatusBar.setBackgroundResource(R.drawable.aa_home_ongoing_call_hold_background);

                if (isVideoCall) {
                    ongoingCallName.setText(this.getString(R.string.home_screen_call_status_bar_video_on_hold));
                } else {
                    ongoingCallName.setText(this.getString(R.string.home_screen_call_status_bar_on_hold, tformattedDisplayName));
                }
                ongoingCallName.setGravity(Gravity.CENTER);

                callStatusBar.setVisibility(View.VISIBLE);
            }

            notificationBar.applyStatusBarColor(this, AppState.HOLD);

            notificationBar.showOnHoldNotification(UIController.getAppContext(), contactInfo, isVideoCall);

            break;
        // Any other state hides the bar, resets the status bar color, clears the in-call
        // notification and selects keypad tab 4 or 0, depending on whether the keypad is visible.
        default:
            if (homeController.getDeviceType() != DeviceType.TABLET_LAND)
                callStatusBar.setVisibility(View.GONE);

            notificationBar.applyStatusBarColor(this, AppState.DEFAULT);

            notificationBar.clearInCallNotification(this);

            if (KeypadController.getInstance().isVisible()) {
                KeypadController.getInstance().selectTab(4);
            } else
                KeypadController.getInstance().selectTab(0);
            break;
        }
        refreshTempCallEntry(callStatusBarState, displayName, isVideoCall, showOnLeft, isSecondary);
    }

    /**
     * Reuses the loader's temporary entry or creates one, then fills it from the call state.
     * dateMillis is the current time minus 1000 ms: at a clock of 10,000 ms it becomes 9,000. Each
     * active state sets a direction and stores the entry as pending; any other state clears the
     * pending entry.
     */
    private void refreshTempCallEntry(CallState callStatusBarState, String displayName, boolean isVideoCall, boolean showOnLeft, boolean isSecondary) {        
        Log.debug("HomeActivity", " : refreshTempCallEntry : isVideoCall=", isVideoCall);

        CallLogEntry logEntry = callHistoryLoader.getTempCallEntry();

        if (logEntry == null)
            logEntry = new CallLogEntry();

        logEntry.isTemporary = true;
        logEntry.preferredName = displayName;
        logEntry.isVideo = isVideoCall;
        logEntry.showOnLeft = showOnLeft;
        logEntry.dateMillis = System.currentTimeMillis() - 1000;
        logEntry.secondary = isSecondary;

        // Without a call model the caller fields keep whatever the reused entry held, or their
        // defaults for a new entry.
        RemoteCallerEntry callerInfo = v4bController.getCallModel();
        if (callerInfo != null) {
            // The caller details array is read by position: 0 photo id, 1 contact id, 2 address
            // and 3 number type. Positions 0, 1 and 3 must parse as integers, or parseInt throws
            // NumberFormatException. The phone number is set only for a non-empty address.
            String[] foundEntries = callerInfo.getCallerDetails();

            logEntry.contactId = Integer.parseInt(foundEntries[1]);
            logEntry.photoId = Integer.parseInt(foundEntries[0]);
            logEntry.accountId = foundEntries[2];
            if (logEntry.accountId != null && !logEntry.accountId.equals(""))
                logEntry.number = AvatarUtils.extractPhoneNumber(foundEntries[2]);
            logEntry.numberType = Integer.parseInt(foundEntries[3]);
        }

        switch (callStatusBarState) {
        case INCOMING:
            logEntry.direction = oblafen.calllog.CallState.INCOMING;
            callHistoryLoader.setPendingEntry(logEntry);
            break;
        case CALLING:
            logEntry.direction = oblafen.calllog.CallState.OUTGOING;
            callHistoryLoader.setPendingEntry(logEntry);
            break;
        case IN_CALL:
            logEntry.direction = oblafen.calllog.CallState.ONGOING;
            callHistoryLoader.setPendingEntry(logEntry);
            break;
        case HOLD:
            logEntry.direction = oblafen.calllog.CallState.HOLD;
            callHistoryLoader.setPendingEntry(logEntry);
            break;
        default:
            callHistoryLoader.setPendingEntry((CallLogEntry) null);
            break;
        }

        // reload the history when the temporary entry no longer matches the last known call
        if (callHistoryLoader.getEntries() != null) {
            // A reload runs when the video flag, the banner state or the display name differs from
            // the values saved at the end of the last call, e.g. CALLING then IN_CALL with the
            // same name reloads once, and a repeated IN_CALL with that name does not. The three
            // values are saved afterwards even when no entries are loaded.
            if (callHistoryLoader.isLastVideoCall() != isVideoCall || callHistoryLoader.getBannerState() != callStatusBarState
                    || !TextUtils.equals(logEntry.preferredName, callHistoryLoader.getLastDisplayName())) {
                callHistoryLoader.fillCallHistoryList(this, callHistoryLoader.getSearchText(), callHistoryLoader.getFilter(), 0, true);
            }
        }

        callHistoryLoader.setBannerState(callStatusBarState);
        callHistoryLoader.setLastVideoCall(isVideoCall);
        callHistoryLoader.setLastDisplayName(logEntry.preferredName);

    }

    /**
     * With the flag true (updateInCallStatusBar passes isVideoCall), mute and, on PHONE, the
     * speaker button are hidden. Otherwise on PHONE the speaker is shown and selected only when
     * getAudioMode returns 0; a missing audio service returns early, leaving the mute button
     * untouched. Mute is then shown and selected from the dialer controller's isMuted2.
     */
    public void refreshCallStatusBarButtons(boolean v4bCallBugEnabled) {
        if (v4bCallBugEnabled) {
            if (homeController.getDeviceType() == DeviceType.PHONE)
                speakerButton.setVisibility(View.GONE);
            muteButton.setVisibility(View.GONE);
        } else {
            if (homeController.getDeviceType() == DeviceType.PHONE) {
                AudioManagerService audioManagerService = 
                        DeviceController.getInstance().getAudioManagerService();
                if (audioManagerService == null) {
                    Log.debug("HomeActivity", " : refreshCallStatusBarButtons: audioManagerService=null");
                    return;
                }
                boolean isSelected = (audioManagerService.getAudioMode() != 
                        0) ? false : true;

                speakerButton.setVisibility(View.VISIBLE);
                speakerButton.setSelected(isSelected);   
            }
            muteButton.setVisibility(View.VISIBLE);
            muteButton.setSelected(DialerInCallController.getInstance().isMuted2());
        }
    }

    @Override
    public void onCallPropertiesChanged(String sessionId) {
        Log.debug("HomeActivity", " : onCallPropertiesChanged");
        // Posts a PagerResetTask through runOnUiThread; the session id is not passed on.
        runOnUiThread(new PagerResetTask(this));
    }

    /**
     * Sets the speaker button's selection to the given flag on PHONE only, where the button exists
     * and is offered.
     */
    public void setSpeakerSelected(boolean isVideo) {
        if (homeController.getDeviceType() == DeviceType.PHONE) {
            speakerButton.setSelected(isVideo);
        }
    }

    /**
     * The null check covers TABLET_LAND, where muteButton is never looked up.
     */
    public void setMuteIndicator(boolean isMuted) {
        if (muteButton != null)
            muteButton.setSelected(isMuted);
    }

    /**
     * The empty-list text always follows the current tab, so a call that hides or shows the view
     * also refreshes which tab's message it shows.
     */
    public void setEmptyViewVisibility(int visibility) {
        Log.debug("HomeActivity", ": setEmptyViewVisibility: visibility=", visibility);
        if (homeController.getCurrentNavTab() == HomeTab.TAB_CALL_HISTORY)
            emptyListView.setText(getString(R.string.call_history_empty));
        else
            emptyListView.setText(getString(R.string.message_history_empty));
        emptyListView.setVisibility(visibility);
    }

    /**
     * The contact picker is queued directly with the given bundle. Every other screen needs a call
     * model: when none is loaded, the remote caller is loaded from the notification display name
     * extra, and if it is still null nothing is queued. Dialer and video screens build default
     * arguments when the bundle is null; video builds them only with a current local line,
     * otherwise it is queued with a null bundle. Other screen types queue nothing.
     */
    public void openCurrentFragmentToShow(ScreenType currentFragToShow, Intent intent, Bundle info) {
        Log.debug("HomeActivity", " openCurrentFragmentToShow: currentFragToShow =", currentFragToShow, " bundle=", info);

        if (currentFragToShow == ScreenType.CONTACT_PICKER) {
            fragmentsController.queueFragment(ScreenType.CONTACT_PICKER.name(), 
                    info, false);
        } else {
            RemoteCallerEntry contactInfo = v4bController.getCallModel();
            if (contactInfo == null) {
                String displayName = intent.getStringExtra("com.oblafen.service.NOTIFICATION_DISPLAY_NAME_EXTRA");
                v4bController.loadRemoteCaller(displayName, false);
                contactInfo = v4bController.getCallModel();
            }
            if (contactInfo != null) {
                if (currentFragToShow == ScreenType.DIALER_INCALL) {
                    if (info == null) {
                        info = DialerInCallFragment.createArguments(contactInfo.contact, null, null, false, false);
                        Log.debug("HomeActivity", " openCurrentFragmentToShow: currentFragToShow =", currentFragToShow,
                                " new bundle=", info);
                    }
                    fragmentsController.queueFragment(ScreenType.DIALER_INCALL.name(),
                            info, false);                   
                } else if (currentFragToShow == ScreenType.VIDEO_INCALL) {
                    if (info == null && v4bController.getCurrentLocalLine() != null) {
                        info = VideoCallFragment.resumeVideoBundle(contactInfo.contact, 
                                null, null, v4bController.getVideoTypeBySessionId(v4bController.getCurrentLocalLine().getCallId()));
                        Log.debug("HomeActivity", " openCurrentFragmentToShow: currentFragToShow =", currentFragToShow,
                                " new bundle=", info);
                    }
                    fragmentsController.queueFragment(ScreenType.VIDEO_INCALL.name(),
                            info, false);
                } else if (currentFragToShow == ScreenType.CALL_BUG_INTERMEDIATE) {
                    fragmentsController.queueFragment(ScreenType.CALL_BUG_INTERMEDIATE.name(), 
                            info, false);
                }    
            }
        }
    }

    public HomeTab getCurrentTab() {
        return homeController.getCurrentNavTab();
    }

    @Override
    @TargetApi(23)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 8475: below Marshmallow the overlay permission counts as granted, from
        // Marshmallow on Settings.canDrawOverlays decides, and only when granted is the
        // INIT_CALL_BUG broadcast sent.
        if (requestCode == 8475) {
            Log.debug("HomeActivity", ": onActivityResult: SHOW_CALL_BUG_PERMISSION");
            boolean showOverlayContextAccess = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getApplicationContext())) {
                    showOverlayContextAccess = false;
                }
            }
            if (showOverlayContextAccess) {
                Log.debug("HomeActivity", ": onActivityResult: canDrawOverlays: start v4bcallbug init");
                Intent i = new Intent();
                i.setAction("INIT_CALL_BUG");
                getApplicationContext().sendBroadcast(i);
            }
        }  else if (requestCode == 8476) {
            Log.debug("HomeActivity", ": onActivityResult: SHOW_BATTERY_OPTIMIZATION_PERMISSION: resultCode=", resultCode);
            // Request 8476: only a canceled result is acted on, by queueing the doze dialog; any
            // other result does nothing.
            if (resultCode == RESULT_CANCELED) {
                fragmentsController.queueFragment(ScreenType.DIALOG.name(), DialogFragment.dozeMissingArgs(), true);
            }
        } else if (resultCode == RESULT_OK && requestCode == 1122)  {
            homeController.sendServiceBroadcast();
            MessageHistoryController.getInstance().resetConfiguration();
            MessageHistoryController.getInstance().reload(true);
            if (SettingsManager.getInstance().findFragment(ScreenType.CONTACT_PICKER.name()) != null) {
                ContactPickerController.getInstance().refreshContacts();
            }
            if (SettingsManager.getInstance().findFragment(ScreenType.MESSAGE.name()) != null) {
                MessageController.getInstance().refreshViews();
            }
        }
    }
}

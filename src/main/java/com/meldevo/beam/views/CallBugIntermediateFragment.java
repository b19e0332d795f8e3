/*
 * Shows the calls on up to three lines as tappable bubbles plus a main area for the selected
 * line's caller, and lets the user barge into, retrieve or, in resume mode, resume that call. The
 * lifecycle methods build the views and create a CallBugIntermediateController, which draws
 * avatars, badges and labels into them. While resumed, the fragment observes the LineManager for
 * CallLine updates. Each update redraws its bubble, re-lays out the bubbles for the expected line
 * count, and redraws the main area when that line is selected or a refresh is pending. Bubble taps
 * change the controller's selected index, which the action button then reads to choose the call
 * screen to queue; a missing line hides this screen.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.CallBugIntermediateController;
import aa.com.summit.beam.controllers.DialerInCallController;
import aa.com.summit.beam.controllers.LineManager;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.models.CallLine;
import aa.com.summit.beam.models.LineEntry;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.DeviceTypeResolver;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.RoundedImageView;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Two input paths end in the same refresh methods: view clicks on the action button and the three
 * bubbles, and Observer updates carrying CallLine objects from the line manager.
 */
public class CallBugIntermediateFragment extends Fragment implements View.OnClickListener, Observer {
    /**
     * Preference key recording that the entry info dialog has been queued; onStart sets it to true
     * right after queuing, so the dialog appears only once outside resume mode.
     */
    public static String entryDialogShownKey = "IS_ENTRY_DIALOG_SHOWN";
    /**
     * Bundle key for the resume-mode flag, written by createArguments and by onSaveInstanceState;
     * the arguments carrying it are handed to the controller's initFromBundle.
     */
    public static String resumeModeExtra = "EXTRA_RESUME_MODE";

    /**
     * Singleton line manager. This fragment flags its own visibility on it in onCreate and
     * onDestroy, and subscribes to its line updates while resumed.
     */
    private final LineManager sessionManager = LineManager.getInstance();

    /**
     * Device layout type resolved in initUtilities; it must be set before initCallController
     * passes it to setLayoutMode.
     */
    private DeviceType utilities;
    /**
     * Created in onCreateView, so callbacks that use it, such as onStart, onClick and update, rely
     * on onCreateView having already run.
     */
    CallBugIntermediateController callController;

    /**
     * Bubble containers, one per line slot. bindViews makes this fragment their click listener,
     * and refreshLineBubble stores the CallLine shown in each slot as the view tag.
     */
    public FrameLayout lineOneView;
    public FrameLayout lineTwoView;
    public FrameLayout lineThreeView;

    private TextView displayName;
    private RoundedImageView avatar;
    private TextView avatarInitials;
    private RelativeLayout confAvatar;
    private ImageView fullPicture;
    private TextView phoneType;
    private TextView lineText;
    private ImageView bargeRetrieveButton;
    private TextView bargeRetrieveText;
    private RelativeLayout mainArea;
    private RelativeLayout lineBubbleArea;
    private RelativeLayout headerLayout;
    private ImageView lineOneAvatar;
    private TextView lineOneAvatarInitial;
    private RelativeLayout lineOneConfAvatar;
    private TextView lineOneBadge;
    private RelativeLayout lineOneSubtitle;
    private TextView lineOneDisplayName;
    private RelativeLayout lineOnePhoneTypeLayout;
    private TextView lineOnePhoneType;
    private TextView lineOneCallQuality;
    private TextView lineOneCallDuration;
    private View lineOneSep1;
    private View lineOneSeparatorHd;
    private ImageView lineOneBackground;
    private ImageView lineTwoAvatar;
    private TextView lineTwoAvatarInitial;
    private RelativeLayout lineTwoConfAvatar;
    private TextView lineTwoBadge;
    private RelativeLayout lineTwoSubtitle;
    private TextView lineTwoDisplayName;
    private RelativeLayout lineTwoPhoneTypeLayout;
    private TextView lineTwoPhoneType;
    private TextView lineTwoCallQuality;
    private TextView lineTwoCallDuration;
    private View lineTwoSep1;
    private View lineTwoSeparatorHd;
    private ImageView lineTwoBackground;
    private ImageView lineThreeAvatar;
    private TextView lineThreeAvatarInitial;
    private RelativeLayout lineThreeConfAvatar;
    private TextView lineThreeBadge;
    private RelativeLayout lineThreeSubtitle;
    private TextView lineThreeDisplayName;
    private RelativeLayout lineThreePhoneTypeLayout;
    private TextView lineThreePhoneType;
    private TextView lineThreeCallQuality;
    private TextView lineThreeCallDuration;
    private View lineThreeSep1;
    private View lineThreeSeparatorHd;
    private ImageView lineThreeBackground;

    /**
     * Line count last applied by refreshBubbleVisibility. Starting at -1, which no real count
     * matches, forces the first call to lay out the bubbles.
     */
    private int lastVisibleLines = -1;
    /**
     * Raised on each resume so the first CallLine update afterwards redraws the main area even
     * when that line is not selected; update clears it after that redraw.
     */
    private boolean refreshPending;

    /**
     * Builds arguments for newInstance. When resumeMode is true, the action button takes the
     * resume path and onStart skips the entry dialog.
     */
    public static Bundle createArguments(boolean resumeMode) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(resumeModeExtra, resumeMode);
        return arguments;
    }

    /**
     * Attaches the arguments before the fragment is shown, so getArguments returns them when
     * initCallController hands them to the controller.
     */
    public static CallBugIntermediateFragment newInstance(Bundle arguments) {
        CallBugIntermediateFragment aaCallBugIntermediateFragment = new CallBugIntermediateFragment();
        aaCallBugIntermediateFragment.setArguments(arguments);
        return aaCallBugIntermediateFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the reset in onDestroy, so the manager sees the flag as true for the whole
        // lifetime of this fragment instance.
        sessionManager.setBargeIntermediateVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.log(new Object[]{"CallBugIntermediateFragment", " : onCreateView"});

        // Initialize layout
        View aaLayout = inflater.inflate(R.layout.aa_call_bug_intermediate_fragment, container, false);
        // Order matters here. Utilities must exist before setLayoutMode; the view fields must be
        // bound before the controller receives this view and shows the selected line; and
        // bindBubbleBackgrounds needs both the controller and the background views.
        initUtilities();
        bindViews(aaLayout);
        initCallController();
        bindBubbleBackgrounds();

        return aaLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the controller's current resume flag under the same key that createArguments
        // uses.
        outState.putBoolean(resumeModeExtra, callController.isResumeMode());
    }

    private void initUtilities() {
        utilities = DeviceTypeResolver.getDeviceType(getActivity());
    }

    private void bindBubbleBackgrounds() {
        // Hides the three bubble background views through the controller; it needs both
        // callController and the bound views, which is why it runs last in onCreateView.
        callController.hideViews(lineOneBackground, lineTwoBackground, lineThreeBackground);
    }

    private void initCallController() {
        callController = new CallBugIntermediateController();
        callController.setActivity(getActivity());
        callController.setView(this);
        callController.setLayoutMode(this.utilities);
        // The controller receives its activity, view and layout mode before its helper is
        // initialised, then reads the arguments, and only then shows the selected line.
        callController.initHelper();
        callController.initFromBundle(getArguments());
        callController.showSelectedLine();
    }



    /**
     * Caches every widget of the inflated layout in fields, so the refresh methods can pass them
     * to the controller without repeated lookups.
     */
    private void bindViews(View view) {
        displayName = (TextView) view.findViewById(R.id.display_name_textview);
        avatar = view.findViewById(R.id.avatar);
        avatarInitials = view.findViewById(R.id.avatar_initials);
        confAvatar = view.findViewById(R.id.conf_avatar);
        fullPicture = view.findViewById(R.id.dialer_full_picture);
        phoneType = view.findViewById(R.id.phone_type);
        lineText = view.findViewById(R.id.line_text);
        bargeRetrieveText = (TextView) view.findViewById(R.id.barge_retrieve_text);
        bargeRetrieveButton = (ImageView) view.findViewById(R.id.barge_retrieve_button);
        // The action button and the three bubbles share onClick, which tells them apart by view
        // id.
        bargeRetrieveButton.setOnClickListener(this);

        headerLayout = view.findViewById(R.id.header_layout);

        mainArea = view.findViewById(R.id.dialer_main_area);
        lineOneView = (FrameLayout) view.findViewById(R.id.line_one_view);
        lineOneAvatar = view.findViewById(R.id.line_one_avatar);
        lineOneAvatarInitial = view.findViewById(R.id.line_one_avatar_initial);
        lineOneConfAvatar = view.findViewById(R.id.line_one_conf_avatar);
        lineOneBadge = (TextView) view.findViewById(R.id.line_one_badge);
        lineOneSubtitle = (RelativeLayout) view.findViewById(R.id.line_one_subtitle);

        lineOneDisplayName = view.findViewById(R.id.line_one_display_name_textview);
        lineOnePhoneTypeLayout = (RelativeLayout) view.findViewById(R.id.line_one_phone_type_layout);
        lineOnePhoneType = (TextView) view.findViewById(R.id.line_one_phone_type);
        lineOneCallQuality = (TextView) view.findViewById(R.id.line_one_call_quality_type);
        lineOneCallDuration = (TextView) view.findViewById(R.id.line_one_dialer_call_duration);
        lineOneSep1 = view.findViewById(R.id.line_one_sep1);
        lineOneSeparatorHd = view.findViewById(R.id.line_one_separator_hd);
        lineOneBackground = view.findViewById(R.id.line_one_background_view);

        lineTwoView = (FrameLayout) view.findViewById(R.id.line_two_view);
        lineTwoAvatar = view.findViewById(R.id.line_two_avatar);
        lineTwoAvatarInitial = view.findViewById(R.id.line_two_avatar_initial);
        lineTwoConfAvatar = view.findViewById(R.id.line_two_conf_avatar);
        lineTwoBadge = (TextView) view.findViewById(R.id.line_two_badge);
        lineTwoSubtitle = (RelativeLayout) view.findViewById(R.id.line_two_subtitle);
        lineTwoDisplayName = view.findViewById(R.id.line_two_display_name_textview);
        lineTwoPhoneTypeLayout = (RelativeLayout) view.findViewById(R.id.line_two_phone_type_layout);
        lineTwoPhoneType = (TextView) view.findViewById(R.id.line_two_phone_type);
        lineTwoCallQuality = (TextView) view.findViewById(R.id.line_two_call_quality_type);
        lineTwoCallDuration = (TextView) view.findViewById(R.id.line_two_dialer_call_duration);
        lineTwoSep1 = view.findViewById(R.id.line_two_sep1);
        lineTwoSeparatorHd = view.findViewById(R.id.line_two_separator_hd);
        lineTwoBackground = view.findViewById(R.id.line_two_background_view);

        lineThreeView = (FrameLayout) view.findViewById(R.id.line_three_view);
        lineThreeAvatar = view.findViewById(R.id.line_three_avatar);
        lineThreeAvatarInitial = view.findViewById(R.id.line_three_avatar_initial);
        lineThreeConfAvatar = view.findViewById(R.id.line_three_conf_avatar);
        lineThreeBadge = (TextView) view.findViewById(R.id.line_three_badge);
        lineThreeSubtitle = (RelativeLayout) view.findViewById(R.id.line_three_subtitle);
        lineThreeDisplayName = view.findViewById(R.id.line_three_display_name_textview);
        lineThreePhoneTypeLayout = (RelativeLayout) view.findViewById(R.id.line_three_phone_type_layout);
        lineThreePhoneType = (TextView) view.findViewById(R.id.line_three_phone_type);
        lineThreeCallQuality = (TextView) view.findViewById(R.id.line_three_call_quality_type);
        lineThreeCallDuration = (TextView) view.findViewById(R.id.line_three_dialer_call_duration);
        lineThreeSep1 = view.findViewById(R.id.line_three_sep1);
        lineThreeSeparatorHd = view.findViewById(R.id.line_three_separator_hd);
        lineThreeBackground = view.findViewById(R.id.line_three_background_view);
        lineBubbleArea = (RelativeLayout) view.findViewById(R.id.line_bubble_area);

        lineOneView.setOnClickListener(this);
        lineTwoView.setOnClickListener(this);
        lineThreeView.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.logMessage(new Object[]{"CallBugIntermediateFragment", " : onStart"});


        // The info dialog is queued only when the preference is still false and the screen is not
        // resuming a call. Setting the preference right afterwards makes it a one-time message.
        if (!PreferencesController.getBooleanPreference(getActivity(), entryDialogShownKey, false) && !callController.isResumeMode()) {
            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(),
                    DialogFragment.dismissInfoArgs(R.string.intermediate_dialog_info, R.drawable.aa_info_green_icon), true);
            PreferencesController.setPreference(getActivity(), entryDialogShownKey, true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.logMessage(new Object[]{"CallBugIntermediateFragment", " : onResume"});
        // Observation depends on the device connection: without a connection the fragment is not
        // registered, so update is not called for it.
        if (DeviceController.isConnected()) {
            sessionManager.addLineObserver(this);
        }
        // Raised before the refresh is requested, so the next CallLine update that arrives
        // repaints the main area as well as its bubble.
        refreshPending = true;
        sessionManager.forceScaRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.logMessage(new Object[]{"CallBugIntermediateFragment", " : onPause"});
        // Mirrors the connection check in onResume, so line updates stop while the fragment is
        // paused.
        if (DeviceController.isConnected()) {
            sessionManager.removeLineObservers();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.logMessage(new Object[]{"CallBugIntermediateFragment", " : onStop"});
    }

    @Override
    public void onClick(View view) {
        // The tag is read up front because, for the bubbles, it holds the CallLine that
        // refreshLineBubble stored there.
        int viewId = view.getId();
        Object object = view.getTag();

        Log.logMessage(new Object[]{"CallBugIntermediateFragment", " : onClick"});
        // Action button: the selected line index picks the CallLine from the controller, and if
        // there is no line the screen is closed.
        if (viewId == R.id.barge_retrieve_button) {
            Log.log(new Object[]{"CallBugIntermediateFragment", ": onClick: selectedLineIndex=", callController.getSelectedLineIndex()});
            CallLine v4BLine = callController.getLine(callController.getSelectedLineIndex());
            Log.log(new Object[]{"CallBugIntermediateFragment", ": onClick: selectedV4BLine=", v4BLine});
            // This braceless if pairs with the final else below, which handles a null line. The
            // inner if/else chooses between the resume path and the barge/retrieve path.
            if (v4BLine != null)
                if (callController.isResumeMode() && sessionManager.getCurrentLocalLine() != null) {
                    Log.log(new Object[]{"CallBugIntermediateFragment", ": onClick: currentLine.callId=", sessionManager.getCurrentLocalLine().getCallId(), ", selectedV4BLine.callId=", v4BLine.getCallId()});
                    // Resuming goes to the video screen only when the selected line is the current
                    // local call (same non-null call id) and that call has video active. Every
                    // other case resumes in the dialer.
                    if (v4BLine.getCallId() != null && sessionManager.getCurrentLocalLine().getCallId() != null && v4BLine.getCallId().equals(sessionManager.getCurrentLocalLine().getCallId()) && sessionManager.getCurrentLocalLine().isVideoActive()) {
                        // The video resume bundle takes the current local line's entry and a video
                        // type looked up by that line's call id.
                        Bundle resumeData = VideoCallFragment.resumeVideoBundle(sessionManager.getCurrentLocalLine().getEntry(), null, null, sessionManager.getVideoTypeBySessionId(sessionManager.getCurrentLocalLine().getCallId()));
                        openVideoCall(resumeData);
                    } else {
                        // The dialer controller is switched to the line's display index before the
                        // dialer screen is queued with the line's entry.
                        DialerInCallController.getInstance().switchLine(v4BLine.getDisplayLineIndex() );
                        Bundle resumeData = DialerInCallFragment.createArguments(v4BLine.getEntry(), null, null, false, false);
                        openDialerCall(resumeData);
                    }
                } else {
                    Log.log(new Object[]{"CallBugIntermediateFragment", ": onClick: selectedV4BLine.state=", v4BLine.getState()});
                    // In state 5, the call is barged only when the controller is enabled;
                    // otherwise a dialog with the barge-unavailable message is queued. State 6
                    // barges without that check, and any other state does nothing.
                    if (v4BLine.getState() == 5) {
                        if (callController.isEnabled()) {
                            callController.bargeInCall(v4BLine);
                        } else {
                            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(),
                                    DialogFragment.dismissInfoArgs(R.string.intermediate_barge_unavailable, R.drawable.aa_alert_orange_icon), true);
                        }
                    } else if (v4BLine.getState() == 6) {
                        callController.bargeInCall(v4BLine);
                    }
                }
            else {
                Log.log(new Object[]{"CallBugIntermediateFragment", ": onClick: selectedV4BLine is null with selectedlineindex=", callController.getSelectedLineIndex()});
                finishCallBug();
            }
        } else if (viewId == R.id.line_one_view) {
            // Each bubble tap sets the 1-based selected index before the redraw, so the redraw
            // highlights the tapped line. For example, tapping the second bubble sets index 2, and
            // bubbles 1 to N are redrawn with only bubble 2 selected.
            callController.setSelectedLineIndex(1);
            refreshTaggedLine(object);
        } else if (viewId == R.id.line_two_view) {
            callController.setSelectedLineIndex(2);
            refreshTaggedLine(object);
        } else if (viewId == R.id.line_three_view) {
            callController.setSelectedLineIndex(3);
            refreshTaggedLine(object);
        }

    }

    /**
     * Hides this screen, then queues the video in-call screen with the given resume bundle.
     */
    public void openVideoCall(Bundle resumeData) {
        // hide this fragment
        HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.CALL_BUG_INTERMEDIATE.name(), false);
        // open the video in call screen fragment.
        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.VIDEO_INCALL.name(), resumeData, true);
    }

    /**
     * Same sequence as openVideoCall, but it queues the dialer in-call screen.
     */
    public void openDialerCall(Bundle resumeData) {
        // hide this fragment
        HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.CALL_BUG_INTERMEDIATE.name(), false);
        // open the dialer in call screen fragment.
        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), resumeData, true);
    }

    /**
     * Only a CallLine tag triggers a redraw. A bubble whose tag was never set leaves the views
     * unchanged, even though onClick has already moved the selected index. Any exception is
     * printed and swallowed.
     */
    private void refreshTaggedLine(Object object) {
        try {
            if (object instanceof CallLine) {
                CallLine taggedLine = (CallLine) object;
                refreshLineBubbles(taggedLine, true, null, false);
                refreshDisplayContent(taggedLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With allLines true, redraws bubbles 1 up to the expected line count and marks the one
     * matching the selected index. Lines come from callLines (element i-1) when allBoolean is set,
     * otherwise from the controller. With allLines false, only v4BLine is redrawn at its display
     * index. Both paths then apply the bubble layout, except that a null v4BLine closes the screen
     * and returns first.
     */
    private void refreshLineBubbles(CallLine v4BLine, boolean allLines, ArrayList<CallLine> callLines, boolean allBoolean) {
        // The expected line count from the manager decides both how many bubbles are drawn and
        // which layout refreshBubbleVisibility applies.
        int maxLines = sessionManager.getExpectedLineCount();
        Log.log(new Object[]{"CallBugIntermediateFragment", ": refreshLineBubbleViews: iterate=" + allLines, ", selectedLineIndex=", callController.getSelectedLineIndex(), ", lineVisible=", maxLines});
        if (allLines) {
            // Example: with 3 expected lines and selected index 2, bubbles 1, 2 and 3 are redrawn,
            // and only bubble 2 gets selected set to true.
            for (int i = 1; i <= maxLines; i++) {
                boolean selected = false;
                if (callController.getSelectedLineIndex() == i) {
                    selected = true;
                }
                if (allBoolean) {
                    // When allBoolean is set, callLines must hold at least maxLines entries.
                    refreshLineBubble(callLines.get(i - 1), i, selected);
                } else {
                    refreshLineBubble(callController.getLine(i), i, selected);
                }
            }
        } else {
            if (v4BLine == null) {
                Log.log(new Object[]{"CallBugIntermediateFragment", ": refreshLineBubbleViews: v4BLine is NULL! Finishing"});
                finishCallBug();
                return;
            } else {
                boolean curSelected = callController.isLineSelected(v4BLine);
                refreshLineBubble(v4BLine, v4BLine.getDisplayLineIndex(), curSelected);
            }
        }
        refreshBubbleVisibility(maxLines);
    }

    /**
     * Lays out the bubbles for the given count and does nothing when it equals the last applied
     * count. Counts 0 and 1 both show the header and hide every bubble. Counts 2 and 3 make the
     * header INVISIBLE, which keeps its space, and show that many bubbles with their subtitles and
     * badges.
     */
    private void refreshBubbleVisibility(int lineVisible) {
        Log.log(new Object[]{"CallBugIntermediateFragment", ": refreshLineBubbleVisibility: lineVisible=", lineVisible, ", lastNumberOfVisibleLine=", lastVisibleLines});
        if (lastVisibleLines != lineVisible) {
            if (lineVisible == 0) {
                headerLayout.setVisibility(View.VISIBLE);
                lineBubbleArea.setVisibility(View.GONE);
                lineOneView.setVisibility(View.GONE);
                lineOneSubtitle.setVisibility(View.GONE);
                lineOneBadge.setVisibility(View.GONE);
                lineTwoView.setVisibility(View.GONE);
                lineTwoSubtitle.setVisibility(View.GONE);
                lineTwoBadge.setVisibility(View.GONE);
                lineThreeView.setVisibility(View.GONE);
                lineThreeSubtitle.setVisibility(View.GONE);
                lineThreeBadge.setVisibility(View.GONE);
            } else if (lineVisible == 1) {
                headerLayout.setVisibility(View.VISIBLE);
                lineBubbleArea.setVisibility(View.GONE);
                lineOneView.setVisibility(View.GONE);
                lineOneSubtitle.setVisibility(View.GONE);
                lineOneBadge.setVisibility(View.GONE);
                lineTwoView.setVisibility(View.GONE);
                lineTwoSubtitle.setVisibility(View.GONE);
                lineTwoBadge.setVisibility(View.GONE);
                lineThreeView.setVisibility(View.GONE);
                lineThreeSubtitle.setVisibility(View.GONE);
                lineThreeBadge.setVisibility(View.GONE);
            } else if (lineVisible == 2) {
                headerLayout.setVisibility(View.INVISIBLE);
                lineBubbleArea.setVisibility(View.VISIBLE);
                lineThreeView.setVisibility(View.GONE);
                lineThreeSubtitle.setVisibility(View.GONE);
                lineThreeBadge.setVisibility(View.GONE);
                lineOneView.setVisibility(View.VISIBLE);
                lineOneSubtitle.setVisibility(View.VISIBLE);
                lineOneBadge.setVisibility(View.VISIBLE);
                lineTwoView.setVisibility(View.VISIBLE);
                lineTwoSubtitle.setVisibility(View.VISIBLE);
                lineTwoBadge.setVisibility(View.VISIBLE);

                // The 22dp top margin is converted with the display density; for example, it
                // becomes 44px at density 2.0.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());
                int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.two_line_avatar_margin);

                // Two bubbles: line one is pinned left and line two pinned right, each inset by
                // two_line_avatar_margin. CENTER_HORIZONTAL is removed from line two because the
                // three-line branch adds it to the same params.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineOneView.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(horizontalMargin, px, 0, 0);
                lineOneView.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) lineTwoView.getLayoutParams();
                params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(0, px, horizontalMargin, 0);
                lineTwoView.setLayoutParams(params);
            } else if (lineVisible == 3) {
                headerLayout.setVisibility(View.INVISIBLE);
                lineBubbleArea.setVisibility(View.VISIBLE);
                lineOneView.setVisibility(View.VISIBLE);
                lineOneSubtitle.setVisibility(View.VISIBLE);
                lineOneBadge.setVisibility(View.VISIBLE);
                lineTwoView.setVisibility(View.VISIBLE);
                lineTwoSubtitle.setVisibility(View.VISIBLE);
                lineTwoBadge.setVisibility(View.VISIBLE);
                lineThreeView.setVisibility(View.VISIBLE);
                lineThreeSubtitle.setVisibility(View.VISIBLE);
                lineThreeBadge.setVisibility(View.VISIBLE);

                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());
                int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.three_line_avatar_margin);

                // Three bubbles: line one left, line two centred, line three right, with the outer
                // two inset by three_line_avatar_margin. ALIGN_PARENT_RIGHT is removed from line
                // two because the two-line branch adds it.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineOneView.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(horizontalMargin, px, 0, 0);
                lineOneView.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) lineTwoView.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.setMargins(0, px, 0, 0);
                lineTwoView.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) lineThreeView.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(0, px, horizontalMargin, 0);
                lineThreeView.setLayoutParams(params);


            }

        }
        // Recorded even for counts above 3, which change nothing above, so a repeated call with
        // the same count is skipped.
        lastVisibleLines = lineVisible;
    }

    /**
     * Fills one bubble slot (1 to 3) through the controller and stores the line as the slot's tag
     * for onClick. A null line closes the screen, and a slot number outside 1 to 3 is ignored.
     */
    private void refreshLineBubble(CallLine v4BLine, int visibleBubbleLine, boolean isLineSelected) {
        Log.log(new Object[]{"CallBugIntermediateFragment", ": refreshLineBubbleView: visibleBubbleLine=", visibleBubbleLine, ", isSelected=", isLineSelected, ", v4BLine=", v4BLine});
        if (v4BLine == null) {
            Log.log(new Object[]{"CallBugIntermediateFragment", ": refreshLineBubbleView: v4BLine is NULL! Finishing"});
            finishCallBug();
        } else if (visibleBubbleLine == 1) {
            callController.showLineAvatar(v4BLine, lineOneAvatar, lineOneAvatarInitial, lineOneConfAvatar, isLineSelected);
            callController.setLineBadge(v4BLine, lineOneBadge);
            callController.setLineDisplay(v4BLine, lineOneDisplayName, lineOnePhoneTypeLayout, lineOnePhoneType, lineOneCallDuration, lineOneCallQuality, lineOneSep1, lineOneSeparatorHd);
            lineOneView.setTag(v4BLine);
        } else if (visibleBubbleLine == 2) {
            callController.showLineAvatar(v4BLine, lineTwoAvatar, lineTwoAvatarInitial, lineTwoConfAvatar, isLineSelected);
            callController.setLineBadge(v4BLine, lineTwoBadge);
            callController.setLineDisplay(v4BLine, lineTwoDisplayName, lineTwoPhoneTypeLayout, lineTwoPhoneType, lineTwoCallDuration, lineTwoCallQuality, lineTwoSep1, lineTwoSeparatorHd);
            lineTwoView.setTag(v4BLine);
        } else if (visibleBubbleLine == 3) {
            callController.showLineAvatar(v4BLine, lineThreeAvatar, lineThreeAvatarInitial, lineThreeConfAvatar, isLineSelected);
            callController.setLineBadge(v4BLine, lineThreeBadge);
            callController.setLineDisplay(v4BLine, lineThreeDisplayName, lineThreePhoneTypeLayout, lineThreePhoneType, lineThreeCallDuration, lineThreeCallQuality, lineThreeSep1, lineThreeSeparatorHd);
            lineThreeView.setTag(v4BLine);
        }
    }

    /**
     * Redraws the main area for one line. Conference lines show the conference title, get an
     * avatar with no entry, and hide the phone type. Other lines need a LineEntry; when it is
     * null, only the phone type visibility changes. The line-in-use text shows the selected index,
     * and the action button label is refreshed in both cases.
     */
    private void refreshDisplayContent(CallLine v4BLine) {
        try {
            if (v4BLine.isConference()) {
                Log.log(new Object[]{"CallBugIntermediateFragment", ": refreshDisplayContent: isConf"});
                displayName.setText(getContext().getString(R.string.dialer_incall_conference));
                lineText.setText(getString(R.string.intermediate_call_line_in_use, callController.getSelectedLineIndex()));
                callController.showCallerAvatar(null, avatar, avatarInitials, confAvatar, fullPicture, mainArea, v4BLine.isConference());
                phoneType.setVisibility(View.GONE);
            } else {
                phoneType.setVisibility(View.VISIBLE);
                LineEntry lineEntry = v4BLine.getEntry();
                if (lineEntry != null){
                    displayName.setText(lineEntry.displayName);
                    callController.setPhoneType(phoneType, lineEntry);
                    callController.showCallerAvatar(lineEntry, avatar, avatarInitials, confAvatar, fullPicture, mainArea, v4BLine.isConference());
                    lineText.setText(getString(R.string.intermediate_call_line_in_use, callController.getSelectedLineIndex()));
                    Log.log(new Object[]{"CallBugIntermediateFragment", ": refreshDisplayContent: name=", lineEntry.displayName});
                } else {
                    Log.log(new Object[]{"CallBugIntermediateFragment", ": refreshDisplayContent: lineEntry is null!"});
                }

            }
            refreshBargeButton(v4BLine);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In resume mode, the label depends on whether video is active. Otherwise state 5 gives the
     * barge label and state 6 the retrieve label, and any other state keeps the previous text.
     */
    private void refreshBargeButton(CallLine v4bLine) {
        Log.log(new Object[]{"CallBugIntermediateFragment", ": refreshBargeRetrieveButton: state=", v4bLine.getState(), ", isResumeMode=", callController.isResumeMode()});
        if (callController.isResumeMode()) {
            if (v4bLine.isVideoActive()) {
                bargeRetrieveText.setText(getActivity().getString(R.string.intermediate_button_resume_video));
            } else {
                bargeRetrieveText.setText(getActivity().getString(R.string.intermediate_button_resume_audio));
            }
        } else {
            if (v4bLine.getState() == 5) {
                bargeRetrieveText.setText(getString(R.string.incoming_call_barge));
            } else if (v4bLine.getState() == 6) {
                bargeRetrieveText.setText(getString(R.string.intermediate_retrieve_call));
            }
        }
    }

    /**
     * Observer callback from the line manager, where data that is not a CallLine is ignored. A
     * line in state 0 with no entry closes the screen. Any other line redraws its bubble, and also
     * the main area when it is selected or a refresh is pending since onResume.
     */
    @Override
    public void update(Observable observable, Object data) {
        try {
            if (data instanceof CallLine) {
                CallLine receivedLine = (CallLine) data;
                Log.log(new Object[]{"CallBugIntermediateFragment", ": update: "});
                if (receivedLine.getState() == 0 && receivedLine.getEntry() == null) {
                    finishCallBug();
                } else {
                    refreshLineBubbles(receivedLine, false, null, false);
                    //Update the details when the fragment is resuming or the line is the selected one.
                    if(refreshPending || callController.isLineSelected(receivedLine)) {
                        refreshDisplayContent(receivedLine);
                        refreshPending = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag set in onCreate.
        sessionManager.setBargeIntermediateVisible(false);
    }

    /**
     * Hides this screen through the home fragment controller. It is called when a needed line is
     * null, or when update receives a line in state 0 with no entry.
     */
    private void finishCallBug() {
        Log.log(new Object[]{"CallBugIntermediateFragment", ": finish"});
        HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.CALL_BUG_INTERMEDIATE.name(), false);
    }


}

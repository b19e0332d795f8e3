/*
 * Shows the call history list on the home screen. onCreateView binds a RecyclerView with a linear
 * layout, an endless scroll listener and a touch helper, builds the adapter over the AvatarLoader
 * singleton's entries, and hands all of these to that loader. onResume reloads the current page
 * and registers a content observer; onPause unregisters it and dismisses any open popup. A long
 * press opens a ListPopupWindow whose options depend on the entry, and onItemClick maps the
 * clicked option back to an action through menuType and the two stored indexes.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.adapter.CallHistoryAdapter;
import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.controllers.AvatarLoader;
import aa.com.summit.beam.observers.CallLogObserver;
import aa.com.summit.beam.listeners.EndlessCallHistoryScrollListener;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.CallHistoryItemTouchHelper;
import aa.com.summit.beam.viewhelper.CallHistoryItemTouchHelper.OnListItemClickListener;
import oblafen.callhistory.BadgeCounter;
import oblafen.contacts.BroadworksClient;
import oblafen.calllog.CallLogEntry;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.List;

/*
 * Call log Screen. Home Screen Subcomponent
 */
public class CallHistoryFragment extends Fragment implements OnListItemClickListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Built in setupAdapter over the loader's entries and also handed to the loader, so refreshes
     * made there reach this list.
     */
    private CallHistoryAdapter adapter;
    /**
     * Holds the current page; onResume reloads that page, and the same instance goes to the
     * content observer and to the loader.
     */
    private EndlessCallHistoryScrollListener scrollListener;
    private RecyclerView callLogList;
    private View alertBanner;
    private LinearLayoutManager layoutManager;
    private View loadingView;
    /**
     * Must exist before setupAdapter runs, because the adapter receives it; bindViews creates it
     * first.
     */
    private CallHistoryItemTouchHelper touchHelper;
    /**
     * Row view of the last long press, slid out when Delete is chosen.
     */
    View pressedView;
    private CallLogObserver observer;
    /**
     * Set true in onCreateView; other classes read and change it through setReady and isReady.
     */
    private boolean ready;
    private boolean refreshPending;

    //0 - Only "Delete" option, 1 - "Send message" + "Delete" options, 2 - "Send message" + "Add Contact" + "Delete" options
    private int menuType = 2;
    /**
     * 1 when the menu shows Add Contact at position 1, otherwise -1, so position 1 is then treated
     * as Delete or ignored.
     */
    private int addContactIndex = 1;
    /**
     * 0 when Send message is the first option; -2 for the delete-only menu, so a tap on position 0
     * there falls through to Delete.
     */
    private int sendMessageIndex = 0;

    /**
     * Adapter position of the entry that was long-pressed, used by every popup action.
     */
    int pressedPosition = 0;

    /**
     * Reference to the popup opened by a long press; a new popup is only created while this is
     * null.
     */
    ListPopupWindow popupWindow = null;

    /**
     * Shared singleton that holds the entries and performs open, message, contact and slide-out
     * actions for this fragment.
     */
    final AvatarLoader controller = AvatarLoader.getInstance();
    /**
     * Created with the constructing thread's looper and used to post ShowViewRunnable 500 ms after
     * a delete starts.
     */
    private Handler handler = new Handler();

    public static CallHistoryFragment newInstance(){
        return new CallHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log("CallHistoryFragment", " onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.log("CallHistoryFragment", " onCreateView");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.aa_call_history_fragment, container, false);
        // The order of the following calls matters: bindViews creates the scroll listener and
        // touch helper that setupAdapter and initObservers use, and setupAdapter creates the
        // adapter that attachViews passes on.
        ready = true;
        bindViews(view);
        this.setupAdapter();
        this.attachViews();
        this.initObservers();
        return view;
    }

    private void initObservers(){
        Log.log("CallHistoryFragment", " initDBObservers ");
        // Only created here; it is attached to content URIs in onResume and detached in onPause.
        observer = new CallLogObserver(this, new Handler(), scrollListener);
    }

    public void reloadCalls(int page){
        // Clears the loader's calls and refills them for the given page, using the loader's
        // current search text and filter.
        controller.resetCalls();
        controller.fillCallHistoryList(getActivity(), controller.getSearchText(), controller.getFilter(), page, false);
    }

    /**
     * Binds all the views in this View.
     * @param view The view of this View.
     */
    public void bindViews(View view){
        callLogList = (RecyclerView) view.findViewById(R.id.call_log_list);
        loadingView = view.findViewById(R.id.loading_view);
        alertBanner = view.findViewById(R.id.alert_banner_1x);
        // A tap on the banner goes to onClick, which queues the 1x coverage dialog again.
        alertBanner.setOnClickListener(this);

		/*
         * use this setting to improve performance if you know that changes in content 
		 * do not change the layout size of the RecyclerView
		 */
        callLogList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        callLogList.setLayoutManager(layoutManager);

        //Listeners on the list
        scrollListener = new EndlessCallHistoryScrollListener(getActivity(), this, layoutManager);
        // Both listeners watch scrolling; the touch helper calls this fragment back for clicks,
        // long clicks and scroll state through OnListItemClickListener.
        callLogList.addOnScrollListener(scrollListener);
        touchHelper = new CallHistoryItemTouchHelper(getActivity(), callLogList, this);
        callLogList.addOnScrollListener(touchHelper);
    }

    /**
     * Create an adapter and set it to CallLogList.
     */
    public void setupAdapter(){
        adapter = new CallHistoryAdapter(getActivity(), controller.getEntries(), touchHelper);

        callLogList.setAdapter(adapter);
        com.headers.decoration.HeaderItemDecoration decor = new com.headers.decoration.HeaderItemDecoration(adapter);
        // The same decoration instance is handed to the data observer registered next.
        callLogList.addItemDecoration(decor);
        adapter.registerAdapterDataObserver(new AdapterChangeObserver(this,decor));
    }

    /**
     * Attach stuff to controller interfaces. Now controller can work with these stuff.
     */
    public void attachViews(){
        // Because the loader is a singleton, each new view creation rebinds it to this fragment's
        // activity, adapter, list, listener and banner.
        controller.setActivity(getActivity());
        controller.init();
        controller.setAdapter(adapter);
        controller.setRecyclerView(callLogList);
        controller.setScrollListener(scrollListener);
        controller.setAlertBanner(alertBanner);
        controller.setFragment(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.log("CallHistoryFragment", " onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.log("CallHistoryFragment", " onStart");
        super.onStart();

        BeamApp app = BeamApp.getInstance();
        // The dialog is wanted only when the app instance exists, the app is not OTT and the
        // device is on 1x coverage.
        boolean should1xScreenBeDisplayed = app != null && app.isNotOtt() && AvatarUtils.isOn1xCoverage(getActivity());

        boolean is1xCoverageDialogShown = PreferencesController.getBooleanPreference(getActivity(),
                                                    "IS_1X_COVERAGE_DIALOG_SHOWN", false);

        // The preference is written after the dialog is queued, so the dialog appears at most once
        // until that preference is cleared.
        if (!is1xCoverageDialogShown && should1xScreenBeDisplayed) {
            final Bundle newDialogInstance = com.meldevo.beam.views.DialogFragment.dismissInfoArgs(R.string.home_screen_1x_dialog_text, R.drawable.aa_alert_orange_icon);

            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), newDialogInstance, true);

            PreferencesController.setPreference(getActivity(), "IS_1X_COVERAGE_DIALOG_SHOWN", true);
        }
    }

    @Override
    public void onResume(){
        Log.log("CallHistoryFragment", " onResume");
        super.onResume();

        // Reloads the page the scroll listener has reached, then starts listening; onPause undoes
        // the registration.
        this.reloadCalls(scrollListener.getPage());
        this.registerObservers();
        controller.updateCoverageBanner();
    }

    @Override
    public void onPause() {
        Log.log("CallHistoryFragment", " onPause");
        super.onPause();

        this.unregisterObservers();
        // An open context menu does not survive pausing.
        if(popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
    }

    @Override
    public void onDestroyView() {
        Log.log("CallHistoryFragment", " onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.log("CallHistoryFragment", " onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.log("CallHistoryFragment", " onDetach");
        super.onDetach();

    }

    /**
     * Handles a click on a call log item.
     * @param view Selected view.
     * @param position Position of view.
     */
    @Override
    public void onListItemClick(View view, int position) {
        Log.log("CallHistoryFragment", " : onListItemClick: position=",position);
        try {
            Object tag = view.getTag();
            // A row tagged with the "tempTag" literal stands for the active call and reopens it;
            // any other row opens the log entry at that position.
            if(tag == "tempTag") {
                ((HomeActivity)getActivity()).openActiveCall();
            } else{
                controller.openItem(position);
            }

            // Any exception here, including the cast to HomeActivity, is swallowed, so the popup
            // and list refresh are then skipped.
            dismissPopup();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void onListItemQuickActionClick(View view, int position) {
        Log.log("CallHistoryFragment", " : onListItemQuickActionClick: position=",position);
        controller.sendMessage(position);
        dismissPopup();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListScrollStateChange(RecyclerView list, int state) {
        //Dismiss popup window on list scrolling
        if(state != RecyclerView.SCROLL_STATE_IDLE) {
            dismissPopup();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On long click show context menu.
     * @param view item view.
     * @param position item position.
     * @param x x touch coordinate
     * @param y y touch coordinate
     */
    @Override
    public void onListItemLongClick(final View view, int position, float x, float y) {
        Log.log("CallHistoryFragment", " : onListItemLongClick: position=",position,", x=",x,", y=",y);
        // The negative half row height is the base vertical offset; for example, a 200 px row
        // gives -100, and the three-option menu then subtracts a further 65 dp.
        final int height = -view.getHeight()/2;
        this.pressedPosition = position;
        this.pressedView = view;

        //Don't show if there is the same popup window
        if(popupWindow == null) {
            // A missing entry, such as a stale position, means no popup is shown.
            CallLogEntry entry = controller.getEntry(position);

            if (entry != null) {
                //Create Popup Window
                ListPopupWindow popupWindow = new ListPopupWindow(getActivity());
                //Set anchor view as list item
                popupWindow.setAnchorView(view);

                final int horizontalOffset = 20;
                int horizontalOffsetInPixel = AvatarUtils.dpToPx(getActivity(), horizontalOffset);
                //Show Popup right from touch coordinates
                boolean showRight = true;

                // Touches on the left half place the popup to the right: with x = 300 the offset
                // is 20 dp + 300 px. With x = 800 on a 1080 px row it is 800 px - 20 dp - 160 dp,
                // the popup width.
                if(x <= view.getWidth()/2) {
                    //Set horizontal offset = offset on right + touch x coordinate
                    popupWindow.setHorizontalOffset((int) (horizontalOffsetInPixel+x));
                    showRight = true;
                }   else {
                    //Set horizontal offset = touch x coordinate - offset on left - width of popup
                    int popupWidthInPixel = AvatarUtils.dpToPx(getActivity(), 160);
                    popupWindow.setHorizontalOffset((int) (x - horizontalOffsetInPixel)-popupWidthInPixel);
                    showRight = false;
                }

                //Check if there is message option and add contact
                boolean hasMessage = false;

                BroadworksClient bc = new BroadworksClient(getContext());
                // An existing contact for the number, name and custom flag means Add Contact is
                // left out, giving Send message and Delete.
                long hasContact = bc.countByKey(entry.number, entry.preferredName, entry.isCustomContact);
                if(hasContact > 0){
                    hasMessage = true;
                }

                ArrayAdapter menuAdapter = null;

                // Hidden numbers get only Delete; the three branches set the height, the offset
                // and the indexes that onItemClick relies on.
                if(AvatarUtils.isHiddenNumber(entry.getDisplayName())){
                    menuAdapter = new ArrayAdapter<>(getActivity(), R.layout.aa_call_history_context_menu_item, new String[]{getString(R.string.call_history_menu_delete)});
                    popupWindow.setWidth(AvatarUtils.dpToPx(getActivity(), 160));
                    popupWindow.setHeight(AvatarUtils.dpToPx(getActivity(), 50));
                    popupWindow.setVerticalOffset(height - AvatarUtils.dpToPx(getActivity(), 23));
                    this.sendMessageIndex = -2;
                    menuType = 0;
                    addContactIndex = -1;
                } else if(hasMessage) {
                    menuAdapter = new ArrayAdapter<>(getActivity(), R.layout.aa_call_history_context_menu_item, new String[]{getString(R.string.call_history_menu_send_message),
                            getString(R.string.call_history_menu_delete)});
                    popupWindow.setWidth(AvatarUtils.dpToPx(getActivity(), 160));
                    popupWindow.setHeight(AvatarUtils.dpToPx(getActivity(), 90));
                    popupWindow.setVerticalOffset(height - AvatarUtils.dpToPx(getActivity(), 44));
                    this.sendMessageIndex = 0;
                    menuType = 1;
                    addContactIndex = -1;
                } else {
                    menuAdapter = new ArrayAdapter<>(getActivity(), R.layout.aa_call_history_context_menu_item, new String[]{getString(R.string.call_history_menu_send_message),
                            getString(R.string.call_history_menu_add_contact), getString(R.string.call_history_menu_delete)});
                    popupWindow.setWidth(AvatarUtils.dpToPx(getActivity(), 160));
                    popupWindow.setHeight(AvatarUtils.dpToPx(getActivity(), 130));
                    popupWindow.setVerticalOffset(height - AvatarUtils.dpToPx(getActivity(), 65));
                    this.sendMessageIndex = 0;
                    addContactIndex = 1;
                    menuType = 2;
                }

                //Set list items
                popupWindow.setAdapter(menuAdapter);
                //Set listener on list item click
                popupWindow.setOnItemClickListener(this);
                //Set transparent background
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                //Build Popup window
                popupWindow.show();

                // The dismiss listener receives the activity captured here.
                final FragmentActivity finalActivity = getActivity();
                //Set listener which will be called on popup dismiss
                popupWindow.setOnDismissListener(new CallHistoryPopupDismissListener(this, finalActivity));

                if(showRight){
                    // The background drawable is chosen to match the side the popup opened on.
                    popupWindow.getListView().setBackground(getResources().getDrawable(R.drawable.aa_call_history_context_background_right));
                } else {
                    popupWindow.getListView().setBackground(getResources().getDrawable(R.drawable.aa_call_history_context_background_left));
                }
                int divider = getResources().getColor(R.color.home_popup_divider_color);
                //Set divider drawable for list item
                ColorDrawable divColor = new ColorDrawable(divider);
                popupWindow.getListView().setDivider(divColor);
                //Set divider height
                popupWindow.getListView().setDividerHeight(2);

                //Save popup link
                this.popupWindow = popupWindow;
                // The overlay is only requested when the host is a HomeActivity.
                if(finalActivity instanceof HomeActivity){
                    ((HomeActivity)finalActivity).showSelectiveOverlay(view);
                }
            }
        }

    }

    @Override
    public void onItemClick(AdapterView parent, View clickedView, int position, long id) {
        Log.log("CallHistoryFragment", " : onItemClick : position=",position);
        //send message
        if(position == 0 && this.sendMessageIndex == 0){
            controller.sendMessage(this.pressedPosition);
            dismissPopup();
            adapter.notifyDataSetChanged();
        //add contact
        } else if(position == 1 && this.addContactIndex == 1) {
            controller.addContact(this.pressedPosition);
            dismissPopup();
            adapter.notifyDataSetChanged();
        //delete item
        } else if((position == 0 && menuType == 0) || (position == 1 && menuType == 1) || (position == 2 && menuType == 2)){
            //run animation, then delete
            AnimationEndListener finishCall = new AnimationEndListener(this);
            // Deletion is handed to AnimationEndListener, so the entry is only removed when the
            // slide-out animation ends.
            controller.slideOutView(this.pressedView, finishCall);
            dismissPopup();
            handler.postDelayed(new ShowViewRunnable(this), 500);
        }
    }

    /**
     * Dismiss popup window and erase popup link
     */
    public void dismissPopup() {
        // The reference is cleared only when a showing popup is dismissed.
        if(popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Sets the loading view, refreshes the activity's progress bar and, when loading is hidden,
     * notifies the activity; failures such as a null or different activity are swallowed.
     */
    public void setLoadingVisibility(int visibility){
        try {
            loadingView.setVisibility(visibility);
            ((HomeActivity) getActivity()).refreshProgressBar();
            if(visibility != View.VISIBLE) ((HomeActivity) getActivity()).onLoadingHidden();
        }catch (Exception e){
            // ignored
        }
    }

    public void registerObservers(){
        BadgeCounter badgeCounter = new BadgeCounter(getActivity());
        Uri[] uris = badgeCounter.getContentUris();
        // One observer is registered for every badge-counter URI, including descendants; a single
        // unregister call in unregisterObservers removes all of these registrations.
        for(Uri u : uris) {
            getActivity().getContentResolver().registerContentObserver(u, true, observer);
        }
    }

    public void unregisterObservers(){
        getActivity().getContentResolver().unregisterContentObserver(observer);
    }

    public void refreshAdapter(){
        // Safe to call before onCreateView has created the adapter.
        if(adapter != null) adapter.notifyDataSetChanged();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady(){
        return ready;
    }

    /**
     * Only stored here; other classes set and read it.
     */
    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    public boolean isRefreshPending(){
        return refreshPending;
    }

    @Override
    public void onClick(View v){
        Log.log("CallHistoryFragment", "onClick");
        // Unlike onStart, this queues the dialog without checking or setting the shown preference.
        if (v.getId() == R.id.alert_banner_1x) {
            final Bundle newDialogInstance = com.meldevo.beam.views.DialogFragment.dismissInfoArgs(R.string.home_screen_1x_dialog_text, R.drawable.aa_alert_orange_icon);

            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), newDialogInstance, true);
        }

    }

}

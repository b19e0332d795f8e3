package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;

import aa.com.summit.beam.adapter.CallHistoryAdapter;
import aa.com.summit.beam.listeners.EndlessCallHistoryScrollListener;
import aa.com.summit.beam.home.HomeFragmentsViewsController;

import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.DeviceTypeResolver;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.CallHistoryFragment;
import com.meldevo.beam.views.CallState;
import com.meldevo.beam.views.ContactPickerFragment;
import com.meldevo.beam.views.DialerInCallFragment;
import com.meldevo.beam.views.MessageFragment;
import com.meldevo.beam.views.PreAddToContactFragment;

import com.meldevo.portal.controllers.UIController;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import oblafen.callhistory.BadgeCounter;
import oblafen.calllog.CallInfo2;
import oblafen.calllog.CallLogEntry;
import oblafen.calllog.CallType;
import oblafen.contacts.model.ContactEntry;
import oblafen.contacts.BroadworksClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Manages the History Fragment.
 *
 * Responsible for loading and displaying call history entries.
 */
public class AvatarLoader {

    /** Single application instance */
    private static AvatarLoader instance = null;

    /** Constant flag, always false */
    private final boolean enabled = false;

    /** Reference to the adapter that handles the RV */
    WeakReference<CallHistoryAdapter> hostRef;

    /** Reference to our parent activity */
    WeakReference<Activity> activityRef;

    /** Reference to the RV */
    WeakReference<RecyclerView> recyclerRef;

    /** Reference to our infinite scroll helper */
    WeakReference<EndlessCallHistoryScrollListener> panelRef;

    /** Reference to our call history view */
    WeakReference<CallHistoryFragment> viewRef;

    /** Reference to our coverage banner */
    private WeakReference<View> bannerRef;

    /** Contacts database access support */
    BroadworksClient contactLookup;

    /** Executing loader task */
    FillCallHistoryListTask loadTask = null;

    /** Executing loader more task */
    LoadMoreCallHistoryTask loadMoreTask = null;

    /** True if call list is visible */
    private boolean callListVisible = false;

    /** Current filter */
    private CallType filter = null;

    /** Current search string */
    private String searchText = "";

    /** Most recent call history entry */
    CallLogEntry lastEntry = null;

    /** Current coverage banner state */
    private CallState bannerState = CallState.HIDDEN;

    /** Pending entry, added at the top of the full history list */
    private CallLogEntry pendingEntry = null;

    /** Our list of displayable call entries */
    final ArrayList<CallLogEntry> entries = new ArrayList<CallLogEntry>();

    /** Active loading state */
    private boolean loading;

    /** Currently active search number, when searching */
    private String searchNumber;

    /** Video flag of the call last shown in the temporary entry */
    private boolean lastVideoCall;
    /** Display name of the call last shown in the temporary entry */
    private String lastDisplayName;
    /** Entry built from the last MWI event, null when no voicemail is waiting */
    private CallLogEntry voicemailEntry;
    /** Handler for delayed loads */
    final Handler handler;


    /**
     * Create the controller.
     */
    protected AvatarLoader() {
        // Handler() binds to the Looper of the thread that creates it, so the first getInstance
        // call decides which thread runs the loads posted by scheduleLoadMore; that thread must
        // have a Looper.
        this.handler = new Handler();
    }

    /**
     * Gets an instance of the controller.
     *
     * @return The instance of this controller.
     */
    public static AvatarLoader getInstance() {
        // Created on first call. Every caller shares this one instance and its state, so each new
        // view that calls the setters replaces the references left by the previous one.
        if (instance == null) {
            instance = new AvatarLoader();
        }
        return instance;
    }

    /**
     * Set our associated host adapter.
     *
     * @param adapter  the host controlling the RV.
     */
    public void setAdapter(CallHistoryAdapter adapter) {
        // Held weakly so this long-lived controller does not keep the adapter alive. getHost
        // returns null once the adapter has been collected.
        hostRef = new WeakReference<CallHistoryAdapter>(adapter);
    }

    /**
     * Get our associated host.
     *
     * @return  our hosting adapter, may be null.
     */
    public CallHistoryAdapter getHost() {
        return (hostRef != null) ? hostRef.get() : null;
    }

    /**
     * Set the owning activity.
     *
     * @param parent  our active parent.
     */
    public void setActivity(Activity parent) {
        activityRef = new WeakReference<Activity>(parent);
    }

    /**
     * Create our access to the contact database.
     */
    public void init() {
        // setActivity must have been called first, because activityRef is read directly here.
        contactLookup = new BroadworksClient((Context)this.activityRef.get());
    }

    /**
     * Fill the call history list with any matching entries, and
     * report the result.
     *
     * @param context    the activity context calling this method.
     * @param search     search string to use, null for all.
     * @param filterType filter type to use, null for all.
     * @param page       the page number to load.
     * @param force      flag passed on to the loader task.
     */
    public void fillCallHistoryList(Context context, String search,
        CallType filterType, int page, boolean force) {

        // Generate a database search
        Log.log("CallHistoryController: fillCallHistoryList");
        // Maps the filter type to the numeric code the BadgeCounter queries take: MISSED is 3,
        // CALLED is 2, RECEIVED is 1. Null or any other type gives -1, which means no type filter.
        // loadMoreCallHistoryList repeats this mapping, and the two must stay in step.
        int filter = -1;
        if (filterType == CallType.MISSED) {
            filter = 3;
        } else if (filterType == CallType.CALLED) {
            filter = 2;
        } else if (filterType == CallType.RECEIVED) {
            filter = 1;
        }

        // Start the loader in the background
        loadTask = new FillCallHistoryListTask(this, context, search, filter, page, force);
        // This replaces the loadTask reference but does not cancel a task that was scheduled
        // earlier. A delay of 0 runs the task as soon as the scheduler allows.
        TaskScheduler.schedule(loadTask, 0);
    }

    /**
     * Perform the list initialization work in a background thread.
     *
     * @param context    the activity context calling this method.
     * @param search     search string to use, null for all.
     * @param filter     call type filter, -1 for all.
     * @param page       the page number to load; the query returns up
     *                   to (page * 50) + 100 entries.
     * @return           the sorted call history entries.
     */
    ArrayList queryAllCallHistory(Context context, String search, int filter, int page) {
        Log.log("CallHistoryController: getAllCallHistory");
        // The current time in milliseconds times 1000, so the bound is in microseconds. For
        // example, 1,500 ms becomes 1,500,000.
        long endTime = System.currentTimeMillis() * 1000;

        // Perform a standard query
        HashMap<Long, CallInfo2> callLogs;
        BadgeCounter badgeCounter = new BadgeCounter(context);
        // Each page re-reads from now rather than only fetching the new slice. Page 0 asks for 100
        // entries, page 1 for 150, page 3 for 250.
        int pageSize = (page * 50) + 100;
        // The query is chosen by whether search and filter are set. Only a null search counts as
        // no search, and only -1 counts as no filter.
        if (search != null && filter != -1) {

            // Return all matching the search and type
            callLogs = badgeCounter.getCallLogsBySearchAndType(pageSize, endTime, search, filter);
        } else if (search != null && filter == -1) {

            // Return all matching the search criteria
            callLogs = badgeCounter.getCallLogsBySearch(pageSize, endTime, search);
        } else if (filter != -1 && search == null) {

            // Return all matching the type
            callLogs = badgeCounter.getCallLogsByType(pageSize, endTime, filter);
        } else {

            // Return all entries
            callLogs = badgeCounter.getCallLogs(pageSize, endTime);
        }
        ArrayList<CallLogEntry> callHistoryEntryList = new ArrayList<CallLogEntry>();
        int size = callLogs.size();
        Log.log("CallHistoryController: getAllCallHistory: callLogs.size() =", size);
        if ((callLogs != null) && (callLogs.size() > 0)) {
            // The HashMap gives no time order, which is why the list is sorted at the end. Entries
            // whose toCallRecord returns null are dropped.
            for (Long key : callLogs.keySet()) {
                CallInfo2 callLog = callLogs.get(key);
                CallLogEntry callHistoryEntry = callLog.toCallRecord();
                if (callHistoryEntry != null) {
                    callHistoryEntryList.add(callHistoryEntry);
                }
            }
        }

        // Add any pending call entry
        if (pendingEntry != null) {
            // Inserted at index 0, but the sort below reorders it, so it stays first only if the
            // comparator places it there.
            callHistoryEntryList.add(0, pendingEntry);
        }
        // The voicemail row of the last MWI event stays through reloads
        if (voicemailEntry != null) {
            callHistoryEntryList.add(0, voicemailEntry);
        }
        size = callHistoryEntryList.size();
        Log.log("CallHistoryController: getAllCallHistory: callHistoryEntryList.size() =", size);
        // The sort must come after the pending entry is added so that entry is ordered along with
        // the rest.
        Collections.sort(callHistoryEntryList, new CallEntryComparator());
        return callHistoryEntryList;
    }

    /**
     * Delete a call log entry.
     *
     * @param context    the activity context calling this method.
     * @param position   position of the entry to delete.
     */
    public void deleteSingleCallLog(Context context, int position) {
        // The deletion runs later on the scheduler, not within this call, so position must still
        // refer to the same row when the task runs.
        Log.log("CallHistoryController: deleteSingleCallLog");

        // Launch the deletion task
        TaskScheduler.schedule(new DeleteCallLogTask(this, context, position), 0);
    }

    /**
     * Slide the view out of the screen.
     *
     * @param view       the view to animate.
     * @param listener   the animation listener to callback, or null.
     */
    public void slideOutView(View view, Animation.AnimationListener listener) {
        // activityRef must still hold a live activity, because the animation is loaded through its
        // context.
        android.view.animation.Animation slideOutAnimation = AnimationUtils.loadAnimation((Context)activityRef.get(),
            android.R.anim.slide_out_right);
        if (listener != null) {
            slideOutAnimation.setAnimationListener(listener);
        }
        // This 300 ms duration overrides the duration defined in the platform's slide_out_right
        // resource.
        slideOutAnimation.setDuration(300);
        view.startAnimation(slideOutAnimation);
    }

    /**
     * Load more Call History list items
     *
     * @param context    the activity context calling this method.
     * @param page       the page number to load.
     */
    public void loadCallPage(Context context, final int page) {
        Log.log("CallHistoryController: loadMoreCallHistoryList");

        // Prepare even more history records, as a background thread
        String search = searchText;
        // Uses the stored filter and search text rather than arguments, so setFilter and
        // setSearchText must match the list already shown before more is loaded. The code mapping
        // is the same as in fillCallHistoryList.
        int filter = -1;
        if (this.filter == CallType.MISSED) {
            filter = 3;
        } else if (this.filter == CallType.CALLED) {
            filter = 2;
        } else if (this.filter == CallType.RECEIVED) {
            filter = 1;
        }

        // Start the loader in the background
        loadMoreTask = new LoadMoreCallHistoryTask(this, context, search, filter);
        TaskScheduler.schedule(loadMoreTask, 0);
    }

    /**
     * Load more Call Log items in background
     *
     * @param context    call history activity context
     * @param startTime  start time to initiate search for old data
     * @param search     search string to use, null for all.
     * @param filter     call type filter, -1 for all.
     * @return           the sorted list of new entries
     */
    ArrayList queryMoreCallHistory(Context context, long startTime, String search, int filter) {
        Log.log("CallHistoryController: getLoadMoreCallHistory");

        // Determine the number of items to load
        HashMap<Long, CallInfo2> callLogs;
        BadgeCounter badgeCounter = new BadgeCounter(context);
        // Each extra page is a fixed 50 entries. startTime goes where queryAllCallHistory passes
        // the current time, so this page is bounded by it rather than by now.
        int pageSize = 50;
        if (search != null && filter != -1) {

            // Return all matching the search and type
            callLogs = badgeCounter.getCallLogsBySearchAndType(pageSize, startTime, search, filter);
        } else if (search != null && filter == -1) {

            // Return all matching the search criteria
            callLogs = badgeCounter.getCallLogsBySearch(pageSize, startTime, search);
        } else if (filter != -1 && search == null) {

            // Return all matching the type
            callLogs = badgeCounter.getCallLogsByType(pageSize, startTime, filter);
        } else {

            // Return all entries
            callLogs = badgeCounter.getCallLogs(pageSize, startTime);
        }
        ArrayList<CallLogEntry> callHistoryEntryList = new ArrayList<CallLogEntry>();
        int size = callLogs.size();
        Log.log("CallHistoryController: getLoadMoreCallHistory: callLogs.size() =", size);
        if ((callLogs != null) && (callLogs.size() > 0)) {
            // Unlike queryAllCallHistory, this method never adds the pending entry to these pages.
            for (Long key : callLogs.keySet()) {
                CallInfo2 callLog = callLogs.get(key);
                CallLogEntry callHistoryEntry = callLog.toCallRecord();
                if (callHistoryEntry != null) {
                    Log.log("CallHistoryController: getLoadMoreCallHistory: callHistoryEntry.number =",
                        callHistoryEntry.number);
                    callHistoryEntryList.add(callHistoryEntry);
                }
            }
        }
        size = callHistoryEntryList.size();
        Log.log("CallHistoryController: getLoadMoreCallHistory: callHistoryEntryList.size() =", size);
        Collections.sort(callHistoryEntryList, new CallEntryComparator());
        return callHistoryEntryList;
    }

    /**
     * Update the call history list with current call history data.
     *
     * @param newList the new list of entries.
     * @param retry   flag passed on to the update task.
     */
    void updateCallHistoryList(List newList, boolean retry) {
        Log.log("CallHistoryController: updateCallHistoryList: newList=", newList);
        // The update is posted to the UI thread only while the activity is alive. Otherwise it is
        // dropped without any notice.
        if ((activityRef != null) && (activityRef.get() != null)) {
            activityRef.get().runOnUiThread(new AddressListUpdateTask(this, newList, retry));
        }
    }

    /**
     * Notify registered change listeners that underlying list data has changed.
     *
     * @param retry   flag passed on to the notifier.
     */
    void notifyListChanged(boolean retry) {
        Log.log("CallHistoryController: notifyListChanged");
        // Like updateCallHistoryList, the notification is dropped when the activity is gone.
        if ((activityRef != null) && (activityRef.get() != null)) {
            activityRef.get().runOnUiThread(new CallHistoryNotifier(this, retry));
        }
    }

    /**
     * Reset the call history to the top of the list. Any failure,
     * such as a missing view, is only logged.
     */
    public void scrollToTop() {
        // An unset or collected RecyclerView shows up as an exception here, and it is only logged.
        try {
            recyclerRef.get().scrollToPosition(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reload the call history from the first page with the given
     * filter and search, and show the list.
     *
     * @param filterType  filter type to use, null for all
     * @param search      the search text to use; null means all
     */
    public void reloadCallHistory(CallType filterType, String search) {

        // Stop any scrolling in progress
        recyclerRef.get().stopScroll();

        // Kick off another update
        fillCallHistoryList((Context)activityRef.get(), search, filterType, 0, true);
        // Runs right after the load is scheduled, so the loading view shows while the query runs
        // in the background. The load starts again from page 0 with force true. recyclerRef and
        // activityRef must both be set before calling this method.
        showCallHistory();
    }

    /**
     * Get all entries we're tracking.
     *
     * @return  our current entries, may be empty.
     */
    public ArrayList getEntries() {
        // Returns the field itself, not a copy, so any change made by a caller changes the list
        // this controller indexes.
        return entries;
    }

    /**
     * Set the RV we're associated with.
     *
     * @param rv  our associated RV.
     */
    public void setRecyclerView(RecyclerView rv) {
        recyclerRef = new WeakReference<RecyclerView>(rv);
    }

    /**
     * Set the infinite scroll helper
     *
     * @param panel  our infinite scroll helper.
     */
    public void setScrollListener(EndlessCallHistoryScrollListener panel) {
        panelRef = new WeakReference<EndlessCallHistoryScrollListener>(panel);
    }

    /**
     * Set the coverage banner view reference.
     *
     * @param view  the banner view.
     */
    public void setAlertBanner(View view) {
        bannerRef = new WeakReference<View>(view);
    }

    /**
     * Set the call history view reference.
     *
     * @param view  the call history view.
     */
    public void setFragment(CallHistoryFragment view) {
        viewRef = new WeakReference<CallHistoryFragment>(view);
    }

    /**
     * Gets the current filter in use.
     *
     * @return the current filter, may be null.
     */
    public CallType getFilter() {
        return filter;
    }

    /**
     * Set the new filter for the controller.
     *
     * @param newFilter the new filter type.
     */
    public void setFilter(CallType newFilter) {
        filter = newFilter;
    }

    /**
     * Gets the current search text.
     *
     * @return the current search text.
     */
    public String getSearchText() {
        return searchText;
    }

    /**
     * Set the new search string.
     *
     * @param newSearch the new search string.
     */
    public void setSearchText(String newSearch) {
        searchText = newSearch;
    }

    /**
     * Get the call log entry for this index.
     *
     * @param position   index of the record to return.
     * @return           the CallLogEntry for this item, else null.
     */
    public CallLogEntry getEntry(int position) {
        // Only an empty list and negative positions return null. A position at or past size()
        // still throws IndexOutOfBoundsException.
        if ((entries.size() > 0) && (position >= 0)) {
            return entries.get(position);
        } else {
            return null;
        }
    }

    /**
     * Load the avatar for the given entry in the background.
     *
     * @param entry      entry for which we want an avatar.
     * @param image      image control to be filled.
     * @param overlay    text view passed to the loader.
     */
    public void loadAvatar(CallLogEntry entry, ImageView image, TextView overlay) {
        // A new task is created for each call, and it reads the context from activityRef, which
        // must be set.
        new CallHistoryAvatarTask(
            this, (Context)activityRef.get(), entry, image, overlay).execute();
    }

    /**
     * Schedule to load-more items after a delay
     *
     * @param context      call history activity context
     * @param startTime    start time to initiate search for old data
     * @param delay        delay in milliseconds before loading
     */
    public void scheduleLoadMore(final Context context, final long startTime, int delay) {
        // The delay is in milliseconds and runs on the handler's thread. Posting again does not
        // cancel a load that is still pending.
        handler.postDelayed(new DelayedPostTask(this, context, startTime), delay);
    }

    /**
     * Handle a call, from a view selection.
     *
     * @param position   position to be called.
     */
    public void openItem(int position) {

        // Process the number selection
        CallLogEntry entry = entries.get(position);
        // An entry whose number matches no contact goes to adding a contact instead of placing a
        // call. Nothing happens if its display name is empty. Phones open the contact picker, and
        // other device types add the contact directly.
        boolean noContact = contactLookup.getContactById(entry.normalizedNumber) == null;
        if (noContact) {

            if (AvatarUtils.isEmpty(entry.getDisplayName())) {

                // Nothing to do for this entry
            } else if (DeviceTypeResolver.getDeviceType((Context)activityRef.get()) != DeviceType.PHONE) {

                // Add the new contact now
                ContactPickerController.getInstance().addContact(entry.toContactInfo(), false);
            } else {

                // Create arguments for the call to the next fragment so it can display the correct UI
                Bundle arguments = ContactPickerFragment.createArguments(entry.toContactInfo());

                // Queue the contact picker screen
                HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.CONTACT_PICKER.name(), arguments, false);
            }
        } else {

            // Show the in-call fragment, to place the call
            Bundle arguments = DialerInCallFragment.createArguments(null, entry, null, true, false);
            // A missing key counts as false. When the flag is set, the number goes to the fallback
            // handler and no fragment is queued.
            if (!arguments.getBoolean("EXTRA_CANNOT_MAKE_VOLTE_CALL", false)) {

                // Queue the fragment for display
                HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), arguments, true);
            } else {

                // Fall back for a number that cannot be called this way
                AvatarUtils.dialNatively(UIController.getCurrentActivity(), entry.normalizedNumber);
            }
        }
    }

    /**
     * Handle message for this entry.
     *
     * @param position   position to be messaged.
     */
    public void sendMessage(int position) {

        // Process the number selection
        CallLogEntry entry = entries.get(position);
        // Only entries with a display name open a message, and the others do nothing. If no
        // contact matches the normalized number, the entry's own contact info is used.
        boolean noContact = AvatarUtils.isEmpty(entry.getDisplayName());
        if (!noContact) {

            // Try to resolve the contact
            ContactEntry contactEntry = contactLookup.getContactById(entry.normalizedNumber);

            // Create arguments for the call to the next fragment so it can display the correct UI
            Bundle arguments = MessageFragment.createOneToOneBundle((contactEntry != null) ?
                contactEntry.createPhoneEntry() : entry.toContactInfo(), null);

            // Hide the message screen before queueing it again with the new arguments
            HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.MESSAGE.name(), true);
            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.MESSAGE.name(), arguments, true);
        }
    }

    /**
     * Handle add-to-contacts for this entry.
     *
     * @param position   position to be added.
     */
    public void addContact(int position) {
        CallLogEntry entry = entries.get(position);
        // With isNotOtt, the raw number is handed to the system contacts editor through
        // ACTION_INSERT_OR_EDIT. Otherwise the in-app screen is queued with all three number
        // forms.
        if (BeamApp.getInstance().isNotOtt()) {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, entry.number);
            activityRef.get().startActivity(intent);
        } else {
            Bundle arguments = PreAddToContactFragment.createArguments(entry.number,
                entry.formattedNumber, entry.normalizedNumber);
            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.PRE_ADD_TO_CONTACT.name(), arguments, true);
        }
    }

    /**
     * Make the call history list visible.
     */
    public void showCallHistory() {
        // callListVisible changes only while the view is alive. It keeps its old value if viewRef
        // is unset or cleared.
        if ((viewRef != null) && (viewRef.get() != null)) {
            callListVisible = true;
            viewRef.get().setLoadingVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide the call history list.
     */
    public void hideCallHistory() {
        // As in showCallHistory, the flag is left unchanged when there is no live view.
        if ((viewRef != null) && (viewRef.get() != null)) {
            callListVisible = false;
            viewRef.get().setLoadingVisibility(View.GONE);
        }
    }

    /**
     * Returns true if the Call History list is visible to the user.
     *
     * @return boolean value of whether the Call History list is visible.
     */
    public boolean isCallHistoryVisible() {
        return callListVisible;
    }

    /**
     * Record the latest entry.
     *
     * @param entry  Call log entry
     */
    public void setLastEntry(CallLogEntry entry) {
        this.lastEntry = entry;
    }

    /**
     * Return the most recent entry.
     *
     * @return CallLogEntry for the call history entry.
     */
    public CallLogEntry getLastEntry() {
        return lastEntry;
    }

    /**
     * Add a pending call display, that appears above the list.
     *
     * @param entry CallLogEntry for the pending call.
     */
    public void setPendingEntry(CallLogEntry entry) {
        this.pendingEntry = entry;
    }

    /**
     * Return the temporary entry of the current call, null when there is none.
     */
    public CallLogEntry getTempCallEntry() {
        return pendingEntry;
    }

    public boolean isLastVideoCall() {
        return lastVideoCall;
    }

    public void setLastVideoCall(boolean isVideoCall) {
        lastVideoCall = isVideoCall;
    }

    public String getLastDisplayName() {
        return lastDisplayName;
    }

    public void setLastDisplayName(String displayName) {
        lastDisplayName = displayName;
    }

    /**
     * Drops the loaded calls, so the next load starts from an empty list.
     */
    public void resetCalls() {
        entries.clear();
    }

    /**
     * Marks the call log row as read once the delay has passed, off the UI thread.
     */
    public void markAsSeen(final Context context, final long rowId, int delayMillis) {
        TaskScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                new BadgeCounter(context).markCallLogAsRead(rowId);
            }
        }, delayMillis);
    }

    /**
     * The voicemail row takes the place of the last one in the list the call history draws.
     */
    public void setVoicemailEntry(CallLogEntry entry) {
        if (voicemailEntry != null) {
            entries.remove(voicemailEntry);
        }
        voicemailEntry = entry;
        if (entry != null) {
            entries.add(0, entry);
        }
    }

    /**
     * The voicemail row and notification follow the counts: the call history redraws its
     * voicemail row, and the voicemail notification shows the unread ones above those already
     * announced, or goes away when none is unread.
     */
    public void refreshVoicemailIndicator(Context context, int count, int unreadCount, int announcedCount,
            boolean enhancedMode) {
        Log.log("AvatarLoader", ": refreshVoicemailIndicator: count=", count, ", unread=", unreadCount);
        CallHistoryAdapter host = getHost();
        if (host != null) {
            host.notifyDataSetChanged();
        }
        if (unreadCount == 0) {
            NotificationBarController.getInstance().clearNewMwiNotification(context);
        } else if (unreadCount > announcedCount) {
            NotificationBarController.getInstance().showNewMwiNotification(context, unreadCount, enhancedMode);
        }
    }

    public int getVoicemailCount() {
        return voicemailEntry == null ? 0 : voicemailEntry.messageCount;
    }

    public int getVoicemailUnreadCount() {
        return voicemailEntry == null || voicemailEntry.isRead ? 0 : voicemailEntry.messageCount;
    }

    /**
     * Return the current coverage banner state.
     *
     * @return the current coverage banner state.
     */
    public CallState getBannerState() {
        return bannerState;
    }

    /**
     * Set our coverage banner state.
     *
     * @param newState   the new banner state.
     */
    public void setBannerState(CallState newState) {
        this.bannerState = newState;
    }

    /**
     * Return our loading state.
     *
     * @return    true if auto-load is in progress.
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Set our loading state.
     *
     * @param isLoading  new loading state.
     */
    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    /**
     * Return the search number.
     *
     * @return    the search entry to use, may be null.
     */
    public String getSearchNumber() {
        return searchNumber;
    }

    /**
     * Save the search number.
     *
     * @param number  new search number, null if no search.
     */
    public void setSearchNumber(String number) {
        searchNumber = number;
    }

    /**
     * Handle showing or hiding an 1X banner.
     */
    public void updateCoverageBanner() {
        // setBannerView must have been called before this. A banner view that has been collected
        // just skips the update.
        if (bannerRef.get() != null) {

            // Determine if we need to show the banner
            boolean show1 = false;
            // The banner shows only when isNotOtt and isOn1xCoverage are both true. In every other
            // case it is set to GONE.
            if (BeamApp.getInstance().isNotOtt() &&
                AvatarUtils.isOn1xCoverage((Context)activityRef.get())) {
                show1 = true;
            }

            // Show or hide the view
            Log.log("CallHistoryController", "show1xCoverageBannerView: show1xCoverageBannerView=", show1);
            if (show1) {
                bannerRef.get().setVisibility(View.VISIBLE);
            } else {
                bannerRef.get().setVisibility(View.GONE);
            }
        }
    }
}

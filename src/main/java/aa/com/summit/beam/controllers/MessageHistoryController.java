/*
 * Keeps the conversation rows of the message history list and drives their loading. reload and
 * loadMore send a query through the message store facade made in setActivity, and set loading so
 * that no second query starts until onAddChunkComplete, onLoadMoreComplete or hideLoadMore clears
 * it; force lets a new filter or search replace a query still pending. addChunk and loadMoreChunk
 * take a result cursor and queue a task on a one-thread pool, so chunks are turned into rows one
 * at a time in arrival order. When a chunk is done, every MessageHistoryFragment of the activity
 * is told to redraw.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.listeners.MessageHistoryQueryResultsListener;
import aa.com.summit.beam.threading.PausableThreadPoolExecutor;
import aa.com.summit.beam.threading.PriorityThreadFactory;
import aa.com.summit.beam.threading.task.AddChunkOfConversationsTask;
import aa.com.summit.beam.threading.task.LoadMoreConversationsTask;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.DialerInCallFragment;
import com.meldevo.beam.views.MessageFragment;
import com.meldevo.beam.views.MessageHistoryFragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.PhoneContact;
import oblafen.messaging.MessageHistoryDbFacade;
import oblafen.model.ConversationFilter;
import oblafen.model.ConversationGroup;

/**
 * Loads and holds the conversation list of the message history tab: the first page, the pages
 * loaded on scroll, the filter and the search. Cursors from the message store are turned into
 * conversation rows on a worker thread; the history fragment is refreshed when a page is in.
 */
public class MessageHistoryController {

    private static final String TAG = "MessageHistoryController";

    private static MessageHistoryController instance;

    /** The conversation rows shown by the history list. */
    private final ArrayList items = new ArrayList();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so this long-lived singleton does not keep a finished activity in memory; getActivity
     * returns null once it is collected, and refreshList then does nothing.
     */
    private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
    WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);
    /** Looks up the contact photos of the rows. */
    BroadworksClient contactCache;
    /**
     * Null until setActivity is called; reload and loadMore do nothing while it is.
     */
    private MessageHistoryDbFacade facade;
    private PausableThreadPoolExecutor workerPool;
    private ConversationFilter filter = ConversationFilter.ALL;
    private String searchQuery = "";
    /** A query has been sent and its rows are still wanted. */
    private boolean loading;

    public static MessageHistoryController getInstance() {
        if (instance == null) {
            instance = new MessageHistoryController();
        }
        return instance;
    }

    /**
     * One worker thread and a queue of up to 100 waiting tasks, so cursor chunks are converted
     * strictly one after another.
     */
    private MessageHistoryController() {
        workerPool = new PausableThreadPoolExecutor(1, 1, Long.MAX_VALUE, TimeUnit.NANOSECONDS,
                new ArrayBlockingQueue<Runnable>(100), new PriorityThreadFactory(1));
    }

    /**
     * Each call builds a new contact cache and a new facade bound to this activity, whose results
     * come back through a listener holding this controller.
     */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        contactCache = new BroadworksClient(activity);
        facade = new MessageHistoryDbFacade(activity, new MessageHistoryQueryResultsListener(this));
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        recyclerViewRef = new WeakReference<RecyclerView>(recyclerView);
    }

    /**
     * The live list itself, not a copy; loadMore takes its last row, and openItem and callItem
     * index into it.
     */
    public ArrayList getItems() {
        return items;
    }

    public boolean isLoading() {
        return loading;
    }

    public ConversationFilter getFilter() {
        return filter;
    }

    public void setFilter(ConversationFilter filter) {
        // Only stores the filter; applyFilter runs the query for it.
        this.filter = filter;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String query) {
        this.searchQuery = query == null ? "" : query;
        // Forces the reload, so the new query is sent even while an earlier one is still loading.
        reload(true);
    }

    public void onSearchStarted() {
        Log.log(TAG, ": onSearchStarted");
        scrollToTop();
    }

    public void applyFilter() {
        reload(true);
    }

    /** Back to all conversations with no search. */
    public void resetConfiguration() {
        // Sends no query; the rows shown stay until the next reload.
        filter = ConversationFilter.ALL;
        searchQuery = "";
    }

    /** Loads the first page again (all matching rows when filtered or searching). */
    public void reload(boolean force) {
        Log.log(TAG, ": reload: force=", force, ", loading=", loading);
        // Without force a reload during a pending query is dropped: reload(false) after loadMore
        // has started returns at once, while reload(true) sends a second query.
        if (facade == null || (loading && !force)) {
            return;
        }
        // Set before the query goes out so that loadMore and unforced reloads wait for its rows.
        loading = true;
        facade.loadConversations(filter, searchQuery);
    }

    /** Reloads on the main thread, after the caller's current work. */
    public void scheduleReload(final boolean force) {
        // Posting defers the reload until the main thread has finished its current work, and lets
        // a worker thread call this.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reload(force);
            }
        });
    }

    /** Loads the page of conversations older than the last row shown. */
    public void loadMore() {
        // An empty list has no last row to page from, and a pending query blocks a second one.
        if (facade == null || loading || items.isEmpty()) {
            return;
        }
        loading = true;
        // Pages by time from the last row's timestamp, so every row of the list must be a
        // ConversationGroup.
        facade.loadMoreConversations(((ConversationGroup) items.get(items.size() - 1)).timestamp);
    }

    public void hideLoadMore() {
        // Clears loading when no more rows come, so a later scroll can ask again.
        loading = false;
        refreshList();
    }

    public void addChunk(Cursor cursor) {
        // getActivity can return null by now; the task gets whatever it returns.
        workerPool.execute(new AddChunkOfConversationsTask(getActivity(), cursor, this));
    }

    public void loadMoreChunk(Cursor cursor) {
        workerPool.execute(new LoadMoreConversationsTask(getActivity(), cursor, this));
    }

    public void pauseThreadPool() {
        // Tasks already queued wait, and new chunks queue behind them, until resumeThreadPool.
        workerPool.pause();
    }

    public void resumeThreadPool() {
        workerPool.resume();
    }

    public void onAddChunkComplete(boolean scrollToTop) {
        // Ends the pending query; scrollToTop brings a fresh result into view from its first row.
        loading = false;
        refreshList();
        if (scrollToTop) {
            scrollToTop();
        }
    }

    public void onLoadMoreComplete() {
        loading = false;
        refreshList();
    }

    public void scrollToTop() {
        RecyclerView list = recyclerViewRef.get();
        if (list != null) {
            list.scrollToPosition(0);
        }
    }

    // the history fragment redraws its rows from this controller's list
    private void refreshList() {
        // Nothing is redrawn when the activity is gone or is not a FragmentActivity; each
        // MessageHistoryFragment currently in its fragment manager refreshes.
        Activity activity = getActivity();
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MessageHistoryFragment) {
                    ((MessageHistoryFragment) fragment).refreshAdapter();
                }
            }
        }
    }

    /** Opens the conversation of the row. */
    public void openItem(int position) {
        ConversationGroup group = (ConversationGroup) items.get(position);
        ArrayList contacts = group.getMessages();
        Bundle args;
        // A row with several messages opens a group thread of all its contacts; otherwise the
        // first contact opens a one-to-one thread.
        if (group.hasMultipleMessages()) {
            args = MessageFragment.createGroupBundle(contacts, null);
        } else {
            args = MessageFragment.createOneToOneBundle((PhoneContact) contacts.get(0), null);
        }
        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.MESSAGE.name(), args, true);
    }

    /** Calls the contact of a one-to-one row. */
    public void callItem(int position) {
        ConversationGroup group = (ConversationGroup) items.get(position);
        // Group rows and rows without contacts are not called.
        if (group.hasMultipleMessages() || group.getMessages().isEmpty()) {
            return;
        }
        Bundle args = DialerInCallFragment.createArguments((PhoneContact) group.getMessages().get(0), null, null, true, false);
        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), args, true);
    }

    public void loadContactImage(PhoneContact contact, ImageView avatarImage, TextView avatarInitials, int animationId) {
        new ContactAvatarTask(this, getActivity(), contact, avatarImage, avatarInitials, animationId).execute();
    }

    public void loadGroupImages(ArrayList contacts, ArrayList keys, ArrayList avatarImages, ArrayList avatarInitials,
            ImageView groupAvatar, View layout) {
        new GroupAvatarTask(this, getActivity(), contacts, keys, avatarImages, avatarInitials, groupAvatar, layout).execute();
    }
}

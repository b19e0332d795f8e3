/*
 * Shows the conversation list in a RecyclerView whose rows come from the shared
 * MessageHistoryController singleton. onCreateView inflates the layout, bindViews sets up the
 * layout manager, the endless-scroll listener and the touch helper, and setupAdapter then hands
 * the activity and list to the controller and builds the adapter over the controller's items. Each
 * resume asks the controller to reload. Taps and quick actions arrive through the touch helper
 * callbacks and go to the controller by position. popupWindow is the one context menu; it is
 * closed on pause, on taps and while the list scrolls.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.adapter.MessageHistoryAdapter;
import aa.com.summit.beam.controllers.MessageHistoryController;
import aa.com.summit.beam.listeners.EndlessMessageHistoryScrollListener;
import aa.com.summit.beam.viewhelper.MessageHistoryItemTouchHelper;
import aa.com.summit.beam.viewhelper.MessageHistoryItemTouchHelper$OnListItemClickListener;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

/*
 * Conversation list. Home Screen Subcomponent
 */
public class MessageHistoryFragment extends Fragment implements MessageHistoryItemTouchHelper$OnListItemClickListener {

    private MessageHistoryAdapter adapter;
    private EndlessMessageHistoryScrollListener scrollListener;
    private MessageHistoryItemTouchHelper touchHelper;
    private RecyclerView messageHistoryList;
    private LinearLayoutManager layoutManager;

    ListPopupWindow popupWindow = null;

    final MessageHistoryController controller = MessageHistoryController.getInstance();

    public static MessageHistoryFragment newInstance() {
        return new MessageHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.log("MessageHistoryFragment", " onCreateView");
        View view = inflater.inflate(R.layout.aa_message_history_fragment, container, false);
        // bindViews must run first: setupAdapter passes touchHelper to the adapter and
        // messageHistoryList to the controller, and both are set only in bindViews.
        bindViews(view);
        setupAdapter();
        return view;
    }

    private void bindViews(View view) {
        messageHistoryList = (RecyclerView) view.findViewById(R.id.message_history_list);
        // Tells RecyclerView that content changes do not change the list's own size, so it can
        // skip a full relayout on updates.
        messageHistoryList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        messageHistoryList.setLayoutManager(layoutManager);

        scrollListener = new EndlessMessageHistoryScrollListener(this, layoutManager);
        messageHistoryList.addOnScrollListener(scrollListener);
        touchHelper = new MessageHistoryItemTouchHelper(getActivity(), messageHistoryList, this);
        // The touch helper is registered as a second scroll listener beside the endless loader, so
        // both get every scroll event.
        messageHistoryList.addOnScrollListener(touchHelper);
    }

    private void setupAdapter() {
        // The adapter shows the controller's list itself, so rows the controller loads appear on
        // the next refresh.
        controller.setActivity(getActivity());
        controller.setRecyclerView(messageHistoryList);
        adapter = new MessageHistoryAdapter(getActivity(), controller.getItems(), touchHelper);
        messageHistoryList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        Log.log("MessageHistoryFragment", " onResume");
        super.onResume();
        // Runs on every resume, including the first one right after onCreateView.
        controller.reload(false);
    }

    @Override
    public void onPause() {
        Log.log("MessageHistoryFragment", " onPause");
        super.onPause();
        dismissContextMenu();
    }

    /**
     * Redraws the rows from the controller's list.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            // Rebinds every visible row, because the adapter is not told which entries changed;
            // before onCreateView the adapter is null and nothing happens.
            adapter.notifyDataSetChanged();
        }
    }

    public void dismissContextMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Set to null even when the window was not showing, so the next check starts fresh.
        popupWindow = null;
    }

    @Override
    public void onListItemClick(View view, int position) {
        Log.log("MessageHistoryFragment", " : onListItemClick: position=", position);
        dismissContextMenu();
        // -1 means the row is no longer a child of the list.
        if (position >= 0) {
            controller.openItem(position);
        }
    }

    @Override
    public void onListItemLongClick(View view, int position, float x, float y) {
        // Long clicks are only logged and open no menu.
        Log.log("MessageHistoryFragment", " : onListItemLongClick: position=", position);
    }

    @Override
    public void onListItemQuickActionClick(View view, int position) {
        Log.log("MessageHistoryFragment", " : onListItemQuickActionClick: position=", position);
        dismissContextMenu();
        // Same guard as for taps: a row that has left the list gives -1 and is ignored.
        if (position >= 0) {
            controller.callItem(position);
        }
    }

    @Override
    public void onListScrollStateChange(RecyclerView recyclerView, int newState) {
        // Any drag or settle closes the menu, so it does not float over rows that have moved.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            dismissContextMenu();
        }
    }
}

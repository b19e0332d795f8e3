package com.pelvatix.messaging.vzmsgs.provider;

import com.pelvatix.bvolte.mms.db.MessageStoreLoadListener;

import java.util.Collection;

/**
 * Gives the application database the ids of the threads and messages that the message store
 * loads, for the mute flags and the mapping luids kept under their old (native) ids.
 */
class LoadListener implements MessageStoreLoadListener {
    private final AppDatabaseHelper helper;

    LoadListener(AppDatabaseHelper helper) {
        this.helper = helper;
    }

    public void onStarted(boolean onLoadBegin) {
    }

    public void threadsLoadedProgress(int totalThreads, int unreadCount) {
    }

    public void onThreadsLoaded(Collection newThreadIds) {
        helper.updateMutedThreads(helper.getWritableDatabase(), newThreadIds);
    }

    public void onMessagesLoaded(Collection newMessageIds, int numMessages, int numUnread) {
        // Mapping luids are renumbered only while offset messages remain.
        if (helper.hasOffsetVmaMessages) {
            helper.updateVmaMessages(helper.getWritableDatabase(), newMessageIds);
        }
    }

    public void onLoadComplete() {
        // Stops listening after the first complete load; msgStore must have been set before this
        // listener was added.
        AppDatabaseHelper.msgStore.removeLoadListener(this);
    }
}

/*
 * Runnable posted to the main looper after a draft load; it makes the loaded conversation current
 * on the working message and passes the thread id and the draft item, which may be null, to that
 * message's status listener.
 */
package com.pelvatix.bvolte.mms.data;

import com.pelvatix.bvolte.mms.db.MessageItem;

class WorkingMessage$DraftHandler$DraftLoadedNotifier implements Runnable {
    final WorkingMessage$DraftHandler handler;
    final WorkingMessage msg;
    final Conversation conv;
    final MessageItem notifyItem;

    WorkingMessage$DraftHandler$DraftLoadedNotifier(WorkingMessage$DraftHandler handler, WorkingMessage workingMessage, Conversation conversation, MessageItem messageItem) {
        this.handler = handler;
        this.msg = workingMessage;
        this.conv = conversation;
        this.notifyItem = messageItem;
    }

    public void run() {
        // A null conversation means nothing was being loaded, so neither setConversation nor the
        // listener runs.
        if (this.conv == null) {
            return;
        }
        this.msg.setConversation(this.conv);
        this.msg.mStatusListener.onDraftLoaded(this.msg, this.conv.getThreadId(), this.notifyItem);
    }
}

/*
 * Listener implementation whose callbacks all have empty bodies, so invoking any of them has no
 * effect.
 */
package com.pelvatix.bvolte.mms.data;

import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageType;

import java.util.List;

public class WorkingMessage$MessageStatusListenerStub implements WorkingMessage$MessageStatusListener {
    /**
     * The stub holds no state, so this one shared instance can serve wherever a listener reference
     * is needed but events should be ignored.
     */
    static final WorkingMessage$MessageStatusListener instance = new WorkingMessage$MessageStatusListenerStub();

    public void onAttachmentChanged() {
    }

    public void onPreMessageSent() {
    }

    public void onSendingMessages(List list, MessageType messageType, long since) {
    }

    public void onMessagesSent(List list) {
    }

    public void onSendError() {
    }

    public void onMaxPendingMessagesReached() {
    }

    public void onMessageChanged(boolean groupModeChanged, boolean subjectChanged, boolean fileAttachmentChanged, boolean forceUpdate) {
    }

    public void onAttachmentError(int error) {
    }

    public void onLoadingDraft(WorkingMessage workingMessage, long threadId) {
    }

    public void onDraftLoaded(WorkingMessage workingMessage, long threadId, MessageItem messageItem) {
    }
}

/*
 * Callbacks through which a WorkingMessage reports attachment changes and errors, draft loading,
 * edits and the stages of sending.
 */
package com.pelvatix.bvolte.mms.data;

import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageType;

import java.util.List;

public interface WorkingMessage$MessageStatusListener {
    void onAttachmentChanged();

    void onAttachmentError(int error);

    void onDraftLoaded(WorkingMessage workingMessage, long threadId, MessageItem messageItem);

    void onLoadingDraft(WorkingMessage workingMessage, long threadId);

    void onMaxPendingMessagesReached();

    void onMessageChanged(boolean groupModeChanged, boolean subjectChanged, boolean fileAttachmentChanged, boolean forceUpdate);

    void onMessagesSent(List list);

    void onPreMessageSent();

    void onSendError();

    /**
     * since is -1 for SMS sends and for MMS sends without a stored uri.
     */
    void onSendingMessages(List list, MessageType messageType, long since);
}

/*
 * Callback interface with one method for each kind of store change: messages added, updated or
 * deleted, media updated, read and seen marks, recipient changes, muting, single and bulk status
 * changes, thread updates and thread deletion. Every callback ends with an Object token parameter,
 * so a listener can match a notification to the token passed with the request.
 */
package com.pelvatix.bvolte.mms.db;

import android.content.ContentValues;
import android.net.Uri;

import java.util.Collection;

public interface MessageStoreListener {
    void onAddMessage(final MessageData addedMessageData, Object token);
    /**
     * Both the original and the update ContentValues are passed, so a listener can compare the row
     * before and after.
     */
    void onUpdateMessage(final long messageId, final int threadId, final ContentValues originalValues, final ContentValues updateValues, final Object token);
    void onUpdateThread(final UpdateThreadResults updateThreadResults, final Object token);
    void onUpdateMedia(final long mediaId, final MessageType type, final MessageContent content, final String contentId, final Uri messageUri, final Uri previewUri, final MessageMedia oldMedia, final Object token);
    void onDeleteMessages(final DeleteMessageResults deleteMessageResults, final Object token);
    void onMarkMessageRead(final long messageId, final MessageType messageType, final boolean markRead, final Object token);
    /**
     * updatedIds lists the message ids affected by marking the thread read.
     */
    void onMarkThreadRead(final long threadId, final ThreadType threadType, final long[] updatedIds, final boolean markRead, final Object token);
    void onMarkThreadSeen(final long threadId, final ThreadType threadType, final boolean markRead, final Object token);
    void onChangeThreadRecipients(final long threadId, final ThreadType threadType, final Collection addresses, final boolean added, final Object token);
    void onSetThreadMuted(long threadId, ThreadType threadType, boolean muted, boolean deleteMessages, Object token);
    /**
     * Both status and oldStatus are passed so a listener can react to the transition; sender and
     * recipients come as MessageAddress values.
     */
    void onSetMessageStatus(long messageId, MessageType messageType, boolean isFailed, MessageStatus status, MessageStatus oldStatus, MessageAddress sender, MessageAddress[] recipients, Object token);
    void onSetMessagesStatus(boolean changed, Object token);
    void onDeleteThreads(final Collection threadIds, final boolean deleteMessages, final Object token);

}

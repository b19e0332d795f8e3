/*
 * Implements every MessageStoreListener callback with an empty body and exposes one shared
 * instance through getInstance. A caller that must pass a listener but wants no notifications can
 * pass this instance. Because the class is neither final nor limited to a private constructor, a
 * subclass can override only the callbacks it needs.
 */
package com.pelvatix.bvolte.mms.db;

import android.content.ContentValues;
import android.net.Uri;

import java.util.Collection;

public class MessageStoreListenerStub implements MessageStoreListener {
    /**
     * This instance is created eagerly when the class initializes; since the stub has no fields,
     * one instance can be shared by all callers and threads.
     */
    private static final MessageStoreListenerStub instance = new MessageStoreListenerStub();
    @Override
    public void onUpdateThread(UpdateThreadResults updateThreadResults, Object token) {}
    @Override
    public void onAddMessage(MessageData addedMessageData, Object token) {}
    @Override
    public void onUpdateMessage(long messageId, int threadId, ContentValues set, ContentValues where, Object token) {}
    @Override
    public void onDeleteMessages(DeleteMessageResults deleteMessageResults, Object token) {}
    @Override
    public void onDeleteThreads(Collection threadIds, boolean deleteMessages, Object token) {}
    @Override
    public void onMarkMessageRead(long messageId, MessageType messageType, boolean isRead, Object token) {}
    @Override
    public void onMarkThreadRead(long threadId, ThreadType threadType, long[] messageIds, boolean isRead, Object token) {}
    @Override
    public void onMarkThreadSeen(long threadId, ThreadType threadType, boolean isSeen, Object token) {}
    @Override
    public void onSetThreadMuted(long threadId, ThreadType threadType, boolean isMuted, boolean isMmsNotification, Object token) {}
    @Override
    public void onChangeThreadRecipients(long threadId, ThreadType threadType, Collection addresses, boolean isAdded, Object token) {}
    @Override
    public void onSetMessageStatus(long messageId, MessageType messageType, boolean deliveryReport, MessageStatus status, MessageStatus prevStatus, MessageAddress messageAddress, MessageAddress[] messageAddresses, Object token) {}
    @Override
    public void onSetMessagesStatus(boolean setAny, Object token) {}
    @Override
    public void onUpdateMedia(long messageId, MessageType messageType, MessageContent message, String mediaId, Uri mediaUri, Uri previewUri, MessageMedia oldMedia, Object token) {}

    /**
     * Returns the same instance on every call, so callers can compare listeners by identity.
     */
    public static MessageStoreListenerStub getInstance() {
        return instance;
    }
}

/*
 * Declares the operations of the message database. These cover starting on a SQLite database,
 * reset and resync, load-state queries, and adding, updating, deleting and reading messages,
 * pending messages, media and threads. They also cover registering store listeners, load listeners
 * and content managers. Most mutating methods take a MessageStoreListener and an Object token,
 * which match MessageStoreListener callbacks that also end in a token. Collections and lists are
 * raw types, so the element type is set by each implementation and caller.
 */
package com.pelvatix.bvolte.mms.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelvatix.bvolte.mms.pdu.GenericPdu;
import com.pelvatix.bvolte.mms.pdu.PduBody;

import java.util.Collection;
import java.util.List;

public interface MessageStore {
    /**
     * Interface fields are implicitly public static final, so every implementation and caller
     * shares this value of 1000.
     */
    int INITIAL_LOAD_THRESHOLD = 1000;
    /**
     * Start the message store on the given message database.
     * @param db message database
     */
    void start(SQLiteDatabase db);

    /**
     * Clear everything from the store.
     */
    void clearDatabase();

    /**
     * Unlike clearDatabase and start, resyncDatabase has no documented contract beyond its name
     * and signature.
     */
    void resyncDatabase();

    /**
     * These two convert between a message id and a Uri and test whether a Uri is of that kind.
     */
    Uri getMessageStoreUri(long messageId);
    boolean isMessageStoreUri(Uri uri);

    /**
     * Add listener to be notified of MessageStore events.
     * @param listener listener to add
     */
    void addListener(MessageStoreListener listener);
    void removeListener(MessageStoreListener listener);
    void addLoadListener(MessageStoreLoadListener listener);
    void removeLoadListener(MessageStoreLoadListener listener);

    void addContentManager(ContentManager manager);
    void removeContentManager(ContentManager manager);


    /**
     * @return true after all message threads have been loaded
     */
    boolean areAllThreadsLoaded();
    /**
     * @return true after all messages have been loaded
     */
    boolean areAllMessagesLoaded();
    /**
     * @return true if this thread has been loaded
     */
    boolean isThreadLoaded(long threadId);

    /**
     * Messages and Media
     */
    String getCurrentUserIdString();
    /**
     * Takes the raw values together with the address collection, status and PDU body, and returns
     * a MessageData. MessageData is also the type onAddMessage receives.
     */
    MessageData addMessage(MessageType type, ContentValues values, boolean insert, Collection addresses, MessageStatus status, PduBody body, boolean updateSnippet, MessageStoreListener listener, Object token);
    /**
     * Returns an int rather than the updated message; the signature alone does not show whether it
     * is a row count.
     */
    int updateMessage(long id, MessageType type, long threadId, String subject, String body, long date, String extra, Collection addresses, PduBody pduBody, boolean updateSnippet, MessageStoreListener listener, Object token);
    int updateMessageExtraInfo(long id, String extra);

    /**
     * Three overloads delete by id with its type and status, by remote id and status, or by a
     * batch of ids. Each returns DeleteMessageResults, the type that onDeleteMessages receives.
     */
    DeleteMessageResults deleteMessages(long messageId, MessageType type, MessageStatus status, boolean updateSnippet, MessageStoreListener listener, Object token);
    DeleteMessageResults deleteMessages(String remoteId, MessageStatus status, MessageStoreListener listener, Object token);
    DeleteMessageResults deleteMessages(Long[] ids, boolean updateSnippet, MessageStoreListener listener, Object token);

    /**
     * Pending messages are addressed by long ids; addPendingMessage returns one for a thread, and
     * the update and delete calls report success as a boolean.
     */
    List getPendingMessages(long threadId, long rowId);
    boolean deletePendingMessage(long id);
    boolean updatePendingMessage(long id, int box, int threadId, long rowId);
    long addPendingMessage(long threadId);
    long getTempMessageId();
    boolean isTempMessageId(long id);


    /**
     * There are three lookups: by string id with native and limited flags, by numeric id, and by
     * numeric id with type.
     */
    MessageItem getMessage(String messageId, boolean isNative, boolean limited);
    MessageItem getMessage(long messageId);
    MessageItem getMessage(long id, MessageType messageType);
    /**
     * Takes a thread, a type, a status, before and after bounds and a limit, and returns a raw
     * List.
     */
    List getMessages(long threadId, MessageType messageType, MessageStatus messageStatus, long before, long after, int limit);
    MessageStatusData getMessageStatusData(MessageStatus messageStatus, boolean limited);

    MmsData getMmsData(long messageId);
    long getPartsMessageId(long partId);
    boolean partBelongsToMessage(long partId, long messageId);

    boolean updateMedia(long partId, Collection mediaList, boolean forceSet, Object token);

    /**
     * Takes twelve parameters. The matching callback, onSetMessageStatus, carries both the new and
     * the previous status along with the sender and recipients.
     */
    boolean setMessageStatus(long messageId, MessageType messageType, String forSmsAddress, MessageStatus status, boolean updateSnippet, int type, int statusCode, String address, boolean checkDownloaded, boolean allowSend, MessageStoreListener listener, Object token);
    boolean markMessageRead(long messageId, MessageStoreListener listener, Object token);
    boolean markThreadSeen(long messageId, MessageStoreListener listener, Object token);
    boolean markThreadRead(long threadId, boolean read, MessageStoreListener listener, Object token);
    boolean isMessageRead(long id);
    /**
     * Works on a bulk status change from one state to another; its callback, onSetMessagesStatus,
     * reports only a boolean.
     */
    boolean setMessagesStatus(MessageStatus fromStatus, MessageStatus toStatus, MessageType messageType, boolean updateSnippet, MessageStoreListener listener, Object token);

    /**
     * Threads
     */
    long getThreadId(ThreadType threadType, String address, Collection recipientAddresses, boolean checkExisting);
    long getThreadId(long messageId);
    /**
     * Thread recipients can be replaced, added to or removed, each call taking a collection of
     * addresses and a token.
     */
    boolean updateThread(long threadId, long lastMsgDate, String snippet, String groupName, String groupCreator, String avatar, MessageStoreListener listener, Object token);
    boolean setThreadRecipients(long threadId, Collection addresses, Object token);
    boolean addThreadRecipients(long threadId, Collection addresses, Object token);
    boolean removeThreadRecipients(long threadId, Collection addresses, Object token);
    /**
     * Takes an array of thread ids and returns a raw Collection; onDeleteThreads also receives a
     * Collection of thread ids.
     */
    Collection deleteThreads(Long[] threadIds, boolean notify, MessageStoreListener listener, Object token);
    boolean setThreadMuted(long threadId, boolean muted, MessageStoreListener listener, Object token);
    boolean isThreadMuted(long threadId);

    List getAddressIds(Collection addresses);
    String normalizeAddress(String address);

    /**
     * exists takes a whole PDU rather than an id; getMaxId is asked per message type.
     */
    boolean exists(GenericPdu pdu);
    long getMaxId(MessageType messageType);
}

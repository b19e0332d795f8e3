package com.pelvatix.bvolte.mms.data;

import android.content.Context;
import android.database.Cursor;

import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageStoreListener;
import com.pelvatix.bvolte.mms.db.ThreadQuery;
import com.pelvatix.bvolte.mms.db.ThreadType;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.HashMap;

/**
 * A conversation (thread) of the message store and its recipients, kept in a cache by thread id.
 */
public class Conversation {
    /**
     * Thread columns in the order from() reads them; ConversationManager queries these, so its rows
     * hold the unread count at 7 and the snippet at 11.
     */
    public static final String[] PROJECTION = new String[] {
            "_id", "type", "time", "recipients", "count", "failed", "draft", "unread", "muted", "last_msg_id",
            "group_name", "snippet"
    };
    static final int ID = 0;
    static final int TYPE = 1;
    static final int TIME = 2;
    static final int RECIPIENTS = 3;

    private static final HashMap<Long, Conversation> cache = new HashMap<Long, Conversation>();

    private long threadId;
    private final ThreadType type;
    private ContactList recipients = new ContactList();
    private long date;

    private Conversation(long threadId, ThreadType type) {
        this.threadId = threadId;
        this.type = type;
    }

    /**
     * Starts the cache afresh for the given context.
     */
    public static void init(Context ctx) {
        synchronized (cache) {
            cache.clear();
        }
    }

    private static MessageStore getStore() {
        return ApplicationSettings.getInstance().getMessageStore();
    }

    /**
     * A conversation with no thread yet; it gets one when recipients are set and ensureThreadId
     * is called.
     */
    public static Conversation createNew(Context context, ThreadType type) {
        return new Conversation(0L, type);
    }

    /**
     * The conversation of the thread, read from the store unless cached; null where there is no
     * such thread.
     */
    public static Conversation get(Context context, long threadId, boolean allowQuery) {
        synchronized (cache) {
            Conversation conv = cache.get(threadId);
            if (conv != null) {
                return conv;
            }
        }
        Cursor c = new ThreadQuery(context, PROJECTION, null, null).runQuery(threadId, 0);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? from(context, c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The conversation with exactly these recipients, made in the store if there is none.
     */
    public static Conversation get(Context context, ContactList recipients, boolean allowQuery) {
        if (recipients == null || recipients.isEmpty()) {
            return createNew(context, ThreadType.UNKNOWN);
        }
        long threadId = getStore().getThreadId(ThreadType.TELEPHONY, null, recipients.getNumbersList(), true);
        Conversation conv = get(context, threadId, allowQuery);
        if (conv == null) {
            conv = new Conversation(threadId, ThreadType.TELEPHONY);
            conv.recipients = recipients;
        }
        return conv;
    }

    /**
     * The conversation of the current row of a cursor with PROJECTION's columns.
     */
    public static Conversation from(Context context, Cursor c) {
        long threadId = c.getLong(ID);
        Conversation conv = new Conversation(threadId, ThreadType.values()[c.getInt(TYPE)]);
        conv.date = c.getLong(TIME);
        conv.recipients = ContactList.getByNumbers(ThreadQuery.getRecipients(c.getString(RECIPIENTS)), false);
        synchronized (cache) {
            cache.put(threadId, conv);
        }
        return conv;
    }

    /**
     * Deletes the thread (all threads for a threadId of -1) with its messages; the listener, where
     * given, is told with the token.
     */
    public static void startDelete(Context context, MessageStoreListener listener, int token, boolean deleteAll,
            long threadId) {
        Long[] ids;
        if (threadId == -1) {
            // every thread in the store, not only those cached this session
            Cursor c = new ThreadQuery(context, PROJECTION, null, null).runQuery(0L, 0);
            ids = new Long[c == null ? 0 : c.getCount()];
            for (int i = 0; i < ids.length && c.moveToPosition(i); i++) {
                ids[i] = c.getLong(ID);
            }
            if (c != null) {
                c.close();
            }
        } else {
            ids = new Long[] {threadId};
        }
        getStore().deleteThreads(ids, true, listener, Integer.valueOf(token));
        synchronized (cache) {
            for (Long id : ids) {
                cache.remove(id);
            }
        }
    }

    /**
     * Makes the thread in the store for the recipients, where it has none yet; returns its id.
     */
    public synchronized long ensureThreadId() {
        if (threadId <= 0) {
            ThreadType threadType = type == ThreadType.UNKNOWN ? ThreadType.TELEPHONY : type;
            threadId = getStore().getThreadId(threadType, null, recipients.getNumbersList(), true);
            synchronized (cache) {
                cache.put(threadId, this);
            }
        }
        return threadId;
    }

    public synchronized long getThreadId() {
        return threadId;
    }

    public ContactList getRecipients() {
        return recipients;
    }

    /** The time of the newest message. */
    public long getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "{threadId = " + threadId + ", type = " + type + ", recipients = " + recipients.getNumbersList()
                + ", date = " + date + "}";
    }
}

/*
 * Wraps a query cursor for one thread, or for all threads when the id is 0, and can hide one extra
 * row. Each instance adds itself to a shared static list when constructed and removes itself on
 * close. notifyObservers walks a copy of that list and signals the observers of each cursor whose
 * thread changed. Observers are registered both on the wrapped cursor and on a local observable,
 * so these notices reach them.
 */
package com.pelvatix.bvolte.mms.db;

import android.database.ContentObservable;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;

import com.shared.util.log.core.Logger;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A wrapper cursor used for handling updates to threads.
 */
public class MessageDbCursor extends CursorWrapper {

    private static final ArrayList cursors = new ArrayList();

    private final ContentObservable observable;

    private final long threadId;
    private final boolean oldestFirst;
    private final boolean partial;

    /**
     * Constructor.
     * @param cursor The cursor results after query.
     * @param threadId The thread ID specifiying the cursor.
     * @param oldestFirst True if the oldest message is the first sorted row.
     * @param partial True if the cursor holds one extra row that is hidden.
     */
    public MessageDbCursor(Cursor cursor, long threadId, boolean oldestFirst, boolean partial) {
        super(cursor);
        this.threadId = threadId;
        this.oldestFirst = oldestFirst;
        this.partial = partial;
        synchronized (cursors) {
            cursors.add(this);
        }
        observable = new ContentObservable();
        Logger.debug(getClass(), "ctor: cursor = " + this + ", cursors = " + cursors.clone());
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // With partial set, one row is hidden, so a cursor holding 5 rows reports 4; an empty
        // cursor stays at 0.
        if (partial && count > 0) {
            count--;
        }
        return count;
    }

    @Override
    public boolean moveToPosition(int position) {
        // When the oldest row comes first, the hidden row is at the front, so position 0 maps to
        // underlying row 1. Negative positions pass through unchanged, so -1 still means before
        // the first row.
        return super.moveToPosition((partial && oldestFirst && position >= 0)? position + 1: position);
    }

    @Override
    public int getPosition() {
        int position = super.getPosition();
        // Undoes the shift made by moveToPosition, so callers see positions counted over the
        // visible rows only.
        return (partial && oldestFirst && position > 0)? position - 1: position;
    }

    @Override
    public void close() {
        super.close();
        synchronized (cursors) {
            cursors.remove(this);
        }
        Logger.debug(getClass(), "close: cursor = " + this + ", cursors = " + cursors.clone());
    }

    @Override
    public void registerContentObserver(ContentObserver contentObserver) {
        super.registerContentObserver(contentObserver);
        observable.registerObserver(contentObserver);
        Logger.debug(getClass(), "registerContentObserver: observer = " + contentObserver);
    }

    @Override
    public void unregisterContentObserver(ContentObserver contentObserver) {
        super.unregisterContentObserver(contentObserver);
        observable.unregisterObserver(contentObserver);
        Logger.debug(getClass(), "unregisterContentObserver: observer = " + contentObserver);
    }

    private long getThreadId() {
        return threadId;
    }

    static boolean notifyObservers(Collection updatedThreads) {
        Logger.debug(MessageDbCursor.class, "notifyObservers: cursors = " + cursors.clone() +
                ", updatedThreads = " + updatedThreads);
        boolean result = false;
        // A null collection means every thread changed. An empty one means none did, so nothing
        // fires and false is returned.
        if (updatedThreads == null || updatedThreads.size() != 0) {
            ArrayList cursorList;
            synchronized (cursors) {
                // Copying under the lock means observers are notified without holding it, and
                // cursors closed meanwhile do not disturb the loop.
                cursorList = (ArrayList)cursors.clone();
            }
            for (MessageDbCursor cursor: (Iterable<MessageDbCursor>)cursorList) {
                long cursorThreadId = cursor.getThreadId();
                // Negative thread ids never fire, and id 0 fires on any update; for updatedThreads
                // {7}, cursors for threads 7 and 0 are notified but not 8.
                if (cursorThreadId >= 0 && (cursorThreadId == 0 || updatedThreads == null ||
                        updatedThreads.contains(cursorThreadId))) {
                    cursor.observable.notifyChange(false);
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return super.toString() + ": threadId = " + threadId + ", partial = " + partial;
    }
}

/*
 * Creates two telephony threads in the store but loads only one through Conversation.get, then
 * runs startDelete. A thread query that returns no rows shows the thread never loaded in this
 * session was deleted too.
 */
package com.pelvatix.bvolte.mms.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.db.ThreadQuery;
import com.pelvatix.bvolte.mms.db.ThreadType;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Conversations deleted through their cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    @After
    public void clearStore() {
        // the store outlives the test: leave it empty for the next one
        MessageDb.getInstance().clearDatabase();
    }

    @Test
    public void deleteAllTakesTheThreadsNotLoadedThisSessionToo() {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationSettings settings = ApplicationSettings.getInstance(context);
        MessageDb db = MessageDb.getInstance();
        // The settings point at the same store that the threads go into, so Conversation works on
        // these rows.
        settings.setMessageStore(db);
        long opened = db.getThreadId(ThreadType.TELEPHONY, null, Arrays.asList("5550102000"), true);
        db.getThreadId(ThreadType.TELEPHONY, null, Arrays.asList("5550103000"), true);
        // init runs before get, so the cache starts empty and only the opened thread is in it.
        Conversation.init(context);
        // only the first thread has been opened since the start
        Conversation.get(context, opened, true);

        Conversation.startDelete(context, null, 1, true, -1);

        // The conversation list query is used to count the threads left in the store.
        Cursor left = new ThreadQuery(context, Conversation.PROJECTION, null, null).runQuery(0L, 0);
        assertEquals(0, left.getCount());
        left.close();
    }
}

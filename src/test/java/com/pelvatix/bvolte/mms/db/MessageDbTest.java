package com.pelvatix.bvolte.mms.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDbTest {

    @After
    public void clearStore() {
        // the store outlives the test: leave it empty for the next one
        MessageDb.getInstance().clearDatabase();
    }

    private static ContentValues sms(String address, String body, int box, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("type", box);
        values.put("date", date);
        return values;
    }

    /**
     * A thread and its messages written through the store and read back through the store and
     * the package's own queries, on the schema that MessageDbHelper creates.
     */
    @Test
    public void threadAndMessagesRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationSettings settings = ApplicationSettings.getInstance(context);
        MessageDb db = MessageDb.getInstance();
        settings.setMessageStore(db);
        SQLiteDatabase sql = MessageDbHelper.getInstance().getWritableDatabase();

        // the same recipient, written two ways, finds the same thread
        long threadId = db.getThreadId(ThreadType.TELEPHONY, null, Arrays.asList("(555) 010-2000"), true);
        assertTrue(threadId > 0);
        assertEquals(threadId, db.getThreadId(ThreadType.TELEPHONY, null, Arrays.asList("+1 555 010 2000"), true));

        MessageData in = db.addMessage(MessageType.SMS, sms("5550102000", "hello there", 1, 1000L), true, null,
                null, null, true, null, null);
        MessageData out = db.addMessage(MessageType.SMS, sms("5550102000", "general kenobi", 2, 2000L), true, null,
                MessageStatus.SENT, null, true, null, null);
        assertEquals(threadId, in.threadId);
        assertEquals(threadId, out.threadId);
        assertEquals(MessageStatus.RECEIVED, ((MessageItem) in.messages.get(0)).status);

        // newest first, with the text from the text table
        List messages = db.getMessages(threadId, null, null, 0, 0, 0);
        assertEquals(2, messages.size());
        MessageItem newest = (MessageItem) messages.get(0);
        assertEquals("general kenobi", newest.body);
        assertEquals(MessageStatus.SENT, newest.status);
        assertEquals("hello there", ((MessageItem) messages.get(1)).body);
        assertEquals("5550102000", ((MessageItem) messages.get(1)).from);

        // the thread row follows its newest message and counts the unread one
        Cursor c = sql.rawQuery("SELECT count, unread, snippet, last_msg_id FROM thread WHERE _id = ?",
                new String[] {Long.toString(threadId)});
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getInt(0));
        assertEquals(1, c.getInt(1));
        assertEquals("general kenobi", c.getString(2));
        assertEquals(out.rowId, c.getLong(3));
        c.close();

        // only the received message waits to be seen
        Cursor unseen = MsgThreadQuery.getUnseenMessages(context, 10);
        assertEquals(1, unseen.getCount());
        assertTrue(unseen.moveToFirst());
        assertEquals("hello there", MsgThreadQuery.getMessageItem(unseen).body);
        unseen.close();

        assertFalse(db.isMessageRead(in.rowId));
        db.markThreadRead(threadId, true, null, null);
        assertTrue(db.isMessageRead(in.rowId));

        // full-text search through the package's MsgSearchQuery
        Cursor found = new MsgSearchQuery(context, null).runQuery("kenobi", threadId, 0);
        assertEquals(1, found.getCount());
        assertTrue(found.moveToFirst());
        assertEquals(out.rowId, found.getLong(MsgSearchQuery.ROW_ID));
        found.close();

        // the recipient's normalized address is in the address table
        Cursor addrs = new AddressQuery(context).runQuery(null, 0);
        assertEquals(1, addrs.getCount());
        assertTrue(addrs.moveToFirst());
        assertEquals("5550102000", addrs.getString(AddressQuery.ADDRESS));
        addrs.close();

        // the conversation list reads the thread and its recipients back
        Cursor threads = new ThreadQuery(context, Conversation.PROJECTION, null, null).runQuery(0, 0);
        assertTrue(threads.moveToFirst());
        Conversation conv = Conversation.from(context, threads);
        threads.close();
        assertEquals(threadId, conv.getThreadId());
        assertEquals(Arrays.asList("5550102000"), conv.getRecipients().getNumbersList());
        assertEquals(2000L, conv.getDate());

        // deleting the newest message moves the thread back to the older one
        DeleteMessageResults deleted = db.deleteMessages(new Long[] {out.rowId}, true, null, null);
        assertEquals(1, deleted.deletedMsgs.size());
        assertNull(db.getMessage(out.rowId));
        c = sql.rawQuery("SELECT count, snippet FROM thread WHERE _id = ?", new String[] {Long.toString(threadId)});
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals("hello there", c.getString(1));
        c.close();

        // deleting the thread removes its messages and their text
        db.deleteThreads(new Long[] {threadId}, true, null, null);
        assertEquals(0, db.getMessages(threadId, null, null, 0, 0, 0).size());
        c = sql.rawQuery("SELECT COUNT(*) FROM text", null);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0));
        c.close();
    }

    /**
     * A page of a thread queried as MessagesManager.getMessages does: the first page marks the
     * thread read (and the store tells its listeners) when the app is the default messaging app;
     * a later page, or the first page in another default app, marks nothing read.
     */
    @Test
    public void firstPageOfThreadMarksItReadOnlyInDefaultApp() {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationSettings settings = ApplicationSettings.getInstance(context);
        MessageDb db = MessageDb.getInstance();
        settings.setMessageStore(db);
        final long[] markedRead = {0};
        MessageStoreListener listener = new MessageStoreListenerStub() {
            @Override
            public void onMarkThreadRead(long threadId, ThreadType type, long[] ids, boolean isRead, Object token) {
                markedRead[0] = threadId;
            }
        };
        db.addListener(listener);
        MsgThreadQuery query = new MsgThreadQuery(context, (token, cookie, c, partial, hadUnread, loading) -> c.close());
        Looper worker = ReflectionHelpers.getStaticField(MessageDbHandler.class, "looper");
        MessageData first = db.addMessage(MessageType.SMS, sms("5550102000", "one", 1, 1000L), true, null, null, null,
                true, null, null);
        MessageData second = db.addMessage(MessageType.SMS, sms("5550102000", "two", 1, 2000L), true, null, null, null,
                true, null, null);
        long threadId = first.threadId;
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
        try {
            // a later page marks nothing read
            query.startQuery(1, threadId, 1, 50);
            shadowOf(worker).idle();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(db.isMessageRead(first.rowId));
            assertEquals(0, markedRead[0]);

            // the first page marks the thread read and tells the store's listeners
            query.startQuery(1, threadId, 0, 50);
            shadowOf(worker).idle();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("first page left the thread unread", db.isMessageRead(first.rowId));
            assertTrue(db.isMessageRead(second.rowId));
            assertEquals(threadId, markedRead[0]);

            // not the default messaging app: the first page marks nothing read
            MessageData third = db.addMessage(MessageType.SMS, sms("5550102000", "three", 1, 3000L), true, null,
                    null, null, true, null, null);
            markedRead[0] = 0;
            ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.othersms");
            query.startQuery(1, threadId, 0, 50);
            shadowOf(worker).idle();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(db.isMessageRead(third.rowId));
            assertEquals(0, markedRead[0]);
        } finally {
            db.removeListener(listener);
        }
    }

    /**
     * A message updated into another thread is counted and listed there, and no longer in its
     * old thread.
     */
    @Test
    public void updateMessageMovesItToTheGivenThread() {
        ApplicationSettings.getInstance(RuntimeEnvironment.getApplication()).setMessageStore(MessageDb.getInstance());
        MessageDb db = MessageDb.getInstance();
        SQLiteDatabase sql = MessageDbHelper.getInstance().getWritableDatabase();
        MessageData msg = db.addMessage(MessageType.SMS, sms("5550102000", "draft", 3, 1000L), true, null,
                MessageStatus.DRAFT, null, true, null, null);
        long oldThread = msg.threadId;
        long newThread = db.getThreadId(ThreadType.TELEPHONY, null, Arrays.asList("5550103000"), true);

        db.updateMessage(msg.rowId, MessageType.SMS, newThread, null, "draft", 2000L, null, null, null, true, null,
                null);

        assertEquals(newThread, db.getMessage(msg.rowId).threadId);
        assertEquals(1, db.getMessages(newThread, null, null, 0, 0, 0).size());
        assertEquals(0, db.getMessages(oldThread, null, null, 0, 0, 0).size());
        Cursor c = sql.rawQuery("SELECT count FROM thread WHERE _id = ?", new String[] {Long.toString(oldThread)});
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0));
        c.close();
    }

    /**
     * A search of several words finds a message whose words are in its subject, and a search with
     * a quote in it runs.
     */
    @Test
    public void searchFindsEveryWordInAnyTextColumn() {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationSettings.getInstance(context).setMessageStore(MessageDb.getInstance());
        ContentValues values = sms("5550102000", "see the pictures", 1, 1000L);
        values.put("subject", "party at six");
        MessageData msg = MessageDb.getInstance().addMessage(MessageType.MMS, values, true, null, null, null, true,
                null, null);
        MsgSearchQuery search = new MsgSearchQuery(context, null);

        Cursor found = search.runQuery("party six", msg.threadId, 0);
        assertEquals(1, found.getCount());
        found.close();
        found = search.runQuery("\"party", msg.threadId, 0);
        assertEquals(1, found.getCount());
        found.close();
    }

    /** A contact card attachment is a contact. */
    @Test
    public void vcardAttachmentIsAContact() {
        assertEquals(MessageContent.CONTACT, MessageContent.get("text/x-vcard"));
        assertEquals(MessageContent.CONTACT, MessageContent.get("text/vcard"));
    }
}

/*
 * Stores one SMS in the shared MessageDb, then builds a mapping that points at the stored row and
 * keeps the stored time. A server copy of the message is five minutes later.
 * VMASyncMessageMapper.updateVMATime then has to move the stored time to the server's while
 * leaving the message in its thread as the only message there.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class VMASyncMessageMapperTest {

    @After
    public void clearStore() {
        // the store outlives the test: leave it empty for the next one
        MessageDb.getInstance().clearDatabase();
    }

    /**
     * A stored message whose server copy has another time takes the server's time and stays in
     * its thread.
     */
    @Test
    public void serverTimeUpdatesTimeAndKeepsThread() {
        // Registers the same singleton that db refers to below as the settings' message store.
        ApplicationSettings.getInstance(RuntimeEnvironment.getApplication()).setMessageStore(MessageDb.getInstance());
        MessageDb db = MessageDb.getInstance();
        ContentValues values = new ContentValues();
        values.put("address", "5550102000");
        values.put("body", "see you at six");
        values.put("type", 1);
        values.put("date", 1700000000000L);
        MessageData added = db.addMessage(MessageType.SMS, values, true, null, null, null, true, null, null);

        VMAMapping mapping = new VMAMapping();
        mapping.setSourceCreatedFrom(1);
        // The mapping reaches the stored message through luid, set to the row id the store
        // returned.
        mapping.setLuid(added.rowId);
        // The mapping's time equals the stored date, and the server time is 1700000300000 -
        // 1700000000000 = 300000 ms, five minutes, later.
        mapping.setTimeofmessage(1700000000000L);
        VMAMessage fromServer = new VMAMessage();
        fromServer.setMessageType(1);
        fromServer.setMessageTime(new Date(1700000300000L));
        VMASyncMessageMapper mapper = VMASyncMessageMapper.getInstance();
        // the mapper is made once per run; it must write to this store
        mapper.msgStore = db;

        // True means the mapper found a different time and applied it.
        assertTrue(mapper.updateVMATime(mapping, fromServer));
        MessageItem stored = db.getMessage(added.rowId);
        assertEquals(1700000300000L, stored.time);
        // The same thread id, and still one message in that thread, mean the row was changed in
        // place and not re-added as a copy.
        assertEquals(added.threadId, stored.threadId);
        assertEquals(1, db.getMessages(added.threadId, null, null, 0, 0, 0).size());
    }
}

/*
 * Passes HandsetPersister.save a received SMS, shaped as a fetch from the server store would
 * deliver it. The test then finds the mapping by server uid through VMASyncMessageMapper and reads
 * the stored message back from the MessageDb set on the settings. Set-up order matters here: the
 * provider, the message store and the sync-item DAO all go onto the settings before the persister
 * is built from them. A second save of the same uid must leave the thread with exactly one
 * message.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.handset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.Source;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.VMASyncMessageMapper;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.impl.SyncItemDaoImpl;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.ApplicationProvider;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The sync engine taking a message fetched from the server store into the phone's message store.
 */
@RunWith(RobolectricTestRunner.class)
public class HandsetPersisterTest {

    /**
     * Runs even after a failed assertion, so the shared store is empty for the next test.
     */
    @After
    public void clearStore() {
        // the store outlives the test: leave it empty for the next one
        MessageDb.getInstance().clearDatabase();
    }

    /**
     * The message id comes from the uid, so 42 gives "mid-42". Two calls with the same uid, sender
     * and text build messages with equal content, which the duplicate check below relies on.
     */
    private static VMAMessage receivedSms(long uid, String from, String text) {
        VMAMessage msg = new VMAMessage();
        msg.setUid(uid);
        msg.setMessageId("mid-" + uid);
        msg.setMessageType(1);
        msg.setMessageTime(new Date(1700000000000L));
        msg.setMessageText(text);
        msg.setMessageSource(Source.IMAP);
        msg.setFromList(new ArrayList<String>(Arrays.asList(from)));
        msg.setToAddrs(new ArrayList<String>(Arrays.asList("5550100000")));
        return msg;
    }

    @Test
    public void fetchedSmsIsStoredOnceAndMapped() {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the application provider's content URIs resolvable in Robolectric for the DAO and
        // the mapper.
        Robolectric.setupContentProvider(ApplicationProvider.class, ApplicationProvider.AUTHORITY);
        ApplicationSettings settings = ApplicationSettings.getInstance(app);
        settings.setMessageStore(MessageDb.getInstance());
        settings.setSyncItemDao(new SyncItemDaoImpl(app));
        MessageStore store = settings.getMessageStore();
        HandsetPersister persister = new HandsetPersister(settings, null, null);

        SyncItem item = new SyncItem();
        item.type = SyncItem.ItemType.SMS;
        item.action = SyncItem.ItemAction.FETCH_MESSAGE;
        item.priority = SyncItem.ItemPriority.ONDEMAND_CRITICAL;
        // The item id uses the same 42 as the uid of the message saved with it.
        item.itemId = 42;

        // True means the first save stored the message.
        assertTrue(persister.save(item, receivedSms(42, "5550102000", "see you at six")));

        // a received message in the sender's thread, mapped to its server uid
        VMASyncMessageMapper mapper = VMASyncMessageMapper.getInstance();
        // The uid lookup runs under the mapper's write lock, and the finally block releases the
        // lock even if the lookup throws.
        mapper.acquireWriteLock();
        VMAMapping mapping;
        try {
            mapping = mapper.findMappingByUid(42);
        } finally {
            mapper.releaseWriteLock();
        }
        assertNotNull(mapping);
        // The mapping's luid is the row id in the local message store, which is how the stored
        // message is reached.
        MessageItem stored = store.getMessage(mapping.getLuid());
        assertEquals("see you at six", stored.body);
        assertEquals("5550102000", stored.from);
        // A type-1 message from 5550102000 is stored as received, in that sender's thread.
        assertEquals(MessageStatus.RECEIVED, stored.status);

        // fetched again (a second connection, a later sync), it is not stored twice
        persister.save(item, receivedSms(42, "5550102000", "see you at six"));
        // The thread comes from the first stored copy, and one message there means the second save
        // added no duplicate.
        List all = store.getMessages(stored.threadId, null, null, 0, 0, 0);
        assertEquals(1, all.size());
    }
}

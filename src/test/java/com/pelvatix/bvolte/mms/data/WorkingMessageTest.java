/*
 * Runs two tests over the app's message store after VMASDK.Init. One sends a text through
 * VMASDK.sendWorkingMessage and follows its row from QUEUED to SENDING once TransactionService
 * hands it to SmsManager, then to SENT once the sent intent fires with RESULT_OK. The other saves
 * an MMS draft twice and expects one DRAFT row holding the later text. Each test registers
 * ApplicationProvider before Init, and clearStore runs after each test.
 */
package com.pelvatix.bvolte.mms.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;

import com.pelvatix.VMASDK;
import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.transaction.TransactionService;
import com.pelvatix.bvolte.mms.ui.MessageSendingChannel;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sending a text as the app does it: VMASDK started, the working message sent through
 * VMASDK.sendWorkingMessage, the TransactionService sending the queued row.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkingMessageTest {

    @After
    public void clearStore() {
        // the store outlives the test: leave it empty for the next one
        MessageDb.getInstance().clearDatabase();
    }

    @Test
    public void textGoesIntoTheStoreAsOutgoingAndOutThroughSmsManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same id 1 is used below to pick the SmsManager whose shadow is checked, so both
        // refer to the one subscription.
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1);
        // The provider is registered before VMASDK.Init in both tests.
        Robolectric.setupContentProvider(ApplicationProvider.class, ApplicationProvider.AUTHORITY);
        VMASDK.Init(app, false);
        MessageStore store = ApplicationSettings.getInstance(app).getMessageStore();

        WorkingMessage message = WorkingMessage.createEmpty(null);
        message.setText("on my way");
        Conversation conv = Conversation.get(app, ContactList.getByNumbers(Arrays.asList("5550102000"), false), false);
        message.setConversation(conv);
        // Only onMessagesSent releases the latch. An error leaves it closed, so a failure shows as
        // await returning false after 10 seconds.
        final CountDownLatch queued = new CountDownLatch(1);
        VMASDK.sendWorkingMessage(message, new MessageSendingChannel.SendMessageHandler() {
            public void onMessagesSent(List sendingMessages) {
                queued.countDown();
            }

            public void onSendError() {
            }
        });
        assertTrue(queued.await(10, TimeUnit.SECONDS));

        // the outgoing row, queued, in the recipient's thread
        List rows = store.getMessages(conv.getThreadId(), null, null, 0, 0, 0);
        // Only one row in the recipient's thread: the send created no extra copies.
        assertEquals(1, rows.size());
        MessageItem row = (MessageItem) rows.get(0);
        assertTrue(row.isOutbound());
        assertEquals("on my way", row.body);
        assertEquals(MessageStatus.QUEUED, row.status);

        // the service takes it and hands it to the phone
        Intent start = shadowOf(app).getNextStartedService();
        // Sending started the TransactionService, which the shadow recorded without running it.
        assertEquals(TransactionService.class.getName(), start.getComponent().getClassName());
        // Runs the recorded start by hand, with flags 0 and start id 1, because the service is
        // only recorded and not started.
        Robolectric.buildService(TransactionService.class, start).create().startCommand(0, 1);
        ShadowSmsManager phone = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        // Polls up to 100 times at 50 ms each, about 5 seconds, until the shadow records a
        // multipart send. The test thread has no other way to wait for the service.
        for (int i = 0; i < 100 && phone.getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(50);
        }
        ShadowSmsManager.TextMultipartParams sent = phone.getLastSentMultipartTextMessageParams();
        assertNotNull(sent);
        assertEquals("5550102000", sent.getDestinationAddress());
        // A short text goes out as a single part.
        assertEquals(Arrays.asList("on my way"), sent.getParts());
        // Before the phone's report arrives, the row stays SENDING.
        assertEquals(MessageStatus.SENDING, store.getMessage(row.rowId).status);

        // the phone's report marks it sent
        sent.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        // Idles the main looper so the sent intent's receiver runs before the status is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MessageStatus.SENT, store.getMessage(row.rowId).status);
    }

    /**
     * An MMS draft saved twice stays one draft row, holding the newer text.
     */
    @Test
    public void mmsDraftSavedTwiceIsOneRow() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ApplicationProvider.class, ApplicationProvider.AUTHORITY);
        VMASDK.Init(app, false);
        MessageStore store = ApplicationSettings.getInstance(app).getMessageStore();
        Conversation conv = Conversation.get(app, ContactList.getByNumbers(Arrays.asList("5550102000"), false), false);
        // The one thread id is used for both saves and for the query.
        long threadId = conv.ensureThreadId();
        WorkingMessage message = WorkingMessage.createEmpty(null);
        message.setConversation(conv);

        message.setText("first");
        message.updateDraftMmsMessage(conv, threadId);
        message.setText("second");
        // The second save on the same thread must replace the first draft, not add a second one.
        message.updateDraftMmsMessage(conv, threadId);

        // Filters to MMS rows in DRAFT status, so only draft rows are counted.
        List drafts = store.getMessages(threadId, MessageType.MMS, MessageStatus.DRAFT, 0, 0, 0);
        assertEquals(1, drafts.size());
        assertEquals("second", ((MessageItem) drafts.get(0)).body);
    }
}

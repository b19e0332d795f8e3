/*
 * Checks that a restore resumes a partly fetched server conversation from its stored least
 * processed uid, not from the top. The test registers the app provider, makes the app the default
 * SMS package and takes the running sync service's manager by reflection. It then swaps the
 * connection's store for a stub that records every start uid asked and answers the uids from that
 * start down to 1. One enqueueMessage call must ask twice and count the new messages on top of the
 * earlier three.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager$IMAPConnectionManger;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncService;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAXconvFetchResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.impl.VMAStoreJavaMailImpl;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.ApplicationProvider;
import com.pelvatix.messaging.vzmsgs.provider.XConversation;
import com.sun.mail.imap.protocol.FetchResponse;
import com.sun.mail.imap.protocol.IMAPResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The restore connection walking a server conversation, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreOnlineConnectionTest {

    @Test
    public void aPartFetchedConversationResumesBelowItsLastFetchedUid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers ApplicationProvider under its authority so content resolver calls during the
        // restore reach a real provider.
        Robolectric.setupContentProvider(ApplicationProvider.class, ApplicationProvider.AUTHORITY);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        ApplicationSettings settings = ApplicationSettings.getInstance(app);
        // setupService creates the service and runs onCreate; the manager is then read from its
        // private syncManager field.
        SyncManager syncManager = ReflectionHelpers.getField(Robolectric.setupService(SyncService.class), "syncManager");
        RestoreOnlineConnection restore = new RestoreOnlineConnection(settings, syncManager,
                new SyncManager$IMAPConnectionManger(syncManager));
        final List<Long> asked = new ArrayList<Long>();
        // the server holds uids 5 to 1 in the conversation and answers those at or below the start
        restore.store = new VMAStoreJavaMailImpl(app, "127.0.0.1", 1, false, "5550100", "5550100", "secret", false, "C20") {
            @Override
            public List<VMAXconvFetchResponse> getConversation(String conversationId, long startUid, int count) {
                // Records each start uid in call order so the test can check the sequence of
                // requests afterwards.
                asked.add(startUid);
                List<VMAXconvFetchResponse> list = new ArrayList<VMAXconvFetchResponse>();
                try {
                    // A start of 2 yields uids 2 and 1; a start of 0 makes the loop run zero times
                    // and returns an empty list.
                    for (long uid = startUid; uid > 0; uid--) {
                        list.add(new VMAXconvFetchResponse(new FetchResponse(new IMAPResponse("* 1 FETCH (UID " + uid + ")"))));
                    }
                } catch (Exception e) {
                    // Turns a parse failure of the built response line into an AssertionError,
                    // which needs no throws clause.
                    throw new AssertionError(e);
                }
                return list;
            }
        };

        // an earlier run enqueued uids 5, 4 and 3, then stopped
        XConversation conversation = new XConversation();
        conversation.xConvId = "5550101";
        conversation.higestUid = 5;
        // Resume point: with uids 5, 4 and 3 already counted, the next request starts at 2.
        conversation.leastProcessedUid = 2;
        conversation.msgCount = 3;

        assertEquals(true, restore.enqueueMessage(conversation, false));
        // The first request at 2 gets uids 2 and 1; the second, at 0, gets an empty list.
        assertEquals(Arrays.asList(2L, 0L), asked);
        // Three messages from the earlier run plus the two returned now: 3 + 2 = 5.
        assertEquals(5, conversation.msgCount);
    }
}

package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager$IMAPConnectionManger;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncService;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.VMASyncMessageMapper;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.impl.VMAStoreJavaMailImpl;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.pdu.PDUDaoImpl;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.ApplicationProvider;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The append connection sending the queued texts to the message store.
 */
@RunWith(RobolectricTestRunner.class)
public class AppendConnectionTest {

    @After
    public void clearStore() {
        // the store outlives the test: leave it empty for the next one
        MessageDb.getInstance().clearDatabase();
    }

    @Test
    public void aTextTheStoreKeepsRefusingIsMarkedFailedAndLeavesTheQueue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ApplicationProvider.class, ApplicationProvider.AUTHORITY);
        // Android lets only the default SMS app write SMS, and createNewSms writes one.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        ApplicationSettings settings = ApplicationSettings.getInstance(app);
        settings.setMessageStore(MessageDb.getInstance());
        // The field is read by reflection because this test sits outside the service's package.
        SyncManager syncManager = ReflectionHelpers.getField(Robolectric.setupService(SyncService.class), "syncManager");
        SyncItemDao queue = settings.getSyncItemDao();
        // not provisioned: the connection starts no thread of its own, the test runs its turns
        final AppendConnection append = new AppendConnection(settings, new SyncManager$IMAPConnectionManger(syncManager),
                syncManager);

        VMAMessage text = new VMAMessage();
        text.setMessageType(1);
        text.setFlagSent(true);
        text.setMessageTime(new Date(1700000000000L));
        text.setMessageText("are you there");
        text.setFromList(new ArrayList<String>());
        text.setToAddrs(new ArrayList<String>(Arrays.asList("5550101")));
        long luid = new PDUDaoImpl(app).createNewSms(text, false);
        // The local SMS must exist first; the queue holds only its luid.
        queue.addSendSmsEvent(luid, false);
        // the mappings outlive a test in this JVM: one left for this local id would count it as sent
        VMASyncMessageMapper mapper = VMASyncMessageMapper.getInstance();
        for (VMAMapping left; (left = mapper.findMappingByLuid(luid)) != null; ) {
            mapper.deleteMapping(left.getId());
        }

        // An array so the anonymous store below can count into it.
        final int[] sends = {0};
        // sendSMS is overridden, so no send reaches the host and port given here.
        append.store = new VMAStoreJavaMailImpl(app, "127.0.0.1", 1, false, "5550100", "5550100", "secret", false, "C20") {
            @Override
            public String sendSMS(VMAMessage msg) {
                // A fifth send means retries went past the four turns.
                if (++sends[0] > 4) {
                    // more sends than its turns: end the run that would send it forever
                    append.stopWorkerThreads();
                }
                return null;
            }
        };

        // the store answers no message id each time: three turns defer it, the fourth gives up
        for (int turn = 0; turn < 4; turn++) {
            append.execute();
        }
        // Exactly one send per turn: no turn retries within itself.
        assertEquals(4, sends[0]);
        // After giving up, the item is neither pending nor deferred.
        assertFalse(queue.hasPendingSendItems() || queue.hasSendDefferedItems());
        assertEquals(MessageStatus.FAILED, MessageDb.getInstance().getMessage(luid).status);
    }
}

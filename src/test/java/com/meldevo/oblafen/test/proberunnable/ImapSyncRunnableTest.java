/*
 * Runs the IMAP sync probe on its own thread against a store whose sync start reports completion
 * at once. The store is put into ClientSession's messageStoreService field by reflection. The test
 * checks that the probe thread finishes within five seconds instead of waiting for a completion it
 * has already heard.
 */
package com.meldevo.oblafen.test.proberunnable;

import static org.junit.Assert.assertFalse;

import com.meldevo.oblafen.chat.MessageStoreServiceImpl;
import com.meldevo.oblafen.test.probelistenner.ImapSyncListener;
import com.meldevo.oblafen.test.proberesult.ImapSyncResults;
import com.meldevo.oblafen.test.proberesult.Results;
import com.oblafen.service.listeners.ClientSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The IMAP sync probe: one sync, then a wait for the store to report its end. */
@RunWith(RobolectricTestRunner.class)
public class ImapSyncRunnableTest {

    private ImapSyncListener listener;

    @Test
    public void aSyncThatEndsBeforeTheWaitDoesNotHoldTheProbe() throws Exception {
        // The store reports the end while the sync is being started, before the probe waits.
        MessageStoreServiceImpl store = new MessageStoreServiceImpl(null) {
            @Override
            public void startSync_TESTONLY(boolean clearDatabase) {
                super.startSync_TESTONLY(clearDatabase);
                // listener is set at the constructor call below, before the probe thread starts,
                // so it is not null by the time the sync runs.
                listener.onSyncCompleted();
            }
        };
        ClientSession.initialize(RuntimeEnvironment.getApplication());
        Field field = ClientSession.class.getDeclaredField("messageStoreService");
        field.setAccessible(true);
        field.set(ClientSession.getInstance(), store);

        ImapSyncRunnable probe = new ImapSyncRunnable(1, 0, false);
        listener = new ImapSyncListener(probe);
        // The probe's results are registered under its UUID before it runs.
        Results.getInstance().addNewTestResults(new ImapSyncResults(probe.getTestUUID()));
        // doRun runs on a daemon thread, so a probe that never returns cannot keep the test JVM
        // alive. The join below has a timeout.
        Thread thread = new Thread(probe::doRun);
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);
        try {
            assertFalse(thread.isAlive());
        } finally {
            // The interrupt wakes a probe that is still waiting. shutdown tears down the session
            // that initialize built.
            thread.interrupt();
            ClientSession.shutdown();
        }
    }
}

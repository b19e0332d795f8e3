/*
 * Gets the SyncManager of a started SyncService, registers a status listener and checks that
 * onAccountError hands its error code, unchanged, to that listener's onSyncFailure.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import static org.junit.Assert.assertEquals;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.ISyncListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sync manager telling its listeners what happened to the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    @Test
    public void anAccountErrorReachesTheListenerThatTheStopThenDrops() {
        // setupService creates and starts the service, and its syncManager field is then read
        // directly.
        SyncManager manager = Robolectric.setupService(SyncService.class).syncManager;
        // Collects each failure code in the order it arrives.
        final List<Integer> failures = new ArrayList<Integer>();
        manager.addStatusListener(new ISyncListener() {
            public void onSyncFailure(int errorCode) {
                failures.add(errorCode);
            }

            // Only onSyncFailure records anything, because the other callbacks play no part in the
            // assertion.
            public void onSyncStarted(int syncId) {
            }

            public void onSyncCompleted(int syncId) {
            }

            public void onIMAPConnectionStatusChanged(boolean connected) {
            }

            public void onSyncProgressUpdate(int progressType, int itemCount, int progress) {
            }

            public void onTypingEvent(String sender, ArrayList receptionsList, boolean typingOff) {
            }
        });

        // the store refused the login
        manager.onAccountError(9401);
        // A list equal to [9401] means the listener was called exactly once, with the code passed
        // above.
        assertEquals(Arrays.asList(9401), failures);
    }
}

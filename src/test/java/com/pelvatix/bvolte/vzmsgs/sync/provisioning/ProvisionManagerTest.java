/*
 * Drives the provisioning client in Robolectric, where its requests fail. First,
 * doHandsetProvisioning reports each step to a listener, and the test expects exactly one report:
 * the pin-generation state, carrying the same status the call returned, with the app still not
 * provisioned. Second, a push-enable HTTP event is queued through a sync-item DAO backed by the
 * app content provider. HttpTaskExecuter works through it on its own thread, and the item must
 * leave the pending list while staying stored.
 */
package com.pelvatix.bvolte.vzmsgs.sync.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.http.HttpTaskExecuter;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.impl.SyncItemDaoImpl;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.VMAProvision;
import com.pelvatix.messaging.vzmsgs.provider.ApplicationProvider;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The provisioning client when the provisioning server cannot be reached: its requests fail and
 * the callers keep their work for later.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisionManagerTest {

    @Test
    public void failedProvisioningStopsAtThePinStep() {
        Application app = RuntimeEnvironment.getApplication();
        ProvisionManager manager = new ProvisionManager(app);
        // Each listener call is kept as a {state, status} pair, in call order.
        final List<int[]> steps = new ArrayList<int[]>();

        int result = manager.doHandsetProvisioning("5550102000", "OneTalk-Enhanced",
                new VMAProvision.ProvisionStatusListener() {
                    public void onStatusChanged(int state, int status) {
                        steps.add(new int[] {state, status});
                    }
                });

        assertNotEquals(9001, result);
        // A single recorded step means the flow ended at its first step, the pin generation.
        assertEquals(1, steps.size());
        assertEquals(VMAProvision.ProvisionStatusListener.STATE_GENERATE_PIN, steps.get(0)[0]);
        assertEquals(result, steps.get(0)[1]);
        assertFalse(ApplicationSettings.getInstance(app).isVmaProvisioned());
    }

    @Test
    public void failedPushRequestIsDeferredForRetry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the provider so the DAO and SqliteWrapper.getCount can resolve
        // SyncItem.CONTENT_URI under Robolectric.
        Robolectric.setupContentProvider(ApplicationProvider.class, ApplicationProvider.AUTHORITY);
        ApplicationSettings settings = ApplicationSettings.getInstance(app);
        SyncItemDaoImpl dao = new SyncItemDaoImpl(app);
        // The DAO goes on the same settings object that the executer is built with below.
        settings.setSyncItemDao(dao);
        dao.addHttpEvent(SyncItem.ItemAction.ENABLE_GCM, SyncItem.ItemPriority.ENABLE_GCM);

        HttpTaskExecuter executer = new HttpTaskExecuter(settings, new ProvisionManager(app));
        executer.startOrResume();
        // Polls at most 100 times, 50 ms apart, which is about five seconds, until no task is
        // pending. If the queue never empties, the loop just ends and the assertion below fails.
        for (int i = 0; i < 100 && !dao.getHttpPendingTasks(10).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The executer is stopped before the assertions read the queue.
        executer.shutdown();

        // no longer queued, but kept (deferred) for a later try; push stays off
        assertTrue(dao.getHttpPendingTasks(10).isEmpty());
        // One row is still in the sync-item table, so the failed event was kept rather than
        // deleted.
        assertEquals(1, SqliteWrapper.getCount(app, SyncItem.CONTENT_URI, null, null, null));
        assertFalse(settings.isPushNotificationEnabled());
    }
}

/*
 * Checks that the connectivity monitor lowers only its own thread's priority. The test builds the
 * monitor on the test's main thread, waits for the monitor's thread to leave priority 0, stops it,
 * then compares both threads' Linux priorities.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Process;

import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The connectivity monitor thread.
 */
@RunWith(RobolectricTestRunner.class)
public class DataConnectionManagerTest {

    @Test
    public void onlyTheMonitorThreadRunsInTheBackground() throws Exception {
        DataConnectionManager monitor =
                new DataConnectionManager(ApplicationSettings.getInstance(RuntimeEnvironment.getApplication()));
        // Polls at most 100 times at 20 ms each, about two seconds in all, and stops early once
        // the priority read for the monitor's id is no longer 0.
        for (int i = 0; i < 100 && Process.getThreadPriority((int) monitor.getId()) == 0; i++) {
            Thread.sleep(20);
        }
        // Shutting down before the asserts means a failed assertion cannot leave the monitor
        // thread running.
        monitor.shutdown();
        // made on the main thread, as the sync service makes it: that thread keeps its priority
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, Process.getThreadPriority((int) monitor.getId()));
    }
}

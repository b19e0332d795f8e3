package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cellular signal rating that decides whether Wi-Fi is preferred.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalStrengthMonitorTest {

    @Test
    public void anUnknownGsmSignalIsRatedNone() {
        // Uses the Robolectric application, so no real modem stands behind the monitor.
        SignalStrengthMonitor monitor = new SignalStrengthMonitor(RuntimeEnvironment.getApplication());
        // ASU 99 is what a GSM modem reports when it does not know the signal
        assertEquals(SignalStrengthMonitor.SIGNAL_STRENGTH_NONE_OR_UNKNOWN, monitor.getGsmLevel(99));
    }
}

package com.meldevo.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The thread that reads the recorder for WaveIn's threaded recording. */
@RunWith(RobolectricTestRunner.class)
public class RecordThreadTest {

    @Test
    public void stopBeforeRunBeginsEndsTheLoopAndReleasesTheRecorder() throws Exception {
        WaveIn waveIn = new WaveIn(0);
        waveIn.open(8000, 320);
        RecordThread thread = new RecordThread(waveIn);
        thread.setDaemon(true);
        // The stop arrives before run has begun, as when stopRecording follows start at once.
        thread.stopRecording();
        thread.start();
        thread.join(2000);
        try {
            assertFalse(thread.isAlive());
            assertNull(waveIn.record);
        } finally {
            thread.stopRecording();
        }
    }
}

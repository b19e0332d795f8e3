/*
 * Runs the transcoder on a source whose tracks come from Robolectric's ShadowMediaExtractor, then
 * checks what it reported through an Events listener and what it wrote. run starts the job, waits
 * for it, then drains the main looper, so Events holds its final values before the assertions read
 * them.
 */
package com.meldevo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import net.a.a.a_2;
import net.a.a.b.e;
import net.a.a.g;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

/** The transcoder behind the attachment compression tasks (MediaCompressTask, CompressCaptureTask). */
@RunWith(RobolectricTestRunner.class)
public class VideoTranscoderTest {

    /**
     * Records each callback: counts for the two no-argument calls, the last double and the last
     * exception.
     */
    static class Events implements g {
        /**
         * Starts at -2 so a test can tell whether a(double) was called at all; the copy test
         * expects it to end at 0.0.
         */
        double progress = -2;
        int completed;
        int cancelled;
        Exception failure;

        @Override
        public void a(double progress) {
            this.progress = progress;
        }

        @Override
        public void a() {
            completed++;
        }

        @Override
        public void b() {
            cancelled++;
        }

        @Override
        public void a(Exception exception) {
            failure = exception;
        }
    }

    /**
     * get with a 10 second limit turns a hang into a TimeoutException instead of a stuck test.
     * Idling the main looper afterwards delivers anything queued there before events is returned.
     */
    private Events run(FileInputStream in, File out) throws Exception {
        Events events = new Events();
        a_2.a().a(in.getFD(), out.getAbsolutePath(), e.a(1024000), events).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void copiesTracksTheFormatKeepsIntoTheOutputFile() throws Exception {
        File source = File.createTempFile("clip", ".mp4");
        File target = File.createTempFile("clip-small", ".mp4");
        FileInputStream in = new FileInputStream(source);
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        audio.setLong(MediaFormat.KEY_DURATION, 2000000);
        // The temp file itself is empty. For this file descriptor the shadow serves a 2 s AAC
        // track (KEY_DURATION is in microseconds) with 4096 bytes of sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(in.getFD()), audio, new byte[4096]);

        Events events = run(in, target);

        assertNull(events.failure);
        assertEquals(1, events.completed);
        assertEquals(0, events.cancelled);
        assertEquals(0.0, events.progress, 0.0);
        assertTrue(target.length() >= 4096);
        in.close();
    }

    @Test
    public void aSourceWithoutAudioOrVideoFails() throws Exception {
        File source = File.createTempFile("empty", ".mp4");
        FileInputStream in = new FileInputStream(source);
        // A lone subtitle track gives nothing to copy, so the run must fail instead of completing.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(in.getFD()),
                MediaFormat.createSubtitleFormat("text/vtt", "en"), new byte[16]);

        Events events = run(in, File.createTempFile("out", ".mp4"));

        assertNotNull(events.failure);
        assertEquals(0, events.completed);
        assertTrue(events.failure.getMessage().contains("no audio or video"));
        in.close();
    }
}

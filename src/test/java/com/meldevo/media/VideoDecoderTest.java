/*
 * Gives the decoder input buffers too small for a frame so that its decoder thread ends, then
 * checks that later frames are dropped rather than piling up in frameBuffer.
 */
package com.meldevo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.Surface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/** The H.264 decoder that the stack hands its received video frames to. */
@RunWith(RobolectricTestRunner.class)
public class VideoDecoderTest {

    @After
    public void tearDown() {
        // The shared decoder and the fake codec are cleared after each test, so the next
        // getOrCreateNewInstance does not reuse this one.
        VideoDecoder.release();
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void framesAfterTheDecoderThreadEndedAreNotQueued() throws Exception {
        // Input buffers of 64 bytes: a 100-byte frame does not fit and ends the decoder thread.
        ShadowMediaCodec.addDecoder(VideoDecoder.CODEC_TYPE_H264,
                new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        VideoDecoder decoder = VideoDecoder.getOrCreateNewInstance();
        decoder.init(MediaFormat.createVideoFormat(VideoDecoder.CODEC_TYPE_H264, 320, 240));
        decoder.setSurface(new Surface(new SurfaceTexture(0)), null);

        // The 100-byte frame is larger than the 64-byte input buffer, so the thread stops on it.
        decoder.decode(new byte[100], 100, 0);
        Thread thread = ReflectionHelpers.getField(decoder, "decoderThread");
        thread.join(2000);
        assertFalse(thread.isAlive());

        // Each 40-byte frame would fit in 64 bytes, so an empty frameBuffer shows they were
        // refused because the thread had ended, not because of their size.
        for (int i = 0; i < 3; i++) {
            decoder.decode(new byte[40], 40, 0);
        }
        assertEquals(0, decoder.frameBuffer.size());
    }
}

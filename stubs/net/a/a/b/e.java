/*
 * Replacement for the output format choice of the video transcoder library the app uses (not
 * served here), under the obfuscated name the app uses: video is re-encoded to H.264 at the given
 * bitrate, keeping its size and frame rate; a video already at or below that bitrate is copied.
 */
package net.a.a.b;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public final class e {

    private static final int DEFAULT_FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 3;

    private final int bitrate;

    private e(int bitrate) {
        this.bitrate = bitrate;
    }

    public static e a(int bitrate) {
        return new e(bitrate);
    }

    /** The encoder format for this video track, or null to copy the track as it is. */
    public MediaFormat videoFormat(MediaFormat input) {
        if (input.containsKey(MediaFormat.KEY_BIT_RATE) && input.getInteger(MediaFormat.KEY_BIT_RATE) <= bitrate) {
            return null;
        }
        MediaFormat output = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                input.getInteger(MediaFormat.KEY_WIDTH), input.getInteger(MediaFormat.KEY_HEIGHT));
        output.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        output.setInteger(MediaFormat.KEY_FRAME_RATE, input.containsKey(MediaFormat.KEY_FRAME_RATE)
                ? input.getInteger(MediaFormat.KEY_FRAME_RATE) : DEFAULT_FRAME_RATE);
        output.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        output.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        return output;
    }
}

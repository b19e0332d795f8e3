/*
 * Encodes raw semi-planar YUV frames to H.264 through one shared MediaCodec encoder and hands each
 * encoded frame to native code. After init configures the codec, encodeFrame puts the latest frame
 * into frameLock and on first use starts a VideoEncoderThread, which feeds the codec and calls
 * nativeOnFrameEncoded for each output buffer. Only one raw frame is held at a time, so a frame
 * the thread has not yet taken is replaced by the next. close ends the thread before the codec and
 * clears the shared instance.
 */
package com.meldevo.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;

public class VideoEncoder {

    public static final String CODEC_TYPE_H264 = "video/avc";

    private final static int STATE_INITIAL = 0;
    private final static int STATE_READY = 1;
    private final static int STATE_TERMINATED = 2;

    private long peer;

    private int state;

    private static VideoEncoder instance = null;

    private VideoEncoderThread encoderThread;

    MediaCodec codec;
    ByteBuffer[] inputBuffers;
    ByteBuffer[] outputBuffers;

    /**
     * Single-slot handoff between the caller of encodeFrame and the encoder thread.
     */
    final VideoEncoderFrameLock frameLock = new VideoEncoderFrameLock();

    private MediaFormat format;

    private VideoEncoder() {
        nativeInit();
    }

    /**
     * True on API level 17 (Jelly Bean MR1) and later; no codec capability is queried.
     */
    public static boolean isSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return true;
        }

        return false;
    }

    /**
     * Replaces a missing or terminated instance; each new object runs nativeInit in its
     * constructor.
     */
    public static VideoEncoder getOrCreateNewInstance() {
        if (instance == null || instance.state == STATE_TERMINATED) {
            if (instance != null) {
                instance.close();
                instance = null;
            }
            instance = new VideoEncoder();
        }
        return instance;
    }

    public static VideoEncoder getCurrentInstance() {
        return instance;
    }

    /**
     * At widths 1280 and 640 the bitRate argument is overridden with 1.5 Mbps and 1 Mbps. Input is
     * NV12-style semi-planar YUV at 30 fps; the key-frame interval is 20 s (600 frames at 30 fps).
     */
    public void init(int width, int height, int bitRate) {
        try {
            Log.addLog("VideoEncoder: init: width=", width, ", height=", height, ", bitrate=", bitRate);

            // Example: init(1280, 720, 4000000) encodes at 1500000 bps, while init(800, 600,
            // 4000000) keeps 4000000.
            if (width == 1280) bitRate = 1500000;       // 1.5Mbps
            else if (width == 640) bitRate = 1000000;   // 1Mbps

            MediaFormat format = MediaFormat.createVideoFormat(CODEC_TYPE_H264, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);      // frames/second
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 20);    // seconds

            init(format);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void init(MediaFormat format) {
        Log.addLog("VideoEncoder: init: format=", format);
        this.format = format;
        doInit();
    }

    /**
     * Configures the codec once, only from INITIAL, with CONFIGURE_FLAG_ENCODE and no Surface, so
     * raw input arrives through the byte buffers fetched below.
     */
    private void doInit() {
        if (state == STATE_INITIAL && format != null) {
            try {
                // create codec
                codec = MediaCodec.createEncoderByType(VideoEncoder.CODEC_TYPE_H264);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // init codec
            Log.addLog("VideoEncoder: doInit: format=", format);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();

            state = STATE_READY;
            Log.addLog("VideoEncoder: doInit: done");
        }
    }


    /**
     * The array is stored, not copied, and stamped with wall-clock milliseconds, so the caller
     * must leave it unchanged until the thread copies it into an input buffer. Frames given before
     * init completes or after close are dropped.
     */
    public void encodeFrame(byte[] data, int rotation) {
        try {
            if (state == STATE_READY) {
                frameLock.setFrame(data, System.currentTimeMillis(), rotation);

                // use background thread to encode
                if (encoderThread == null) {
                    encoderThread = new VideoEncoderThread(this);
                    encoderThread.start();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Interrupts the thread and waits up to 500 ms before stopping and releasing the codec it
     * uses; each step catches its own failure so later steps still run. The finally block sets the
     * static instance to null whether or not this object is the current one.
     */
    public void close() {
        if (state == STATE_TERMINATED) {
            return;
        }

        state = STATE_TERMINATED;

        try {
            frameLock.clear();

            if (encoderThread != null) {
                try {
                    encoderThread.interrupt();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    encoderThread.join(500);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                encoderThread = null;
            }

            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    codec.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                codec = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            encoderThread = null;
            codec = null;
            inputBuffers = null;
            outputBuffers = null;
            format = null;
            instance = null;
        }
    }

    /**
     * Only sets a flag the thread reads at the start of its next pass; before the first
     * encodeFrame starts the thread, the request is dropped.
     */
    public void requestKeyFrame() {
        if (encoderThread != null) {
            encoderThread.requestKeyFrame = true;
        }
    }

    private static native boolean nativeInit();
    /**
     * Receives the thread's reusable array: only its first dataSize bytes belong to this frame,
     * and later frames overwrite it.
     */
    final native void nativeOnFrameEncoded(byte[] encodedData, int dataSize, int rotation);
}

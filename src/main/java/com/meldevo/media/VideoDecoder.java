/*
 * Plays an H.264 stream onto a Surface through one shared MediaCodec decoder. Callers get the
 * shared object from getOrCreateNewInstance and supply a Surface with setSurface and stream
 * parameters with an init method, in either order; the codec is configured once both are present.
 * decode copies each compressed frame into frameBuffer and, on the first queued frame, starts a
 * VideoDecoderThread that feeds the codec and renders its output. release ends that thread, then
 * stops and frees the codec and drops the shared object.
 */
package com.meldevo.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.meldevo.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

import oblafen.device.DeviceQuirks;

public class VideoDecoder {

    public static final String CODEC_TYPE_H264 = "video/avc";

    private static final boolean LOG_LOOP = true;

    /**
     * Lifecycle: INITIAL until doInit configures the codec, READY while frames are accepted,
     * TERMINATED after close; no method moves the state out of TERMINATED.
     */
    private final static int STATE_INITIAL = 0;
    private final static int STATE_READY = 1;
    private final static int STATE_TERMINATED = 2;

    private static VideoDecoder instance = null;

    private VideoDecoderThread decoderThread;

    /**
     * Package-visible so VideoDecoderThread can use the codec and its buffer arrays directly; set
     * by doInit and nulled by close.
     */
    MediaCodec codec;
    ByteBuffer[] inputBuffers;
    ByteBuffer[] outputBuffers;

    private int state;

    /**
     * Frames waiting for the codec, added by decode on the caller's thread and taken from index 0
     * by the decoder thread; Vector's synchronized methods guard each single add or remove. The 10
     * is an initial capacity, not a limit.
     */
    final Vector frameBuffer = new Vector(10);

    // original parameters
    private Surface surface;
    private MediaFormat format;

    /**
     * Set by the decoder thread on the first rendered frame, so the listener hears
     * onVideoPlaybackReady at most once per decoder object.
     */
    boolean isFirstFrameNotified;

    VideoDecoderListener listener;

    private VideoDecoder() {
    }

    public static boolean isSupported() {
        boolean result = DeviceQuirks.isVideoDecoderSupported();
        Log.logMessage("VideoDecoder: isSupported: ", result);
        return result;
    }

    /**
     * A terminated instance is replaced by a fresh one rather than reused, since it can never
     * become READY again.
     */
    public static VideoDecoder getOrCreateNewInstance() {
        if (instance == null || instance.state == STATE_TERMINATED) {
            if (instance != null) {
                instance.close();
                instance = null;
            }
            instance = new VideoDecoder();
        }
        return instance;
    }

    public static VideoDecoder getCurrentInstance() {
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * May come before or after init; doInit waits until both a Surface and a format exist, so
     * whichever call arrives second configures the codec.
     */
    public void setSurface(Surface surface, VideoDecoderListener listener) {
        Log.logMessage("VideoDecoder: setSurface: ", surface);
        this.surface = surface;
        this.listener = listener;
        doInit();
    }

    public void init2(byte[] sps, byte[] pps, int width, int height) {
    }

    /**
     * csd-0 and csd-1 are the MediaCodec keys for the H.264 sequence and picture parameter sets; a
     * null or empty array leaves its key unset. Errors are printed and swallowed.
     */
    public void init(byte[] sps, byte[] pps, int width, int height) {
        try {
            Log.logMessage("VideoDecoder: init: ", width, "x", height);

            format = MediaFormat.createVideoFormat(CODEC_TYPE_H264, width, height);
            if (sps != null && sps.length > 0) {
                Log.logMessage("VideoDecoder: sps: ", Log.toByteString(sps, sps.length));
                format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            }
            if (pps != null && pps.length > 0) {
                Log.logMessage("VideoDecoder: pps: ", Log.toByteString(pps, pps.length));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            }
            doInit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void init(MediaFormat format) {
        this.format = format;
        doInit();
    }

    /**
     * Runs its body at most once per object: after it succeeds the state is READY, so later init
     * or setSurface calls only replace the stored values.
     */
    private void doInit() {
        if (state == STATE_INITIAL && format != null && surface != null) {
            try {
                // create codec
                codec = MediaCodec.createDecoderByType(VideoDecoder.CODEC_TYPE_H264);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // init codec
            Log.logMessage("VideoDecoder: doInit: format=", format, ", surface=", surface);
            codec.configure(format, surface, null, 0);
            codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            codec.start();

            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();

            state = STATE_READY;
            Log.logMessage("VideoDecoder: doInit: done");
        }
    }

    public void decode2(byte[] data, int dataSize, long ptime) {
    }

    /**
     * Copies the frame so the caller may reuse its array. Inputs shorter than 30 bytes are
     * dropped, and frames arriving before the codec is ready, or after the decoder thread has
     * ended (codec error, end of stream), are discarded rather than buffered.
     */
    public void decode(byte[] data, int dataSize, long ptime) {
        // data too small
        if (data.length < 30) {
            Log.logMessage("VideoDecoder: decode: ignored");
            return;
        }

        // A null decoderThread lets the first frame through so the thread can be started below;
        // once that thread has left its loop, frames are no longer queued.
        if (state == STATE_READY && (decoderThread == null || decoderThread.isAlive())) {
            VideoDecoderFrame frame = new VideoDecoderFrame();
            frame.data = new byte[data.length];
            System.arraycopy(data, 0, frame.data, 0, data.length);
            frame.dataSize = dataSize;
            frame.ptime = 0;
            frameBuffer.add(frame);

            Log.logMessage("VideoDecoder: decode: frame added: size=", dataSize, ", data.length=", data.length);

            // use background thread to decode
            if (decoderThread == null) {
                decoderThread = new VideoDecoderThread(this);
                decoderThread.start();
            }
        }
    }

    /**
     * Marks the object terminated first so decode stops queuing, then interrupts the thread and
     * waits up to 500 ms before stopping and releasing the codec that thread uses. Each step
     * catches its own exception so the later steps still run, and the finally block drops every
     * reference, the Surface included.
     */
    private void close() {
        Log.logMessage("VideoDecoder: close");
        if (state == STATE_TERMINATED) {
            return;
        }

        state = STATE_TERMINATED;

        try {
            frameBuffer.clear();

            if (decoderThread != null) {
                try {
                    decoderThread.interrupt();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    decoderThread.join(500);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                decoderThread = null;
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
            decoderThread = null;
            codec = null;
            inputBuffers = null;
            outputBuffers = null;
            format = null;
            surface = null;
        }
    }
}

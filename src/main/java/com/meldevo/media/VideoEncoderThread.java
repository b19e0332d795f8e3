/*
 * Runs the encode loop for one VideoEncoder, using its codec, buffer arrays and frame slot
 * directly. Each pass may apply a pending key-frame request, moves the waiting raw frame into a
 * codec input buffer with a presentation time taken from its capture time, then takes at most one
 * encoded output, copies it into a reusable array and passes it with a rotation to the native
 * callback. Rotations travel in a FIFO beside the codec because codec output carries none. The
 * loop ends on interrupt, end of stream or any exception.
 */
package com.meldevo.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;

import java.nio.ByteBuffer;
import java.util.Vector;

class VideoEncoderThread extends Thread {
    final VideoEncoder encoder;
    private boolean keepReading = true;
    /**
     * Set by VideoEncoder.requestKeyFrame from another thread and cleared here once handled.
     */
    boolean requestKeyFrame;

    /**
     * Grows to the largest encoded frame seen and is then reused, so bytes past the current
     * frame's size are left from earlier frames.
     */
    private byte[] nativeBuffer;

    private int lastRotation = 0;
    /**
     * Rotations of queued input frames, oldest first; each output takes the oldest, or repeats
     * lastRotation when the list is empty.
     */
    private final Vector rotationList = new Vector(20);

    VideoEncoderThread(VideoEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void interrupt() {
        keepReading = false;
        super.interrupt();
    }

    @Override
    public void run() {
        try {
            try {
                long startTime = 0;
                long startTimestamp = 0;

                long bytes = 0;
                int frames = 0;
                long lastLogMillisecond = 0;

                System.currentTimeMillis();

                // No sleep here: the 10 ms timeouts on the dequeue calls pace each pass.
                while (keepReading) {
                    // request key frame from coder.
                    if (requestKeyFrame) {
                        requestKeyFrame = false;
                        // PARAMETER_KEY_REQUEST_SYNC_FRAME and setParameters need API level 19
                        // (KitKat); on older devices the request is only logged.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Log.addLog("VideoEncoder: thread: key frame requested");
                            Bundle params = new Bundle();
                            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                            encoder.codec.setParameters(params);
                        } else {
                            Log.addLog("requestKeyFrame not available");
                        }
                    }

                    // insert new frame to coder
                    if (encoder.frameLock.hasData()) {
                        int inputBufferIndex = encoder.codec.dequeueInputBuffer(10000);
                        if (inputBufferIndex >= 0) {
                            ByteBuffer inputBuffer = encoder.inputBuffers[inputBufferIndex];
                            inputBuffer.position(0);
                            int frameSize = encoder.frameLock.copyFrame(inputBuffer);
                            // cache rotation
                            rotationList.add(new Integer(encoder.frameLock.rotation));
                            long timestamp = encoder.frameLock.timestamp;
                            // The first frame fixes the time origin; startTime also starts the
                            // clock for the statistics below.
                            if (startTimestamp == 0) {
                                startTimestamp = timestamp;
                                startTime = System.currentTimeMillis();
                            }

                            // Milliseconds since the first frame, scaled to the microseconds
                            // MediaCodec expects: a frame captured 33 ms after the first gets
                            // 33000.
                            timestamp -= startTimestamp;
                            timestamp *= 1000;

                            encoder.codec.queueInputBuffer(inputBufferIndex, 0, frameSize, timestamp, 0);
                        }
                    }

                    // get coded frame.
                    MediaCodec.BufferInfo frameInfo = new MediaCodec.BufferInfo();
                    int outputBufferIndex = encoder.codec.dequeueOutputBuffer(frameInfo, 10000);
                    if (outputBufferIndex >= 0) {
                        ByteBuffer outputBuffer = encoder.outputBuffers[outputBufferIndex];
                        if (nativeBuffer == null || nativeBuffer.length < frameInfo.size) {
                            nativeBuffer = new byte[frameInfo.size];
                        }
                        // reset buffer position before reading
                        outputBuffer.position(0);
                        outputBuffer.get(nativeBuffer, 0, frameInfo.size);

                        if (rotationList.size() > 0) {
                            Integer rot = (Integer) rotationList.remove(0);
                            lastRotation = rot.intValue();
                        }

                        encoder.nativeOnFrameEncoded(nativeBuffer, frameInfo.size, lastRotation);

                        // The data was already copied into nativeBuffer, so the buffer can go back
                        // to the codec.
                        encoder.codec.releaseOutputBuffer(outputBufferIndex, true);

                        bytes += frameInfo.size;
                        ++frames;
                        long logTime = System.currentTimeMillis() - startTime;
                        // Logs at most about once a second, with averages since the first frame:
                        // 90 frames and 375000 bytes at logTime 3000 give 90*1000/3000 = 30 FPS
                        // and 375000*8/3000 = 1000 kbps, since bits per millisecond equal kilobits
                        // per second. logTime exceeds 1000 here, so neither division is by zero.
                        if (logTime - lastLogMillisecond > 1000) {
                            lastLogMillisecond = logTime;
                            Log.addLog("VideoEncoder: FPS: " + (frames * 1000 / logTime),
                                    ", bitate: " + (bytes * 8 / logTime) + "kbps");
                        }
                    } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // ignore
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        Log.addLog("VideoEncoder: output INFO_OUTPUT_BUFFERS_CHANGED");
                        encoder.outputBuffers = encoder.codec.getOutputBuffers();
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Log.addLog("VideoEncoder: output INFO_OUTPUT_FORMAT_CHANGED");
                        MediaFormat format = encoder.codec.getOutputFormat();
                        Log.addLog("VideoEncoder: format changed: new format=", format);
                    }

                    // reached end
                    if ((frameInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.addLog("VideoEncoder: output has reached end of stream");
                        keepReading = false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

/*
 * Runs the decode loop for one VideoDecoder, reading its codec, buffer arrays, frame queue and
 * listener directly. Each pass moves at most one queued frame into a free codec input buffer, then
 * takes at most one output buffer and releases it with rendering on, which draws it to the
 * configured Surface. The loop ends on interrupt or on an end-of-stream output flag; an exception
 * is printed and also ends the thread, after which VideoDecoder.decode stops accepting frames.
 */
package com.meldevo.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.meldevo.utils.Log;

import java.nio.ByteBuffer;

class VideoDecoderThread extends Thread {
    final VideoDecoder decoder;
    private boolean keepReading = true;

    VideoDecoderThread(VideoDecoder decoder) {
        this.decoder = decoder;
    }

    /**
     * Clears the loop flag as well, because the loop catches the InterruptedException from its
     * sleep and would otherwise keep running.
     */
    @Override
    public void interrupt() {
        keepReading = false;
        super.interrupt();
    }

    @Override
    public void run() {
        try {
            try {
                System.currentTimeMillis();

                while (keepReading) {
                    Log.logMessage("VideoDecoder: loop start: size=", decoder.frameBuffer.size());

                    // put frame to decoder
                    if (decoder.frameBuffer.size() > 0) {
                        // Waits up to 10000 microseconds (10 ms) for a free input buffer; if none
                        // comes, the frame stays queued for the next pass.
                        int inputBufferIndex =  decoder. codec.dequeueInputBuffer(10000);
                        if (inputBufferIndex >= 0) {
                            ByteBuffer inputBuffer = decoder.inputBuffers[inputBufferIndex];
                            inputBuffer.position(0);
                            VideoDecoderFrame frame = (VideoDecoderFrame) decoder.frameBuffer.remove(0);
                            // Only the first dataSize bytes of the copied array go to the codec,
                            // written from the buffer's start.
                            inputBuffer.put(frame.data, 0, frame.dataSize);
                            decoder.codec.queueInputBuffer(inputBufferIndex, 0, frame.dataSize, frame.ptime, 0);
                            Log.logMessage("VideoDecoder: decode: frame inserted into decoder");
                        }
                    }

                    // output frame from decoder
                    MediaCodec.BufferInfo frameInfo = new MediaCodec.BufferInfo();

                    int outputBufferIndex = decoder.codec.dequeueOutputBuffer(frameInfo, 10000);
                    Log.logMessage("VideoDecoder: decode: dequeueOutputBuffer: outputBufferIndex=", outputBufferIndex);

                    if (outputBufferIndex >= 0) {
                        // true renders the decoded picture to the Surface before the buffer goes
                        // back to the codec.
                        decoder.codec.releaseOutputBuffer(outputBufferIndex, true);
                        if (!decoder.isFirstFrameNotified) {
                            decoder.isFirstFrameNotified = true;
                            if (decoder.listener != null) {
                                try {
                                    decoder.listener.onVideoPlaybackReady();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // ignore
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        Log.logMessage("VideoDecoder: output INFO_OUTPUT_BUFFERS_CHANGED");
                        // Keeps the cached output array in step after the codec reallocates its
                        // buffers.
                        decoder.outputBuffers = decoder.codec.getOutputBuffers();
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Log.logMessage("VideoDecoder: output INFO_OUTPUT_FORMAT_CHANGED");
                        MediaFormat format = decoder.codec.getOutputFormat();
                        Log.logMessage("VideoDecoder: format changed: new format=", format);
                    }

                    // reached end
                    if ((frameInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.logMessage("VideoDecoder: output has reached end of stream");
                        keepReading = false;
                    }
                    else {
                        // Pauses 10 ms between passes; with the two 10 ms dequeue timeouts a pass
                        // takes up to about 30 ms.
                        try {
                            Thread.sleep(10);
                        } catch (Throwable e) {
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.logMessage("VideoDecoder: decoder thread ended");
    }
}

/*
 * Holds at most one raw frame between the producer and the encoder thread; synchronized methods
 * set, take or clear the slot as a whole.
 */
package com.meldevo.media;

import java.nio.ByteBuffer;

class VideoEncoderFrameLock {
    private byte[] data;
    long timestamp;
    int rotation;

    public synchronized void setFrame(byte[] data, long timestamp, int rotation) {
        this.data = data;
        this.timestamp = timestamp;
        this.rotation = rotation;
    }

    /**
     * Writes the whole array at position 0, empties the slot and returns its length, or -1 when
     * empty; put throws BufferOverflowException if the array exceeds the buffer's remaining space.
     */
    public synchronized int copyFrame(ByteBuffer buffer) {
        int bytes = -1;
        if (data != null) {
            buffer.position(0);
            buffer.put(data, 0, data.length);
            bytes = data.length;
            data = null;
        }
        return bytes;
    }

    public synchronized boolean hasData() {
        return data != null;
    }

    public synchronized void clear() {
        data = null;
    }
}

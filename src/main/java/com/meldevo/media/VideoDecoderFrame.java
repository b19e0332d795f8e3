/*
 * Holds one compressed frame queued by VideoDecoder: bytes, valid length, timestamp.
 */
package com.meldevo.media;

final class VideoDecoderFrame {
    byte[] data;
    int dataSize;
    long ptime;
}

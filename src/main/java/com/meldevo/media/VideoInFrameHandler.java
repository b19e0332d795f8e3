/*
 * Frame consumer: init sets length, size and format; frames follow; release ends it.
 */
package com.meldevo.media;

public interface VideoInFrameHandler 
{
    public void init(int length, int width, int height, String format);
    public boolean onVideoFrame(byte[] data, boolean hasRotation, int rotation, int mirror);
    public void release();
}

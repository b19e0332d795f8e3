/*
 * Runs the encoding loop for an AudioEncoder on its own thread, started by encodeFrame once the
 * codec is ready. Each pass moves the pending PCM frame from the encoder's FrameLock into a free
 * codec input buffer, then polls for encoded output and passes it to the native callback. The
 * thread reads and replaces the encoder's codec buffer arrays, so close stops it before releasing
 * the codec.
 */
package com.meldevo.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

class EncoderThread extends Thread {
	final AudioEncoder encoder;
	/**
	 * Set to false by interrupt or at end of stream, and checked once per pass, so the loop can
	 * run for up to two more 10 ms dequeue waits before it exits.
	 */
	private boolean keepReading = true;
	private byte[] nativeBuffer;

	EncoderThread(AudioEncoder encoder) {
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
			int fps = 0;
			long elapsed = 0, t1 = 0;
			long bitrate = 0;
			try
			{
				long startPresentationTime = 0;
				long lastLogElapsed = 0;
				System.currentTimeMillis();
				while (keepReading)
				{
					if (encoder.frameLock.hasData()) {
						// The timeout is in microseconds, so this waits at most 10 ms; a negative
						// index leaves the frame pending for the next pass.
						int inIndex = encoder.codec.dequeueInputBuffer(10000);
						if (inIndex >= 0) {
	        				int num = 0;
	        		        ByteBuffer buffer = encoder.inputBuffers[inIndex];
            		        buffer.position(0);
	        				if ((num = encoder.frameLock.copyFrame(buffer)) > 0) {
		            			long timestamp = encoder.frameLock.timestamp;
	        					int flags = 0;
	        					// the first queued frame defines the start of the presentation time
	        					if (0 == startPresentationTime) {
	        						t1 = System.currentTimeMillis();
	        						startPresentationTime = timestamp;
	        					}
	        					// Frame timestamps are in milliseconds, but the codec takes
	        					// microseconds, so a frame set 40 ms after the first is queued at
	        					// 40000.
	        					encoder.codec.queueInputBuffer(inIndex, 0, num, (timestamp - startPresentationTime) * 1000, flags);
	        				}
						}
					}
					MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
					int outIndex = encoder.codec.dequeueOutputBuffer(bufferInfo, 10000);
					if (outIndex >= 0) {
						ByteBuffer buffer = encoder.outputBuffers[outIndex];
						if (null == nativeBuffer || nativeBuffer.length < bufferInfo.size)
							nativeBuffer = new byte[bufferInfo.size];
							buffer.position(0);
							buffer.get(nativeBuffer, 0, bufferInfo.size);
							encoder.nativeOnFrameEncoded(nativeBuffer, bufferInfo.size);
							encoder.codec.releaseOutputBuffer(outIndex, true);
							++fps;
							bitrate += bufferInfo.size;
		                    elapsed = System.currentTimeMillis() - t1;
			                if (elapsed - lastLogElapsed > 1000) {
			                	// Bytes times 8 over milliseconds gives kilobits per second, so
			                	// 1650 bytes in 1000 ms logs 13 kbps.
			                	Log.addLog("AudioEncoder: FPS: " + fps * 1000 / elapsed, ", bitate: " + bitrate * 8 / elapsed + "kbps");
		                        // remember when the statistics were logged last
			                	lastLogElapsed = elapsed;
			                }
					} else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						Log.addLog("AudioEncoder: output INFO_OUTPUT_BUFFERS_CHANGED");
						// Later output indexes refer to the new array, so the cached one must be
						// replaced.
						encoder.outputBuffers = encoder.codec.getOutputBuffers();
					} else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						Log.addLog("AudioEncoder: output INFO_OUTPUT_FORMAT_CHANGED");
						MediaFormat format = encoder.codec.getOutputFormat();
						Log.addLog("AudioEncoder: format changed: new format=", format);
					}
						
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						Log.addLog("AudioEncoder: output has reached end of stream");
						keepReading = false;
					}
				}
        	} catch (Exception e) {
        		e.printStackTrace();
			}
		}
        catch (Throwable t) {
			t.printStackTrace();
		}
	}
}

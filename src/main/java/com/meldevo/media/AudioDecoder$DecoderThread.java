/*
 * A background loop that feeds queued frames from the decoder's frameBuffer into its MediaCodec.
 * Each decoded output buffer is copied and passed to native code through nativeOnFrameDecoded. The
 * loop runs until interrupt clears keepReading or the codec reports end of stream, sleeping 10 ms
 * between passes. Any exception ends the loop.
 */
package com.meldevo.media;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

class AudioDecoder$DecoderThread extends Thread
{
	final AudioDecoder decoder;
	/**
	 * Cleared by interrupt or at end of stream, and checked once per pass.
	 */
	private boolean keepReading;

	AudioDecoder$DecoderThread(final AudioDecoder decoder)
	{
		this.keepReading = true;
		this.decoder = decoder;
	}

	@Override
	public void interrupt()
	{
		// The flag is set before interrupting, so the loop, woken from its sleep, sees it and
		// exits.
		this.keepReading = false;
		super.interrupt();
	}

	@Override
	public void run()
	{
		try
		{
			System.currentTimeMillis();
			while (keepReading)
			{
				if (decoder.frameBuffer.size() > 0)
				{
					// Timeouts are in microseconds, so 10000 is 10 ms. A negative index means no
					// input buffer is free, and the frame stays queued for the next pass.
					final int index = decoder.codec.dequeueInputBuffer(10000);
					if (index >= 0)
					{
						// fill inputBuffers[inputBufferIndex] with valid data
						final ByteBuffer inputBuffer = decoder.inputBuffers[index];

						// Writing from position 0 overwrites earlier content. A frame larger than
						// the buffer throws, which ends the thread through the outer catch.
						inputBuffer.position(0);

						// Removing index 0 feeds frames in the order they arrived.
						final AudioDecoder$Frame frame = (AudioDecoder$Frame) decoder.frameBuffer.remove(0);
						inputBuffer.put(frame.data, 0, frame.dataSize);
						decoder.codec.queueInputBuffer(index, 0, frame.dataSize, // bufferSize
								frame.ptime, 0);
					}
				}

				final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
				// -1 (INFO_TRY_AGAIN_LATER) means no output was ready, and it is ignored.
				final int status = decoder.codec.dequeueOutputBuffer(info, 10000);
				if (status >= 0)
				{
					// The output buffer is now filled with a processed chunk
					// Get a handle to the buffer and the actual sample length
					final ByteBuffer outputBuffer = decoder.outputBuffers[status];

					// FIXME: Optimize buffer copy...
					final byte[] decodedData = new byte[info.size];

					// FIXME: do not forget to rewind to zero...
					outputBuffer.position(0);

					// Copies info.size bytes from the start of the buffer.
					outputBuffer.get(decodedData, 0, info.size);

					decoder.nativeOnFrameDecoded(decodedData, info.size);

					// The buffer goes back to the codec only after its data is copied; false means
					// it is not rendered.
					decoder.codec.releaseOutputBuffer(status, false);
				}
				else if (status != -1)
				{
					if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
					{
						Log.addLog("AudioDecoder: output INFO_OUTPUT_BUFFERS_CHANGED");
						// The old array no longer matches the indices the codec returns, so it is
						// reloaded.
						decoder.outputBuffers = decoder.codec.getOutputBuffers();
					}
					else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
					{
						Log.addLog("AudioDecoder: output INFO_OUTPUT_FORMAT_CHANGED");
						Log.addLog("AudioDecoder: format changed: new format=", decoder.codec.getOutputFormat());
					}
				}

				// If stream is ended, break from while loop.
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
				{
					Log.addLog("AudioDecoder: output has reached end of stream");
					this.keepReading = false;
				}
				else
				{
					try
					{
						// An interrupted sleep is swallowed, and keepReading then decides whether
						// the loop goes on.
						Thread.sleep(10);
					}
					catch (final Throwable t)
					{
					}
				}
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		catch (final Throwable t)
		{
			t.printStackTrace();
		}
		Log.addLog("AudioDecoder: decoder thread ended");
	}
}

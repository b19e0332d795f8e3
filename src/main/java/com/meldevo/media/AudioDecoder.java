/*
 * Decodes AMR audio frames through an Android MediaCodec and hands each decoded chunk to native
 * code via nativeOnFrameDecoded. init configures and starts the codec once, moving the state from
 * INITIAL to READY. decode copies each frame into the shared frameBuffer and, on the first frame,
 * starts a DecoderThread that feeds the codec and drains its output. close moves the state to
 * TERMINATED, stops the thread and releases the codec. frameBuffer, codec and the buffer arrays
 * are package-private so the thread can use them.
 */
package com.meldevo.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class AudioDecoder {
	public static final String CODEC_TYPE_AMRNB = "audio/3gpp";
	public static final String CODEC_TYPE_AMRWB = "audio/amr-wb";

	private static final boolean LOG_LOOP = false;

	private static final int STATE_INITIAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_TERMINATED = 2;

	/**
	 * Starts at STATE_INITIAL (0); doInit moves it to READY and close moves it to TERMINATED.
	 * Because doInit requires INITIAL, a closed decoder cannot be started again.
	 */
	private int state;
	// Native peer handle
	private long peer;

	private MediaFormat format;
	/**
	 * Vector is synchronized, so decode can add frames while the decoder thread removes them. 10
	 * is only the initial capacity, not a limit.
	 */
	final Vector frameBuffer = new Vector(10);
	MediaCodec codec;
	private AudioDecoder$DecoderThread decoderThread;
	ByteBuffer[] inputBuffers;
	ByteBuffer[] outputBuffers;

	static {
		// Runs once when the class loads, before any instance exists.
		nativeInit();
	}

	public static boolean isSupported() {
		// Decoding here requires API 17 or later.
		final boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
		Log.addLog("AudioDecoder: isSupported: ", supported);
		return supported;
	}

	public AudioDecoder() {
	}

	public void init(final int rate) {
		try {
			Log.addLog("AudioDecoder: init: sampleRate=", rate);
			String type = "";
			// FIXME: pcm?
			if (8000 == rate) {
				type = AudioDecoder.CODEC_TYPE_AMRNB;
			} else if (16000 == rate) {
				type = AudioDecoder.CODEC_TYPE_AMRWB;
			}
			init(MediaFormat.createAudioFormat(type, rate, 1));
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

	public void init(final MediaFormat fmt) throws IOException {
		format = fmt;
		doInit();
	}

	private void doInit() throws IOException {
		// Only the first successful setup takes effect, and later calls are ignored.
		if (state != STATE_INITIAL) {
			return;
		}
		if (format == null) {
			return;
		}

		final String mimeType = format.getString(MediaFormat.KEY_MIME);
		codec = MediaCodec.createDecoderByType(mimeType);

		Log.addLog("AudioDecoder: doInit: format=", format);
		codec.configure(format, null, null, 0);
		codec.start();
		// These arrays are indexed by the buffer indices the codec returns; the thread reloads
		// outputBuffers when the codec reports that they changed.
		inputBuffers = codec.getInputBuffers();
		outputBuffers = codec.getOutputBuffers();
		state = STATE_READY;
		Log.addLog("AudioDecoder: doInit: done");
	}

	public void decode(final byte[] data, final int dataSize, final long ptime) {
		// Checks data.length, not dataSize; null data throws.
		if (data.length == 0) {
			Log.addLog("AudioDecoder: decode: ignored");
			return;
		}

		// Frames that arrive before init or after close are dropped.
		if (state != STATE_READY) {
			return;
		}

		// FIXME: Optimize buffer copy
		final AudioDecoder$Frame frame = new AudioDecoder$Frame();
		frame.data = new byte[data.length];
		// The caller's array is copied, so the caller may reuse it once decode returns.
		System.arraycopy(data, 0, frame.data, 0, data.length);
		frame.dataSize = dataSize;
		// FIXME: manage real PTIME and overlapping
		frame.ptime = 0;
		frameBuffer.add(frame);

		// The thread starts with the first frame and is not restarted if it later ends.
		if (decoderThread == null) {
			decoderThread = new AudioDecoder$DecoderThread(this);
			decoderThread.start();
		}

	}

	
	public void close() {
		Log.addLog("AudioDecoder: close");
		// Later calls return at once, so close can be called more than once.
		if (state == STATE_TERMINATED) {
			return;
		}
		state = STATE_TERMINATED;
		try {
			// Queued frames are discarded rather than decoded.
			frameBuffer.clear();
			// FIXME: use a different approach to stop thread
			if (decoderThread != null) {
				try {
					decoderThread.interrupt();
				} catch (final Exception ex) {
					ex.printStackTrace();
				}

				try {
					// Waits at most 500 ms, so the thread may still be running when the codec is
					// stopped below.
					decoderThread.join(500);
				} catch (final Exception ex) {
					ex.printStackTrace();
				}

				decoderThread = null;
			}

			if (codec != null) {
				try {
					codec.stop();
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
				try {
					codec.release();
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
				codec = null;
			}
		} catch (final Throwable t) {
			t.printStackTrace();
		} finally {
			// These fields are cleared even if stopping or releasing the codec threw.
			decoderThread = null;
			codec = null;
			inputBuffers = null;
			outputBuffers = null;
			format = null;
		}
	}

	private static native boolean nativeInit();

	private native void nativeDelete();

	/**
	 * Called from the decoder thread with each decoded chunk and its length.
	 */
	final native void nativeOnFrameDecoded(byte[] decodedData, int size);

}

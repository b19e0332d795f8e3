package com.meldevo.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;

/**
 * Audio encoder class. Encodes raw audio frames with MediaCodec and passes the encoded frames to native code.
 */
public class AudioEncoder {

	static {
		// Registers the native side once per class load, before any instance can call a native
		// method; the boolean result is ignored.
		nativeInit();
	}

	private static native boolean nativeInit();

	private native void nativeDelete();

	/** Returns whether the device supports the audio encoder */
	public static boolean isSupported() {
		// MediaCodec encoding is treated as available from API 17 upward; nothing else about the
		// device is checked.
		boolean res = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
		Log.addLog("AudioEncoder: isSupported: ", res);
		return res;
	}

	/** MIME type for AMR-NB codec */
	public final static String CODEC_TYPE_AMRNB = "audio/3gpp";
	/** MIME type for AMR-WB codec */
	public final static String CODEC_TYPE_AMRWB = "audio/amr-wb";

	private static final int STATE_INITIAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_TERMINATED = 2;

	/**
	 * Index 2 is used for both tables: 12650 bps for AMR-WB and 5900 bps for AMR-NB.
	 */
	private static final int BIT_RATES_AMRWB[] = new int[] {6600, 8850, 12650, 14250, 15850, 18250, 19850, 23050, 23850};
	private static final int BIT_RATES_AMRNB[] = new int[] {4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200};

	/** Native peer handle */
	private long peer;
	private int state;
	final FrameLock frameLock = new FrameLock();
	private MediaFormat format;
	private String mime;
	private EncoderThread encoderThread;
	MediaCodec codec;
	ByteBuffer[] inputBuffers;
	ByteBuffer[] outputBuffers;

	/**
	 * Initializes the audio encoder. See {@link #close()} for the cleanup process.
	 * @param sampleRate sample rate; currently only 8000 (AMRNB) and 16000 (AMRWB) are supported
	 */
	public void init(int sampleRate) {
		try {
			// select codec type
			int bitRate = 0;
			Log.addLog("AudioEncoder: init");
			mime = "";
			// Any rate other than 8000 or 16000 leaves mime empty and bitRate 0, so creating the
			// encoder fails and the error is only printed.
			if (8000 == sampleRate) {
				mime = CODEC_TYPE_AMRNB;
				bitRate = BIT_RATES_AMRNB[2];
			}
			else if (16000 == sampleRate) {
				mime = CODEC_TYPE_AMRWB;
				bitRate = BIT_RATES_AMRWB[2];
			}
			MediaFormat format = MediaFormat.createAudioFormat(mime, sampleRate, 1); // MONO only
			format.setString(MediaFormat.KEY_MIME, mime);
			format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
			format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
			format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
			init(format);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Initializes the audio encoder using the provided MediaFormat. See {@link #close()} for the cleanup process.
	 * @param format audio format to use
	 */
	private void init(MediaFormat format) {
		Log.addLog("AudioEncoder: init: format=", format);
		this.format = format;
		doInit();
	}

	private void doInit() {
		// Runs only once from the initial state; after close() the state is terminated, so init()
		// on the same instance does nothing.
		if (state == STATE_INITIAL && format != null) {
			try {
				codec = MediaCodec.createEncoderByType(mime);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
			Log.addLog("AudioEncoder: doInit: format=", format);
			// If createEncoderByType threw, codec is still null here and this call throws out of
			// init, leaving the state unchanged.
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			// These arrays are indexed by the indices MediaCodec returns, so they must be fetched
			// after start().
			inputBuffers = codec.getInputBuffers();
			outputBuffers = codec.getOutputBuffers();
			state = STATE_READY;
			Log.addLog("AudioEncoder: doInit: done");
		}
	}

	/**
	 * Encodes a single frame asynchronously.
	 * This function returns immediately, the frame is actually encoded in different thread. See
	 * {@link #nativeOnFrameEncoded(byte[], int)}.
	 * @param frame buffer with audio frame (raw, PCM)
	 */
	public void encodeFrame(byte[] frame) {
		try {
			if (state == STATE_READY) {
				// Only the newest frame is kept: a frame set before the encoder thread consumed
				// the previous one replaces it.
				frameLock.setFrame(frame, System.currentTimeMillis());
				// The encoder thread is started lazily by the first frame and lives until close().
				if (encoderThread == null) {
					encoderThread = new EncoderThread(this);
				    encoderThread.start();
				}
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Async. notification from {@link #encodeFrame(byte[])}. This function receives the already
	 * encoded audio frame on the encoder thread, so its implementation should be quick. The frame buffer does not
	 * live after this function is executed - copy it or process it instantly.
	 * @param buf buffer with encoded audio frame
	 * @param num length of the encoded data
	 */
	final native void nativeOnFrameEncoded(byte[] buf, int num);

	/**
	 * Frees all resources allocated by the audio encoder.
	 */
	public void close() {
		if (STATE_TERMINATED != state) {
			// Set first so that encodeFrame stops queuing frames while the thread and codec are
			// torn down.
			state = STATE_TERMINATED;
			try {
				frameLock.clear();
				if (encoderThread != null) {
					try {
						try { encoderThread.interrupt(); } catch(Exception e) { e.printStackTrace(); }
						// Waits at most 500 ms; the codec is stopped even if the thread has not
						// finished yet.
						try { encoderThread.join(500); } catch(Exception e) { e.printStackTrace(); }
					}
					finally {
						encoderThread = null;
					}
				}
				if (codec != null) {
					try { codec.stop(); } catch (Exception e) { e.printStackTrace(); }
					try { codec.release(); } catch(Exception e) { e.printStackTrace(); }
					codec = null;
				}
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
			finally {
				encoderThread = null;
				codec = null;
				inputBuffers = null;
				outputBuffers = null;
				format = null;
			}
		}
	}
}

package com.meldevo.media;

import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Static automatic gain control state; the shared scratch arrays make calls unsafe to run
 * concurrently.
 */
public class WaveAgc {
	private static final int DELAY = 800;

	private static final int NOISE_LEVEL = 350;
	private static final int NOISE_HIGH = 400;
	private static final int NOISE_LOW = 200;

	private static final int COMP_MAX = 20;
	private static final int COMP_MIN = 1;
	private static final int COMP_A = -95;
	private static final int COMP_B = 19020;

	private static final short AGC_DIVIDER = 40;
	private static final short AGC_SENSITIVE_MIC = 10;

	private static long isPlayingStart;
	private static boolean isPlayingVoice = false;

	private static byte[] tmp = new byte[320];
	private static int[] tmpShort = new int[160];

	public static boolean isSensitiveMicMode = false;

	private static int dividerPrevious = 1;

	public static void initDeviceSensitivity() {
		if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
			isSensitiveMicMode = true;
		}

		Log.d(WaveAgc.class.getSimpleName(), "initDeviceSensitivity: isSensitiveMicMode="+isSensitiveMicMode);
	}

	// samples are 16 bit little endian, 160 samples per call
	private static void runAgcEarpiece(ByteBuffer buffer, int sampleRate) {
		int avg = 0, divider;
		buffer.rewind(); // set position to zero
		buffer.get(tmp); // set internal BB
		
		
		
		for (int i = 0; i < 160; i++) {
			// Low byte taken as unsigned, high byte as signed, giving the true 16-bit value.
			tmpShort[i] = (tmp[i * 2 + 1] << 8) + (tmp[i * 2] & 0xff);
			if (tmpShort[i] > 0) {
				avg += tmpShort[i];
			} else {
				avg -= tmpShort[i];
			}
		}

		avg /= 160;
		
		if (avg < NOISE_LOW) {
			divider = COMP_MAX;
		} else if (avg < NOISE_HIGH) {
			// Linear ramp between NOISE_LOW and NOISE_HIGH, e.g. avg 300 gives 20 - 9 = 11.
			divider = COMP_MAX + (((avg - NOISE_LOW) * COMP_A) / 1000);
		} else {
			divider = COMP_MIN;
		}

		if (divider > COMP_MIN) {
			// Halfway blend with the previous divider smooths gain jumps between buffers.
			divider = (divider * 5 + dividerPrevious * 5) / 10;
		}
		dividerPrevious = divider;

		if (divider > COMP_MIN) {
			buffer.rewind(); // set position to zero
			int tmpData, index = 0;
			int remainder = 0;
			for (int i = 0; i < 160; i++) {
				tmpData = tmpShort[i];
				int sign = 1;
				if (tmpData < 0) {
					tmpData *= -1;
					sign = -1;
				}
				tmpData = tmpData + remainder;
				// The remainder carries into the next sample so rounding loss does not accumulate.
				remainder = tmpData % divider;
				tmpData /= divider;
				tmpData *= sign;

				// Output restores the sign of each sample.
				tmp[index++] = (byte) tmpData; // Low byte
				tmp[index++] = (byte) (tmpData >> 8); // High byte
			}

			buffer.rewind(); // set position to zero
			buffer.put(tmp); // copy buffer to original places
		}
	}

	static int runAgcSpeaker(ByteBuffer buffer, int sampleRate) {
		int retValue = 0;

		// Returns AGC_DIVIDER for DELAY ms after loud playback was last detected, else 0.
		if (System.currentTimeMillis() < (isPlayingStart + DELAY)) {
			// compress speaker for a while after voice was played
			retValue = AGC_DIVIDER;
		}

		return retValue;
	}

	static void waveOutLevelDetection(byte[] samples) {
		final int WANTED_AVERAGE = NOISE_LEVEL;
		final int avg = WaveOut.measureAvg(samples);

		// Any playback buffer louder than NOISE_LEVEL restarts the compression window.
		if (avg > WANTED_AVERAGE) {
			isPlayingStart = System.currentTimeMillis();
		} else {
			isPlayingVoice = false;
		}
	}
}

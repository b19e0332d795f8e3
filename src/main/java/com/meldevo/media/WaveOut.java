/*
 * Plays PCM through a streaming AudioTrack on the voice-call stream. createTrack(rate, channels,
 * bits) checks and stores the format, sizes the buffer and builds the track through
 * setSpeakerAndCreateTrack. writeBuffer then feeds bytes, starting playback on the first write,
 * and close stops and releases the track. Building, writing and releasing the track all run under
 * the object lock on the mTrack field. On devices that take only stereo, every mono sample is
 * duplicated into both channels.
 */
package com.meldevo.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.util.Log;

public class WaveOut {

    private static final int LOUDNESS_EARPIECE_GAIN = 0;
    private static final int LOUDNESS_SPEAKER_GAIN = 1000;

    /**
     * Set when createTrack(int, int, int) succeeds and cleared by close while it still points at
     * this object.
     */
    static WaveOut instance=null;

    private int format;
    private int mBufferSize;
    private int chanConfig;
    private int numChans;
    private int rateHz;
    private int bpp;
    private Context mContext=null;
    private byte[] dataStereo;
    /**
     * Refreshed on each createTrack; when true the track is stereo and writeBuffer duplicates
     * every 16-bit sample.
     */
    private boolean isStereoDevice;
    public static boolean MUTE_PLAYBACK = false; // If this is true, actually do the writes, but play a blank buffer
    private AudioTrack mTrack;
    private boolean isPlaying=false;
    /**
     * Adds up the time by which slow writes overran; only close resets it.
     */
    private long accumulatedDelay=0;
    private LoudnessEnhancer loudnessEnhancer;

    public WaveOut(Context parent) {
        Log.d("waveout", "WaveOut()");
        mContext = parent;
    }

    public static WaveOut getInstance(){
        return instance;
    }
    public static void initialize(Context context) {
        attach(context);
    }

    public static void terminate() {
        detach();
    }

    public void setSpeakerMode(boolean isSpeaker) {
        try {
            Log.d("WaveOut", "WaveOut: setSpeakerMode: isSpeakerOn=" + isSpeaker);
            // Passes createTrack=false, so this only logs the current volume and leaves the
            // existing track as it is.
            setSpeakerAndCreateTrack(isSpeaker, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void setSpeakerAndCreateTrack(boolean isSpeaker, boolean createTrack) {
        // Stops the old track outside the lock, then releases and clears it under the lock that
        // writeBuffer also holds.
        if(createTrack && mTrack!=null) {
            try {
                mTrack.stop();
                synchronized (this) {
                    mTrack.release();
                    mTrack = null;
                    isPlaying=false;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        Log.d("WaveOut", "volumeLevel: " + getVolumeLevel());
        if(createTrack) {
            createTrack();
        }
    }

    @TargetApi(11)
    public boolean isSpeakerModeEnabled() {
        return false;
    }

    private int getStreamType() {
        int streamType = AudioManager.STREAM_VOICE_CALL;
        Log.d("waveout", "getStreamType: streamType=" + streamType);
        return streamType;
    }

    private synchronized boolean createTrack(int _rateHz, int _numChans, int _bpp) {
        boolean rv = false;
        try {
            isStereoDevice = isDeviceStereoOnly();
            Log.d("waveout", "createTrack() numChans=" + _numChans + ", isStereoDevice=" + isStereoDevice);
            this.rateHz = _rateHz;
            this.numChans = _numChans;
            this.bpp = _bpp;
            // Accepts only 1 or 2 channels and 8 or 16 bits; any other value returns false after
            // rateHz, numChans and bpp were already overwritten.
            if (numChans == 1) {
                chanConfig = AudioFormat.CHANNEL_OUT_MONO;
            } else if (numChans == 2) {
                chanConfig = AudioFormat.CHANNEL_OUT_MONO;
            } else {
                return false;
            }
            // Overrides the channel choice so that writeBuffer's duplicated output matches the
            // track.
            if (isStereoDevice) {
                chanConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
            }
            if (bpp == 16) {
                format = AudioFormat.ENCODING_PCM_16BIT;
            } else if (bpp == 8) {
                format = AudioFormat.ENCODING_PCM_8BIT;
            } else {
                return false;
            }


            int minBufferSize = AudioTrack.getMinBufferSize(rateHz, chanConfig, format);
            Log.d("WaveOut", "minBufferSize=" + minBufferSize);
            // At least 1280 bytes: a platform minimum of 1024 becomes 1280, while one of 3840
            // stays 3840.
            mBufferSize = Math.max(640 * 2, minBufferSize);
            Log.d("WaveOut", "mBufferSize=" + mBufferSize);
            // Replaces any existing track with one built from the fields just set; instance is set
            // only if this returns normally.
            setSpeakerAndCreateTrack(false, true);
            rv = true;
            instance=this;
            Log.d("waveout", "createTrack() succeeded");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return rv;
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    private synchronized void createTrack() {
        int stream = getStreamType();
        Log.d("WaveOut", "createTrack: stream=" + stream + ", chanConfig=" + chanConfig + ", rateHz=" + rateHz);
        // Streaming mode, so audio arrives piece by piece through writeBuffer.
        mTrack = new AudioTrack(stream, rateHz, chanConfig,
                format, mBufferSize, AudioTrack.MODE_STREAM);
        Log.d("WaveOut", "createTrack: DONE");
        if (Build.VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
        }
    }

    @TargetApi(VERSION_CODES.KITKAT)
    private void setLoudnessEnhancer(int gain) {
        // A gain of zero or below adds no enhancer; a failed setup leaves it null, and then
        // setAudioGain does nothing.
        if(gain>0) {
            try {
                loudnessEnhancer = new LoudnessEnhancer(mTrack.getAudioSessionId());
                loudnessEnhancer.setTargetGain(gain);
                loudnessEnhancer.setEnabled(true);
                Log.d("WaveOut", "setLoudnessEnhancer: added gain=" + gain);
            } catch (Throwable e) {
                e.printStackTrace();
                loudnessEnhancer=null;
            }
        }
    }

    public void setAudioGain(int gain) {
        if(loudnessEnhancer!=null) {
            // LoudnessEnhancer target gain is in millibels, so an input of 10 becomes 200 mB,
            // which is 2 dB.
            gain=gain*20;
            Log.d("WaveOut", "setAudioGain: gain=" + gain);
            loudnessEnhancer.setTargetGain(gain);
            if(!loudnessEnhancer.getEnabled()) {
                loudnessEnhancer.setEnabled(true);
            }
        }
    }

    private void setVolumeLevel(int vol) {
        try {
            Log.d("WaveOut", "setVolumeLevel: percent=" + vol);
            if (mContext != null) {
                AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                int amVol = am.getStreamMaxVolume(getStreamType());
                // Example: a maximum of 5 and 60 percent sets volume 3; fractions are truncated.
                am.setStreamVolume(getStreamType(), (int) (amVol * ((float) vol / 100)), 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private int getVolumeLevel() {
        int vol = 0;
        try {
            if (mContext != null) {
                AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                int amVol = am.getStreamMaxVolume(getStreamType());
                float musicVolumeScale = (float) am.getStreamVolume(getStreamType());
                // The inverse of setVolumeLevel: volume 3 of a maximum of 5 gives 60.
                vol = (int) ((musicVolumeScale * 100) / amVol);
                Log.d("WaveOut", "getVolumeLevel: vol=" + vol);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return vol;
    }

    /**
     * Returns the playback head position in frames after the write, or -1 when there is no track
     * or a call throws.
     */
    private synchronized long writeBuffer(byte[] data, int len) {
        long pos = -1;
        try {
            if (mTrack != null) {
                if(MUTE_PLAYBACK) {
                    // Silence the audio if required (still continue writing to track to keep in sync)
                    for (int i = 0; i < data.length; i++ ) {
                        // Can't be bothered doing DC offset accurately. Approximating by making all samples 0 is fine
                        data[i] = 0;
                    }
                }
                if (isStereoDevice) {
                    // Each 2-byte sample is written twice, so input bytes a b c d become a b a b c
                    // d c d and the length doubles.
                    int len2 = len * 2;
                    if (dataStereo == null || dataStereo.length < len2) {
                        // The stereo buffer is kept and grown only when a longer write arrives.
                        dataStereo = new byte[len2];
                    }
                    for (int i = 0; i < len; i += 2) {
                        byte i1 = data[i];
                        byte i2 = data[i + 1];
                        dataStereo[i * 2] = i1;
                        dataStereo[i * 2 + 1] = i2;
                        dataStereo[i * 2 + 2] = i1;
                        dataStereo[i * 2 + 3] = i2;
                    }

                    data = dataStereo;
                    len = len2;
                }

                long tick=System.currentTimeMillis();
                mTrack.write(data, 0, len);
                long writeTime=System.currentTimeMillis()-tick;
                // Example: a 30 ms write adds 10 ms; writes of 25 ms or less add nothing.
                if(writeTime>25) {
                    accumulatedDelay+=writeTime-20;
                }
                // play starts after the first write, so the track already holds data when it
                // begins.
                if(!isPlaying) {
                    mTrack.play();
                    isPlaying=true;
                }
                pos = mTrack.getPlaybackHeadPosition();
            }
        } catch (Throwable e) {
            Log.d("waveout", "writeBuffer threw exception");
            e.printStackTrace();
        }
        return pos;
    }

    public void close() {
        try {
            if(mTrack!=null) {
                Log.d("waveout", "close: mTrack.stop");
                mTrack.stop();
                Log.d("waveout", "close: mTrack.release");
                try {
                    final long tick = System.currentTimeMillis();
                    // Polls every 1 ms for about 1 s at most until the stop takes effect; release
                    // follows either way.
                    while (mTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                        if ((System.currentTimeMillis() - tick) < 1000) {
                            Thread.sleep(1);
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Release and reset take the same lock as writeBuffer, so a release does not
                // overlap a write in progress.
                synchronized (this) {
                    mTrack.release();
                    mTrack = null;
                    isPlaying=false;
                    accumulatedDelay=0;
                }
            }
            Log.d("waveout", "close done");
            if(instance == this) {
                instance=null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static native void attach(Context context);
    private static native void detach();
    static native int measureAvg(byte[] buffer);

    /**
     * Matches a fixed set of device identifiers, one of them only together with a manufacturer
     * check.
     */
    public static boolean isDeviceStereoOnly() {
        return "msm8974".equals(Build.DEVICE) ||
                ("l0".equals(Build.DEVICE) && "lge".equalsIgnoreCase(Build.MANUFACTURER)) ||
                "elden".equals(Build.DEVICE);
    }

}

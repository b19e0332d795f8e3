/*
 * Captures mono 16-bit PCM through an AudioRecord and passes each block of bytes to native code
 * along with the peer handle. After open builds the recorder, startRecording either runs a
 * RecordThread that reads on its own or leaves the caller to poll readDataNoThread. stopRecording
 * ends either mode and releases the recorder. The static fields hold a context shared with native
 * code through initialize and terminate, and the current recorder, which terminate stops.
 */
package com.meldevo.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class WaveIn {
    /**
     * Set by open and startRecording; stopRecording clears it only while it still points at this
     * object.
     */
    static WaveIn instance = null;
    private static Context gContext;

    private final int STREAM_VOICE_COMMUNICATION = 7;
    final long peer;
    private final Context mContext;
    AudioRecord record;
    int sampleRate;
    int frameSize;
    private RecordThread recordThread;
    private ByteBuffer noThreadBuffer;
    private boolean useThread;
    /**
     * Shared by all instances; the first delivered read sets it to 0, so the log line fires once.
     */
    static int previousDividerMode=-1000;

    static {
        // Runs the native setup once, at class initialisation, before any constructor or static
        // method.
        nativeInit();
    }

    static WaveIn getInstance(){
        return instance;
    }

    WaveIn(long _peer) {
        super();
        peer = _peer;
        // Falls back to the context stored by initialize, so it is null if initialize has not run.
        mContext = gContext;
    }

    WaveIn(Context context, long _peer) {
        super();
        peer = _peer;
        mContext = (context==null) ? gContext : context;
    }

    public boolean open(int sampleRate, int frameSize) {
        this.sampleRate = sampleRate;
        this.frameSize = frameSize;
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Example: frameSize 640 and minBufferSize 1280 give max(1280, max(8192, 5120)) = 8192
        // bytes; the result is never below 8192 or two frames.
        int bufferSize = Math.max(frameSize * 2, Math.max(8192, minBufferSize*4));
        int stream = getStream();
        Log.d("wavein", "open: Sample rate = " + sampleRate + "; minBufferSize = " + minBufferSize + "; bufferSize = "
                + bufferSize + "; Frame size = " + frameSize + " ("
                + (frameSize * 1000 / 2 / sampleRate) + "ms); stream="+stream);
        record = new AudioRecord(stream, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        Log.d("wavein", "open: audio record created");
        // Returns true without checking the recorder's state; an exception from the constructor
        // reaches the caller.
        instance = this;
        return true;
    }

    @SuppressWarnings("deprecation")
	private int getStream() {
        int stream = MediaRecorder.AudioSource.MIC;
        int maxStreamNumber =  MediaRecorder.getAudioSourceMax();
        Log.d("wavein", "getStream: maxStreamNumber="+maxStreamNumber);

        // For one named device all branches are skipped and the microphone source is kept.
        if(!"SGH-I757M".equals(Build.DEVICE)) {
            if (maxStreamNumber >= 7) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    stream = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                } else {
                    stream = STREAM_VOICE_COMMUNICATION;    // 7
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                stream = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            } else if ("supersonic".equals(Build.DEVICE)) {
                // Used only before Honeycomb, with fewer than 7 sources, on one named device.
                stream = MediaRecorder.AudioSource.VOICE_RECOGNITION;    // 6
            }
        }
        return stream;
    }

    private static native boolean nativeInit();

    /**
     * open must have run first, since both modes use record.
     */
    public synchronized void startRecording(boolean _useThread) {
        try {
            useThread = _useThread;
            if (useThread) {
                if (recordThread == null) {
                    // With no thread running this only clears instance, which is why the next
                    // lines set instance again.
                    stopRecording();
                    Log.d("wavein", "startRecording - with thread");
                    instance = this;
                    recordThread = new RecordThread(this);
                    recordThread.start();
                }
            } else {
                // no seperate thread
                Log.d("wavein", "startRecording - no thread");
                // Allocates a fresh buffer on each start; the caller must then poll
                // readDataNoThread.
                noThreadBuffer = ByteBuffer.allocateDirect(8192);
                record.startRecording();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks for up to one frame and forwards any positive byte count to native code; valid only
     * after startRecording(false).
     */
    public void readDataNoThread() {
        final int read = record.read(noThreadBuffer, frameSize);
        if (read > 0) {
            if (previousDividerMode != 0) {
                previousDividerMode = 0;
                Log.d("wavein", "onAudioRecorded: dividerMode=0");
            }
            onAudioDataRecorded(peer, noThreadBuffer, read);
            noThreadBuffer.rewind();
        }
    }

    /**
     * In thread mode it waits up to 1 s for the loop to exit, then interrupts the thread and waits
     * up to another 1 s.
     */
    public synchronized void stopRecording() {
        Log.d("wavein", "stopRecording");
        try {
            if (!useThread) {
                stopAndReleaseAudioRecord();
            } else {
                if (recordThread != null) {
                    recordThread.stopRecording();
                    Log.d("wavein", "stopRecording - joining");
                    try {
                        recordThread.join(1000);
                        Log.d("wavein", "stopRecording - joined");
                    } catch (InterruptedException e) {
                        Log.d("wavein", "stopRecording - failed to join");
                    }
                    if (recordThread.isAlive()) {
                        try {
                            Log.d("wavein", "stopRecording - interrupting");
                            recordThread.interrupt();
                            Log.d("wavein", "stopRecording - joining");
                            recordThread.join(1000);
                            Log.d("wavein", "stopRecording - joined");
                        } catch (SecurityException e) {
                            Log.d("wavein", "stopRecording - security exception");
                        } catch (InterruptedException e) {
                            Log.d("wavein", "stopRecording - failed to join");
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.d("wavein", "exception while stop recording");
            e.printStackTrace();
        } finally {
            // clean up
            try {
                // The record thread may also release the recorder; because release nulls record, a
                // later call finds nothing to release.
                if (recordThread != null) {
                    recordThread = null;
                    // shut down
                    stopAndReleaseAudioRecord();
                }
                if (instance == this) {
                    instance = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        Log.d("wavein", "stopRecording done");
    }

    /**
     * Stops the recorder only while it is recording, releases it either way, and nulls record in
     * finally so that later calls do nothing.
     */
    final void stopAndReleaseAudioRecord() {
        if (record != null) {
            // Locks the recorder object so that a stop and release on one thread do not interleave
            // with another thread's.
            synchronized (record) {
                try {
                    if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        Log.d("wavein", "stopRecording - calling record stop");
                        record.stop();
                        Log.d("wavein", "stopRecording - calling record stop: done");
                    }
                    Log.d("wavein", "stopRecording - calling record release");
                    record.release();
                    Log.d("wavein", "stopRecording - calling record release: done");
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    record = null;
                }
            }
        }
    }

    final native void onAudioDataRecorded(long peer, Buffer data, int dataSize);

    public static void initialize(Context context) {
        Log.d("wavein", "initialize");
        // Stores the context used as the fallback for constructors, then hands it to native code.
        gContext = context;
        attach(context);
    }

    public static void terminate() {
        if (instance != null) {
            // Stops the active recorder before detaching native code and clearing the shared
            // context.
            instance.stopRecording();
        }
        detach();
        gContext = null;
    }

    private static native void attach(Context context);

    private static native void detach();

}

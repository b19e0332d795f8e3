/*
 * Runs a high-priority capture loop for one WaveIn. It starts that object's AudioRecord, then
 * repeatedly reads up to one frame into a reusable direct buffer and hands each non-empty read to
 * WaveIn's native callback. The thread shares the recorder, frame size and sample rate fields with
 * its WaveIn, and it releases the recorder itself when the loop ends. stopRecording clears the
 * loop flag and interrupts the pause between reads so the loop can exit.
 */
package com.meldevo.media;

import android.os.Process;
import android.util.Log;

import java.nio.ByteBuffer;

class RecordThread extends Thread {
    private final WaveIn waveIn;
    private boolean keepAlive;
    private boolean isStopRecordingInProgress;
    RecordThread(WaveIn waveIn) {
        super();
        this.waveIn = waveIn;
        keepAlive = true;
    }

    @Override
    public void run() {
        try {
            Log.d("wavein", "recordthread running");
            // Raises the OS scheduling priority for audio; the next lines separately set the Java
            // priority to its maximum.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            Thread thread = currentThread();
            Log.d("wavein", "recordthread priority before="+thread.getPriority());
            thread.setPriority(10);
            Log.d("wavein", "recordthread priority after="+thread.getPriority());
            final ByteBuffer buffer = ByteBuffer.allocateDirect(8192);
            Log.d("wavein", "startRecording: start");
            waveIn.record.startRecording();
            Log.d("wavein", "startRecording: done");
            int read = 0;
            while (keepAlive) {
                final int count = waveIn.record.read(buffer, waveIn.frameSize);
                read += count;
                // Re-checked after the blocking read, so data read after a stop request is not
                // delivered.
                if (!keepAlive) {
                    break;
                }
                // three times the frame duration in ms
                final long sleepTime = waveIn.frameSize / 2 * 1000 / waveIn.sampleRate * 3L;
                try {
                    sleep(sleepTime / 5);
                } catch (InterruptedException e) {
                    // ignore
                }
                if (read > 0 && keepAlive) {
                    if (WaveIn.previousDividerMode != 0) {
                        WaveIn.previousDividerMode = 0;
                        Log.d("wavein", "onAudioRecorded: dividerMode=0");
                    }
                    if (!isStopRecordingInProgress) {
                        waveIn.onAudioDataRecorded(waveIn.peer, buffer, read);
                    }
                    // Rewinding the buffer and zeroing the count let the same buffer take the next
                    // frame.
                    buffer.rewind();
                    read = 0;
                }
            }
            Log.d("wavein", "record loop terminated");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.d("wavein", "stopping audiotrack");
        // Reached both after a normal exit and after a caught error.
        waveIn.stopAndReleaseAudioRecord();
        Log.d("wavein", "recordthread ending");
    }

    public void stopRecording() {
        keepAlive = false;
        isStopRecordingInProgress = true;
        try {
            interrupt();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

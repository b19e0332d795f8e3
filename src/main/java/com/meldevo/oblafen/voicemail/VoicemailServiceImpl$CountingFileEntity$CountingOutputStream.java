/*
 * Wraps an output stream so that each write goes to the wrapped stream and then reports the
 * running byte total, against the expected file length, to a progress listener. The total starts
 * at zero and only grows, and the listener is called after every write, including single-byte
 * ones.
 */
package com.meldevo.oblafen.voicemail;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oblafen.voicemail.TransferProgressListener;

// Output stream that reports the number of bytes written so far to a progress listener
public class VoicemailServiceImpl$CountingFileEntity$CountingOutputStream extends FilterOutputStream
{

    private final TransferProgressListener listener;
    private final long fileLength;
    private long transferred;

    public void write(byte buffer[], int offset, int length)
        throws IOException
    {
        // Writing straight to the wrapped stream skips FilterOutputStream's default, which would
        // route each byte through write(int) and so count every byte twice.
        out.write(buffer, offset, length);
        transferred += length;
        listener.onTransferProgress(transferred, fileLength);
    }

    public void write(int i)
        throws IOException
    {
        out.write(i);
        transferred++;
        listener.onTransferProgress(transferred, fileLength);
    }

    public VoicemailServiceImpl$CountingFileEntity$CountingOutputStream(OutputStream stream, long fileLength, TransferProgressListener listener)
    {
        super(stream);
        this.listener = listener;
        this.fileLength = fileLength;
    }
}

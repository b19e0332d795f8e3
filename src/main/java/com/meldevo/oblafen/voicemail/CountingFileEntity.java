/*
 * A file upload body that reports progress. writeTo wraps the target stream in a counting stream
 * that receives the file length and the listener, and the file content is written through that
 * stream.
 */
package com.meldevo.oblafen.voicemail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import oblafen.voicemail.TransferProgressListener;

import org.apache.http.entity.FileEntity;

class CountingFileEntity extends FileEntity
{

    private final TransferProgressListener listener;
    private final long fileLength;

    public void writeTo(OutputStream stream)
        throws IOException
    {
        super.writeTo(new VoicemailServiceImpl$CountingFileEntity$CountingOutputStream(stream, fileLength, listener));
    }

    public CountingFileEntity(File file, String contentType, TransferProgressListener listener)
    {
        super(file, contentType);
        this.listener = listener;
        // The length is read once, at construction.
        fileLength = file.length();
    }
}

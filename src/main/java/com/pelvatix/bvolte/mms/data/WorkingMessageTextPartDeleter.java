/*
 * Thread that deletes the row at one uri through SqliteWrapper for a text part; the TextModel is
 * kept only for the debug log line.
 */
package com.pelvatix.bvolte.mms.data;

import android.content.ContentResolver;
import android.net.Uri;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.model.TextModel;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;

class WorkingMessageTextPartDeleter extends Thread {
    final WorkingMessage workingMessage;
    final Uri uri;
    final TextModel text;

    WorkingMessageTextPartDeleter(WorkingMessage workingMessage, Uri uri, TextModel textModel) {
        this.workingMessage = workingMessage;
        this.uri = uri;
        this.text = textModel;
    }

    public void run() {
        ContentResolver contentResolver = WorkingMessage.context.getContentResolver();
        SqliteWrapper.delete(WorkingMessage.context, contentResolver, this.uri, null, null);
        Logger.debug(getClass(), "syncTextToSlideshow: deleted text model " + this.text);
    }
}

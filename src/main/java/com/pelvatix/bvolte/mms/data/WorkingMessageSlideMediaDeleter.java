/*
 * Thread that deletes, through SqliteWrapper, the stored row for each persisted media item on one
 * slide.
 */
package com.pelvatix.bvolte.mms.data;

import android.content.ContentResolver;
import android.net.Uri;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.model.MediaModel;
import com.pelvatix.bvolte.mms.model.SlideModel;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;

import java.util.List;

class WorkingMessageSlideMediaDeleter extends Thread {
    final WorkingMessage workingMessage;
    final SlideModel slide;

    WorkingMessageSlideMediaDeleter(WorkingMessage workingMessage, SlideModel slideModel) {
        this.workingMessage = workingMessage;
        this.slide = slideModel;
    }

    public void run() {
        ContentResolver contentResolver = WorkingMessage.context.getContentResolver();
        // The slide's media list is read when the thread runs, not when it is constructed.
        for (MediaModel mediaModel : (List<MediaModel>) this.slide.getMedia()) {
            // Media that is not persisted, or is persisted but has no uri, has no row to remove
            // and is skipped.
            if (mediaModel.isPersisted()) {
                Uri uri = mediaModel.getUri();
                if (uri != null) {
                    SqliteWrapper.delete(WorkingMessage.context, contentResolver, uri, null, null);
                    Logger.debug(getClass(), "removeParts: deleted " + mediaModel);
                }
            }
        }
    }
}

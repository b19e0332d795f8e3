/*
 * Carries one message's media update: the old media, the URIs to process and the results recorded
 * so far. Unless it is a request, the URI list starts with the URI of each old media item; addUri
 * then appends only new URIs, and addUpdate records a result per media tag. isUpdated reports
 * whether any result was recorded.
 */
package com.pelvatix.bvolte.mms.db;

import android.net.Uri;

import java.util.ArrayList;

class MediaUpdateData
{
    final long rowId;
    final long nativeId;
    final long time;
    /**
     * content and newMsgMedia are not final, so they can be replaced after construction.
     */
    MessageContent content;
    final MessageStatus status;
    final MessageMedia oldMsgMedia;
    MessageMedia newMsgMedia;
    final ArrayList uris;
    ArrayList updates;

    /**
     * When request is false oldMsgMedia must not be null, since its media array is read here.
     */
    MediaUpdateData(long rowId, long nativeId, long time, MessageContent content, MessageStatus status, MessageMedia oldMsgMedia, boolean request)
    {
        this.rowId = rowId;
        this.nativeId = nativeId;
        this.time = time;
        this.content = content;
        this.status = status;
        this.oldMsgMedia = oldMsgMedia;
        // The capacity of 16 only presizes the list; it grows past that as needed.
        uris = new ArrayList(16);
        if(!request)
        {
            Media media[] = oldMsgMedia.getMedia();
            int i = 0;
            for(int length = media.length; i < length; i++)
                uris.add(media[i].uri);

        }
    }

    /**
     * Duplicates are found with equals through contains, a linear scan of the list.
     */
    final void addUri(Uri uri)
    {
        if(!uris.contains(uri))
            uris.add(uri);
    }

    /**
     * The list is created on the first call, so it stays null until some update is recorded.
     */
    final void addUpdate(String mediaTag, Uri localUri, Uri remoteUri)
    {
        if(updates == null)
            updates = new ArrayList();
        updates.add(new MediaUpdateResult(mediaTag, localUri, remoteUri));
    }

    /**
     * True once addUpdate has been called at least once, since that is the only place updates is
     * set.
     */
    final boolean isUpdated()
    {
        boolean updated;
        if(updates != null)
            updated = true;
        else
            updated = false;
        return updated;
    }

    public String toString()
    {
        return (new StringBuilder()).append("{ rowId = ").append(rowId).append(", nativeId = ").append(nativeId).append(", time = ").append(time).append(", content = ").append(content).append(", status = ").append(status).append(", oldMsgMedia = ").append(oldMsgMedia).append(", newMsgMedia = ").append(newMsgMedia).append(", uris = ").append(uris).append(", updates = ").append(updates).append("}").toString();
    }
}

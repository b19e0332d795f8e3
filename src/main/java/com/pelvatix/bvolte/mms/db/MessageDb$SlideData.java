/*
 * Carries one slide part's fields and builds a JSON array describing its media on demand. textType
 * and contentType are lowercased at construction. The first successful call to
 * getEncodedSlideMedia writes an optional SMIL entry and then each media item through
 * MessageDb.encodeMedia, and caches the string for later calls.
 */
package com.pelvatix.bvolte.mms.db;

import android.graphics.Rect;
import android.net.Uri;

import com.shared.util.log.core.Logger;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONStringer;

class MessageDb$SlideData
{
    
    final long partId;
    final Rect size;
    final String body;
    final String extra;
    final String textType;
    final String contentType;
    final MessageContent content;
    final String contentDisp;
    final int msgSize;
    final int duration;
    final MessageMedia slideMedia;
    private final Uri smilUri;
    
    /**
     * Stays null until an encode succeeds.
     */
    private String encodedSlideMedia;
    
    MessageDb$SlideData(long partId, Rect size, String body, String extra, String textType, String contentType,
            MessageContent content, String contentDisp, int msgSize, int duration,
            ArrayList slideMediaData, Uri smilUri)
    {
        this.partId = partId;
        this.size = size;
        this.body = body;
        this.extra = extra;
        // Locale.US makes the lowercasing independent of the device locale; for example, a Turkish
        // locale would turn "I" into a dotless i. Both fields end up lower case or null.
        this.textType = textType == null ? null : textType.toLowerCase(Locale.US);
        this.contentType = contentType == null ? null : contentType.toLowerCase(Locale.US);
        this.content = content;
        this.contentDisp = contentDisp;
        this.msgSize = msgSize;
        this.duration = duration;
        // A null media list leaves slideMedia null, and its encoding is then an empty array.
        this.slideMedia = slideMediaData != null ? new MessageMedia(slideMediaData) : null;
        this.smilUri = smilUri;
    }
    
    final String getEncodedSlideMedia()
    {
        // If encoding throws, the error is logged, the field stays null and null is returned, so
        // the next call tries again.
        if (encodedSlideMedia == null)
        {
            try
            {
                JSONStringer jsonStringer = new JSONStringer();
                // With no media, array() followed by endArray() yields "[]".
                jsonStringer.array();
                
                if (slideMedia != null)
                {
                    // The SMIL entry is written only when slideMedia is non-null, and it always
                    // comes before the media items, which follow in list order.
                    if (smilUri != null)
                    {
                        MessageDb.encodeMedia(jsonStringer, MediaType.SMIL, "smil.xml", smilUri, "application/smil",
                                "<smil>");
                    }
                    
                    for (Media media : slideMedia.getMedia())
                    {
                        MessageDb.encodeMedia(jsonStringer, media.type, media.source, media.uri, media.contentType,
                                media.contentId);
                    }
                }
                
                jsonStringer.endArray();
                encodedSlideMedia = jsonStringer.toString();
            }
            
            catch (Exception e)
            {
                Logger.error(MessageDb.cls, "getEncodedSlideMedia: error encoding " + slideMedia);
            }
        }
        
        return encodedSlideMedia;
    }
    
}

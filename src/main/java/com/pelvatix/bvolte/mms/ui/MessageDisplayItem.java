/*
 * Wraps a stored message with a cache of its decoded images for display in a list. The constructor
 * copies every field of the given item into the superclass. loadMedia then decodes each image part
 * once, keyed by uri in media order. clearBitmaps recycles them all, so the item's bitmaps must
 * not be drawn after that call.
 */
package com.pelvatix.bvolte.mms.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.db.Media;
import com.pelvatix.bvolte.mms.db.MediaType;
import com.pelvatix.bvolte.mms.db.MessageItem;

import java.io.InputStream;
import java.util.LinkedHashMap;

/**
 * A message as a list shows it: the stored message and, once loaded, the bitmaps of its images.
 */
public class MessageDisplayItem extends MessageItem {
    private final LinkedHashMap<Uri, Bitmap> bitmaps = new LinkedHashMap<Uri, Bitmap>();

    public MessageDisplayItem(MessageItem item) {
        super(item.rowId, item.type, item.nativeId, item.baseMsgId, item.partId, item.time, item.serverTime,
                item.status, item.threadId, item.from, item.to, item.locked, item.seen, item.read, item.size,
                item.subject, item.body, item.extra, item.xid, item.mid, item.bodyType, item.media, item.duration,
                item.contentDisp, item.contentLoc, item.width, item.height, item.groupMode, item.content);
    }

    /**
     * Loads the message's images, each scaled down to fit the constraint.
     */
    public void loadMedia(Context context, Rect constraint) {
        if (!hasMedia()) {
            return;
        }
        for (Media media : this.media.getMedia()) {
            // Skips non-images, parts without a uri and uris already decoded, so calling loadMedia
            // again only fills in what is missing.
            if (media.type != MediaType.IMAGE || media.uri == null || bitmaps.containsKey(media.uri)) {
                continue;
            }
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // The first pass reads only the dimensions; the stream is opened again for the
                // real decode because it cannot be rewound.
                bounds.inJustDecodeBounds = true;
                InputStream in = context.getContentResolver().openInputStream(media.uri);
                BitmapFactory.decodeStream(in, null, bounds);
                in.close();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // Doubles the sample size while the next halving would still keep both sides at or
                // above the constraint. Example: a 4000x3000 image with a 500x400 constraint goes
                // 1, 2, 4 and stops, since at 8 the height would be 375, so it decodes near
                // 1000x750.
                while (bounds.outWidth / (options.inSampleSize * 2) >= constraint.width()
                        && bounds.outHeight / (options.inSampleSize * 2) >= constraint.height()) {
                    options.inSampleSize *= 2;
                }
                in = context.getContentResolver().openInputStream(media.uri);
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                if (bitmap != null) {
                    bitmaps.put(media.uri, bitmap);
                }
            } catch (Exception e) {
                // A failing image is logged and left out, and the loop goes on with the remaining
                // parts.
                Logger.error(getClass(), "loadMedia: " + media, e);
            }
        }
    }

    public void clearBitmaps() {
        for (Bitmap bitmap : bitmaps.values()) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }

    @Override
    public String toString() {
        return super.toString() + ", bitmaps = " + bitmaps.size();
    }
}

/*
 * Reads an image part's pixel size and EXIF orientation once, in the constructor, after the base
 * class has set the uri and size. The stream is opened twice, once for the bounds and once for the
 * EXIF data. Any IO or runtime failure is logged, and the fields keep whatever values they already
 * had.
 */
package com.pelvatix.bvolte.mms.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.shared.util.log.core.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image part: its size in pixels and its EXIF orientation, read from the image.
 */
public class ImageModel extends MediaModel {
    private int width;
    private int height;
    /**
     * Stays ORIENTATION_UNDEFINED when the image has no orientation tag or cannot be read.
     */
    private int exifOrientation = ExifInterface.ORIENTATION_UNDEFINED;

    public ImageModel(Context context, String contentType, Uri uri) {
        super(context, contentType, null, uri);
        readImage();
    }

    private void readImage() {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes only the header, so the size is known without allocating a bitmap.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, opts);
            width = opts.outWidth;
            height = opts.outHeight;
            in.close();
            in = context.getContentResolver().openInputStream(uri);
            if (in != null) {
                exifOrientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
            }
        } catch (IOException | RuntimeException e) {
            Logger.error(getClass(), "readImage: " + uri, e);
        } finally {
            // Closes whichever stream is still open; an error while closing is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getExifOrientation() {
        return exifOrientation;
    }
}

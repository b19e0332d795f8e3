/*
 * Shrinks an image behind a uri to a JPEG under a byte limit. getResizedImageData picks a starting
 * sample size from the given size, then loops: decode re-reads the uri at that sample size, rotate
 * applies the EXIF turn, and the bitmap is compressed at falling quality until it fits. When no
 * quality fits, the sample size is doubled and the loop tries again.
 */
package com.pelvatix.bvolte.mms.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.shared.util.log.core.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image behind a uri, made small enough to go in a message.
 */
public class UriImage {
    /**
     * The qualities tried are 90, 70 and 50, and nothing lower.
     */
    private static final int MIN_QUALITY = 50;

    private final Context context;
    private final Uri uri;

    public UriImage(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * The image as a JPEG of at most byteLimit bytes, turned upright by its EXIF orientation:
     * first scaled down by powers of two, then at lower quality. Null when it cannot be read or
     * made that small.
     */
    public byte[] getResizedImageData(int width, int height, int byteLimit, int size, int exifOrientation) {
        int sampleSize = 1;
        // each halving of the sides takes the size to about a quarter
        while (size / (sampleSize * sampleSize) > byteLimit * 4 && Math.min(width, height) / sampleSize > 1) {
            sampleSize *= 2;
        }
        // Ends once the shorter side would fall below one pixel. With a width of 0 or less the
        // first loop leaves sampleSize at 1, and only one pass runs before null is returned.
        while (Math.min(width, height) / sampleSize >= 1 || width <= 0) {
            Bitmap bitmap = decode(sampleSize);
            if (bitmap == null) {
                return null;
            }
            bitmap = rotate(bitmap, exifOrientation);
            for (int quality = 90; quality >= MIN_QUALITY; quality -= 20) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= byteLimit) {
                    // The bitmap is recycled on each way out of a pass, since the next pass
                    // decodes a fresh one.
                    bitmap.recycle();
                    return out.toByteArray();
                }
            }
            bitmap.recycle();
            if (width <= 0) {
                return null;
            }
            sampleSize *= 2;
        }
        Logger.debug(getClass(), "getResizedImageData: cannot fit " + uri + " in " + byteLimit + " bytes");
        return null;
    }

    private Bitmap decode(int sampleSize) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException | RuntimeException e) {
            Logger.error(getClass(), "decode: " + uri, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int exifOrientation) {
        int degrees;
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                // Other orientation values, including the mirrored ones, leave the bitmap
                // unchanged.
                return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        // The source is recycled only when a new bitmap came back, so the caller is left holding
        // just one live bitmap.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}

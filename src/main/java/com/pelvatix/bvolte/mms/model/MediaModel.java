/*
 * Describes one media part of a slide: its content type, its name, its uri and its size in bytes.
 * The name and the size are worked out once, in the constructor. The size comes from the file's
 * length for file uris and from the provider's size column for other uris; it is 0 if neither
 * gives one. The is* checks compare prefixes of the content type, and a null type matches none of
 * them.
 */
package com.pelvatix.bvolte.mms.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.shared.util.log.core.Logger;
import com.pelvatix.common.VZUris;

/**
 * One media part of a slide: its content type, its name (src), where its data is, and its size.
 */
public class MediaModel {
    protected final Context context;
    protected final String contentType;
    protected final String src;
    protected final Uri uri;
    /**
     * Not final, so subclasses such as TextModel can replace the size.
     */
    protected int mediaSize;

    public MediaModel(Context context, String contentType, String src, Uri uri) {
        this.context = context;
        this.contentType = contentType;
        this.uri = uri;
        this.src = src != null ? src : (uri == null ? null : uri.getLastPathSegment());
        this.mediaSize = uri == null ? 0 : querySize(context, uri);
    }

    private static int querySize(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            // File.length returns 0 for a file that does not exist.
            return (int) new java.io.File(uri.getPath()).length();
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[] {OpenableColumns.SIZE}, null, null, null);
            // An empty cursor or a null size column falls through to a size of 0.
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return (int) c.getLong(0);
            }
        } catch (RuntimeException e) {
            Logger.error(MediaModel.class, "querySize: " + uri, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }

    public Uri getUri() {
        return uri;
    }

    public String getContentType() {
        return contentType;
    }

    public String getSrc() {
        return src;
    }

    public int getMediaSize() {
        return mediaSize;
    }

    public boolean isText() {
        // A prefix check, so "text/plain; charset=utf-8" counts as text but "text/html" does not.
        return contentType != null && contentType.startsWith("text/plain");
    }

    public boolean isImage() {
        return contentType != null && contentType.startsWith("image/");
    }

    public boolean isVideo() {
        return contentType != null && contentType.startsWith("video/");
    }

    /**
     * True for a part stored in the message store (a part uri).
     */
    public boolean isPersisted() {
        // A prefix comparison of the uri string against the part uri from VZUris.
        return uri != null && uri.toString().startsWith(VZUris.getMmsPartUri().toString());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type = " + contentType + ", src = " + src + ", uri = " + uri
                + ", size = " + mediaSize + "}";
    }
}

package com.pelvatix.bvolte.mms.db;

import android.net.Uri;

/**
 * A class for managing media content in a message.
 */
public class Media {

    /** The media type */
    public final MediaType type;
    /** The source */
    public final String source;
    /** The URI for the content */
    public final Uri uri;
    /** The content ID */
    public final String contentId;
    /** The content type, may be null */
    public final String contentType;

    /**
     * Constructor.
     * @param type The type of the part.
     * @param source The source of the part.
     * @param uri The content uri used to read part data.
     * @param contentId The content ID of the part.
     * @param contentType The content type of the part.
     */
    public Media(MediaType type, String source, Uri uri, String contentId, String contentType) {
        this.type = type;
        this.source = source;
        this.uri = uri;
        this.contentId = contentId;
        this.contentType = contentType;
    }

    /**
     * Performs a deep comparison of this instance and the input instance.
     * @param compareMe The Media instance to compare, or null.
     * @return true If this instance has the same values as the compared value.
     */
    public boolean isEqual(Media compareMe) {
        // Identity, including both being null-free same instance, is equal without checking
        // fields.
        boolean result = true;
        if (compareMe != this) {
            if (compareMe == null) {
                result = false;
            } else {
                // Type is compared by reference since it is an enum; each other field counts as
                // equal when both are null or both are equal.
                if (compareMe.type != type
                        || ((source == null) ? compareMe.source != null : !source.equals(compareMe.source))
                        || ((contentId == null) ? compareMe.contentId != null : !contentId.equals(compareMe.contentId))
                        || ((contentType == null) ? compareMe.contentType != null : !contentType.equals(compareMe.contentType))
                        || ((uri == null) ? compareMe.uri != null : !uri.equals(compareMe.uri))) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "{type = " + type + ", source = " + source + ", contentId = " + contentId +
                ", contentType = " + contentType + ", uri = " + uri + "}";
    }
}

package com.pelvatix.bvolte.mms.db;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Class for handling the media information in the message
 *
 */
public class MessageMedia {
    private final Media[] media;
    private final HashSet uris;
    private final int bits;

    public MessageMedia(Media[] media) {
        this.media = media;
        // Throws if the array is null; an empty array gives no bits and no uris.
        uris = new HashSet(media.length);
        int bits = 0;
        for (Media m : media) {
            // One bit per media type ordinal, so hasMedia(type) is a single mask test; this needs
            // fewer than 32 media types.
            bits |= (1 << m.type.ordinal());
            uris.add(m.uri);
        }
        this.bits = bits;
    }

    public MessageMedia(List<Media> media) {
        this(media.toArray(new Media[media.size()]));
    }

    /**
     * Returns true if the message has media of the specified type.
     *
     * @param type The type of media to test for
     * @return true if has the media, false otherwise
     */
    public boolean hasMedia(MediaType type) {
        return (bits & (1 << type.ordinal())) != 0;
    }

    /**
     * Returns media of the specified type, or null if not present.
     *
     * @param type The type of the media to get
     * @return The media
     */
    public Media getMedia(MediaType type) {
        Media result = null;
        for (Media m : media) {
            if (m.type == type) {
                result = m;
                break;
            }
        }
        return result;
    }

    /**
     * Returns all the media.
     *
     * @return The media
     */
    public Media[] getMedia() {
        return media;
    }

    /**
     * Returns true if the message contains media other than text, generic or SMIL content.
     *
     * @return true if has media
     */
    public boolean hasMedia() {
        boolean media = false;
        for (Media m : this.media) {
            MediaType type = m.type;
            // Text, generic and SMIL parts do not count as media here.
            if (type != MediaType.TEXT && type != MediaType.GENERIC &&
                type != MediaType.SMIL) {
                media = true;
                break;
            }
        }
        return media;
    }

    /**
     * Returns true if the media at the specified uri is part of this message.
     *
     * @param uri The uri to look for
     * @return true if has the media, false otherwise
     */
    public boolean hasMedia(Uri uri) {
        return uris.contains(uri);
    }

    /**
     * Returns true if the message contains any image, video or vCard media needing loading.
     *
     * @return true if has media needing loading, false if not
     */
    public boolean needsLoading() {
        boolean loading = false;
        for (Media m : media) {
            MediaType type = m.type;
            // Only image, video and vCard parts need loading; getLoadableMedia counts the same
            // types.
            if (type == MediaType.IMAGE || type == MediaType.VIDEO ||
                type == MediaType.VCARD) {
                loading = true;
                break;
            }
        }
        return loading;
    }

    /**
     * Returns the number of image, video and vCard media items needing loading.
     *
     * @return number of media items needing loading
     */
    public int getLoadableMedia() {
        int count = 0;
        for (Media m : media) {
            MediaType type = m.type;
            if (type == MediaType.IMAGE || type == MediaType.VIDEO ||
                type == MediaType.VCARD) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Tests whether two sets of media are equal.
     *
     * @param media The media to test against
     * @return true if the same, false otherwise
     */
    public boolean isEqual(MessageMedia media) {
        boolean equal = true;
        if (media != this) {
            // Differing type bits rule out equality before any element is compared.
            if (media == null || media.bits != this.bits) {
                equal = false;
            } else if (media.media != this.media) {
                if (media.media == null || this.media == null) {
                    equal = false;
                } else {
                    int size;
                    if ((size = media.media.length) != this.media.length) {
                        equal = false;
                    }
                    else {
                        // this assumes the array is in a consistent order
                        for (int i = 0; i < size; ++i) {
                            if (!this.media[i].isEqual(media.media[i])) {
                                equal = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return equal;
    }

    @Override
    public String toString() {
        return Arrays.toString(media);
    }
}

package oblafen.history;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Thumbnails table URI; BaseColumns adds the _ID and _COUNT column names.
 */
public interface ThumbnailsContract extends BaseColumns {

    // Thumbnails content URI
    // content://oblafen.history.content/thumbnails
    public static final Uri CONTENT_URI = Uri.parse("content://oblafen.history.content/thumbnails");

}

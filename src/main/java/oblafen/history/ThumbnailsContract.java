/*
 * Names the content URI for stored thumbnails and the SQL that creates their table. Image bytes go
 * in the data BLOB column.
 */
package oblafen.history;

import android.net.Uri;
import android.provider.BaseColumns;

public interface ThumbnailsContract extends BaseColumns {

    // Thumbnails content URI
    // content://oblafen.history.content/thumbnails
    public static final Uri CONTENT_URI = Uri.parse("content://oblafen.history.content/thumbnails");

    public static final String SQL_CREATE_THUMBNAILS_TABLE = "CREATE TABLE THUMBNAILS_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT,session_id TEXT,type TEXT,data BLOB,data1 TEXT,data2 TEXT,data3 TEXT);";
}

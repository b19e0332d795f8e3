/*
 * Contract constants for the customtheme table under the bvolte.vma authority: its content URI,
 * directory MIME type, column names and a map of those names. Background, header, footer and
 * unread each pair a *_TYPE column with a value column. _THEME_TYPE is stored in the is_predefined
 * column, and _BACKGROUND in background_color, so code must use the constants rather than guess
 * the names.
 */
package com.pelvatix.messaging.vzmsgs;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Hashtable;

public class CustomTheme implements BaseColumns
{

    public static final String TABLE_NAME = "customtheme";

    public static final Uri CONTENT_URI = Uri.parse("content://bvolte.vma/" + TABLE_NAME);

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/theme";

    public static final String _BACKGROUND_TYPE = "background_type";
    public static final String _BACKGROUND = "background_color";

    public static final String _HEADER_TYPE = "header_type";
    public static final String _HEADER = "header";

    public static final String _FOOTER_TYPE = "footer_type";
    public static final String _FOOTER = "footer";

    public static final String _UNREAD_TYPE = "unread_type";
    public static final String _UNREAD = "unread";

    public static final String _THEME_TYPE = "is_predefined";

    /**
     * Identity map from _ID and each column above to itself; it is public and mutable.
     */
    public static Hashtable DEFAULT_PROJECTION = new Hashtable();

    static
    {
        DEFAULT_PROJECTION.put(_ID, _ID);
        DEFAULT_PROJECTION.put(_BACKGROUND_TYPE, _BACKGROUND_TYPE);
        DEFAULT_PROJECTION.put(_BACKGROUND, _BACKGROUND);
        DEFAULT_PROJECTION.put(_HEADER_TYPE, _HEADER_TYPE);
        DEFAULT_PROJECTION.put(_HEADER, _HEADER);
        DEFAULT_PROJECTION.put(_FOOTER_TYPE, _FOOTER_TYPE);
        DEFAULT_PROJECTION.put(_FOOTER, _FOOTER);
        DEFAULT_PROJECTION.put(_UNREAD_TYPE, _UNREAD_TYPE);
        DEFAULT_PROJECTION.put(_UNREAD, _UNREAD);
        DEFAULT_PROJECTION.put(_THEME_TYPE, _THEME_TYPE);
    }
}

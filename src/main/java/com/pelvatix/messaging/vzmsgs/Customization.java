/*
 * Contract constants for the customization table under the bvolte.vma authority: content URI,
 * directory MIME type, per-recipient column names and a map of those names. Several stored names
 * differ from the constant names; _THEME_ID is column theme and _RECEIPIENT_ID is column
 * reciepient_id.
 */
package com.pelvatix.messaging.vzmsgs;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Hashtable;

public class Customization implements BaseColumns
{
    public static final String TABLE_NAME = "customization";

    public static final Uri CONTENT_URI = Uri.parse("content://bvolte.vma/" + TABLE_NAME);

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/customization";

    public static final String _THEME_ID = "theme";
    public static final String _RECEIPIENT_ID = "reciepient_id";
    public static final String _SHOW_AVATAR = "show_avatar";

    public static final String _BUBBLE_STYLE = "bubble_style";
    public static final String _BUBBLE_COLOR = "bubble_color";

    public static final String _RINGTONE = "ringtone";
    public static final String _MUTED = "muted";

    /**
     * Identity map from _ID and all seven column constants to themselves; it is public and
     * mutable.
     */
    public static Hashtable DEFAULT_PROJECTION = new Hashtable();

    static
    {
        DEFAULT_PROJECTION.put(_ID, _ID);
        DEFAULT_PROJECTION.put(_RECEIPIENT_ID, _RECEIPIENT_ID);
        DEFAULT_PROJECTION.put(_BUBBLE_STYLE, _BUBBLE_STYLE);
        DEFAULT_PROJECTION.put(_BUBBLE_COLOR, _BUBBLE_COLOR);
        DEFAULT_PROJECTION.put(_RINGTONE, _RINGTONE);
        DEFAULT_PROJECTION.put(_MUTED, _MUTED);
        DEFAULT_PROJECTION.put(_THEME_ID, _THEME_ID);
        DEFAULT_PROJECTION.put(_SHOW_AVATAR, _SHOW_AVATAR);
    }
}

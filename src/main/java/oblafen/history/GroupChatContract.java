package oblafen.history;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Group chat sessions URI; BaseColumns adds the _ID and _COUNT column names.
 */
public interface GroupChatContract extends BaseColumns {

    // Group chat sessions content URI
    // content://oblafen.history.content/groupchat_sessions
    public static final Uri CONTENT_URI = Uri.parse("content://oblafen.history.content/groupchat_sessions");
}

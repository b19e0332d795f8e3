package oblafen.history;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Every URI here uses the oblafen.history.content authority and differs only in path. This is a
 * class rather than an interface, and implementing BaseColumns also gives it the _ID and _COUNT
 * column names. Callers reference the constants through the class.
 */
public class ChatHistoryContract implements BaseColumns {

    // Message history content URI
    // content://oblafen.history.content/history
    public static final Uri CONTENT_URI = Uri.parse("content://oblafen.history.content/history");

    // Message history preview all conversations content URI
    // content://oblafen.history.content/history_preview
    public static final Uri CHAT_HISTORY_URI = Uri.parse("content://oblafen.history.content/history_preview");

    // Message history preview group conversations content URI
    // content://oblafen.history.content/history_preview_group
    public static final Uri GROUP_CHAT_HISTORY_URI = Uri.parse("content://oblafen.history.content/history_preview_group");

    // Message history preview search content URI
    // content://oblafen.history.content/history_preview_search
    public static final Uri HISTORY_PREVIEW_SEARCH = Uri.parse("content://oblafen.history.content/history_preview_search");

    // Content URI for deleting conversations
    // content://oblafen.history.content/delete_conversation
    public static final Uri DELETE_CONVERSATION = Uri.parse("content://oblafen.history.content/delete_conversation");

    // Message history preview of blocked conversations content URI
    // content://oblafen.history.content/history_blocked_preview
    public static final Uri FLAGGED_CHAT_HISTORY_URI = Uri.parse("content://oblafen.history.content/history_blocked_preview");
}

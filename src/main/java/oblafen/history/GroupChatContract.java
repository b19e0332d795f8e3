/*
 * Names the content URI for group chat sessions and the SQL that creates their table. The table
 * keeps one row per session, keyed by an auto-increment _id.
 */
package oblafen.history;

import android.net.Uri;
import android.provider.BaseColumns;

public interface GroupChatContract extends BaseColumns {

    // Group chat sessions content URI
    // content://oblafen.history.content/groupchat_sessions
    public static final Uri CONTENT_URI = Uri.parse("content://oblafen.history.content/groupchat_sessions");

    /**
     * Column order here is separate from the parcel order that GroupChatEntryCreator reads.
     */
    public static final String SQL_CREATE_GROUP_CHAT_SESSIONS_TABLE = "CREATE TABLE GROUP_SESSIONS_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT,owner TEXT,remote_uri TEXT,remote_name TEXT,group_session_id TEXT,subject TEXT,state INTEGER,end_reason TEXT,creation_date INTEGER,data1 TEXT,data2 TEXT,data3 TEXT);";
}

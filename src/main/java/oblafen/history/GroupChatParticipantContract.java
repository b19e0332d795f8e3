/*
 * Names the content URI for group chat participants and the SQL that creates their table.
 * Participants link to sessions through group_session_id.
 */
package oblafen.history;

import android.net.Uri;
import android.provider.BaseColumns;

public interface GroupChatParticipantContract extends BaseColumns {

    // Group chat participants content URI
    // content://oblafen.history.content/groupchat_participants
    public static final Uri CONTENT_URI = Uri.parse("content://oblafen.history.content/groupchat_participants");

    public static final String SQL_CREATE_GROUP_CHAT_PARTICIPANTS_TABLE = "CREATE TABLE GROUP_PARTICIPANTS_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT,group_session_id TEXT,participant_uri TEXT,participant_name TEXT,data1 TEXT,data2 TEXT,data3 TEXT);";
}

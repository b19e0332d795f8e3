package oblafen.history;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Participants table URI; BaseColumns adds the _ID and _COUNT column names.
 */
public interface GroupChatParticipantContract extends BaseColumns {

    // Group chat participants content URI
    // content://oblafen.history.content/groupchat_participants
    public static final Uri CONTENT_URI = Uri.parse("content://oblafen.history.content/groupchat_participants");

}

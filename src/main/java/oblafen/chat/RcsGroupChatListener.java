/*
 * Defines the callbacks a group chat service uses to report new chats, participant and
 * connectivity changes, message outcomes, incoming group messages and composing state. The int
 * codes for each callback are declared next to it.
 */
package oblafen.chat;

public interface RcsGroupChatListener {
    static final int NEW_GROUP_CHATINCOMING_PENDING = 0;
    static final int NEW_GROUP_CHAT_AUTO_ACCEPTED = 1;
    static final int NEW_GROUP_CHAT_EXTENDED_ONE_TO_ONE = 2;
    /**
     * The three constants above are the reason values defined for this callback.
     */
    void onNewGroupChat(String contributionId, String subject, String[] uris,
        int reason);

    /**
     * The PARTICIPANT_ constants just below are the change codes defined for this callback.
     */
    void onParticipantChange(String contributionId, String uri, int change,
        int state);

    static final int PARTICIPANT_JOINED = 0;
    static final int PARTICIPANT_LEFT = 1;
    static final int PARTICIPANT_CHANGED_CONNECTIVITY = 2;
    
    void onChatMessageSucceeded(String serviceId, String msgId);
    
    static final int CHAT_FAILURE_CONNECTIVITY_ERROR = -1;
    /**
     * CHAT_FAILURE_CONNECTIVITY_ERROR is the only reason code declared here.
     */
    void onChatMessageFailed(String serviceId, String msgId, int reason);

    static final int GROUP_CHAT_MESSAGE_PRIVATE = 1;
    static final int GROUP_CHAT_MESSAGE_BLOCKED = 2;
    void onGroupMessage(String contributionId, String formattedSender,
        String senders, String msgId, String mime, int state);

    void onConnectivityChange(String contributionId, int state);

    void onComposing(String uri, String[] composing);
}

package oblafen.chat;

import oblafen.OblafenException;
import oblafen.OblafenService2;
import oblafen.Uri;

/**
 * Interface Rcs Group Chat Service
 */

public interface RcsGroupChatService extends OblafenService2 {

    /**
     * Name under which this service is identified, alongside "chat" and "message_store".
     */
    public static final String SERVICE_NAME = "groupchat";

    /** Adds a {@link RcsGroupChatListener} object to this service used to receive
     * group chat notifications. */
    public void addGroupChatListener(RcsGroupChatListener listener);

    /** Removes a registered {@link RcsGroupChatListener} from the service. */
    public void removeGroupChatListener(RcsGroupChatListener listener);

    /**
     * Creates Group Chat
     *
     * @param participants list of initial participants
     * @param subject The subject of the session.
     * @param geolocBlob the geolocation info to send.
     * @return identifier of the newly created Group Chat
     */
    public String createGroupChat(String[] participants, String subject, String geolocBlob);

    /** Inform core to accept pending incoming Group Chat */
    public void acceptGroupChat(String id);   

    /** Inform core to reject pending incoming Group Chat */
    public void rejectGroupChat(String id);  

    /**
     * Leaves Group Chat
     *
     * @param id Group Chat id
     */
    public void leaveGroupChat(String id);

    /**
     * Adds participants to the Group Chat
     *
     * @param id Group Chat id
     * @param participants new participants
     */
    public void addParticipants(String id, String[] participants);

    /**
     * Gets information about Group Chat
     *
     * @param id Group Chat id
     * @return Group Chat information
     */
    public RcsGroupChatInfo getGroupChatInfo(String id);

    /** Sends the composing state to the Group Chat */
    public void sendComposingNotification(String id, boolean notification);
    /**
     * Returns the uris currently composing in the given Group Chat.
     */
    public Uri[] getComposingNotifications(String id);

    /**
     * Gets list of all Group Chats.
     *
     * @return list of all Group Chats
     */
    public String[] getAllGroupChats();

    /**
     * Leaves all Group Chats
     */
    public void leaveAllGroupChat();

    /**
     * Sends text message
     *
     * @param id Chat id
     * @param body message body
     * @param mime type / format
     * @throws OblafenException
     * @return message identifier
     */
    public String sendMessage(String id, String body, String mime) throws OblafenException;

    /** Set display name of the group */
    public void setDisplayName(String id, String name);
}

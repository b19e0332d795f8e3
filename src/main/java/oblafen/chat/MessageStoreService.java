package oblafen.chat;

import oblafen.OblafenService2;

/**
 * Interface MessageStore Service
 */
public interface MessageStoreService extends OblafenService2 {

    /** The service name */
    public static final String SERVICE_NAME = "message_store";
    
    /**
     * Deletes a message.
     * @param messageId identifier.
     */
    public void deleteMessage(String messageId);
    
    /**
     * Deletes a conversation.
     * @param convId conversation identifier (e.g. receiver's uri).
     */
    public void deleteConversation(String convId);
    
    /**
     * Adds new listener for message store synchronization events.
     * @param listener The listener
     */
    public void addListener(MessageStoreListener listener);

    /**
     * Removes message store synchronization event Listener.
     * @param listener The listener
     */
    public void removeListener(MessageStoreListener listener);

    /**
     * Starts message store synchronization operation.
     */
    public void startSync();

}

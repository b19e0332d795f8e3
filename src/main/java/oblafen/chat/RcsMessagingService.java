package oblafen.chat;

import oblafen.OblafenService2;
import oblafen.im.IMListener;
import oblafen.im.IMSession;
import oblafen.im.IsComposingListener;

/**
* Interface Messaging Service
*/
public interface RcsMessagingService extends OblafenService2 {
    
    /** The Messaging service name */
    public static final String SERVICE_NAME = "chat";
    
    /**
     * Sends a file in large message mode.
     *
     * @param destinationNumber Destination number address
     * @param filePath Path to the file to be sent
     */
    public void sendFileInLargeMode(String destinationNumber, String filePath);

    /**
     * Sends a message to the destination number.
     * 
     * @param destinationNumber Destination number (address)
     * @param exportedFilepath Path to exported file with message contents
     */
    public void sendMessage(String destinationNumber, String exportedFilepath);
    
    /**
     * Notifies remote party about State Of Composing ( Regular Chat )
     *
     * @param uri remote party
     * @param notification composing state
     */
    public void notifyIsComposing(String uri, boolean notification);

    /**
     * Get State Of Composing ( Regular Chat )
     *
     * @param uri remote party
     * @return composing state
     */
    public boolean isComposing(String uri);
    
    /**
     * Adds new {@link IMListener}
     *
     * @param listener the {@link IMListener} to be added
     */
    public void addInstantMessageListener(IMListener listener);

    /**
     * Removes {@link IMListener}
     *
     * @param listener the {@link IMListener} to be removed
     */
    public void removeInstantMessageListener(IMListener listener);

    /**
     * Adds new {@link IsComposingListener}
     *
     * @param listener the {@link IsComposingListener} to be added
     */
    public void addIsComposingListener(IsComposingListener listener);

    /**
     * Removes {@link IsComposingListener}
     *
     * @param listener the {@link IsComposingListener} to be removed
     */
    public void removeIsComposingListener(IsComposingListener listener);



    /** Tells core that chat is opened 
     * @param uri URI name
     */
    public void chatOpened(String uri);
    /** Tells core that chat is closed 
     * @param uri URI name
     */
    public void endChat(String uri);

    /**
     * Extend 1-1 chat into a conference
     *
     * @param convId Leader Conversation ID
     * @param convids receivers of invitation
     * @param subject The subject of the conference
     * @return the conference session
     */
    public IMSession extendToConference(String convId, String[] convids, String subject);

    /**
     * Adds new number to blocked list
     * 
     * @param uri number to block
     */
    public void addBlockedUri(String uri);

    /**
     * Removes number from blocked list
     * 
     * @param uri number to unblock
     */
    public void removeBlockedUri(String uri);

    /**
     * Checks whether the number is blocked
     * 
     * @param uri number to check
     * @return true if the number is blocked
     */
    public boolean isBlockedUri(String uri);

    /**
     * Gets blocked list
     */
    public String[] getBlockedList();
    
    /**
     * Gets the pending voicemail count.
     */
    public int getPendingVoicemailCount();

    /**
     * Marks a chat message as displayed.
     */
    public int markMessageAsDisplayed(String uri ,String id);
}

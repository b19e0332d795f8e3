package com.pelvatix.bvolte.mms.db;

import java.util.List;

/**
 * Interface used for providing message content information.
 */
public interface ContentManager {
    /**
     * Returns the message content for the input info.
     * @param type The content type.
     * @param msgType The message type.
     * @param contentId The content ID.
     * @param bsParts The message parts.
     * @param generateUniqueId A flag for generating a unique ID.
     * @param defaultBodyIndex The index of the default message body.
     * @return The MessageContent instance.
     */
    public MessageContent getMessageContent(String type, MessageType msgType, String contentId,
            List bsParts, boolean generateUniqueId, int defaultBodyIndex);
}

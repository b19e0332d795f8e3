package com.pelvatix.bvolte.mms.ui;

import android.content.Context;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.data.WorkingMessage;
import com.pelvatix.bvolte.mms.data.WorkingMessage$MessageStatusListenerStub;

import java.util.List;

/**
 * Sends one working message and reports the outcome to the caller's handler, if any.
 */
public class MessageSendingChannel extends WorkingMessage$MessageStatusListenerStub {

    /**
     * Hears whether the message went out to the sending queue.
     */
    public interface SendMessageHandler {
        void onMessagesSent(List sendingMessages);

        void onSendError();
    }

    private final WorkingMessage message;
    private final SendMessageHandler handler;

    /**
     * @param threadId the thread to send to; -1 keeps the message's own conversation
     */
    public MessageSendingChannel(WorkingMessage message, long threadId, Context context, SendMessageHandler handler) {
        // Any negative thread id keeps the message's own conversation; 0 and above replace it.
        this.message = message;
        this.handler = handler;
        if (threadId >= 0) {
            message.setConversation(Conversation.get(context, threadId, false));
        }
    }

    public void sendMessage() {
        Logger.debug(getClass(), "sendMessage: " + message);
        // This channel is the status listener, so the outcome comes back through onMessagesSent or
        // onSendError.
        message.send(this);
    }

    @Override
    public void onMessagesSent(List list) {
        // With no handler the outcome goes nowhere.
        if (handler != null) {
            handler.onMessagesSent(list);
        }
    }

    @Override
    public void onSendError() {
        if (handler != null) {
            handler.onSendError();
        }
    }
}

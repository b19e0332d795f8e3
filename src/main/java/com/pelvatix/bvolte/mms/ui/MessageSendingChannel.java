package com.pelvatix.bvolte.mms.ui;

import android.content.Context;

import com.shared.util.log.core.Logger;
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
     * @param threadId the thread of the message; -1 for the one of its conversation
     */
    public MessageSendingChannel(WorkingMessage message, long threadId, Context context, SendMessageHandler handler) {
        this.message = message;
        this.handler = handler;
    }

    public void sendMessage() {
        Logger.debug(getClass(), "sendMessage: " + message);
        message.send(this);
    }

    @Override
    public void onMessagesSent(List list) {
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

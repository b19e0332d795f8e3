package com.meldevo.oblafen.chat;

import com.meldevo.utils.Log;

import java.util.TimerTask;

/**
 * Fires when no delivery notification arrived for a sent message within the delivery timeout; the
 * listeners are told the message was not delivered. A delivery notification cancels it first.
 */
class RcsDeliveryTimeoutTask extends TimerTask {

    /** SIP 408 Request Timeout, the status given to the listeners. */
    private static final int STATUS_TIMEOUT = 408;

    private final RcsMessagingServiceImpl service;
    final String messageId;

    RcsDeliveryTimeoutTask(RcsMessagingServiceImpl service, String messageId) {
        this.service = service;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: RcsDeliveryTimeoutTask: msgId=", this.messageId});
        // The task holds only the id, so running it twice reports the timeout to the listeners
        // twice.
        this.service.fireMessageSentEvent(this.messageId, false, STATUS_TIMEOUT, "delivery timeout");
    }
}

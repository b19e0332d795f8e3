/*
 * Runnable that sends one text to a conversation: it builds one SendingMessage per recipient,
 * reports them to the status listener, calls sendSmsWorker, then deletes the SMS draft and calls
 * rateApp.
 */
package com.pelvatix.bvolte.mms.data;

import com.pelvatix.VMASDK.SendingMessage;
import com.pelvatix.bvolte.mms.db.MessageType;

import java.util.ArrayList;
import java.util.List;

class WorkingMessageSmsSender implements Runnable {
    final WorkingMessage workingMessage;
    final Conversation conv;
    final int recipSize;
    final String msgText;

    WorkingMessageSmsSender(WorkingMessage workingMessage, Conversation conversation, int recipSize, String msgText) {
        this.workingMessage = workingMessage;
        this.conv = conversation;
        this.recipSize = recipSize;
        this.msgText = msgText;
    }

    public void run() {
        long ensureThreadId = this.conv.ensureThreadId();
        List arrayList = new ArrayList(this.recipSize);
        for (int i = 0; i < this.recipSize; i++) {
            arrayList.add(new SendingMessage(this.msgText, MessageType.SMS));
        }
        // since is -1 here, and unlike the MMS sender the draft is deleted after sending and no
        // draft lock is taken.
        this.workingMessage.mStatusListener.onSendingMessages(arrayList, MessageType.SMS, -1);
        this.workingMessage.sendSmsWorker(this.conv, ensureThreadId, this.msgText, arrayList);
        this.workingMessage.deleteDraftMessage(ensureThreadId, MessageType.SMS);
        this.workingMessage.rateApp(this.recipSize, true, false);
    }
}

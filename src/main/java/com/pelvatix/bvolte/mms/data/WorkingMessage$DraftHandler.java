/*
 * Handler that does draft work for a WorkingMessage, which arrives in message.obj: what 1 loads, 2
 * saves and 3 deletes the draft of the message's conversation. Load and save run between
 * WorkingMessage.lockDraft and unlockDraft for the thread id, and the unlock sits in finally so an
 * exception still releases the lock. Load results reach the main thread through
 * DraftLoadedNotifier.
 */
package com.pelvatix.bvolte.mms.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageType;

class WorkingMessage$DraftHandler extends Handler {
    public WorkingMessage$DraftHandler(Looper looper) {
        super(looper);
    }

    public void handleMessage(Message message) {
        Conversation conversation;
        long currentThreadId;
        WorkingMessage workingMessage;
        Logger.debug(getClass(), "handleMessage: message = " + message);
        switch (message.what) {
            case 1: // load draft
                workingMessage = (WorkingMessage) message.obj;
                // Load reads loadingConv, not mConversation; it becomes the message's conversation
                // only when the notifier runs.
                conversation = workingMessage.loadingConv;
                MessageItem messageItem = null;
                if (conversation != null) {
                    currentThreadId = conversation.getThreadId();
                    // A thread id of 0 or less skips reading, so messageItem stays null, but the
                    // notifier is still posted.
                    if (currentThreadId > 0) {

                        WorkingMessage.lockDraft(currentThreadId);
                        try {
                            messageItem = workingMessage.readDraftMessage(conversation);
                            if (messageItem != null) {
                                if (messageItem.isSms()) {
                                    workingMessage.mText = messageItem.body;
                                    // Only a non-empty body marks this as an SMS draft, keeping
                                    // its row id and dropping any MMS uri and item; an empty body
                                    // still replaces mText.
                                    if (workingMessage.mText.length() != 0) {
                                        workingMessage.smsDraftId = messageItem.rowId;
                                        workingMessage.mMessageUri = null;
                                        workingMessage.msgItem = null;
                                    }
                                } else {
                                    workingMessage.loadFromUri(messageItem.contentUri, messageItem);
                                }
                            }

                        } finally {
                            WorkingMessage.unlockDraft(currentThreadId);
                        }
                    }
                }
                final MessageItem notifyItem = messageItem;
                // Posted even when the conversation is null or no draft was found, leaving that
                // check to the notifier.
                new Handler(Looper.getMainLooper()).post(new WorkingMessage$DraftHandler$DraftLoadedNotifier(this, workingMessage, conversation, notifyItem));
                return;
            case 2: // save draft
                workingMessage = (WorkingMessage) message.obj;
                conversation = workingMessage.mConversation;
                if (conversation != null) {
                    // Unlike load and delete, which use getThreadId, save calls ensureThreadId
                    // before testing for a positive id.
                    currentThreadId = conversation.ensureThreadId();
                    if (currentThreadId > 0) {
                        WorkingMessage.lockDraft(currentThreadId);
                        try {
                            if (workingMessage.isWorthSaving()) {
                                // MMS content wins; otherwise only non-empty text is written,
                                // encoded, as an SMS draft, so a worth-saving message with empty
                                // text and no MMS need writes nothing.
                                if (workingMessage.requiresMms()) {
                                    workingMessage.updateDraftMmsMessage(conversation, currentThreadId);
                                } else if (!TextUtils.isEmpty(workingMessage.mText)) {
                                    workingMessage.updateDraftSmsMessage(currentThreadId, WorkingMessage.encode(workingMessage.mText));
                                }
                            }
                        } finally {
                            WorkingMessage.unlockDraft(currentThreadId);
                        }
                    }
                }
                return;
            case 3: // delete draft
                workingMessage = (WorkingMessage) message.obj;
                conversation = workingMessage.mConversation;
                if (conversation != null) {
                    currentThreadId = conversation.getThreadId();
                    if (currentThreadId > 0) {
                        // A negative arg1 passes a null type to deleteDraftMessage, otherwise arg1
                        // is the MessageType code; no draft lock is taken here.
                        workingMessage.deleteDraftMessage(currentThreadId, message.arg1 >= 0 ? MessageType.get(message.arg1) : null);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}

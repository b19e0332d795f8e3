/*
 * Runnable that sends an MMS for a conversation: it builds one SendingMessage per slideshow, tells
 * the status listener sending has begun, deletes the conversation's SMS draft and hands the
 * request, text, slideshows and built messages to sendMmsWorker. The draft lock for the thread is
 * held across these steps only when an MMS uri is given, and rateApp runs after that lock is
 * released.
 */
package com.pelvatix.bvolte.mms.data;

import android.net.Uri;

import com.pelvatix.VMASDK.SendingMessage;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.model.SlideshowModel;

import java.util.ArrayList;
import java.util.List;

class WorkingMessageMmsSender implements Runnable {
    final WorkingMessage workingMessage;
    final Conversation conv;
    final Uri mmsUri;
    final int numSlides;
    final List slideshows;
    final WorkingMessage$SendData sendData;
    final String msgText;
    final int recipSize;

    WorkingMessageMmsSender(WorkingMessage workingMessage, Conversation conversation, Uri uri, int numSlides, List list, WorkingMessage$SendData sendData, String msgText, int recipSize) {
        this.workingMessage = workingMessage;
        this.conv = conversation;
        this.mmsUri = uri;
        this.numSlides = numSlides;
        this.slideshows = list;
        this.sendData = sendData;
        this.msgText = msgText;
        this.recipSize = recipSize;
    }

    public void run() {
        long ensureThreadId = this.conv.ensureThreadId();
        if (this.mmsUri != null) {
            // Lock and unlock are both keyed on mmsUri != null, so they always stay paired.
            WorkingMessage.lockDraft(ensureThreadId);
        }
        try {
            // numSlides only sets the initial capacity; the list ends up with one entry per item
            // in slideshows.
            List arrayList = new ArrayList(this.numSlides);
            for (SlideshowModel slideshow : (List<SlideshowModel>) this.slideshows) {
                arrayList.add(new SendingMessage(WorkingMessage.context, WorkingMessage.encode(this.workingMessage.mSubject), slideshow, this.sendData.groupMsg, MessageType.MMS));
            }
            long since;
            if (this.mmsUri != null) {
                // The uri's last path segment is parsed as a numeric id, so a uri ending in 57
                // gives since = 56; with no uri since is -1.
                since = Long.parseLong(this.mmsUri.getLastPathSegment()) - 1;
            } else {
                since = -1;
            }
            this.workingMessage.mStatusListener.onSendingMessages(arrayList, MessageType.MMS, since);
            this.workingMessage.deleteDraftMessage(ensureThreadId, MessageType.SMS);
            this.workingMessage.sendMmsWorker(this.conv, this.mmsUri, ensureThreadId, this.sendData.sendReq, this.msgText, this.slideshows, arrayList);
        } finally {
            if (this.mmsUri != null) {
                WorkingMessage.unlockDraft(ensureThreadId);
            }
        }
        this.workingMessage.rateApp(this.recipSize, false, this.workingMessage.isGroupMms());
    }
}

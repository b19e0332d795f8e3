/*
 * Holds one message while it is being written: text, subject, recipients and a slideshow of
 * attachments, plus a bit mask in which any set bit forces MMS. Setters change the mask and, where
 * asked, tell a status listener, which is never null. Draft methods read, write and delete drafts
 * through the MessageStore from ApplicationSettings. smsDraftId, mMessageUri and msgItem remember
 * the stored draft rows, so a later save updates those rows instead of adding new ones. send
 * chooses MMS or SMS from the mask and starts a background thread. The worker methods add queued
 * outbox rows and hand their row ids to TransactionService.sendMessages.
 */
package com.pelvatix.bvolte.mms.data;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.shared.util.log.core.Logger;
import com.pelvatix.VMASDK;
import com.pelvatix.VMASDK.SendingMessage;
import com.pelvatix.bvolte.mms.db.Media;
import com.pelvatix.bvolte.mms.db.MessageAddress;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.MsgThreadQuery;
import com.pelvatix.bvolte.mms.model.ImageModel;
import com.pelvatix.bvolte.mms.model.MediaModel;
import com.pelvatix.bvolte.mms.model.SlideModel;
import com.pelvatix.bvolte.mms.model.SlideshowModel;
import com.pelvatix.bvolte.mms.model.TextModel;
import com.pelvatix.bvolte.mms.pdu.SendReq;
import com.pelvatix.bvolte.mms.transaction.TransactionService;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The message being written: its text, subject, recipients and attachments (as a slideshow),
 * whether it has to go as MMS, and its drafts. Sending writes each outgoing message into the
 * message store as queued and hands it to the TransactionService, which sends it.
 */
public class WorkingMessage {
    // bits of mMmsState: each one makes the message an MMS
    private static final int RECIPIENTS_REQUIRE_MMS = 1;
    /**
     * Each constant is a separate bit, so several reasons for MMS can be held at once; for example
     * 1|2 gives 3, and clearing 2 leaves 1, which is still MMS.
     */
    private static final int HAS_SUBJECT = 2;
    private static final int HAS_ATTACHMENT = 4;
    /**
     * requiresMms counts this bit like any other, so a group message goes as MMS even with no
     * subject, attachment or e-mail recipient.
     */
    private static final int GROUP_MMS = 32;

    // attachment kinds of setAttachment
    private static final int IMAGE = 1;
    private static final int VIDEO = 2;
    private static final int AUDIO = 3;
    /**
     * There is no code 4 or 5; setAttachment treats every code other than 1, 2, 3 and 6 as unknown
     * and reports it through onAttachmentError.
     */
    private static final int VCARD = 6;

    // box of an outgoing row and of a draft, as in the Telephony provider
    private static final int BOX_DRAFT = 3;
    /**
     * values() stores the box under the "type" key. MessageDb.addMessage counts only box 1 as
     * inbound, so both 3 and 4 make outbound rows that carry the address as recipient and default
     * read and seen to 1.
     */
    private static final int BOX_OUTBOX = 4;

    /**
     * Set by the first constructor call from VMASDK and then shared by every instance and by the
     * static getStore, so it stays null until a WorkingMessage has been built.
     */
    static Context context;
    /**
     * Ids of threads whose draft is held. The set is also the monitor that lockDraft waits on and
     * unlockDraft notifies, so every access goes through synchronized on it.
     */
    private static final HashSet<Long> lockedDrafts = new HashSet<Long>();

    /**
     * Never null after construction: a null listener is replaced by the stub instance, and send
     * only swaps in a non-null one.
     */
    WorkingMessage$MessageStatusListener mStatusListener;
    Conversation mConversation;
    Conversation loadingConv;
    CharSequence mText;
    CharSequence mSubject;
    /**
     * Row id of the SMS draft, 0 when there is none. updateDraftSmsMessage updates that row while
     * the id is above 0 and inserts a new row otherwise; deleteDraftMessage resets it.
     */
    long smsDraftId;
    /**
     * Store URI of the MMS draft, set by loadFromUri or by the insert in updateDraftMmsMessage.
     * send passes it to the MMS sender, and sendMmsWorker deletes the thread's MMS drafts when its
     * mmsUri is non-null.
     */
    Uri mMessageUri;
    /**
     * The stored MMS draft. updateDraftMmsMessage updates its row in place only while this is
     * non-null and of MMS type.
     */
    MessageItem msgItem;
    private int mMmsState;
    private SlideshowModel mSlideshow;
    /**
     * Numbers that send uses to look up a Conversation when none was set; the list is kept by
     * reference, not copied.
     */
    private List<String> mWorkingRecipients;

    private WorkingMessage(WorkingMessage$MessageStatusListener listener) {
        if (context == null) {
            context = VMASDK.getApplicationContext();
        }
        mStatusListener = listener != null ? listener : WorkingMessage$MessageStatusListenerStub.instance;
    }

    public static WorkingMessage createEmpty(WorkingMessage$MessageStatusListener listener) {
        return new WorkingMessage(listener);
    }

    private static MessageStore getStore() {
        return ApplicationSettings.getInstance(context).getMessageStore();
    }

    // ------------------------------------------------------------------ draft locks

    /**
     * Blocks until no one else holds the draft of the thread, then holds it.
     */
    static void lockDraft(long threadId) {
        synchronized (lockedDrafts) {
            // A loop, not an if: notifyAll wakes every waiter, and another waiter may take the
            // same id first. wait can also return spuriously, so the id is checked again after
            // each wake-up.
            while (lockedDrafts.contains(threadId)) {
                try {
                    lockedDrafts.wait();
                } catch (InterruptedException e) {
                    // The interrupt flag is set again for the caller and the method returns
                    // without adding the id, so after an interrupt the caller does not hold the
                    // draft.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            lockedDrafts.add(threadId);
        }
    }

    static void unlockDraft(long threadId) {
        synchronized (lockedDrafts) {
            lockedDrafts.remove(threadId);
            // notifyAll, because waiters for different ids share this one monitor, and a single
            // wake-up could reach a waiter whose id is still held.
            lockedDrafts.notifyAll();
        }
    }

    static String encode(CharSequence text) {
        // Plain toString with nothing escaped. null stays null, which MessageDb.updateMessage
        // reads as "keep the stored value".
        return text == null ? null : text.toString();
    }

    // ------------------------------------------------------------------ state

    /**
     * Sets or clears one MMS state bit; with notify, a change is reported to the listener.
     */
    public void updateState(int state, boolean on, boolean notify) {
        int old = mMmsState;
        // Sets or clears only the given bits; for example mask 6 (subject and attachment) with
        // HAS_SUBJECT turned off becomes 4.
        mMmsState = on ? (mMmsState | state) : (mMmsState & ~state);
        // The listener hears only of a real change. Each of its first three flags is true only
        // when state is exactly that single constant, and the last flag is always false.
        if (notify && old != mMmsState) {
            mStatusListener.onMessageChanged(state == GROUP_MMS, state == HAS_SUBJECT, state == HAS_ATTACHMENT, false);
        }
    }

    public boolean requiresMms() {
        // True for any set bit, since all defined bits are positive and none of them is the sign
        // bit.
        return mMmsState > 0;
    }

    public boolean isGroupMms() {
        return (mMmsState & GROUP_MMS) != 0;
    }

    /**
     * A message to an e-mail address goes as MMS.
     */
    public void setHasEmail(boolean hasEmail, boolean notify) {
        updateState(RECIPIENTS_REQUIRE_MMS, hasEmail, notify);
    }

    /**
     * Makes the message an MMS when a recipient is an e-mail address.
     */
    public void updateContainsEmailToMms(List numbers, CharSequence text) {
        boolean email = false;
        if (numbers != null) {
            for (Object n : numbers) {
                // Null entries are skipped, and the loop stops at the first address that matches
                // the e-mail pattern. A null or empty list leaves email false and so clears the
                // bit.
                if (n != null && isEmailAddress(n.toString())) {
                    email = true;
                    break;
                }
            }
        }
        setHasEmail(email, true);
    }

    private static boolean isEmailAddress(String address) {
        // Trimmed first, so surrounding spaces do not prevent a match.
        return Patterns.EMAIL_ADDRESS.matcher(address.trim()).matches();
    }

    public void setConversation(Conversation conversation) {
        mConversation = conversation;
    }

    public void setWorkingRecipients(List<String> numbers) {
        mWorkingRecipients = numbers;
    }

    public List<String> getWorkingRecipients() {
        return mWorkingRecipients;
    }

    public boolean hasWorkingRecipients() {
        return mWorkingRecipients != null && !mWorkingRecipients.isEmpty();
    }

    // ------------------------------------------------------------------ text and subject

    public void setText(CharSequence text) {
        mText = text;
        // Only the first slide's text part mirrors mText. With no slideshow, no slides or no text
        // part there, only the field changes.
        TextModel model = mSlideshow == null || mSlideshow.size() == 0 ? null : mSlideshow.get(0).getText();
        if (model != null) {
            // When text is cleared and its part is already stored, the part is taken out of the
            // slide at once and its stored copy is deleted on a new thread. A part that is not
            // stored just gets the new text, which may be empty.
            if (TextUtils.isEmpty(text) && model.isPersisted()) {
                // the stored text part goes, off this thread
                mSlideshow.get(0).getMedia().remove(model);
                new WorkingMessageTextPartDeleter(this, model.getUri(), model).start();
            } else {
                model.setText(text);
            }
        }
    }

    public CharSequence getText() {
        return mText;
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(mText);
    }

    public void setSubject(CharSequence subject, boolean notify) {
        mSubject = subject;
        // The subject bit follows emptiness, so a blank subject stops forcing MMS.
        updateState(HAS_SUBJECT, !TextUtils.isEmpty(subject), notify);
    }

    public CharSequence getSubject() {
        return mSubject;
    }

    public boolean hasSubject() {
        return !TextUtils.isEmpty(mSubject);
    }

    // ------------------------------------------------------------------ attachments

    /**
     * Adds each uri as an attachment of the kind.
     */
    public void setAttachments(int type, Uri[] uris, boolean append) {
        // uris must not be null. With append false, each call clears what the previous call added,
        // so only the last uri stays attached.
        for (Uri uri : uris) {
            setAttachment(type, uri, append);
        }
    }

    /**
     * Adds (append) or sets the media as an attachment of the kind: 1 image, 2 video, 3 audio,
     * 6 vCard. Each attachment gets its own slide.
     */
    public void setAttachment(int type, Uri uri, boolean append) {
        // A null uri changes nothing and reports nothing.
        if (uri == null) {
            return;
        }
        if (!append) {
            // This runs before the type is checked, so a replace with an unknown type still leaves
            // no attachments.
            removeAllAttachments();
        }
        if (mSlideshow == null) {
            mSlideshow = new SlideshowModel();
        }
        // The resolver's MIME type is used where it knows one; otherwise each kind falls back to a
        // default. A vCard always uses text/x-vcard.
        String contentType = context.getContentResolver().getType(uri);
        MediaModel media;
        switch (type) {
            case IMAGE:
                media = new ImageModel(context, contentType != null ? contentType : "image/jpeg", uri);
                break;
            case VIDEO:
                media = new MediaModel(context, contentType != null ? contentType : "video/mp4", null, uri);
                break;
            case AUDIO:
                media = new MediaModel(context, contentType != null ? contentType : "audio/amr", null, uri);
                break;
            case VCARD:
                media = new MediaModel(context, "text/x-vcard", null, uri);
                break;
            default:
                // For type 4, for example: the error is logged, the listener is told, and no slide
                // is added, but a slideshow created above stays.
                Logger.debug(getClass(), "setAttachment: unknown type " + type + " for " + uri);
                mStatusListener.onAttachmentError(type);
                return;
        }
        // One slide per attachment. The bit is set without notify, because onAttachmentChanged
        // tells the listener just after.
        SlideModel slide = new SlideModel();
        slide.add(media);
        mSlideshow.add(slide);
        updateState(HAS_ATTACHMENT, true, false);
        mStatusListener.onAttachmentChanged();
    }

    /**
     * Drops every attachment; parts already stored are deleted off this thread.
     */
    public void removeAllAttachments() {
        if (mSlideshow != null) {
            for (SlideModel slide : mSlideshow) {
                // Each slide's stored media is deleted on its own thread before the slideshow is
                // cleared. Each deleter is given the slide object itself rather than the list.
                new WorkingMessageSlideMediaDeleter(this, slide).start();
            }
            mSlideshow.clear();
        }
        // Cleared silently, even when there was no slideshow.
        updateState(HAS_ATTACHMENT, false, false);
    }

    public boolean hasAttachment() {
        // Asks each slide rather than reading the bit; with no slideshow the answer is false.
        if (mSlideshow != null) {
            for (SlideModel slide : mSlideshow) {
                if (slide.hasAttachment()) {
                    return true;
                }
            }
        }
        return false;
    }

    public SlideshowModel getSlideshow() {
        return mSlideshow;
    }

    // ------------------------------------------------------------------ drafts

    boolean isWorthSaving() {
        return hasText() || hasSubject() || hasAttachment();
    }

    /**
     * The newest draft of the conversation's thread, or null.
     */
    MessageItem readDraftMessage(Conversation conversation) {
        // Type null means any type, and before and after of 0 mean no time bounds. With the
        // store's newest-first order, limit 1 gives the newest draft.
        List drafts = getStore().getMessages(conversation.getThreadId(), null, MessageStatus.DRAFT, 0, 0, 1);
        return drafts == null || drafts.isEmpty() ? null : (MessageItem) drafts.get(0);
    }

    /**
     * Takes an MMS draft: its text, subject and media.
     */
    void loadFromUri(Uri uri, MessageItem item) {
        mMessageUri = uri;
        msgItem = item;
        mText = item.body;
        mSubject = item.subject;
        // Only the subject bit comes from the draft; the e-mail and group bits stay as they were,
        // and no listener is told.
        updateState(HAS_SUBJECT, !TextUtils.isEmpty(item.subject), false);
        // The slideshow is always replaced, and is empty when the item has no media. Each media
        // entry gets its own slide, built as an ImageModel when its type starts with image/.
        mSlideshow = new SlideshowModel();
        if (item.media != null) {
            for (Media m : item.media.getMedia()) {
                SlideModel slide = new SlideModel();
                slide.add(m.contentType != null && m.contentType.startsWith("image/")
                        ? new ImageModel(context, m.contentType, m.uri)
                        : new MediaModel(context, m.contentType, m.source, m.uri));
                mSlideshow.add(slide);
            }
        }
        // The attachment bit is worked out from the slides just built.
        updateState(HAS_ATTACHMENT, hasAttachment(), false);
    }

    private ContentValues values(long threadId, String address, String body, int box) {
        // These are the Telephony-style keys that MessageDb.addMessage reads. The date is the
        // current time, and the subject is added only when it is set.
        ContentValues values = new ContentValues(6);
        values.put("thread_id", threadId);
        values.put("address", address);
        values.put("body", body);
        values.put("date", System.currentTimeMillis());
        values.put("type", box);
        if (mSubject != null) {
            values.put("subject", encode(mSubject));
        }
        return values;
    }

    private List<MessageAddress> addresses(Conversation conversation) {
        List<MessageAddress> addrs = new ArrayList<MessageAddress>();
        // One MessageAddress per recipient number, in the conversation's order; the store sorts
        // them and removes duplicates when it builds the thread's recipient ids.
        for (String n : conversation.getRecipients().getNumbersList()) {
            addrs.add(new MessageAddress(n));
        }
        return addrs;
    }

    /**
     * Stores the MMS draft (text and subject) of the thread, over the one loaded if any.
     */
    void updateDraftMmsMessage(Conversation conversation, long threadId) {
        MessageStore store = getStore();
        String text = encode(mText);
        // An MMS draft that was already loaded or saved is updated in place. In
        // MessageDb.updateMessage a null argument keeps the row's value, and updateSnippet true
        // refreshes the thread.
        if (msgItem != null && msgItem.isMms()) {
            store.updateMessage(msgItem.rowId, MessageType.MMS, threadId, encode(mSubject), text,
                    System.currentTimeMillis(), null, addresses(conversation), null, true, null, null);
            return;
        }
        List<MessageAddress> addrs = addresses(conversation);
        // Otherwise a new draft row is inserted, with the first recipient as its address and all
        // recipients as addresses; with no recipients the address is null.
        MessageData data = store.addMessage(MessageType.MMS,
                values(threadId, addrs.isEmpty() ? null : addrs.get(0).toString(), text, BOX_DRAFT), true, addrs,
                MessageStatus.DRAFT, null, true, null, null);
        // Keeping the new row's URI and item sends the next save down the update path above. A
        // null result leaves both unchanged.
        if (data != null) {
            mMessageUri = store.getMessageStoreUri(data.rowId);
            msgItem = store.getMessage(data.rowId);
        }
    }

    /**
     * Stores the SMS draft of the thread, over the one loaded if any.
     */
    void updateDraftSmsMessage(long threadId, String text) {
        MessageStore store = getStore();
        if (smsDraftId > 0) {
            store.updateMessage(smsDraftId, MessageType.SMS, threadId, null, text, System.currentTimeMillis(), null,
                    null, null, true, null, null);
            return;
        }
        // This reads mConversation, not a conversation passed in, so setConversation must have
        // been called before an SMS draft is first inserted.
        List<String> numbers = mConversation.getRecipients().getNumbersList();
        MessageData data = store.addMessage(MessageType.SMS,
                values(threadId, numbers.isEmpty() ? null : numbers.get(0), text, BOX_DRAFT), true, null,
                MessageStatus.DRAFT, null, true, null, null);
        if (data != null) {
            smsDraftId = data.rowId;
        }
    }

    /**
     * Deletes the drafts of the thread of the type, or of every type for null.
     */
    void deleteDraftMessage(long threadId, MessageType type) {
        MessageStore store = getStore();
        // Limit 0 means no limit, so every draft of the type in the thread is deleted in one call.
        List drafts = store.getMessages(threadId, type, MessageStatus.DRAFT, 0, 0, 0);
        if (drafts == null || drafts.isEmpty()) {
            return;
        }
        Long[] ids = new Long[drafts.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((MessageItem) drafts.get(i)).rowId;
        }
        store.deleteMessages(ids, true, null, null);
        // Only the draft fields of the deleted type are reset, and a null type resets both.
        // Nothing is reset when the thread had no drafts, because of the early return above.
        if (type == null || type.isSms()) {
            smsDraftId = 0;
        }
        if (type == null || type.isMms()) {
            mMessageUri = null;
            msgItem = null;
        }
    }

    // ------------------------------------------------------------------ sending

    /**
     * Sends the message on a background thread, as MMS when it requires it, else as one SMS per
     * recipient; the listener hears of each step.
     */
    public void send(WorkingMessage$MessageStatusListener listener) {
        if (listener != null) {
            mStatusListener = listener;
        }
        Conversation conv = mConversation;
        // When no conversation is set, one is built from the working recipients and kept, so later
        // drafts and sends use it.
        if (conv == null && hasWorkingRecipients()) {
            conv = Conversation.get(context, ContactList.getByNumbers(mWorkingRecipients, false), false);
            mConversation = conv;
        }
        // With no recipients at all, send ends here with onSendError, and onPreMessageSent is
        // never called.
        if (conv == null || conv.getRecipients().isEmpty()) {
            Logger.debug(getClass(), "send: no recipients");
            mStatusListener.onSendError();
            return;
        }
        int recipSize = conv.getRecipients().size();
        String msgText = encode(mText);
        // This runs on the caller's thread before the worker thread starts.
        mStatusListener.onPreMessageSent();
        if (requiresMms()) {
            List slideshows = new ArrayList(1);
            // A missing slideshow is created empty, so an MMS forced only by a subject, an e-mail
            // recipient or a group still has one slideshow to send.
            if (mSlideshow == null) {
                mSlideshow = new SlideshowModel();
            }
            slideshows.add(mSlideshow);
            new Thread(new WorkingMessageMmsSender(this, conv, mMessageUri, slideshows.size(), slideshows,
                    new WorkingMessage$SendData(new SendReq(), isGroupMms()), msgText, recipSize), "WorkingMessage.send").start();
        } else {
            // The SMS path receives only the conversation, the recipient count and the text.
            new Thread(new WorkingMessageSmsSender(this, conv, recipSize, msgText), "WorkingMessage.send").start();
        }
    }

    /**
     * One outgoing SMS row per recipient, queued in the store and handed to the
     * TransactionService.
     */
    void sendSmsWorker(Conversation conv, long threadId, String msgText, List sendingMessages) {
        MessageStore store = getStore();
        List<String> numbers = conv.getRecipients().getNumbersList();
        // One row per recipient number, in order; three numbers give three SMS rows with the same
        // text.
        long[] rowIds = new long[numbers.size()];
        for (int i = 0; i < numbers.size(); i++) {
            MessageData data = store.addMessage(MessageType.SMS, values(threadId, numbers.get(i), msgText, BOX_OUTBOX),
                    true, null, MessageStatus.QUEUED, null, true, null, null);
            // The first failed insert stops the loop with onSendError. Rows added before it stay
            // queued in the store, and none of them is handed to the TransactionService.
            if (data == null) {
                mStatusListener.onSendError();
                return;
            }
            rowIds[i] = data.rowId;
            // sendingMessages may be shorter than the recipient list; rows past its end get no
            // SendingMessage ids.
            if (i < sendingMessages.size()) {
                ((SendingMessage) sendingMessages.get(i)).setIds(data.rowId, data.threadId);
            }
        }
        // All rows go to the TransactionService in one call, and only then is the listener given
        // onMessagesSent.
        TransactionService.sendMessages(context, MessageType.SMS, rowIds);
        mStatusListener.onMessagesSent(sendingMessages);
    }

    /**
     * One outgoing MMS row per slideshow, to all recipients: the stored draft (mmsUri) becomes
     * the first, queued in the store and handed to the TransactionService.
     */
    void sendMmsWorker(Conversation conv, Uri mmsUri, long threadId, SendReq sendReq, String msgText,
            List slideshows, List sendingMessages) {
        MessageStore store = getStore();
        List<MessageAddress> addrs = addresses(conv);
        long[] rowIds = new long[slideshows.size()];
        for (int i = 0; i < slideshows.size(); i++) {
            // Each MMS row is addressed to all recipients, with the first recipient in its address
            // column and the slideshow encoded into media.
            ContentValues values = values(threadId, addrs.isEmpty() ? null : addrs.get(0).toString(), msgText, BOX_OUTBOX);
            values.put("media", MsgThreadQuery.encodeMedia((SlideshowModel) slideshows.get(i)));
            MessageData data = store.addMessage(MessageType.MMS, values, true,
                    addrs, MessageStatus.QUEUED, null, true, null, null);
            if (data == null) {
                mStatusListener.onSendError();
                return;
            }
            rowIds[i] = data.rowId;
            if (i < sendingMessages.size()) {
                ((SendingMessage) sendingMessages.get(i)).setIds(data.rowId, data.threadId);
            }
        }
        // The draft is deleted only after every row was inserted, so a failed insert leaves it in
        // place. A null mmsUri means there is no stored draft to remove.
        if (mmsUri != null) {
            deleteDraftMessage(threadId, MessageType.MMS);
        }
        TransactionService.sendMessages(context, MessageType.MMS, rowIds);
        mStatusListener.onMessagesSent(sendingMessages);
    }

    /**
     * Sent messages count towards asking the user to rate the app; the asking is the screens'.
     */
    void rateApp(int recipSize, boolean sms, boolean groupMms) {
        Logger.debug(getClass(), "rateApp: sent to " + recipSize + ", sms = " + sms + ", group = " + groupMms);
    }

    @Override
    public String toString() {
        // Reports the text's length, not its content.
        return "{text = " + (mText == null ? 0 : mText.length()) + " chars, state = " + mMmsState
                + ", slides = " + (mSlideshow == null ? 0 : mSlideshow.size()) + ", conv = " + mConversation + "}";
    }
}

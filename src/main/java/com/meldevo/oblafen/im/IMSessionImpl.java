/*
 * Wraps one native chat session, one-to-one or group, and keeps its Java-side state, history rows
 * and stored participant records in step with it. Native methods do the protocol work, while the
 * private on* methods change state and forward events to the InstantMessagingServiceImpl passed to
 * init. Until state 5 is reached, sent messages are written to history and buffered, and added
 * participants are queued; onSessionStateChanged(5) flushes both, and state 10 marks leftover
 * buffered messages as failed and has the service clean the session. For group chats,
 * syncPersistentParticipants mirrors the participants list into stored participant entries. For an
 * outgoing group chat, addInitialParticipants must be called before init.
 */
package com.meldevo.oblafen.im;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.im.IMParticipant;
import oblafen.im.IMSession;

public class IMSessionImpl implements IMSession
{
    /**
     * Incremented once per constructed object, so sessionObjectId values are 1, 2, 3 and so on
     * within the process.
     */
    private static int sessionCount = 0;

    private String   sessionId;
    /**
     * Session state as used here: 0 until established, 5 once established or adopted, 10 once
     * ended.
     */
    private int      state = 0;
    private boolean  isIncoming;
    /**
     * Set by setIsRejoinSession, and makes an outgoing session follow the incoming rule in
     * shouldAddSessionEndedEvent.
     */
    private boolean  isOutgoingRejoin;
    /**
     * Held from addInitialParticipants until init turns the URIs into invited participants, and
     * then set back to null.
     */
    private String[] initialParticipants;
    private ArrayList initialInvitationEntries;
    private ArrayList initialGroupParticipantEntries;
    private long initTimestamp;
    private String firstMessage;
    private long   firstMessageTimestamp;
    private boolean hasFirstParticipantJoined;
    private String myselfUri;
    private InstantMessagingServiceImpl service;
    private HistoryServiceImpl historyService;
    private final int sessionObjectId;
    private boolean isDummyInitDone;   // for group chat
    /**
     * True only for an outgoing group chat whose init received a non-empty id; getSessionId then
     * returns that id instead of the native one.
     */
    boolean isMergeWithOldId = false; // merged session for outgoing conversation
    private long peer;

    private GroupChatEntry groupChatEntry;

    /**
     * Remote users currently composing, kept by onIsComposingUpdate and returned as this live list
     * by getWhoIsComposing.
     */
    private final List isComposingList = new ArrayList(1);

    /**
     * History entries of messages sent in state 0, in send order; guarded by its own monitor and
     * drained on establish or end.
     */
    private final ArrayList msgBuffer = new ArrayList(5);
    /**
     * URIs added in state 0, replayed to the native layer once the session is established.
     */
    private final ArrayList participantsToAdd = new ArrayList(5);
    private ArrayList participants;
    private HashMap participantstMap;

    /**
     * Outgoing bodies are encoded with this charset, and the content type names the same charset.
     */
    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String CONTENT_TYPE_MESSAGE = "text/plain;charset=" + CHARSET_UTF8;

    static {
        // Runs once when the class loads, before any native method on an instance is used.
        initIDs();
    }

    public IMSessionImpl()
    {
        // The per-object id appears in every log prefix, which tells apart session objects that
        // share a session id.
        sessionObjectId = ++sessionCount;
    }

    @Override
    protected void finalize()
    {
        // Passes the object to the native free routine when the garbage collector finalizes it.
        free();
    }

    void init(InstantMessagingServiceImpl service0,
              HistoryServiceImpl historyService0, String myselfUri0, boolean isIncoming0,
              String firstMessage0, String sessionId) {
        service = service0;
        historyService = historyService0;
        myselfUri = myselfUri0;
        isIncoming = isIncoming0;
        firstMessage = firstMessage0;
        initTimestamp = System.currentTimeMillis();

        // The native contribution id is read first; for a merged outgoing group chat it is
        // replaced just below.
        this.sessionId = nativeGetContributionId();

        if (isGroupChat() && isIncoming) {
            // For an incoming group chat the subject takes the place of the first message passed
            // in.
            firstMessage = nativeGetSubject();
        }

        if (isGroupChat() && !isIncoming) {
            //check if the sessionId is null! that is if the merged session id is null or empty!
            isMergeWithOldId = (sessionId != null && sessionId.length() > 0);
            if (isMergeWithOldId) {
                addLogInternal("init mergetWithOldSession: ", sessionId);
                this.sessionId = sessionId;
            }
        }

        if (isGroupChat()) {
            // the group chat entry of this session is reused if it already exists
            groupChatEntry = service.getOrCreateGroupChatEntry(this);

            if (isIncoming) {
                addLogInternal("init: add initial participants");
                // An incoming chat already has its participants list from the native side, so
                // these entries are only merged into storage.
                addInitialParticipantsToDb();
            }
            else if (initialParticipants != null) {
                // the participants of the sent invitation are added as invited
                initialInvitationEntries = new ArrayList(initialParticipants.length);

                for (String uri : initialParticipants) {
                    // Requires participants to be non-null; addInitialParticipants creates it with
                    // the same size as initialParticipants.
                    participants.add(new IMParticipant(uri, null, 4));
                    HistoryEntry entry = addParticipantToHistory(uri, null, 4);
                    initialInvitationEntries.add(entry);
                }

                initialParticipants = null;
                // false keeps the initial invitations out of the history event log while they are
                // still written as stored participant entries.
                syncPersistentParticipants(false);
            }
        }

        addLogInternal("init: sessionId=", this.sessionId, ", isIncoming=", isIncoming,
                ", firstMessage=", firstMessage, " isMergeWithOldId ", isMergeWithOldId);
    }

    void setIsRejoinSession(boolean isRejoinSession)
    {
        addLogInternal("setIsRejoinSession");
        isOutgoingRejoin = isRejoinSession;
    }

    void setAdoptedSession(String mergedSessionId) {
        // Sets the state directly, so the service notification and the flushing done by
        // onSessionStateChanged(5) do not run here.
        state = 5;

        if (isIncoming) {
            // Needs groupChatEntry, which init sets only for group chats; an ended incoming entry
            // is reset to state 0 with no end reason.
            if (groupChatEntry.state != 0) {
                groupChatEntry.state = 0;
                groupChatEntry.endReason = null;
                service.updateGroupChatEntry(this, groupChatEntry);
            }
        }
        else {
            // the subject of the adopted outgoing session is read again
            firstMessage = nativeGetSubject();
        }

        if (mergedSessionId != null) {
            // The merged id is kept in data3 of the group chat entry and written through the
            // service.
            groupChatEntry.data3 = mergedSessionId;
            service.updateGroupChatEntry(this, groupChatEntry);
        }
    }

    @Override
    public String getSubject()
    {
        return nativeGetSubject();
    }

    @Override
    public String getContributionId() {
        return nativeGetContributionId();
    }

    @Override
    public int getState()
    {
        return state;
    }

    @Override
    public String getSessionId()
    {
        // Merged sessions report the id given to init; all others read the native contribution id
        // again on each call.
        return isMergeWithOldId == true ? sessionId : nativeGetContributionId();
    }

    @Override
    public String getRemoteUri()
    {
        return nativeGetRemoteUri();
    }

    @Override
    public String getRemoteDisplayName()
    {
        return nativeGetRemoteDisplayName();
    }

    public void addLogInternal(Object... args)
    {
        // The session id is read only when logging is on, so disabled logging makes no native call
        // here.
        if (Log.isEnabled()) {
            Object[] newArgs = new Object[args.length + 1];
            // The prefix looks like "IMSession[3-abc]: ", and the caller's arguments follow it,
            // shifted by one slot.
            newArgs[0] = "IMSession[" + sessionObjectId + "-" + getSessionId() + "]: ";

            for (int i = 1; i < newArgs.length; i++) {
                newArgs[i] = args[i - 1];
            }
            Log.logMessage(newArgs);
        }
    }

    @Override
    public boolean isMostRecent()
    {
        boolean result = false;
        // Looks up by the stored sessionId field; the result is true only when the service's
        // registered session for that id is this very object.
        IMSession session = service.getSessionWithId(sessionId);

        if (session == null) {
            addLogInternal("isMostRecent: no session found");
        } else {
            result = session == this;
        }

        return result;
    }

    @Override
    public void sendMessage(String body) throws OblafenException
    {
        sendMessage(body, true);
    }

    private String sendMessage(String body, boolean saveToHistory) throws OblafenException
    {
        String msgId = null;
        HistoryEntry historyEntry = null;
        // This local state shadows the field and is read once, so the branch taken reflects the
        // state at the moment of the call.
        int state = getState();

        // Established and ended sessions both try the native send; the returned id becomes the
        // history message id with status 0.
        if (state == 5 ||
                state == 10) {
            try {
                // The body is sent as UTF-8 bytes; an UnsupportedEncodingException becomes
                // OblafenException code 11.
                msgId = nativeSendMessage(CONTENT_TYPE_MESSAGE, body.getBytes(CHARSET_UTF8));
                addLogInternal("sendMessage: msg sent, msgId=", msgId);

                if (saveToHistory) {
                    addToHistory(body, msgId, 0);
                }
            } catch (UnsupportedEncodingException e1) {
                throw new OblafenException(11, e1);
            }
        } else if (state == 0) {
            // message is queued and sending is deferred
            String timestamp = String.valueOf(System.currentTimeMillis());

            if (saveToHistory) {
                // Buffering depends on the history entry, so a call with saveToHistory false or a
                // null entry buffers nothing and the message is never sent.
                historyEntry = addToHistory(body, timestamp, 4096);

                if (historyEntry != null) {
                    synchronized(msgBuffer) {
                        msgBuffer.add(historyEntry);
                    }
                }
            }
        } else if (state == 10) {
            throw new OblafenException(5);
        }

        // Null is returned in state 0 and in any other state apart from 5 and 10.
        return msgId;
    }

    void addPendingMessage(HistoryEntry historyEntry) {
        // Sends one stored entry at once and records it the same way sendBufferedMessages does;
        // any failure is printed and the entry is left unchanged.
        try {
            String msgId = nativeSendMessage(CONTENT_TYPE_MESSAGE,
                    historyEntry.content.getBytes(CHARSET_UTF8));

            // The temporary id is kept in content4 so the stored row can be matched after the
            // id is replaced.
            historyEntry.content4 = historyEntry.msgId;
            // extra is reset from the queued value to 0 once the native layer has returned an id.
            historyEntry.msgId = msgId;
            historyEntry.extra = 0;

            boolean updated = historyService.updateHistoryEntry(historyEntry);
            addLogInternal("sendBufferedMessages: msgId=", historyEntry.msgId, ", updated=", updated);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private HistoryEntry addToHistory(String body, String msgId, int status) {
        HistoryEntry historyEntry;

        if (isGroupChat()) {
            addLogInternal("sendMessage: add to group history: sessionId=", getSessionId());
            historyEntry = service.addGroupMessageToHistory(getSessionId(), getRemoteUri(),
                                                            body, msgId, status);
        } else {
            // The one-to-one path ignores status and passes -1 and false to the service.
            historyEntry = service.addToHistory(msgId, getRemoteUri(), body, -1, false);
        }

        return historyEntry;
    }

    @Override
    public void accept()
    {
        // For a group chat initGroupChat is then called, and its current body does nothing.
        nativeAccept();

        if (isGroupChat()) {
            initGroupChat();
        }
    }

    private void addInitialParticipantsToDb()
    {
        if (participants != null) {
            // The stored entries are read and extended in memory; only participants whose URI is
            // not found by exact string match are appended.
            List groupParticipantEntries = service.getGroupParticipantEntries(this);
            boolean entriesAdded = false;

            for (IMParticipant participant : (ArrayList<IMParticipant>)participants) {
                if (getGroupParticipantEntry(groupParticipantEntries, participant.uri.getValue()) == null) {
                    GroupChatParticipantEntry groupChatParticipantEntry = new GroupChatParticipantEntry();
                    groupChatParticipantEntry.uri = participant.uri.getValue();
                    groupChatParticipantEntry.participantName = participant.uri.displayName;
                    groupChatParticipantEntry.groupSessionId = getSessionId();
                    groupParticipantEntries.add(groupChatParticipantEntry);
                    entriesAdded = true;
                }
            }

            // The whole list replaces the stored set for this session id, and nothing is written
            // when no participant was new.
            if (entriesAdded) {
                HistoryHandler.replaceGroupParticipants(service.getContentResolver(), getSessionId(), groupParticipantEntries);
            }
        }
    }

    @Deprecated
    private void addInitialParticipantsToDb_OLD()
    {
        if (participants != null) {
            for (IMParticipant participant : (ArrayList<IMParticipant>)participants) {
                try {
                    addLogInternal("addInitialParticipantsToDb: participant: ",
                            participant.uri.toString(),
                            ", state=", participant.state);

                    // an unknown initial state is treated as invited
                    int initialState = participant.state == 0 ?
                            4 : participant.state;
                    addParticipantToHistory(participant.uri.getValue(), participant.uri.displayName,
                            initialState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void terminate()
    {
        addLogInternal("terminate");
        nativeTerminate();

        // simulate the terminated state if it was not reached
        if (getState() != 10) {
            addLogInternal("terminate: simulate terminated state");
            int reason = 0;
            int statusCode = 0;
            // Runs the full end path with reason and status 0: listeners are told, the service
            // cleans up, and buffered messages are marked as failed.
            onSessionEnded(reason, statusCode);
        }

        addLogInternal("terminate: done");
    }

    /*
     * Sends buffered messages, after session is establised.
     */
    private void sendBufferedMessages()
    {
        // send buffered messages which were deferred before session is established
        synchronized(msgBuffer) {
            // The lock is held for the whole drain, including each 300 ms pause, so
            // markAllBufferedMessagesAsFailed waits until it is done.
            while (msgBuffer.size() > 0) {
                try {
                    // Entries are taken from the front, oldest first, and removed before sending,
                    // so one that fails is logged and not retried.
                    HistoryEntry historyEntry = (HistoryEntry)msgBuffer.remove(0);

                    // An entry with null content is dropped without any history update.
                    if (historyEntry.content != null) {
                        String msgId = nativeSendMessage(CONTENT_TYPE_MESSAGE,
                                                     historyEntry.content.getBytes(CHARSET_UTF8));

                        // The temporary timestamp id moves to content4 and the native id takes its
                        // place, so onMessageSent can later find the row by the real id.
                        historyEntry.content4 = historyEntry.msgId;
                        historyEntry.msgId = msgId;
                        historyEntry.extra = 0;

                        boolean updated = historyService.updateHistoryEntry(historyEntry);
                        addLogInternal("sendBufferedMessages: msgId=", historyEntry.msgId, ", updated=", updated);

                        // wait 300 msecs between buffered messages
                        Thread.sleep(300);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    private void markAllBufferedMessagesAsFailed()
    {
        synchronized(msgBuffer) {
            while (msgBuffer.size() > 0) {
                try {
                    HistoryEntry historyEntry = (HistoryEntry)msgBuffer.remove(0);
                    // extra 2 is the same value onMessageSent writes for a failed send.
                    historyEntry.extra = 2;

                    boolean updated = historyService.updateHistoryEntry(historyEntry);
                    addLogInternal("markAllBufferedMessagesAsFailed: msgId=", historyEntry.msgId, ", updated=", updated);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    private void addParticipantsDelayed()
    {
        // Runs after state has been set to 5, so the private addParticipant takes the native path
        // and does not append to the list being iterated.
        for (String uri : (ArrayList<String>)participantsToAdd) {
            try {
                // false, because history was already written when the URI was queued.
                addParticipant(uri, false);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Cleared even when some URIs failed, so none of them is tried again.
        participantsToAdd.clear();
    }

    @Override
    public void notifyIsComposing(boolean isComposing)
    {
        addLogInternal("notifyIsComposing: isComposing=", isComposing);
        nativeNotifyIsComposing(isComposing);
    }

    @Override
    public List getWhoIsComposing()
    {
        return isComposingList;
    }

    private boolean isMyself(String uri)
    {
        boolean isMyself = false;

        // A null service, a null URI, a missing client or an exception all give false.
        if (service != null && uri != null) {
            try {
                OblafenClientImpl client = service.getOblafenClient();

                if (client != null) {
                    isMyself = client.isLocalUserUri(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isMyself;
    }

    @Override
    public void addParticipant(String uri)
    {
        if (isMyself(uri)) {
            addLogInternal("addParticipant: filter out myself URI, abort");
            return; // do not handle myself
        }

        // The new participant starts in state 1; it is added locally and synced with history only
        // when the list does not already contain it.
        IMParticipant p = new IMParticipant(uri, null, 1);

        if (participants == null) {
            participants = new ArrayList(5);
        }

        if (!participants.contains(p)) {
            participants.add(p);
            syncPersistentParticipants(true);
        }

        // The private overload queues or sends the URI and then calls addParticipantToHistory with
        // state 1.
        addParticipant(uri, true);
    }

    /**
     * In state 0 the URI is queued for addParticipantsDelayed; in any other state it goes straight
     * to the native layer.
     */
    private void addParticipant(String uri, boolean includeToHistory)
    {
        addLogInternal("addParticipant: uri=", uri);

        if (state == 0) {
            // defer if not yet established
            participantsToAdd.add(uri);
        } else {
            nativeAddParticipant(uri);
        }

        if (includeToHistory) {
            addParticipantToHistory(uri, null, 1);
        }
    }

    private HistoryEntry addParticipantToHistory(String uri, String displayName, int state)
    {
        return null;
    }

    /**
     * The participant state is stored as the text of a group status message, for example state 2
     * becomes "2".
     */
    private HistoryEntry addParticipantEventToHistory(String uri, String displayName, int state)
    {
        addLogInternal("addParticipantToHistory: uri=", uri, ", state=", state);
        return service.addGroupStatusMessageToHistory(getSessionId(), uri,
                                                      displayName, String.valueOf(state), 0, getRemoteUri());
    }

    public void addInitialParticipants(String[] uris)
    {
        // Must come before init: the list it creates is where init adds the invited participants.
        participants = new ArrayList(uris.length);
        initialParticipants = uris;

        // postpone history participants until session is established
    }

    @Override
    public List getParticipants()
    {
        // Returns the live list, which is null until addInitialParticipants, addParticipant or a
        // participant update creates it.
        return participants;
    }

    @Override
    public void dropConfParticipant(String uri, String reason)
    {
    }

    @Override
    public boolean isIncoming()
    {
        return isIncoming;
    }

    @Override
    public boolean isGroupChat()
    {
        // Asks the native layer on every call, and logs each answer.
        boolean g = nativeIsGroupChat();
        addLogInternal("isGroupChat=", g);
        return g;
    }

    @Override
    public Uri getInitiatorUri()
    {
        String uri = nativeGetInitiatorUri();
        addLogInternal("getInitiatorUri: uri=", uri);
        // Null when the native layer has no initiator; otherwise the display name is read in a
        // second native call.
        return uri == null ? null :
            new Uri(uri, nativeGetInitiatorDisplayName());
    }

    public long getInitTimestamp()
    {
        return initTimestamp;
    }

    @Override
    @Deprecated
    public void initGroupChat()
    {
        // intentionally empty
    }

    @Deprecated
    private void initGroupChat_OLD()
    {
        // isDummyInitDone makes this run at most once, and only when there is a first message.
        if (!isDummyInitDone && firstMessage != null) {
            addLogInternal("initGroupChat: firstMessage=", firstMessage);
            isDummyInitDone = true;

            if (isIncoming) {
                onMessageReceived(nativeGetInitiatorUri(),
                                  nativeGetInitiatorDisplayName(),
                                  "text/plain", firstMessage.getBytes());
            } else {
                // add initial participants to history
                if (initialParticipants != null) {
                    initialInvitationEntries = new ArrayList(initialParticipants.length);

                    for (String uri : initialParticipants) {
                        participants.add(new IMParticipant(uri, null, 4));
                        HistoryEntry entry = addParticipantToHistory(uri, null, 4);
                        initialInvitationEntries.add(entry);
                    }

                    initialParticipants = null;
                }

                // set first message to group history
                String timestamp = String.valueOf(System.currentTimeMillis());
                // Only the timestamp of the stored first message is kept.
                firstMessageTimestamp = service.addGroupMessageToHistory(getSessionId(), getRemoteUri(),
                                           firstMessage, timestamp, 0).timestamp;
            }
        }
    }

    private void onSessionEstablished()
    {
        addLogInternal("onSessionEstablished");
        onSessionStateChanged(5);
    }

    private void onSessionEnded(int reason, int statusCode)
    {
        addLogInternal("onSessionEnded: reason=", reason, ", statusCode=", statusCode);

        // The state is changed first, so listeners see 10 before leftover buffered messages are
        // marked as failed.
        onSessionStateChanged(10);
        // just in case there are waiting messages remaining
        markAllBufferedMessagesAsFailed();

        addLogInternal("onSessionEnded: done");
    }

    public int getEndReason()
    {
        return nativeGetEndReason();
    }

    private void onSessionStateChanged(int newState)
    {
        addLogInternal("onSessionStateChanged: newState=", newState, " time = ", System.currentTimeMillis());

        // The old state is kept for shouldAddSessionEndedEvent, which checks whether the session
        // had been established.
        int oldState = state;
        state = newState;

        try {
            // Order matters: the service is told first, queued participants are then sent, and
            // buffered messages follow.
            if (newState == 5) {
                service.onSessionEstablished(this);
                addParticipantsDelayed();
                sendBufferedMessages();
            } else if (newState == 10) {
                try {
                    if (isGroupChat()) {
                        // Only the decision and the end reason are logged here; nothing is written
                        // to history.
                        boolean addSessionEnded = shouldAddSessionEndedEvent(oldState);
                        addLogInternal("onSessionStateChanged: addSessionEndedEvent=", addSessionEnded);

                        if (addSessionEnded) {
                            addLogInternal("onSessionStateChanged: session terminated: endReason=",
                                           nativeGetEndReason());
                            addLogInternal("onSessionStateChanged: status message added");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs for every ended session, even when the group chat check above threw.
                service.cleanSession(this);
                addLogInternal("onSessionStateChanged: session cleaned");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Errors in the steps above are caught, so this event fires for every state change; it
        // uses the sessionId field, not getSessionId.
        service.fireOnSessionStateChanged(sessionId, isGroupChat(), newState);
        addLogInternal("onSessionStateChanged: even fired");
    }

    /**
     * Possible cases:
     *
     * 1. incoming session terminated before established
     * 2. outgoing session terminated (always established)
     * 3. outgoing rejoin session terminated
     *
     */
    private boolean shouldAddSessionEndedEvent(int oldState)
    {
        boolean result = false;

        // For example, an incoming session ending from state 0 gives false, and the same session
        // ending from state 5 gives true.
        if (isIncoming() == true || isOutgoingRejoin == true) {
            // filter if old state is not established
            if (oldState == 5) {
                result = true;
            } else {
                // do not show session end if not established
            }
        } else {
            // outgoing sessions
            // session is established already
            result = true;
        }

        return result;
    }

    private void onMessageReceived(String senderUri, String senderDisplayName,
                                   String contentType, byte[] body)
    {
        addLogInternal("onMessageReceived: senderUri=", senderUri,
                       ", displayName=", senderDisplayName, ", contentType=", contentType);

        // In a group chat a message whose sender starts with "sip:Conf", such as
        // "sip:Conf-1@host", is dropped; a null sender would throw here.
        if (isGroupChat() && senderUri.startsWith("sip:Conf")) {
            // do not handle messages from conference senders
            addLogInternal("onMessageReceived: ignored message");
        } else {
            service.fireSessionIncomingImEvent(sessionId, isGroupChat(), senderUri,
                    senderDisplayName, body, contentType);
        }
    }

    private void onPrivMessageReceived(String senderUri, String senderDisplayName,
                                   String contentType, byte[] body)
    {
        addLogInternal("onPrivMessageReceived: senderUri=", senderUri,
                       ", displayName=", senderDisplayName, ", contentType=", contentType);

        // Unlike onMessageReceived, no sender is filtered out here.
        service.fireSessionIncomingImEvent(sessionId, isGroupChat(), senderUri,
                                           senderDisplayName, body, contentType);
    }

    private void onIsComposingUpdate(String uri, String displayName, boolean isComposing)
    {
        try {
            // A null URI means clear all: each listed user gets an event carrying the given flag,
            // and the list is then emptied.
            if (uri == null) {
                addLogInternal("onIsComposingUpdate: clearIsComposing");

                for (Uri remoteUser : (List<Uri>)isComposingList) {
                    service.fireIsComposingUpdateEvent(getSessionId(), remoteUser.getValue(),
                            remoteUser.displayName, isComposing);
                }

                isComposingList.clear();
            } else {
                Uri remoteUser = new Uri(uri, displayName);
                addLogInternal("onIsComposingUpdate: remoteUser=", remoteUser, ", isComposing=", isComposing);

                if (isComposing) {
                    // The list holds no duplicates, and removal relies on Uri equality.
                    if (!isComposingList.contains(remoteUser)) {
                        isComposingList.add(remoteUser);
                    }
                } else {
                    isComposingList.remove(remoteUser);
                }

                service.fireIsComposingUpdateEvent(getSessionId(), uri, displayName, isComposing);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onMessageSent(String msgId, boolean success, int statusCode, String reason)
    {
        // update status in history
        addLogInternal("onMessageSent: msg sent, msgId=", msgId, " success=", success);

        // Only failures are recorded here; the entry is looked up as a chat entry by the native
        // message id and marked with extra 2.
        if (!success) {
            HistoryEntry historyEntry = historyService.getHistoryEntry(HistoryEntry.TYPE_CHAT, msgId);

            if (historyEntry != null) {
                historyEntry.extra = 2;
                boolean updated = historyService.updateHistoryEntry(historyEntry);
                addLogInternal("onMessageSent: entry updated: ", updated);
            }
        }
    }

    private void onParticipantUpdate(IMParticipant participant, int oldState)
    {
        addLogInternal("onParticipantUpdate1: participant=", participant.uri,
                       ", oldState=", oldState);
    }

    private void onParticipantUpdate(IMParticipant[] changedParticipants)
    {
        if (changedParticipants == null) {
            addLogInternal("onParticipantUpdate: null");
        } else {
            addLogInternal("onParticipantUpdate: size=", changedParticipants.length);

            if (participants == null) {
                participants = new ArrayList(changedParticipants.length);
            }

            // The list is rebuilt from the update each time rather than merged, with the local
            // user left out.
            participants.clear();

            for (IMParticipant p : changedParticipants) {
                if (isMyself(p.uri.getValue())) {
                    // myself URI should not be in accepted participants list
                    continue;
                }

                participants.add(p);
                addLogInternal("onParticipantUpdate: uri=", p.uri, " state=", p.state);
            }

            syncPersistentParticipants(true);

            if (service != null) {
                // Listeners receive the original array, which may still contain the local user.
                service.fireParticipantUpdateEvent(sessionId, changedParticipants);
            }
        }
    }

    private void onChatConnectionState(int connectionState)
    {
        addLogInternal("onChatConnectionState: state=", connectionState);
    }

    private native void nativeTerminate();
    private native void nativeAccept();
    private native void nativeReject();
    private native String nativeSendMessage(String contentType, byte[] body);
    private native String nativeSendPrivMessage(String uri, String contentType, byte[] body);
    private native void   nativeNotifyIsComposing(boolean isComposing);
    private native void   nativeAddParticipant(String uri);
    private native String nativeGetContributionId();
    private native String nativeGetSessionId();
    private native String nativeGetRemoteUri();
    private native String nativeGetRemoteDisplayName();
    private native String nativeGetInitiatorUri();
    private native String nativeGetInitiatorDisplayName();
    private native String nativeGetSubject();
    private native boolean nativeIsGroupChat();
    private native int    nativeGetEndReason();

    private static native void initIDs();
    private synchronized native void free();

    /**
     * Syncs GroupParticipantEntry's in database based on session participants.
     *
     * @param updateHistory If true updates history with participant statuses
     */
    private void syncPersistentParticipants(boolean updateHistory)
    {
        // Returns early before init, when no service has been set; participants must be non-null
        // once it has.
        if (service == null) {
            addLogInternal("syncPersistentParticipants: session not initialized");
            return;
        }

        List groupParticipantEntries = service.getGroupParticipantEntries(this);
        boolean isModified = false;

        for (IMParticipant participant : (ArrayList<IMParticipant>)participants) {
            addLogInternal("syncPersistentParticipants: uri=", participant.uri, ", state=", participant.state);
            GroupChatParticipantEntry entry = getGroupParticipantEntry(groupParticipantEntries, participant.uri.getValue());

            if (entry == null) {
                // new participant was added in the session

                // check if valid
                if (participant.state != 3 &&
                    participant.state != 5) {
                    addLogInternal("syncPersistentParticipants: added: uri=", participant.uri, ", state=", participant.state);

                    GroupChatParticipantEntry groupChatParticipantEntry = new GroupChatParticipantEntry();
                    groupChatParticipantEntry.uri = participant.uri.getValue();
                    groupChatParticipantEntry.participantName = participant.uri.displayName;
                    groupChatParticipantEntry.groupSessionId = getSessionId();
                    groupParticipantEntries.add(groupChatParticipantEntry);

                    // in the case of group chat when our side re-establishes a session we should not report joins in history
                    if (updateHistory) {
                        if (participant.state == 2) {
                            addParticipantEventToHistory(participant.uri.getValue(),
                                                    participant.uri.displayName, participant.state);
                        } else if (participant.state == 1) {
                            addParticipantEventToHistory(participant.uri.getValue(), participant.uri.displayName,
                                    participant.state);
                        }
                    }

                    isModified = true;
                }
            } else if (participant.state == 5) {
                // participant left from the session
                addLogInternal("syncPersistentParticipants: removed: uri=", participant.uri, ", state=", participant.state);
                groupParticipantEntries.remove(entry);

                if (updateHistory) {
                    addParticipantEventToHistory(participant.uri.getValue(), participant.uri.displayName, participant.state);
                }

                isModified = true;
            }
        }

        if (isModified) {
            // Replaces the whole stored set for the session, and does so only when an entry was
            // added or removed.
            HistoryHandler.replaceGroupParticipants(service.getContentResolver(), getSessionId(), groupParticipantEntries);
        }
    }

    static GroupChatParticipantEntry getGroupParticipantEntry(List groupParticipantEntries, String uri)
    {
        // Linear search by exact URI string; the first match is returned, and a null list or null
        // URI gives null.
        if (groupParticipantEntries == null || uri == null) return null;

        for (GroupChatParticipantEntry entry : (List<GroupChatParticipantEntry>)groupParticipantEntries) {
            if (uri.equals(entry.uri)) {
                return entry;
            }
        }

        return null;
    }
}

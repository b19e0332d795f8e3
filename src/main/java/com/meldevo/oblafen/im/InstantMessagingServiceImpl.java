/*
 * Connects a native messaging layer to Java listeners and the history store for one-to-one
 * messages, group chat sessions and SMS over IP. Outgoing sends go through the native methods and
 * can write a HistoryEntry. Incoming plain text passes a short-lived duplicate filter before it
 * reaches IMListener objects. initSession registers group and chat sessions in activeSessions,
 * where they are found by id or remote URI until the leave methods remove them. onInit must run
 * before anything that touches historyService, and terminate sets it back to null. When no session
 * exists or the connection state is not 2, group messages and new participants only go to history,
 * and sendQueuedSessionMessages later hands flagged history entries to their sessions.
 */
package com.meldevo.oblafen.im;

import android.content.ContentResolver;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.im.IMListener;
import oblafen.im.IMManager;
import oblafen.im.IMParticipant;
import oblafen.im.IMSession;
import oblafen.im.IMSessionListener;
import oblafen.im.IsComposingListener;

public class InstantMessagingServiceImpl
  extends InternalService
  implements IMManager
{
  public static final String CONTENT_TYPE_LOCATION = "application/vnd.summit.tech.location+json";
  public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
  public static final String HEADER_VIDEOCAST_STREAM = "X-Videocast-Stream-Url";
  /**
   * Same 30000 ms span that addFilter writes as a literal, so changing only this constant leaves
   * filter lifetime unchanged.
   */
  private static final long LIVECAST_FILTER_VALIDITY_DURATION = 30000L;
  private static final int SMSOIP_STATUS_FAILED = 0;
  private static final int SMSOIP_STATUS_SUCCESS = 1;
  public static final String SNAS_SERVICE_HEADER = "X-SNAS-Service";
  private HistoryServiceImpl historyService;
  /**
   * Package-visible; onConnectionStateChanged schedules no queued-message task while this is true.
   */
  boolean isDeferredThreadRunning;
  /**
   * Null whenever cleanFilters finds no unexpired filter; every access happens inside a
   * synchronized method.
   */
  private ArrayList msgFilters;
  private long peer;
  /**
   * The three listener lists are guarded by this object's monitor and hold each listener at most
   * once, because the add methods check contains first.
   */
  private final ArrayList listeners = new ArrayList(4);
  private final ArrayList sesisonListeners = new ArrayList(4);
  private final ArrayList isComposingListeners = new ArrayList(3);
  /**
   * Distinct URIs of remote users currently composing, guarded by the list's own monitor rather
   * than by this object.
   */
  private final ArrayList isComposingList = new ArrayList(3);
  /**
   * Set by setCapability; when false, both sendMessage overloads throw and fireIncomingImEvent
   * drops incoming messages.
   */
  private boolean allowed_chat = true;
  /**
   * Sessions registered by initSession or onSessionEstablished; the leave methods remove them.
   */
  private final ArrayList activeSessions = new ArrayList(5);
  /**
   * Starts true, so no queued-message task is scheduled before onInit reads the real value.
   */
  private boolean isUsingRcsGroupChatService = true;
  
  static
  {
    // Runs once at class load, before any instance reaches the native create call.
    initIDs();
  }
  
  public InstantMessagingServiceImpl(OblafenClientImpl oblafenClientImpl)
  {
    super(oblafenClientImpl);
    // The native side is created only after the superclass constructor has stored the client.
    create(oblafenClientImpl);
  }
  
  private synchronized void addFilter(String body)
  {
    // Expired filters are dropped first, so the list holds only live entries plus the new one.
    cleanFilters();
    if (this.msgFilters == null) {
      this.msgFilters = new ArrayList(5);
    }
    InstantMessagingServiceImpl$MessageFilter filter = new InstantMessagingServiceImpl$MessageFilter();
    filter.body = body;
    // A filter added at time t matches until t + 30000 ms; a message at t + 30001 ms is no longer
    // filtered.
    filter.validUntil = (30000L + System.currentTimeMillis());
    this.msgFilters.add(filter);
    Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: adding filter for: body=", body });
  }
  
  private synchronized boolean checkFilters(String body)
  {
    cleanFilters();
    if (this.msgFilters != null)
    {
      Iterator iterator = this.msgFilters.iterator();
      while (iterator.hasNext()) {
        // The match is exact and case-sensitive on the decoded body text.
        if (((InstantMessagingServiceImpl$MessageFilter)iterator.next()).body.equals(body)) {
          return true;
        }
      }
    }
    return false;
  }
  
  // Drops expired filters; the list is released once empty.
  private synchronized void cleanFilters()
  {
    if (this.msgFilters != null)
    {
      long now = System.currentTimeMillis();
      // Walking from the end keeps the indexes of entries not yet visited valid after each
      // removal.
      for (int i = this.msgFilters.size() - 1; i > -1; i--)
      {
        if (((InstantMessagingServiceImpl$MessageFilter)this.msgFilters.get(i)).validUntil < now) {
          this.msgFilters.remove(i);
        }
      }
      if (this.msgFilters.size() == 0) {
        this.msgFilters = null;
      }
    }
  }
  
  private native void create(Object oblafenClient);
  
  private synchronized native void free();
  
  /**
   * Returns a new array without the local user's URIs, or the same array when there is none, when
   * the input is null or empty, or when the lookup throws.
   */
  private String[] filterOutMyselfUri(String[] uris)
  {
    if (uris != null)
    {
      try
      {
        if (uris.length > 0)
        {
          // A first pass only detects the local user, so the common case allocates nothing and
          // returns the input unchanged.
          boolean containsMyself = false;
          for (String uri : uris)
          {
            if (getOblafenClient().isLocalUserUri(uri))
            {
              containsMyself = true;
              break;
            }
          }
          if (containsMyself)
          {
            Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: filterOutMyselfUri: myself found, filtering out" });
            // Capacity assumes at least one removal, which the detection pass guarantees.
            ArrayList filteredUris = new ArrayList(uris.length - 1);
            for (String uri : uris)
            {
              if (!getOblafenClient().isLocalUserUri(uri)) {
                filteredUris.add(uri);
              }
            }
            return (String[])filteredUris.toArray(new String[filteredUris.size()]);
          }
        }
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }
    return uris;
  }
  
  private static native void initIDs();
  
  private native void nativeAllowIncomingIMs();
  
  private native int nativeGetSmsOverIpMaxLength();
  
  private native void nativeNotifyIsComposing(String uri, boolean isComposing);
  
  private native String nativeSendMessage(String uri, byte[] content, String contentType, Map headers);
  
  private native String nativeSendSmsOverIp(String phoneNumber, String content);
  
  private native IMSessionImpl nativeStartGroupIMSession(String[] uris, String subject, String oldSessionId);
  
  private native IMSessionImpl nativeStartIMSession(String uri);
  
  private void onInstantMessageFailed(String from, String callId, int errorCode, String reason)
  {
    Log.logMessage(new Object[] { "InstantMessagingService: onInstantMessageFailed: callId=", callId });
    fireMessageSentEvent(callId, false, errorCode, reason);
  }
  
  private void onInstantMessageReceived(String to, String from, String displayName, byte[] content, String contentType, Map headers)
  {
    try
    {
      // Only content types starting with text/plain, in any letter case, take part in filtering;
      // all other types skip straight to delivery.
      if ((contentType != null) && (contentType.toLowerCase().startsWith("text/plain")))
      {
        String body = readContent(contentType, content);
        if (body != null)
        {
          // A body seen within the last 30 s of a tagged message is dropped, even if this copy
          // carries no stream-URL header.
          if (checkFilters(body))
          {
            Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: onInstantMessageReceived: filtering msg out: body=", body });
            return;
          }
          // Only a message carrying the stream-URL header starts a filter, and it is itself still
          // delivered, because the check above runs first.
          if ((headers != null) && (headers.containsKey("X-Videocast-Stream-Url"))) {
            addFilter(body);
          }
        }
      }
    }
    catch (Throwable throwable)
    {
      throwable.printStackTrace();
    }
    // Also reached when decoding or filtering throws, so such errors never block delivery.
    fireIncomingImEvent(from, displayName, content, contentType, headers);
  }
  
  private void onInstantMessageSuccessful(String to, String callId)
  {
    Log.logMessage(new Object[] { "InstantMessagingService: onInstantMessageSuccessful: callId=", callId });
    fireMessageSentEvent(callId, true, 0, null);
  }
  
  private void onPendingVoicemailIndicator(int count, String info)
  {
    Log.logMessage(new Object[] { "InstantMessagingService: onPendingVoicemailIndicator: count=", Integer.valueOf(count), ", info=", info });
    // Dispatch runs on a snapshot taken under the lock, so listeners may add or remove listeners
    // during the loop.
    IMListener[] listenersArray = getListenersArray();
    for (IMListener listener : listenersArray)
    {
      try
      {
        listener.onPendingVoicemailIndicator(count, info);
      }
      catch (Throwable throwable)
      {
        throwable.printStackTrace();
      }
    }
  }
  
  // Decodes the content with the charset named in the content type, falling back to the default charset.
  private String readContent(String contentType, byte[] content)
  {
    // For "text/plain;charset=UTF-8" the match is at 10, and substring from 10 + 9 = 19 yields
    // "UTF-8"; the search is case-sensitive and allows no space after the semicolon, so ";
    // charset=" falls back to the default charset.
    int charsetIndex = contentType.indexOf(";charset=");
    String charset;
    if (charsetIndex != -1)
    {
      int endIndex = contentType.indexOf(';', charsetIndex + 1);
      if (endIndex == -1) {
        charset = contentType.substring(charsetIndex + 9);
      } else {
        charset = contentType.substring(charsetIndex + 9, endIndex);
      }
    }
    else
    {
      charset = null;
    }
    String text;
    if (charset != null)
    {
      try
      {
        text = new String(content, charset);
      }
      catch (Exception exception)
      {
        Log.logExceptionDetails(exception, new String[] { "While decoding instant message" });
        // An unknown charset name is logged and the bytes are decoded with the platform default
        // instead.
        text = new String(content);
      }
    }
    else
    {
      text = new String(content);
    }
    return text;
  }
  
  ContentResolver getContentResolver()
  {
    return getOblafenClient().getContentResolver();
  }
  
  public IMSession[] getActiveSessions()
  {
    return (IMSession[])this.activeSessions.toArray(new IMSession[this.activeSessions.size()]);
  }
  
  ArrayList getGroupParticipantEntries(IMSessionImpl session)
  {
    // Reads the participant rows stored in history for the session's id.
    return HistoryHandler.getGroupParticipants(getOblafenClient().getContentResolver(), session.getSessionId());
  }
  
  void updateGroupChatEntry(IMSessionImpl session, GroupChatEntry entry)
  {
    this.historyService.updateGroupChatEntry(entry);
  }
  
  GroupChatEntry getOrCreateGroupChatEntry(IMSessionImpl session)
  {
    // Looks up the group chat row by local user URI and session id; when none is found, one is
    // built from the session's current fields and stored.
    GroupChatEntry entry = HistoryHandler.getGroupChatEntryBySession(getOblafenClient().getContentResolver(), getOblafenClient().getLocalUserUri(), session.getSessionId());
    if (entry == null)
    {
      entry = new GroupChatEntry();
      entry.remoteUri = session.getRemoteUri();
      entry.remoteName = session.getRemoteDisplayName();
      entry.groupSessionId = session.getSessionId();
      entry.subject = session.getSubject();
      entry.creationDate = System.currentTimeMillis();
      this.historyService.addGroupChatEntry(entry);
    }
    return entry;
  }
  
  @Override
  public synchronized IMSession getSessionForUser(String uri)
  {
    Iterator iterator = this.activeSessions.iterator();
    while (iterator.hasNext())
    {
      IMSession session = (IMSession)iterator.next();
      // Only one-to-one sessions match, and the first in registration order wins; uri must not be
      // null.
      if ((uri.equals(session.getRemoteUri())) && (!session.isGroupChat())) {
        return session;
      }
    }
    return null;
  }
  
  // Returns the most recently initialized session with the given id.
  @Override
  public synchronized IMSession getSessionWithId(String sessionId)
  {
    IMSessionImpl result = null;
    long latestTimestamp = 0L;
    if (sessionId != null)
    {
      for (IMSessionImpl session : (ArrayList<IMSessionImpl>)this.activeSessions)
      {
        // A session qualifies only when its init timestamp is greater than the best one so far,
        // which starts at zero.
        if ((session != null) && (sessionId.equals(session.getSessionId())) && (session.getInitTimestamp() > latestTimestamp))
        {
          latestTimestamp = session.getInitTimestamp();
          result = session;
        }
      }
    }
    return result;
  }
  
  private int getSns(Map headers)
  {
    // -1 means no shared-network value: no headers, or no X-SNAS-Service header.
    int sns = -1;
    if (headers != null)
    {
      String snasHeader = (String)headers.get("X-SNAS-Service");
      Log.logMessage(new Object[] { "InstantMessagingService: getsns: snas header=", snasHeader });
      if (snasHeader != null) {
        sns = HistoryServiceImpl.getSns(snasHeader);
      }
    }
    return sns;
  }
  
  @Override
  public void onConnectionStateChanged(int state)
  {
    // Queued messages are sent by a scheduled task only on state 2 and only when no separate group
    // chat service is registered.
    if ((state == 2) && (!this.isUsingRcsGroupChatService))
    {
      Log.logMessage(new Object[] { "RcsMessagingServiceVerizon: onConnectioStateChanged: isDeferredThreadRunning=", Boolean.valueOf(this.isDeferredThreadRunning) });
      if (!this.isDeferredThreadRunning) {
        TaskScheduler.schedule(new InstantMessagingServiceImpl$SendQueuedMessagesTask(this), 0, 500);
      }
    }
  }
  
  @Override
  public void onInit(OblafenClient client)
  {
    // Both services are looked up here, so history writes and group-chat routing depend on this
    // call happening first.
    this.historyService = ((HistoryServiceImpl)getOblafenClient().getService("history"));
    this.isUsingRcsGroupChatService = (getOblafenClient().getService("groupchat") != null);
    Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: onInit: isUsingRcsGroupChatService=", Boolean.valueOf(this.isUsingRcsGroupChatService) });
  }
  
  @Override
  public void onProvisioned() {}
  
  @Override
  public void onSignIn()
  {
    nativeAllowIncomingIMs();
  }
  
  @Override
  public void onSignOut() {}
  
  @Override
  public String sendMessage(String uri, String text, boolean saveToHistory)
    throws OblafenException
  {
    if (!this.allowed_chat) {
      throw new OblafenException(10);
    }
    try
    {
      // The inner call is told not to save, so exactly one history entry is written, from the
      // original String rather than from bytes decoded with the default charset.
      String messageId = sendMessage(uri, text.getBytes("UTF-8"), "text/plain;charset=UTF-8", new HashMap(), false);
      if (saveToHistory) {
        addToHistory(null, uri, text, -1, false);
      }
      return messageId;
    }
    catch (UnsupportedEncodingException exception)
    {
      throw new OblafenException(3, exception);
    }
  }
  
  @Override
  public String sendMessage(String uri, byte[] content, String contentType, Map headers, boolean saveToHistory)
    throws OblafenException
  {
    if (!this.allowed_chat) {
      throw new OblafenException(10);
    }
    String messageId = nativeSendMessage(uri, content, contentType, headers);
    // History is written only for content types starting with text/plain, in any letter case, and
    // the body is decoded with the platform default charset.
    if ((saveToHistory) && (contentType.toLowerCase().startsWith("text/plain")))
    {
      int sns = getSns(headers);
      addToHistory(null, uri, new String(content), sns, false);
    }
    return messageId;
  }
  
  HistoryEntry addToHistory(String messageId, String remoteUri, String text, int sns, boolean isSmsOverIp)
  {
    // Outgoing entries are stored as read; msgId is null except for SMS over IP, whose id
    // onSmsOverIpSent uses to find the entry again.
    HistoryEntry historyEntry = new HistoryEntry(text, HistoryEntry.TYPE_CHAT);
    historyEntry.msgId = messageId;
    historyEntry.read = true;
    historyEntry.remoteUri = remoteUri;
    historyEntry.sharedNetwork = sns;
    if (isSmsOverIp) {
      // The flag value 2048 is kept in extra only for SMS over IP entries.
      historyEntry.extra = 2048;
    }
    this.historyService.addToHistory(remoteUri, historyEntry);
    return historyEntry;
  }
  
  HistoryEntry addGroupMessageToHistory(String sessionId, String remoteUri, String text, String messageId, int flags)
  {
    // Group messages keep the session id in content2; sendQueuedSessionMessages uses it to route
    // an entry back to its session.
    HistoryEntry historyEntry = new HistoryEntry(text, HistoryEntry.TYPE_GROUP_CHAT);
    historyEntry.read = true;
    historyEntry.remoteUri = remoteUri;
    historyEntry.msgId = messageId;
    historyEntry.extra = flags;
    historyEntry.content2 = sessionId;
    this.historyService.addToHistory(remoteUri, historyEntry);
    return historyEntry;
  }
  
  HistoryEntry addGroupStatusMessageToHistory(String sessionId, String remoteUri, String participantUri, String text, int flags, String remoteSessionUri)
  {
    Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: addStatusEntry: remoteSessionUri=", remoteSessionUri });
    HistoryEntry historyEntry = new HistoryEntry(text, HistoryEntry.TYPE_GROUP_EVENT);
    historyEntry.read = true;
    // The current time in milliseconds serves as the id, so two status entries in the same
    // millisecond share it.
    historyEntry.msgId = String.valueOf(System.currentTimeMillis());
    historyEntry.content3 = participantUri;
    historyEntry.remoteUri = remoteUri;
    historyEntry.content2 = sessionId;
    historyEntry.content4 = remoteSessionUri;
    historyEntry.extra = flags;
    this.historyService.addToHistory(remoteUri, historyEntry);
    return historyEntry;
  }
  
  @Override
  public synchronized void addInstantMessageListener(IMListener listener)
  {
    // A listener already present is not added twice.
    if (!this.listeners.contains(listener)) {
      this.listeners.add(listener);
    }
  }
  
  @Override
  public void addIsComposingListener(IsComposingListener listener)
  {
    if (!this.isComposingListeners.contains(listener)) {
      this.isComposingListeners.add(listener);
    }
  }
  
  @Override
  public synchronized void addSessionListener(IMSessionListener listener)
  {
    if (!this.sesisonListeners.contains(listener)) {
      this.sesisonListeners.add(listener);
    }
  }
  
  @Override
  public synchronized String sendSmsOverIp(String phoneNumber, String content)
    throws OblafenException
  {
    String messageId = nativeSendSmsOverIp(phoneNumber, content);
    Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: sendSmsOverIp: msgId=", messageId });
    // A null id from the native send becomes an exception with code 3, and nothing is written to
    // history.
    if (messageId == null) {
      throw new OblafenException(3);
    }
    addToHistory(messageId, phoneNumber, content, -1, true);
    return messageId;
  }
  
  @Override
  protected void setCapability(String capability, String value)
  {
    if (capability.equals("im.Chat")) {
      // Only the "im.Chat" capability is handled; any value other than "1" turns chat off.
      this.allowed_chat = value.equals("1");
    }
  }
  
  @Override
  public void terminate()
  {
    // Only IM listeners are cleared; session and is-composing listeners stay registered.
    this.listeners.clear();
    this.historyService = null;
    free();
  }
  
  @Override
  public String getName()
  {
    return "im";
  }
  
  public synchronized void removeInstantMessageListener(IMListener listener)
  {
    this.listeners.remove(listener);
  }
  
  public void removeIsComposingListener(IsComposingListener listener)
  {
    this.isComposingListeners.remove(listener);
  }
  
  public synchronized void removeSessionListener(IMSessionListener listener)
  {
    this.sesisonListeners.remove(listener);
  }
  
  // Without an active session and a connection, the message is queued in the history.
  @Override
  public void sendMessageInSession(String sessionId, String text)
    throws OblafenException
  {
    IMSession session = getSessionWithId(sessionId);
    int connectionState = this.oblafenClient.getConnectionState();
    Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: sendMessageInSession: sessionId=", sessionId, ", connectionState=", Integer.valueOf(connectionState) });
    // Sending live needs both a registered session and connection state 2; anything else falls
    // through to queueing.
    if ((session != null) && (connectionState == 2))
    {
      session.sendMessage(text);
      return;
    }
    Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: sendMessageInSession: queueing message for session id ", sessionId });
    // Stored with flag 4096 and no remote URI, with the session id in content2.
    addGroupMessageToHistory(sessionId, null, text, String.valueOf(System.currentTimeMillis()), 4096);
  }
  
  @Override
  public void addParticipantToSession(String sessionId, String participantUri)
    throws OblafenException
  {
    // Null arguments and the local user's own URI are ignored without an exception.
    if ((sessionId == null) || (participantUri == null)) {
      return;
    }
    if (getOblafenClient().isLocalUserUri(participantUri))
    {
      Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: addParticipantToSession: ignore, tried to add myself as participant" });
      return;
    }
    IMSession session = getSessionWithId(sessionId);
    int connectionState = getOblafenClient().getConnectionState();
    Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: addParticipantToSession: sessionId=", sessionId, ", connectionState=", Integer.valueOf(connectionState), ", session==", session });
    if ((session != null) && (connectionState == 2))
    {
      session.addParticipant(participantUri);
      return;
    }
    // Without a usable session, the participant is written only to the history participant list
    // for the session.
    ArrayList participants = HistoryHandler.getGroupParticipants(getOblafenClient().getContentResolver(), sessionId);
    GroupChatParticipantEntry participantEntry = IMSessionImpl.getGroupParticipantEntry(participants, participantUri);
    Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: addParticipantToSession: add participant to DB only for session ", sessionId, ", entry=", participantEntry });
    // An existing entry for the URI means nothing is written, so repeated calls add no duplicates;
    // otherwise the whole list is replaced with the new entry appended.
    if (participantEntry == null)
    {
      participantEntry = new GroupChatParticipantEntry();
      participantEntry.groupSessionId = sessionId;
      participantEntry.uri = participantUri;
      participants.add(participantEntry);
      HistoryHandler.replaceGroupParticipants(getContentResolver(), sessionId, participants);
    }
  }
  
  synchronized void cleanSession(IMSessionImpl session)
  {
    // Only logs the session id, or null when no session is given.
    Log.log(new Object[] { "InstantMessagingServiceVerizon: cleanSession: sessionId = ", session != null ? session.getSessionId() : null });
  }
  
  public void fireIncomingImEvent(String from, String displayName, byte[] content, String contentType, Map headers)
  {
    // Messages are dropped when chat is not allowed.
    if (!this.allowed_chat) {
      return;
    }
    IMListener[] listenersArray = getListenersArray();
    // Listener exceptions are not caught here, so one that throws stops the listeners after it and
    // reaches the caller.
    for (IMListener listener : listenersArray) {
      listener.onInstantMessageReceived(null, from, displayName, content, contentType, headers);
    }
  }
  
  void fireIsComposingUpdateEvent(String sessionId, String from, String displayName, boolean isComposing)
  {
    IsComposingListener[] listenersArray = getIsComposingListenersArray();
    for (IsComposingListener listener : listenersArray)
    {
      // Each listener is called inside its own try, so one failing listener does not stop the
      // rest.
      try
      {
        listener.onIsComposingUpdate(sessionId, from, displayName, isComposing);
      }
      catch (Throwable throwable)
      {
        throwable.printStackTrace();
      }
    }
  }
  
  void fireMessageSentEvent(String callId, boolean success, int errorCode, String reason)
  {
    IMListener[] listenersArray = getListenersArray();
    for (IMListener listener : listenersArray)
    {
      try
      {
        listener.onInstantMessageSentConfirmation(callId, success, errorCode, reason);
      }
      catch (Throwable throwable)
      {
        throwable.printStackTrace();
      }
    }
  }
  
  void fireOnSessionStateChanged(String sessionId, boolean isGroupChat, int state)
  {
    IMSessionListener[] listenersArray = getSessionListenersArray();
    for (IMSessionListener listener : listenersArray)
    {
      try
      {
        listener.onSessionStateChanged(sessionId, isGroupChat, state);
      }
      catch (Throwable throwable)
      {
        throwable.printStackTrace();
      }
    }
  }
  
  void fireParticipantUpdateEvent(String sessionId, IMParticipant[] participants)
  {
    IMSessionListener[] listenersArray = getSessionListenersArray();
    // Unlike the other fire methods, these two loops do not catch listener exceptions.
    for (IMSessionListener listener : listenersArray) {
      listener.onParticipantsUpdate(sessionId, participants);
    }
  }
  
  void fireSessionIncomingImEvent(String sessionId, boolean isGroupChat, String from, String displayName, byte[] content, String contentType)
  {
    IMSessionListener[] listenersArray = getSessionListenersArray();
    for (IMSessionListener listener : listenersArray) {
      listener.onInstantMessageReceived(sessionId, isGroupChat, from, displayName, content, contentType);
    }
  }
  
  private synchronized IMListener[] getListenersArray()
  {
    // The three getters copy their list under this object's monitor, so dispatch never iterates a
    // list that is being changed.
    return (IMListener[])this.listeners.toArray(new IMListener[0]);
  }
  
  private synchronized IsComposingListener[] getIsComposingListenersArray()
  {
    return (IsComposingListener[])this.isComposingListeners.toArray(new IsComposingListener[0]);
  }
  
  private synchronized IMSessionListener[] getSessionListenersArray()
  {
    return (IMSessionListener[])this.sesisonListeners.toArray(new IMSessionListener[0]);
  }
  
  private boolean isAutoAcceptGroupChatOn()
  {
    // Auto-accept is on unless the config value is exactly "0"; a missing value counts as on.
    return !"0".equals(getOblafenClient().getConfig("RCS.AUTO_ACCEPT_GROUP_CHAT"));
  }
  
  OblafenClientImpl getOblafenClient()
  {
    return (OblafenClientImpl)this.oblafenClient;
  }
  
  private void onIMSessionReceived(IMSessionImpl session)
  {
    Log.logMessage(new Object[] { "InstantMessagingService: onIMSessionReceived" });
    initSession(session, true, null);
    // Listeners hear of the session only when its state after init is 0.
    if (session.getState() != 0) {
      return;
    }
    IMSessionListener[] listenersArray = getSessionListenersArray();
    for (IMSessionListener listener : listenersArray)
    {
      try
      {
        listener.onIncomingChatSession(session.getSessionId(), session.isGroupChat());
      }
      catch (Throwable throwable)
      {
        throwable.printStackTrace();
      }
    }
  }
  
  private void onAdoptGroupChat(IMSessionImpl session, boolean isIncoming, String extendedFrom)
  {
    boolean autoAcceptOn = isAutoAcceptGroupChatOn();
    Log.logMessage(new Object[] { "InstantMessagingService: onAdoptGroupChat: isAutoAcceptOn=", Boolean.valueOf(autoAcceptOn), ", subject=", session.getSubject(), ", isIncoming=", Boolean.valueOf(isIncoming), ", extendedFrom=", extendedFrom });
    initSession(session, isIncoming, null);
    session.setAdoptedSession(extendedFrom);
    // Listeners are notified when auto-accept is off or when the session extends another chat;
    // with auto-accept on and no extendedFrom, the chat is adopted silently.
    if ((autoAcceptOn) && (extendedFrom == null)) {
      return;
    }
    IMSessionListener[] listenersArray = getSessionListenersArray();
    for (IMSessionListener listener : listenersArray)
    {
      try
      {
        listener.onIncomingChatSession(session.getSessionId(), true);
      }
      catch (Throwable throwable)
      {
        throwable.printStackTrace();
      }
    }
  }
  
  private void onIsComposingUpdate(String from, String displayName, boolean isComposing)
  {
    Log.logMessage(new Object[] { "InstantMessagingService: onIsComposingUpdate: from=", from, ", displayName=", displayName, ", isComposing=", Boolean.valueOf(isComposing) });
    // Adding only when absent keeps each URI in the list once, however many composing updates
    // arrive.
    synchronized (this.isComposingList)
    {
      if (isComposing)
      {
        if (!this.isComposingList.contains(from)) {
          this.isComposingList.add(from);
        }
      }
      else {
        this.isComposingList.remove(from);
      }
    }
    // The event fires outside the lock with a null session id, and it fires even when the list did
    // not change.
    fireIsComposingUpdateEvent(null, from, displayName, isComposing);
  }
  
  private void onSmsOverIpReceived(String phoneNumber, String content)
  {
    Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: onSmsOverIpReceived: phoneNumber=", phoneNumber, ", content=", content });
    // A number that cannot be turned into a URI drops the message.
    String uri = getOblafenClient().formatUriFromPhoneNumber(phoneNumber);
    if (uri != null) {
      // The body is encoded with the default charset and sent as plain text with no headers,
      // straight to listeners without passing the duplicate filter.
      fireIncomingImEvent(uri, null, content.getBytes(), "text/plain", null);
    }
  }
  
  private synchronized void onSmsOverIpSent(String messageId, int status)
  {
    HistoryEntry historyEntry = this.historyService.getHistoryEntry(HistoryEntry.TYPE_CHAT, messageId);
    Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: onSmsOverIpSent: msgId=", messageId, ", status=", Integer.valueOf(status), ", entry=", historyEntry });
    if (historyEntry != null)
    {
      // Status 0 sets extra to 2 and any other status sets it to 0; an unknown message id leaves
      // history unchanged.
      if (status == 0) {
        historyEntry.extra = 2;
      } else {
        historyEntry.extra = 0;
      }
      this.historyService.updateHistoryEntry(historyEntry);
    }
  }
  
  void onSessionEstablished(IMSessionImpl session)
  {
    // A session already present is not added again; added reports whether it was new.
    boolean added = !this.activeSessions.contains(session) ? this.activeSessions.add(session) : false;
    Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: onSessionEstablished: sessionId=", session.getSessionId(), ", added=", Boolean.valueOf(added) });
  }
  
  public synchronized void onNewExtendedGroupChatSession(IMSessionImpl session, String[] participants, String subject)
  {
    // Participants are attached before init, and the session is set up as outgoing with the given
    // subject.
    session.addInitialParticipants(participants);
    initSession(session, false, subject);
  }
  
  @Override
  public void leaveAllIMSession()
  {
    try
    {
      String contributionId = null;
      // A copied array is iterated, so removing sessions from activeSessions during the loop is
      // allowed.
      IMSessionImpl[] sessions = (IMSessionImpl[])this.activeSessions.toArray(new IMSessionImpl[this.activeSessions.size()]);
      for (IMSessionImpl session : sessions)
      {
        session.terminate();
        // The history state update is skipped when a session gives the same contribution id as the
        // session just before it.
        if (contributionId != session.getContributionId())
        {
          contributionId = session.getContributionId();
          this.historyService.updateGroupChatSessionState(contributionId, 1, null);
        }
        this.activeSessions.remove(session);
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  @Override
  public void leaveIMSessionWithContributionID(String contributionId)
  {
    Log.log(new Object[] { "InstantMessagingServiceVerizon: leaveIMSessionWithContributionID: contributionID = ", contributionId });
    if (contributionId == null) {
      return;
    }
    try
    {
      // Every session whose contribution id equals the given one is terminated and removed; the
      // loop runs over a copy.
      IMSessionImpl[] sessions = (IMSessionImpl[])this.activeSessions.toArray(new IMSessionImpl[this.activeSessions.size()]);
      for (IMSessionImpl session : sessions)
      {
        Log.log(new Object[] { "InstantMessagingServiceVerizon: leaveIMSessionWithContributionID: sessionId =", session != null ? session.getSessionId() : null, " contributionID =", contributionId });
        if (contributionId.equals(session.getContributionId()))
        {
          session.terminate();
          this.activeSessions.remove(session);
        }
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    // History is marked with state 1 and "departed" even when no session matched or the loop
    // threw.
    this.historyService.updateGroupChatSessionState(contributionId, 1, "departed");
  }
  
  @Override
  public IMSession startGroupIMSession(String[] uris, String subject, String oldSessionId)
  {
    Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: startGroupIMSession: subject=", subject });
    // The local user is removed from the invitee list before the native start.
    String[] participants = filterOutMyselfUri(uris);
    IMSessionImpl session = nativeStartGroupIMSession(participants, subject, oldSessionId);
    // When the native start returns null, nothing is registered and null is returned.
    if (session != null)
    {
      Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: startGroupIMSession: ----- size: ", Integer.valueOf(participants.length) });
      for (String participant : participants) {
        Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: startGroupIMSession: uri=", participant });
      }
      Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: startGroupIMSession: ----- end" });
      // Initial participants are set before init, and oldSessionId is passed on as the session to
      // merge with.
      session.addInitialParticipants(participants);
      initSessionWithMergeGroupSession(session, false, subject, oldSessionId);
      Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: startGroupIMSession new sessionId: ", session.getSessionId(), " oldSessionId: ", oldSessionId });
    }
    return session;
  }
  
  @Override
  public IMSession rejoinGroupIMSession(String remoteSessionUri, String subject)
    throws OblafenException
  {
    Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: remoteSessionUri=", remoteSessionUri });
    // Always throws with code 10, whatever the arguments.
    throw new OblafenException(10, "This method should no longer be called!");
  }
  
  private synchronized void initSession(IMSessionImpl session, boolean isIncoming, String subject)
  {
    // Registers the session without checking for a duplicate and passes no merge id.
    session.init(this, this.historyService, getOblafenClient().getLocalUserUri(), isIncoming, subject, null);
    this.activeSessions.add(session);
  }
  
  private synchronized void initSessionWithMergeGroupSession(IMSessionImpl session, boolean isIncoming, String subject, String mergeOldSessionId)
  {
    // Same as initSession, but it passes the old session id for merging.
    session.init(this, this.historyService, getOblafenClient().getLocalUserUri(), isIncoming, subject, mergeOldSessionId);
    Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: initSessionWithMergeGroupSession  mergeOldSessionId: ", mergeOldSessionId, " currentSessionId: ", session.getSessionId() });
    this.activeSessions.add(session);
  }
  
  // Hands queued group messages to their session, restarting past group chats where needed.
  final void sendQueuedSessionMessages()
  {
    List entries = HistoryHandler.getFlaggedReceivedEntries(getOblafenClient().getContext().getContentResolver(), getOblafenClient().getLocalUserUri());
    if (entries != null)
    {
      for (HistoryEntry historyEntry : (List<HistoryEntry>)entries)
      {
        try
        {
          String sessionId = historyEntry.content2;
          // Entries without a session id in content2 are skipped.
          if (sessionId != null)
          {
            IMSessionImpl session = (IMSessionImpl)getSessionWithId(sessionId);
            // When no live session has the id, the group chat is restarted from its stored row and
            // participants, which can still yield null.
            if (session == null) {
              session = (IMSessionImpl)startPastGroupChatSession(sessionId);
            }
            if (session != null) {
              session.addPendingMessage(historyEntry);
            }
          }
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
        }
      }
    }
  }
  
  private IMSession startPastGroupChatSession(String sessionId)
  {
    Log.logMessage(new Object[] { "InstantMessagingServiceVerizon: startPastGroupChatSession: sessionId=", sessionId });
    String localUserUri = getOblafenClient().getLocalUserUri();
    GroupChatEntry groupChatEntry = HistoryHandler.getGroupChatEntryBySession(getContentResolver(), localUserUri, sessionId);
    List participants = HistoryHandler.getGroupParticipants(getContentResolver(), sessionId);
    // A restart needs a stored group chat row and at least one stored participant; otherwise null
    // is returned.
    if ((groupChatEntry != null) && (participants != null) && (participants.size() > 0))
    {
      String[] uris = new String[participants.size()];
      Iterator iterator = participants.iterator();
      int i = 0;
      while (iterator.hasNext())
      {
        uris[i] = ((GroupChatParticipantEntry)iterator.next()).uri;
        i++;
      }
      // The stored subject is reused and the old session id becomes the merge id, so three stored
      // participants produce a three-URI invite, minus the local user if it is among them.
      return startGroupIMSession(uris, groupChatEntry.subject, sessionId);
    }
    return null;
  }
}

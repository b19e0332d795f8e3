/*
 * Connects group chat requests from callers to a native layer reached through JNI, and mirrors the
 * results into the history database. Outgoing operations (create, send, add participants, accept,
 * reject, leave) call a native method and then write or update rows through HistoryServiceImpl and
 * HistoryHandler. The native layer calls back into the private on* methods, which update the
 * database first and then pass the event to each registered listener. The listener Vector and the
 * composing Hashtable, keyed by contribution ID, are shared by the public methods and the
 * callbacks. onInit must run before anything that writes history, because historyService is
 * assigned only there.
 */
package com.meldevo.oblafen.chat;

import android.text.TextUtils;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.utils.HashUtils;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsGroupChatParticipant;
import oblafen.chat.RcsGroupChatService;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * Provides RCS group chat service.
 * 
 * Uses JNI to call the native library.
 * 
 */
public class RcsGroupChatServiceImpl extends InternalService implements RcsGroupChatService {
	static {
		// Runs once when the class loads, so native setup is done before any constructor calls
		// nativeAttach.
		nativeInit();
	}

	/** the peer pointer, must be preserved */
	private long peer;

	/** listeners for service events */
	private final Vector listeners = new Vector(3);

	/**
	 * onChatMessageState acts only on CHAT_MESSAGE_SENT and CHAT_MESSAGE_ERROR; any other state
	 * value, including QUEUED and SENDING, makes it return early.
	 */
	private final static int CHAT_MESSAGE_QUEUED = 1;
	private final static int CHAT_MESSAGE_SENDING = 2;
	private final static int CHAT_MESSAGE_SENT = 3;
	private final static int CHAT_MESSAGE_ERROR = -1;

	/**
	 * Null until onInit runs, so sendMessage, rejectGroupChat, leaveGroupChat and every callback
	 * that writes history depend on onInit having been called first.
	 */
	private HistoryServiceImpl historyService;

	/** keeps the composing notification for the particular group chat */
	private final Hashtable composingNotifications = new Hashtable(20);

	/**
	 * nativeAttach gives the native layer this instance and the client, so it can invoke the
	 * private on* callbacks below; terminate undoes this with nativeDetach.
	 */
	public RcsGroupChatServiceImpl(final OblafenClientImpl oblafenClient) {
		super(oblafenClient);
		Log.logMessage("RcsGroupChatServiceVerizon: <init>");
		nativeAttach(this, oblafenClient);
	}

	/**
	 * Narrows the inherited client reference so the content resolver and local user URI lookups
	 * used throughout can be reached.
	 */
	private OblafenClientImpl getOblafenClient() {
		return (OblafenClientImpl) oblafenClient;
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public void onInit(final OblafenClient oblafenClient)
			throws OblafenException {
		// The cast gives access to addGroupChatEntry, updateGroupChatEntry and
		// updateGroupChatSessionState; it throws ClassCastException if "history" resolves to
		// another type, and OblafenException passes up to the caller.
		historyService = (HistoryServiceImpl) oblafenClient.getService("history");
	}

	/**
	 * Sign-in, sign-out and client connection changes need no work here; per-chat connectivity
	 * arrives separately through onConnectivityChange.
	 */
	@Override
	public void onSignIn() {

	}

	@Override
	public void onSignOut() {

	}

	@Override
	public void onConnectionStateChanged(final int connectionState) {

	}

	@Override
	public void terminate() {
		Log.logMessage("RcsGroupChatServiceVerizon: terminate");
		nativeDetach(this);
	}

	@Override
	public String getName() {
		return "groupchat";
	}

	/**
	 * The methods below are implemented natively; the instance methods work on contribution IDs
	 * that nativeCreateGroupChat returns or that the native layer passes into the on* callbacks.
	 */
	private native static boolean nativeInit();

	private native static void nativeAttach(Object instance, Object client);

	private native static void nativeDetach(Object instance);

	private native void nativeSetDisplayName(String uri, String displayName);

	private native String nativeCreateGroupChat(String[] initialParticipants,
			Map params);

	private native void nativeAcceptGroupChat(String contributionId);

	private native void nativeRejectGroupChat(String contributionId);

	private native String nativeSendMessage(String contributionId,
			String contentType, String content);

	private native void nativeAddParticipants(String contributionId,
			String[] participants);

	private native void nativeLeaveGroupChat(String contributionId);

	private native void nativeSendComposingNotification(String contributionId,
			boolean isComposing);

	private native RcsGroupChatInfo nativeGroupChatInfo(String contributionId);

	private native String[] nativeGetAllGroupChats();

	private native Uri[] nativeGetComposers(String contributionId,
			Uri composerId);

	private native String nativeSendDisplayedImdn(String contributionId, Uri key,
			String msgId);

	/**
	 * checks whether we are among uris and filters us out if so
	 * 
	 * @param uris
	 *            - the URI array
	 * @return URI array without our own URIs (if present)
	 */
	private String[] filterOutMyselfUri(String[] uris) {
		// A first pass only detects whether a local URI is present, so the usual case returns the
		// same array with no copy; a second pass copies every non-local URI. Example: ["a", "me",
		// "b"] with "me" local gives ["a", "b"]. A null or empty input is returned unchanged.
		boolean mySelfUriIsPresent = false;
		try {
			if (uris != null && uris.length > 0) {
				for (String uri : uris) {
					if (getOblafenClient().isLocalUserUri(uri)) {
						mySelfUriIsPresent = true;
						break;
					}
				}
				if (mySelfUriIsPresent) {
					Log.logMessage("RcsGroupChatServiceVerizon: filterOutMyselfUri: myself found, filtering out");
					// The initial capacity is only a hint; if several URIs match the local user,
					// the list just ends up shorter.
					final ArrayList validUris = new ArrayList(uris.length - 1);
					for (String uri : uris) {
						if (!getOblafenClient().isLocalUserUri(uri)) {
							validUris.add(uri);
						}
					}
					uris = (String[]) validUris
							.toArray(new String[validUris.size()]);
				}
			}
		} catch (final Exception e) {
			// If isLocalUserUri throws, uris has not been reassigned yet, so the caller receives
			// the input array unfiltered.
			e.printStackTrace();
		}
		return uris;
	}

	@Override
	public void addGroupChatListener(final RcsGroupChatListener listener) {
		// Vector.contains uses equals, so registering the same listener twice still gives one
		// notification per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeGroupChatListener(final RcsGroupChatListener listener) {
		listeners.remove(listener);
	}

	@Override
	public String createGroupChat(String[] initialParticipants,
			final String subject, final String contributionId) {
		Log.logMessage("RcsGroupChatServiceVerizon: createGroupChat: contributionId=",
						contributionId, ", subject=", subject);
		// Filtering comes before the native call and the database write, so the local user is
		// neither invited nor stored as a participant row.
		initialParticipants = filterOutMyselfUri(initialParticipants);
		// Each key is added only when its argument is non-null, so a missing subject or ID leaves
		// that key out of the map passed to the native layer.
		final HashMap params = new HashMap(3);
		if (subject != null) {
			params.put("Subject", subject);
		}
		if (contributionId != null) {
			params.put("ContributionId", contributionId);
		}
		if (initialParticipants != null) {
			Log.logMessage("RcsGroupChatServiceVerizon: createGroupChat: initialParticipants size: ", initialParticipants.length);
			for (String s : initialParticipants) {
				Log.logMessage("RcsGroupChatServiceVerizon: createGroupChat: participant: ", s);
			}
		}
		final String groupChatContribId = nativeCreateGroupChat(
				initialParticipants, params);
		// Rows are written only when the native layer returns an ID; on a null result nothing is
		// stored and null is returned to the caller.
		if (groupChatContribId != null) {
			createInitialDatabaseEntries(groupChatContribId, initialParticipants);
		}
		return groupChatContribId;
	}

	@Override
	public void setDisplayName(final String uri, final String displayName) {
		nativeSetDisplayName(uri, displayName);
	}

	@Override
	public String sendMessage(final String groupChatContribId,
			final String contentType, final String content) {
		Log.logMessage("RcsGroupChatServiceVerizon: sendMessage contribId=", groupChatContribId);
		final String msgId = nativeSendMessage(groupChatContribId, contentType,
				content);
		// determine the expected message status: if we are connected, we
		// expect the message to be sent ASAP
		final RcsGroupChatInfo groupChatInfo = getGroupChatInfo(groupChatContribId);
		int deliveryStatus;
		if (groupChatInfo != null
				&& groupChatInfo.connectivityState == 2) {
			deliveryStatus = 0;
		} else {
			deliveryStatus = 4096;
		}
		// add to db (considering no address - it's sending to group chat
		// session)
		Log.logMessage("RcsGroupChatServiceVerizon: sendMessage contribId=", groupChatContribId, ", extra=", deliveryStatus);
		final HistoryEntry entry = new HistoryEntry(content, HistoryEntry.TYPE_CHAT);
		entry.outgoing = true;
		// Group messages have no single remote party; content2 holds the contribution ID, which
		// ties the row to its chat just as incoming messages and status rows do.
		entry.remoteUri = null;
		entry.msgId = msgId;
		entry.extra = deliveryStatus;
		entry.content2 = groupChatContribId;
		// The native msgId stored here is the key that onChatMessageState and onChatImdnReceived
		// use to find this row through getHistoryEntry with TYPE_CHAT.
		historyService.addToHistory(null, entry);
		return msgId;
	}

	@Override
	public void addParticipants(final String contributionId, final String[] uris) {
		Log.logMessage("RcsGroupChatServiceVerizon: addParticipants contribId=", contributionId);
		// When filtering leaves no URIs, the method does nothing: no rows, no status messages and
		// no native call.
		final String[] uriToAdd = filterOutMyselfUri(uris);
		if (uriToAdd != null && uriToAdd.length > 0) {
			// checking for and adding group participant to history db
			GroupChatParticipantEntry entry = null;
			// The stored participants are loaded once, extended in memory, and written back in a
			// single replaceGroupParticipants call that replaces the whole set for this chat.
			ArrayList existingParticipants = HistoryHandler.getGroupParticipants(
					getOblafenClient().getContentResolver(), contributionId);
			if (existingParticipants == null) {
				existingParticipants = new ArrayList(5);
			}
			boolean newGroupParticipants = false;
			for (String uri : uriToAdd) {
				// The lookup also sees entries added earlier in this loop, so a URI repeated in
				// the input yields one participant row, while each repetition still adds its own
				// status message.
				entry = getParticipantEntry(existingParticipants, uri);
				if (entry == null) {
					// participant entry doesn't exist in db, so we create a new
					// one
					entry = new GroupChatParticipantEntry();
					entry.groupSessionId = contributionId;
					entry.uri = uri;
					existingParticipants.add(entry);
					newGroupParticipants = true;
				}
				// adding group status message to history for already existing
				// participants also
				addGroupStatusMessageToHistory(contributionId, uri, null,
						String.valueOf(1));
			}
			if (newGroupParticipants) {
				HistoryHandler.replaceGroupParticipants(
						getOblafenClient().getContentResolver(), contributionId,
						existingParticipants);
			}
			// Each URI goes in its own native call. The first three calls are each followed by a
			// 200 ms sleep and later ones are not, so five URIs block the caller for about 600 ms.
			// Database rows are written before these calls, so they exist even if a native add
			// throws. An exception affects only its own URI, and the loop continues with the rest.
			int counter = 0;
			for (final String uri : uriToAdd) {
				Log.logMessage("RcsGroupChatServiceVerizon: addParticipants contribId=", contributionId, ", uri=", uri);
				try {
					nativeAddParticipants(contributionId, new String[] { uri });
					if (counter < 3) {
						Thread.sleep(200);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
				counter++;
			}
		}
	}

	/**
	 * retrieves the group chat participant entry from the internal list for the
	 * passed URI
	 * 
	 * @param participantUri
	 *            - uri for which participant entry needs to be retrieved
	 * @return either participants entry that matches passed URI or null if no
	 *         matches were found
	 */
	private GroupChatParticipantEntry getParticipantEntry(final List participantEntries,
			final String participantUri) {
		// A linear scan comparing with equals; null list elements are skipped, and a null URI or a
		// null list returns null.
		if (participantUri != null) {
			if (participantEntries != null) {
				GroupChatParticipantEntry entry = null;
				for (Iterator it = participantEntries.iterator(); it.hasNext();) {
					entry = (GroupChatParticipantEntry) it.next();
					if (entry != null) {
						if (participantUri.equals(entry.uri)) {
							return entry;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * updates the participant name in database
	 * 
	 * @param groupChatContribId
	 *            - the group chat contribution ID
	 * @param uri
	 *            - the participant URI
	 * @param name
	 *            - the group chat participant display name
	 */
	private void updateParticipantDisplayName(final String groupChatContribId,
			final String uri, final String name) {
		// The count is only logged; a failure is swallowed, so onGroupMessage still stores the
		// message after a failed name update.
		int updatedCount = 0;
		try {
			updatedCount = HistoryHandler.updateParticipantName(
					getOblafenClient().getContentResolver(), groupChatContribId,
					uri, name);
			Log.logMessage("RcsGroupChatServiceVerizon: updateParticipantDisplayName: updatedCount=", updatedCount);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void acceptGroupChat(final String contributionId) {
		Log.logMessage("RcsGroupChatServiceVerizon: acceptGroupChat contribId=", contributionId);
		// No history change here; the chat rows are written by onNewGroupChat and, later, by
		// reCreateGroupChatEntryIfNecessary.
		nativeAcceptGroupChat(contributionId);
	}

	@Override
	public void rejectGroupChat(final String contributionId) {
		Log.logMessage("RcsGroupChatServiceVerizon: rejectGroupChat contribId=", contributionId);
		nativeRejectGroupChat(contributionId);
		// Same state update as leaveGroupChat: state 1 with reason "departed".
		// markSessionAsOngoing sets the state back to 0 if another message arrives for this chat.
		historyService.updateGroupChatSessionState(contributionId,
				1, "departed");
	}

	@Override
	public void leaveGroupChat(final String contributionId) {
		Log.logMessage("RcsGroupChatServiceVerizon: leaveGroupChat contribId=", contributionId);
		nativeLeaveGroupChat(contributionId);
		historyService.updateGroupChatSessionState(contributionId,
				1, "departed");
	}

	@Override
	public void leaveAllGroupChat() {
		Log.logMessage("RcsGroupChatServiceVerizon: leaveAllGroupChat");
		// Walks the chats the native layer reports; an exception while leaving one is logged and
		// the rest are still left.
		final String[] allGroupChats = getAllGroupChats();
		if (allGroupChats != null) {
			for (final String contributionId : allGroupChats) {
				try {
					leaveGroupChat(contributionId);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void sendComposingNotification(final String contributionId,
			final boolean isComposing) {
		Log.logMessage("RcsGroupChatServiceVerizon: sendComposingNotification contribId=", contributionId, ", isTyping=", isComposing);
		// Only the local user's typing state is sent; composing state from other users is kept
		// separately in composingNotifications by onComposing.
		nativeSendComposingNotification(contributionId, isComposing);
	}

	@Override
	public RcsGroupChatInfo getGroupChatInfo(final String groupChatContribId) {
		// Every call asks the native layer again and logs the result; null means the native layer
		// has no such chat, and callers such as sendMessage and reCreateGroupChatEntryIfNecessary
		// branch on that.
		final RcsGroupChatInfo groupChatInfo = nativeGroupChatInfo(groupChatContribId);
		if (groupChatInfo == null) {
			Log.logMessage("RcsGroupChatServiceVerizon: getGroupChatInfo contribId=", groupChatContribId, ", info=", groupChatInfo);
		} else {
			Log.logMessage("RcsGroupChatServiceVerizon: getGroupChatInfo contribId=", groupChatContribId, ", info is set, see below");
			groupChatInfo.debug();
		}
		return groupChatInfo;
	}

	@Override
	public String[] getAllGroupChats() {
		// Returns the native array as is, which may be null; leaveAllGroupChat checks for that.
		return nativeGetAllGroupChats();
	}

	private RcsGroupChatListener[] getListeners() {
		// Each dispatch loop works on a snapshot array, so a listener that adds or removes
		// listeners while being notified does not change the current loop.
		return (RcsGroupChatListener[]) listeners
				.toArray(new RcsGroupChatListener[listeners.size()]);
	}

	/**
	 * method that is used to create initial database entries for newly created
	 * group chat
	 * 
	 * @param groupChatContribId
	 *            - the group chat contribution ID
	 * @param participantUris
	 *            - the group chat participant uris
	 */
	private void createInitialDatabaseEntries(final String groupChatContribId,
			final String[] participantUris) {
		// Participant rows are written only when the chat row is newly created, so a second call
		// for a known chat (for example onNewGroupChat after createGroupChat with the same ID)
		// leaves the stored participants untouched.
		final boolean isNew = createInitialGroupChatEntries(groupChatContribId);
		Log.logMessage("RcsGroupChatServiceVerizon: createInitialDatabaseEntries: isNew=", isNew);
		if (isNew) {
			createInitialParticipantEntries(groupChatContribId, participantUris);
		}
	}

	/**
	 * if group chat entry is not yet created in db, create it upon providing
	 * session information
	 * 
	 * @param groupChatId
	 *            - the group chat contribution ID
	 * @return true if was created, false otherwise
	 */
	private boolean createInitialGroupChatEntries(final String groupChatId) {
		boolean isNew = false;
		// Whether the chat exists is checked by local user URI and session ID together.
		if (HistoryHandler.getGroupChatEntryBySession(
				getOblafenClient().getContentResolver(),
				getOblafenClient().getLocalUserUri(), groupChatId) == null) {
			final GroupChatEntry entry = new GroupChatEntry();
			// groupChatInfo is null if the native layer knows no such chat; the subject is then
			// left null.
			final RcsGroupChatInfo groupChatInfo = getGroupChatInfo(groupChatId);
			// The subject comes from native info when available; creationDate is the moment the
			// row is first written, not when the session started.
			entry.data1 = null;
			entry.data2 = null;
			entry.groupSessionId = groupChatId;
			entry.subject = groupChatInfo != null ? groupChatInfo.subject : null;
			entry.creationDate = System.currentTimeMillis();
			historyService.addGroupChatEntry(entry);
			isNew = true;
		}
		return isNew;
	}

	/**
	 * creates initial db entries for newly created group chat
	 */
	private void createInitialParticipantEntries(final String groupChatId,
			final String[] participants) {
		// Duplicates are removed by a list lookup, so ["a", "b", "a"] produces two rows.
		// replaceGroupParticipants overwrites any rows already stored for the chat, and a null or
		// empty array writes nothing.
		if (participants != null && participants.length > 0) {
			// checking for group participants and adding them to history db
			final ArrayList participantList = new ArrayList(participants.length);
			// just for current routine
			List tmpParticipantUris = new ArrayList(participants.length);
			GroupChatParticipantEntry tmpParticipant;
			for (final String uri : participants) {
				if (!tmpParticipantUris.contains(uri)) {
					tmpParticipantUris.add(uri);
					tmpParticipant = new GroupChatParticipantEntry();
					tmpParticipant.groupSessionId = groupChatId;
					tmpParticipant.uri = uri;
					participantList.add(tmpParticipant);
				}
			}
			HistoryHandler.replaceGroupParticipants(
					getOblafenClient().getContentResolver(), groupChatId,
					participantList);
		}
	}

	@Override
	public Uri[] getComposingNotifications(final String contributionId) {
		// Returns the array onComposing last stored for this chat, the same instance rather than a
		// copy, or null when nothing is stored or the entry was cleared.
		return (Uri[]) composingNotifications.get(contributionId);
	}

	public Uri[] getComposers(final String contributionId) {
		// Asks the native layer directly instead of reading the composingNotifications cache,
		// passing a Uri built from null as the second argument.
		return nativeGetComposers(contributionId, new Uri(null));
	}

	/**
	 * Database rows are written before listeners are told, so a listener can already read the chat
	 * and its participants; an exception from one listener is logged and the others still run.
	 */
	private void onNewGroupChat(final String groupChatContribId,
			final String inviterUri, final String[] participants, final int reason) {
		Log.logMessage("RcsGroupChatServiceVerizon: onNewGroupChat contribId=", groupChatContribId, " inviterUri=", inviterUri, 
						"participants=[", participants == null ? null : TextUtils.join(",", participants), "] origin=", reason);
		createInitialDatabaseEntries(groupChatContribId, participants);
		final RcsGroupChatListener[] listeners = getListeners();
		for (final RcsGroupChatListener listener : listeners) {
			try {
				listener.onNewGroupChat(groupChatContribId, inviterUri,
						participants, reason);
			} catch (final Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * do conversion to a string and pass up
	 */
	private void onGroupMessage(final String groupChatContribId,
			final String senderUri, final String senderDisplayName,
			final String contentType, final byte[] content,
			final String imdnMessageId, final int chatMessageFlag) {
		// The bytes are turned into text by readTextFromBytes using the content type, and the
		// String overload does the rest; a decoding exception is logged and the message dropped.
		try {
			Log.logMessage("RcsGroupChatServiceVerizon: onGroupMessage with bytes: contentType=", contentType);
			onGroupMessage(
					groupChatContribId,
					senderUri,
					senderDisplayName,
					contentType,
					OblafenClientImpl.readTextFromBytes(contentType, content),
					imdnMessageId, chatMessageFlag);
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	private void onGroupMessage(final String groupChatContribId,
			final String senderUri, final String senderDisplayName,
			final String contentType, final String content,
			final String imdnMessageId, final int chatMessageFlag) {
		try {
			Log.logMessage("RcsGroupChatServiceVerizon: onGroupMessage contribId=", groupChatContribId,
					" senderUri=", senderUri, " senderDisplayName=", senderDisplayName,
					" contentType=", contentType, " messageBody=", content, " imdnMsgId=", imdnMessageId, " flags=", chatMessageFlag);
			// A null body ends handling with no history row and no listener call.
			if (content == null) {
				return;
			}
			// A non-null normalized name first updates this sender's participant row, and is then
			// stored on the message and passed to listeners.
			final String senderDisplayNameNormalized = HashUtils
					.normalize(senderDisplayName);
			if (senderDisplayNameNormalized != null) {
				updateParticipantDisplayName(groupChatContribId, senderUri,
						senderDisplayNameNormalized);
			}
			// Matching is a case-insensitive substring test, so "Text/Plain; charset=UTF-8"
			// matches. Other types are dropped without a history row or listener call, and
			// listeners receive the lowercased type.
			final String lookupContentType = contentType.toLowerCase();
			if (lookupContentType.indexOf("text/plain") != -1) {
				// Carriage returns are removed, so "a\r\nb" becomes "a\nb", both in the stored row
				// and in what listeners receive.
				final String processedContent = content.replace(
						"\r", "");
				final HistoryEntry entry = new HistoryEntry(
						processedContent, HistoryEntry.TYPE_CHAT);
				entry.content2 = groupChatContribId;
				entry.outgoing = false;
				entry.remoteUri = senderUri;
				entry.remoteName = senderDisplayNameNormalized;
				entry.read = false; // making sure that incoming groupchat messages are
								// unread
				markSessionAsOngoing(groupChatContribId);
				historyService.addToHistory(senderUri, entry);
				reCreateGroupChatEntryIfNecessary(groupChatContribId);
				final RcsGroupChatListener[] listeners = getListeners();
				for (final RcsGroupChatListener listener : listeners) {
					try {
						listener.onGroupMessage(groupChatContribId, senderUri,
								senderDisplayNameNormalized, lookupContentType,
								processedContent, chatMessageFlag);
					} catch (final Throwable e) {
						e.printStackTrace();
					}
				}
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * marks the group chat session as an ongoing
	 * 
	 * @param groupChatContribId
	 *            - the group chat contribution ID
	 */
	private void markSessionAsOngoing(final String groupChatContribId) {
		// State 0 marks the chat as ongoing, while reject and leave store 1. The row is written
		// only when the state differs, and endReason is cleared at the same time.
		final GroupChatEntry entry = HistoryHandler
				.getGroupChatEntryBySession(getOblafenClient()
						.getContentResolver(), getOblafenClient()
						.getLocalUserUri(), groupChatContribId);
		if (entry != null) {
			if (entry.state != 0) {
				Log.logMessage("RcsGroupChatServiceVerizon: markSessionAsOngoing: marked session as ongoing");
				entry.state = 0;
				entry.endReason = null;
				historyService.updateGroupChatEntry(entry);
			}
		}
	}

	private void onParticipantChange(final String groupChatContribId,
			final String participantUri, final int participantChangeType,
			final int participantChangeReason) {
		Log.logMessage("RcsGroupChatServiceVerizon: onParticipantChange contribId=", groupChatContribId,
				" participantUri=", participantUri, " participantChangeType=", participantChangeType);
		// The participant row is looked up once, and each change type then decides whether to
		// insert or delete.
		final GroupChatParticipantEntry entry = HistoryHandler
				.getGroupParticipant(getOblafenClient().getContentResolver(),
						groupChatContribId, participantUri);
		// Type 1 deletes the row and adds status "5" only if a row existed, so a repeated leave
		// notice records one event. Type 0 inserts a row and adds status "2" only if none existed.
		// Type 2 inserts silently. Any other type changes nothing in the database.
		if (participantChangeType == 1) {
			Log.logMessage("RcsGroupChatServiceVerizon: onParticipantChange: participant has left, entry=", entry);
			if (entry != null) {
				HistoryHandler.deleteGroupParticipant(
						getOblafenClient().getContentResolver(),
						groupChatContribId, participantUri);
				addGroupStatusMessageToHistory(groupChatContribId,
						participantUri, null,
						String.valueOf(5));
			}
		} else if (participantChangeType == 0) {
			if (entry == null) {
				final GroupChatParticipantEntry participant = new GroupChatParticipantEntry();
				participant.groupSessionId = groupChatContribId;
				participant.uri = participantUri;
				HistoryHandler.insertGroupParticipant(
						getOblafenClient().getContentResolver(), participant);
				addGroupStatusMessageToHistory(groupChatContribId,
						participantUri, null,
						String.valueOf(2));
			}
		} else if (participantChangeType == 2) {
			if (entry == null) {
				final GroupChatParticipantEntry participant = new GroupChatParticipantEntry();
				participant.groupSessionId = groupChatContribId;
				participant.uri = participantUri;
				HistoryHandler.insertGroupParticipant(
						getOblafenClient().getContentResolver(), participant);
			}
		}
		// Listeners are notified for every change type, even when the database was not touched.
		final RcsGroupChatListener[] listeners = getListeners();
		for (final RcsGroupChatListener listener : listeners) {
			try {
				listener.onParticipantChange(groupChatContribId,
						participantUri, participantChangeType,
						participantChangeReason);
			} catch (final Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * adds a group status message to history for a group chat participant
	 * addition or removal
	 * 
	 * @param groupChatContribId
	 *            - the group chat contribution ID
	 * @param uri
	 *            - the URI of the session participant
	 * @param displayName
	 *            - the display name of the session participant
	 * @param status
	 *            - the group status itself
	 */
	private HistoryEntry addGroupStatusMessageToHistory(
			final String groupChatContribId, final String uri,
			final String displayName, final String status) {
		Log.logMessage("RcsGroupChatServiceVerizon: addGroupStatusMessageToHistory: sessionId=", groupChatContribId, 
						", remoteUri=", uri, ", status=", status);
		// The status string becomes the body of a TYPE_GROUP_EVENT row, with outgoing set and
		// extra 0. msgId comes from the clock, not from the native layer.
		final HistoryEntry entry = new HistoryEntry(status,
				HistoryEntry.TYPE_GROUP_EVENT);
		entry.outgoing = true;
		entry.msgId = String.valueOf(System.currentTimeMillis());
		entry.remoteName = displayName;
		entry.remoteUri = uri;
		entry.content2 = groupChatContribId;
		entry.content3 = null;
		entry.extra = 0;
		// The participant URI is passed as the history address, as in the incoming message path.
		historyService.addToHistory(uri, entry);
		return entry;
	}

	/**
	 * checks whether the group chat entry and participant entries were created
	 * and creates them if not
	 * 
	 * @param groupChatId
	 *            - the group chat contribution ID
	 */
	private void reCreateGroupChatEntryIfNecessary(final String groupChatId) {
		Log.logMessage("RcsGroupChatServiceVerizon: reCreateGroupChatEntryIfNecessary: contribId=", groupChatId);
		try {
			// Rows are rebuilt only when the native layer still knows the chat. Participant URIs
			// are copied out of the info so createInitialParticipantEntries can deduplicate and
			// store them, and only when the chat row itself was just created.
			RcsGroupChatInfo groupChatInfo = getGroupChatInfo(groupChatId);
			if (groupChatInfo != null) {
				boolean isNew = createInitialGroupChatEntries(groupChatId);
				Log.logMessage("RcsGroupChatServiceVerizon: onConnectivityChange: isNew=", isNew);
				if (isNew) {
					final List participants = groupChatInfo.getParticipants();
					if (participants != null && participants.size() > 0) {
						final String[] tmpParticipants = new String[participants
								.size()];
						int i = 0;
						for (final Iterator it = participants.iterator(); it
								.hasNext();) {
							final RcsGroupChatParticipant participant = (RcsGroupChatParticipant) it
									.next();
							tmpParticipants[i++] = participant.uri;
						}
						createInitialParticipantEntries(groupChatId,
								tmpParticipants);
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void onFirstNotify(final String groupChatContribId,
			final RcsGroupChatParticipant[] participants) {
		try {
			// Only logs the participants; no history change and no listener call. Any exception,
			// including one from a null array, is caught here.
			Log.logMessage("RcsGroupChatServiceVerizon: onFirstNotify: contribId=", groupChatContribId,
							", participants=", participants.length);
			for (final RcsGroupChatParticipant participant : participants) {
				Log.logMessage("RcsGroupChatServiceVerizon: onFirstNotify: uri=" + participant.uri
						+ ", connectivity_state=" + participant.connectivityState);
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	private void onConnectivityChange(final String groupChatContribId,
			final int connectivityState) {
		Log.logMessage("RcsGroupChatServiceVerizon: onConnectivityChange contribId=", groupChatContribId, " connectivity=", connectivityState);
		try {
			// State 2, the same value sendMessage treats as connected, makes missing chat rows get
			// rebuilt before listeners are told.
			if (connectivityState == 2) {
				reCreateGroupChatEntryIfNecessary(groupChatContribId);
			}
			final RcsGroupChatListener[] listeners = getListeners();
			for (final RcsGroupChatListener listener : listeners) {
				try {
					listener.onConnectivityChange(groupChatContribId,
							connectivityState);
				} catch (final Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		Log.logMessage("RcsGroupChatServiceVerizon: onConnectivityChange: done");
	}

	private void onComposing(final String groupChatContribId,
			final String[] composers, final String[] displayNames) {
		Log.logMessage("RcsGroupChatServiceVerizon: onComposing=", groupChatContribId, 
				" composers=[", composers == null ? null : TextUtils.join(",", composers),
				"], displayNames=[", displayNames == null ? null : TextUtils.join(",", displayNames), "]");
		// Display names are paired with composers by index, and an empty name becomes null.
		// Example: composers ["a", "b"] with names ["Ann", ""] store Uri("a", "Ann") and Uri("b",
		// null). A null or empty composers array removes the chat's entry instead. Listeners
		// receive only the raw composers array.
		if (composers != null && composers.length != 0) {
			final Uri[] data = new Uri[composers.length];
			int i = 0;
			for (final String composer : composers) {
				String displayName = null;
				if (displayNames != null && i < composers.length) {
					displayName = displayNames[i];
					if ("".equals(displayName)) {
						displayName = null;
					}
				}
				data[i] = new Uri(composer, displayName);
				i++;
			}
			composingNotifications.put(groupChatContribId, data);
		} else {
			composingNotifications.remove(groupChatContribId);
		}
		final RcsGroupChatListener[] listeners = getListeners();
		for (final RcsGroupChatListener listener : listeners) {
			try {
				listener.onComposing(groupChatContribId, composers);
			} catch (final Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void onChatMessageState(final String contributionId,
			final String messageId, final int chatState) {
		Log.logMessage("RcsGroupChatServiceVerizon: onChatMessageState contribId=", contributionId, " messageId=", messageId,
						" state=", chatState);
		// only sent and error states are handled
		final boolean isSuccessful;
		if (chatState == CHAT_MESSAGE_SENT) {
			isSuccessful = true;
		} else if (chatState == CHAT_MESSAGE_ERROR) {
			isSuccessful = false;
		} else {
			return;
		}
		// A null or empty messageId means no database update and no listener call.
		if (messageId != null && messageId.length() > 0) {
			final HistoryEntry historyEntry = historyService.getHistoryEntry(
					HistoryEntry.TYPE_CHAT, messageId);
			// Chat rows are looked up first. If there is none, a location row is tried, which
			// stores 2 on success and 1 on failure; chat rows store 0 and 2. Example: sendMessage
			// stored 4096, a SENT callback sets 0 and writes the row, and a second SENT finds 0
			// already and skips the write.
			if (historyEntry == null) {
				// checking whether We have a location share message and update
				// it's status
				final HistoryEntry locationEntry = historyService.getHistoryEntry(
						HistoryEntry.TYPE_LOCATION, messageId);
				if (locationEntry != null) {
					locationEntry.extra = isSuccessful ? 2 : 1;
					Log.logMessage("onChatMessageState: location share entry updated: ", Boolean.valueOf(historyService.updateHistoryEntry(locationEntry)));
				}
			} else {
				final int previousDeliveryStatus = historyEntry.extra;
				historyEntry.extra = isSuccessful ? 0 : 2;
				if (previousDeliveryStatus != historyEntry.extra) {
					Log.logMessage("onChatMessageState: entry updated: ", Boolean.valueOf(historyService.updateHistoryEntry(historyEntry)));
				}
			}
			// Listeners are told even when no row matched, and a failure is always reported with
			// reason 0.
			final RcsGroupChatListener[] listeners = getListeners();
			for (final RcsGroupChatListener listener : listeners) {
				try {
					if (isSuccessful) {
						listener.onChatMessageSucceeded(contributionId,
								messageId);
					} else {
						listener.onChatMessageFailed(contributionId, messageId,
								0);
					}
				} catch (final Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void onChatImdnReceived(final String contributionId,
			final String messageId, final String participantUri,
			final int disposition) {
		try {
			Log.logMessage("RcsGroupChatServiceVerizon: onChatImdnReceived contribId=", contributionId, " messageId=", messageId,
					", remoteUri=", participantUri, ", disposition=", disposition);
			// When no chat row has this ID, the file transfer entry whose content matches the
			// messageId for the local user is tried instead.
			HistoryEntry entry = historyService.getHistoryEntry(
					HistoryEntry.TYPE_CHAT, messageId);
			if (entry == null) {
				entry = HistoryHandler.getTransferEntryByContent(getOblafenClient()
							.getContentResolver(), messageId, getOblafenClient().getLocalUserUri());
			}
			if (entry == null) {
				Log.logMessage("RcsGroupChatServiceVerizon: onChatImdnReceived: entry not found");
			} else if (entry.type == HistoryEntry.TYPE_FILE_TRANSFER) {
				// handling file transfer
				if (disposition == 1) {
					if (participantUri != null) {
						if ("resumable".equals(entry.content6)) {
							entry.content6 = null;
						}
						if (entry.content6 == null) {
							entry.content6 = participantUri;
						} else if (!entry.content6.contains(participantUri)) {
							entry.content6 += ',' + participantUri;
						}
						Log.logMessage("RcsGroupChatServiceVerizon: onChatImdnReceived: update FT entry to content6=",
								entry.content6);
						Log.logMessage("RcsGroupChatServiceVerizon: onChatImdnReceived: isUpdated=",
								Boolean.valueOf(historyService.updateHistoryEntry(entry)));
					}
				}
			} else {
				// An entry whose extra is 1 changes only to 128; any other extra takes the new
				// disposition. Example: extra 0 with disposition 1 becomes 1, then disposition 128
				// makes it 128, while extra 1 with disposition 2 stays 1.
				if (entry.extra == 1) {
					if (disposition == 128) {
						entry.extra = 128;
					}
				} else {
					entry.extra = disposition;
				}
				// Disposition 1 also adds the participant to the comma-separated list in content3,
				// once per URI.
				if (disposition == 1) {
					if (participantUri != null) {
						if (entry.content3 == null) {
							entry.content3 = participantUri;
						} else if (!entry.content3.contains(participantUri)) {
							entry.content3 += ',' + participantUri;
						}
						Log.logMessage("RcsGroupChatServiceVerizon: onChatImdnReceived: content3=", entry.content3);
					}
				}
				// Chat rows are written back on every report, even when neither extra nor content3
				// changed.
				Log.logMessage("RcsGroupChatServiceVerizon: onChatImdnReceived: isUpdated=",
						Boolean.valueOf(historyService.updateHistoryEntry(entry)));
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}
}

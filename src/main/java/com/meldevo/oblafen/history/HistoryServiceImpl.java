/*
 * Records incoming and outgoing communication events as rows in content-provider tables owned by
 * the local user, and tells registered HistoryListeners about them. Incoming messages reach the
 * service through two inner listeners that onInit registers with the "im" and "chat" services, so
 * onInit must run before any message is recorded. Each listener builds a HistoryEntry and passes
 * it to addToHistory, which inserts the row, asks every HistoryListener whether the entry should
 * count as read, and writes the read flag back if that vote changed it. Most query, delete and
 * mark methods forward to HistoryHandler with the content resolver and the local user URI. The
 * listener list is the only in-memory state, guarded by the instance monitor and copied before
 * each dispatch.
 */
package com.meldevo.oblafen.history;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientAbstract;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.chat.RcsMessagingService;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.CallLogAddressBookWriter;
import oblafen.history.ChatHistoryContract;
import oblafen.history.GroupChatContract;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.history.HistoryListener;
import oblafen.history.HistoryService;
import oblafen.history.ThumbnailsContract;
import oblafen.history.ThumbnailsEntry;
import oblafen.im.IMListener;
import oblafen.im.IMManager;
import oblafen.im.IMParticipant;
import oblafen.im.IMSessionListener;
import oblafen.voicemail.Videocast;
import oblafen.voicemail.VoicemailService;

public class HistoryServiceImpl extends InternalService implements HistoryService
{

	/**
	 * Registered history listeners in insertion order; addListener keeps it free of duplicates, so
	 * each listener hears each event once.
	 */
	private final ArrayList historyListeners = new ArrayList(3);
	/**
	 * One ChatListener instance is registered with both the "im" and the "chat" services, so
	 * messages from either source take the same path into addToHistory.
	 */
	private final ChatListener chatListener = new ChatListener(this);
	private final ChatSessionListener chatSessionListener = new ChatSessionListener(this);

	public HistoryServiceImpl(OblafenClient client) {
		super(client);
	}

	public String getName() {
		return "history";
	}

	/**
	 * Registers the inner listeners; the casts throw ClassCastException if a named service is not
	 * of the expected type, which aborts initialisation.
	 */
	public void onInit(OblafenClient ctx)	throws OblafenException {
		IMManager imSrv = (IMManager)ctx.getService("im");

		imSrv.addInstantMessageListener(chatListener);
		imSrv.addSessionListener(chatSessionListener);
		RcsMessagingService chatSrv = (RcsMessagingService)ctx.getService("chat");
		chatSrv.addInstantMessageListener(chatListener);
	}

	public void terminate() {
	}

	public void onSignIn() {
	}

	public void onConnectionStateChanged(int state) {
	}

	public void onSignOut() {
	}

	public void onProvisioned() {
	}

	/**
	 * Duplicate detection uses the list's equals check, so registering the same listener twice has
	 * no further effect.
	 */
	public synchronized void addListener(HistoryListener hl) {
		if (!historyListeners.contains(hl)) historyListeners.add(hl);
	}

	public synchronized void removeListener(HistoryListener hl) {
		historyListeners.remove(hl);
	}

	/**
	 * Returns a copy, so a listener that adds or removes listeners during a callback does not
	 * disturb the loop that is dispatching to it.
	 */
	private synchronized HistoryListener[] getListeners() {
		return (HistoryListener[])historyListeners.toArray(new HistoryListener[historyListeners.size()]);
	}

	/**
	 * Returns -1 when native call logging is disabled in the stack config or the native insert
	 * reports a negative id. On success, the native call-log id becomes the entry's msgId (for
	 * example 57 becomes "57"), a broadcast carries the writer's normalized number, and the entry
	 * is then added to local history, whose row id is returned.
	 */
	public synchronized long saveCallLogToNativeAdressBook(HistoryEntry hsr) {
		long rowId = -1L;
		if(!oblafenClient.getStackConfig().nativeCallLogDisabled) {
			CallLogAddressBookWriter clhw = new CallLogAddressBookWriter(oblafenClient,hsr);
			long callLogId = clhw.insertCallLog(oblafenClient.getContext());
			if(callLogId >= 0l) {
				hsr.msgId = String.valueOf(callLogId);
				Intent intent = new Intent();
				intent.setAction("com.oblafen.service.ACTION_NEW_CALL_HISTORY_ADDED");
				intent.putExtra("normalizedNumber", clhw.number);
				oblafenClient.getContext().sendBroadcast(intent);
				rowId = addToHistory(hsr.remoteUri, hsr);
			}
		}
		return rowId;
	}
	
	
	/**
	 * The caller's remote URI overwrites hsr.remoteUri before the insert. The insert runs before
	 * listeners are called, so hsr.id already holds the new row id when they see the entry.
	 */
	public synchronized long addToHistory(String remote, HistoryEntry hsr) {		
		String owner = this.oblafenClient.getLocalUserUri();
		ContentResolver resolver = this.oblafenClient.getContext().getContentResolver();
		hsr.remoteUri = remote;
		addChatEntry(resolver,owner,remote,hsr);
		
		HistoryListener[] hls = getListeners();
		// The read state starts from the entry's own flag and can only be raised by the listener
		// votes. An already-read entry therefore never becomes unread here.
		boolean globallyRead = hsr.read;
		for (HistoryListener i : hls) {
			try {
				// The non-short-circuit | makes sure every listener is called even after one has
				// voted read. A listener that throws is logged and its vote is ignored, and the
				// remaining listeners still run.
				globallyRead = i.onNewHistoryEntry(hsr) | globallyRead;
			}catch(Throwable t) {
				Log.logException(t,new String[]{"HistoryServiceVerizon: addToHistory: EXCEPTION IN LISTENER"});
			}
		}
		
		// Example: an unread entry where the listeners return false and then true ends with
		// globallyRead true, so the row and hsr.read are both updated. If no listener votes read,
		// the provider is not touched again.
		if ( globallyRead != hsr.read ) {
			markAsRead(hsr,globallyRead);
		}		
		return hsr.id;
	}
	
	/**
	 * Inserts through the client's resolver and returns the row id that the insert assigned to
	 * entry.id. No listener is notified.
	 */
	public long addGroupChatEntry(GroupChatEntry entry) {
		addGroupChatEntry(this.oblafenClient.getContentResolver(),this.oblafenClient.getLocalUserUri(),entry);		
		return entry.id;		
	}
	
	public long addThumbnailsEntry(ThumbnailsEntry entry) {
		
		//before adding a new entry, cleanup any old entries if there are any
		HistoryHandler.cleanupThumbnails(this.oblafenClient.getContentResolver());
		
		addThumbnailsEntry(this.oblafenClient.getContentResolver(),entry);
		
		// entry.id was set by the private insert helper from the URI the provider returned.
		return entry.id;
	}
	
	/**
	 * Forwards to HistoryHandler.clearExtraFlags and returns the count it reports.
	 */
	public int markAllOnGoingFileTransferFail(){
		return HistoryHandler.clearExtraFlags(this.oblafenClient.getContext().getContentResolver());
	}
	
	public HistoryEntry getParitalFileTransferHistoryFromMessageId(String messageId){
		return HistoryHandler.getFileEntryByMsgId(this.oblafenClient.getContext().getContentResolver(), messageId);
	}
	
	/**
	 * Copies the entry's fields into chat-history columns, with the local user as owner, and
	 * inserts one row.
	 */
	private long addChatEntry(ContentResolver cr, String owner, String remote,HistoryEntry entry) {
		ContentValues cv = new ContentValues();
		cv.put("owner", owner);
		cv.put("remote_uri", remote);
		cv.put("remote_name", entry.remoteName);
		cv.put("type", entry.type);
		cv.put("direction", entry.outgoing);
		cv.put("sns", entry.sharedNetwork);
		cv.put("content", entry.content);
		cv.put("content2", entry.content2);
		cv.put("content3", entry.content3);
		cv.put("content4", entry.content4);
		cv.put("content5", entry.content5);
		cv.put("content6", entry.content6);
		cv.put("msgid", entry.msgId);
		cv.put("date", entry.timestamp);

		
		// Only the stored column gets the junk bit; entry.extra in memory keeps its old value.
		// Example: extra 3 on an incoming junk entry is stored as 0x403, while an outgoing junk
		// entry is stored unchanged.
		int extraWithJunkFlag = entry.extra;
		if (entry.junk)
		{
			if (!entry.outgoing)
			{
				extraWithJunkFlag |= 0x400;
				entry.read = true; // Force "junk" messages to be read
			}
		}		
		// This put must follow the junk check, because the check can force entry.read to true just
		// above.
		cv.put("read", entry.read);
		Log.logMessage("ChatHistoryDataHelper: addChatEntry: extra ",String.valueOf(entry.extra)," => ",String.valueOf(extraWithJunkFlag));
		cv.put("extra", extraWithJunkFlag);
		// The new row id is the last path segment of the URI that the insert returns. Writing it
		// into entry.id lets callers and listeners refer to the stored row.
		entry.id = ContentUris.parseId(cr.insert(ChatHistoryContract.CONTENT_URI, cv));
		Log.logMessage("ChatHistoryDataHelper: addChatEntry: rowId=",entry.id);
		return entry.id;
	}
	
	/**
	 * Same insert pattern as addChatEntry, but for the group-chat table, with no junk or read
	 * handling.
	 */
	private long addGroupChatEntry(ContentResolver cr, String owner, GroupChatEntry entry) {
		ContentValues cv = new ContentValues();
		cv.put("owner", owner);
		cv.put("remote_uri", entry.remoteUri);
		cv.put("remote_name", entry.remoteName);
		cv.put("group_session_id", entry.groupSessionId);
		cv.put("subject", entry.subject);
		cv.put("state", entry.state);
		cv.put("end_reason", entry.endReason);
		cv.put("creation_date", entry.creationDate);
		cv.put("data1", entry.data1);
		cv.put("data2", entry.data2);
		cv.put("data3", entry.data3);
		entry.id = ContentUris.parseId(cr.insert(GroupChatContract.CONTENT_URI, cv));
		Log.logMessage("ChatHistoryDataHelper: addGroupChatEntry: rowId=",entry.id);
		return entry.id;
	}
	
	/**
	 * Inserts one thumbnail row keyed by session id and stores the resulting row id in entry.id.
	 */
	private long addThumbnailsEntry(ContentResolver cr,ThumbnailsEntry entry) {
		ContentValues cv = new ContentValues();
		cv.put("session_id", entry.sessionId);
		cv.put("type", entry.type);
		cv.put("data", entry.data);
		cv.put("data1", entry.data1);
		cv.put("data2", entry.data2);
		cv.put("data3", entry.data3);
		entry.id = ContentUris.parseId(cr.insert(ThumbnailsContract.CONTENT_URI, cv));
		Log.logMessage("ChatHistoryDataHelper: addThumbnailsEntry: rowId=",entry.id," data = ",entry.data);
		return entry.id;
	}
	
	@Deprecated
	public void deleteHistory(String remoteUri) {
		// Deletes only conversation entries tied to both the remote URI and the local user as
		// owner.
		HistoryHandler.deleteConversationEntries(this.oblafenClient.getContext().getContentResolver(),
						remoteUri,this.oblafenClient.getLocalUserUri());
	}

	public int deleteEntry(HistoryEntry hsr) {
		// Entries that were never stored (null or a non-positive id) return 0 without calling the
		// provider. Otherwise the count comes from HistoryHandler.deleteById.
		if (hsr == null || hsr.id <= 0) return 0;
		return HistoryHandler.deleteById(this.oblafenClient.getContentResolver(),
				hsr.id,this.oblafenClient.getLocalUserUri());
	}

	@Deprecated
	public ArrayList getAllHistory() {
		// The deprecated readers below each pass the resolver and the local user URI to a
		// HistoryHandler query and return its result unchanged.
		return HistoryHandler.getAllEntries(this.oblafenClient.getContext().getContentResolver(),
						this.oblafenClient.getLocalUserUri());
	}

	@Deprecated
	public List getAllHistory(String remoteUri) {
		return HistoryHandler.getEntriesByUri(this.oblafenClient.getContext().getContentResolver(),
						remoteUri,this.oblafenClient.getLocalUserUri());
	}

	@Deprecated
	public List getAllHistory(String remoteUri, int mediaType) {
		return HistoryHandler.getEntriesByUriAndType(this.oblafenClient.getContext().getContentResolver(),
							remoteUri,mediaType,this.oblafenClient.getLocalUserUri());
	}

	@Deprecated
	public List getCallHistory() {
		return HistoryHandler.getRecentEntries(this.oblafenClient.getContext().getContentResolver(),
							this.oblafenClient.getLocalUserUri());
	}

	@Deprecated
	public List getHistoryPreview() {
		return HistoryHandler.getSentEntries(this.oblafenClient.getContext().getContentResolver(),
							this.oblafenClient.getLocalUserUri());
	}

	@Deprecated
	public HistoryEntry getHistoryEntry(long entryId) {
		return HistoryHandler.getEntryById(this.oblafenClient.getContext().getContentResolver(),
							entryId,this.oblafenClient.getLocalUserUri());
	}

	public int getMissedCallCount() {
		ContentResolver cr = this.oblafenClient.getContext().getContentResolver();
		String localUri = this.oblafenClient.getLocalUserUri();
		// The missed-call count is the number of unread received entries as counted by
		// HistoryHandler for this owner.
		return HistoryHandler.countUnreadReceived(
						cr,this.oblafenClient.getLocalUserUri());
	}

	/**
	 * Keeps the remote URI of each preview entry younger than period milliseconds, in preview
	 * order and without de-duplication. Example: at now 10000 with period 5000, an entry at 4000
	 * (age 6000) is dropped and one at 6000 (age 4000) is kept. Timestamps ahead of the clock give
	 * a negative age and are always kept.
	 */
	public List getRecentConversations(long period) {
	    List results = getHistoryPreview();
		ArrayList recentConv = new ArrayList();
		long currentTS = System.currentTimeMillis();
		for (Iterator it = results.iterator(); it.hasNext();) {
			HistoryEntry hsr = (HistoryEntry)it.next();
			if (currentTS - hsr.timestamp < period)
				recentConv.add(hsr.remoteUri);
		}
		return recentConv;
	}

	public int getUnreadMsgsCount() {
		ContentResolver cr = this.oblafenClient.getContext().getContentResolver();
		String localUri = this.oblafenClient.getLocalUserUri();
		// Counts unread messages across all conversations of the local user.
		int count = HistoryHandler.countUnreadMessages(cr,localUri);
		
		Log.logMessage("HistoryServiceImp: getUnreadMsgsCount : count",count);
		return count;
	}

	public int getUnreadMsgsCount(String remoteUri) {
		Log.logMessage(
			new Object[] { "HistoryServiceVerizon: getUsersWithUnreadMsgs: remoteUri :", remoteUri });
		// Narrows the unread count to a single remote URI for the local user.
		return HistoryHandler.countUnreadFrom(
							this.oblafenClient.getContext().getContentResolver(),remoteUri,
							oblafenClient.getLocalUserUri());
	}

	public List getUsersWithUnreadMsgs() {
		return HistoryHandler.getUnreadUris(this
				.oblafenClient.getContext().getContentResolver(),
				oblafenClient.getLocalUserUri());
	}

	public void markAllMsgsAsRead(String remoteUri) {
		// Marks every entry of one conversation as read in the provider. Listeners get no event.
		HistoryHandler.markConversationRead(this
				.oblafenClient.getContext().getContentResolver(), remoteUri,
				oblafenClient.getLocalUserUri());
	}

	public boolean markAsMissed(long historyId, boolean missed) {
		// Forwards the missed flag to HistoryHandler.markReadWithExtra and returns its result. No
		// listener event is fired.
		return HistoryHandler.markReadWithExtra(
				this.oblafenClient.getContext().getContentResolver(), historyId,
				missed);
	}

	/**
	 * A null entry is ignored. The provider is updated first and then the in-memory flag, which
	 * changes even when the id is -1 and the provider write is skipped.
	 */
	public void markAsRead(HistoryEntry hsr, boolean isRead) {
		if (hsr != null) {
			markAsRead(hsr.id,isRead);
			hsr.read = isRead;
		}
	}

	public void markAsRead(long historyId, boolean isRead) {
		// Only -1 is treated as "not stored"; other negative ids are still sent to the provider.
		if (historyId != -1)
			HistoryHandler.markAsRead(
					this.oblafenClient.getContext().getContentResolver(),
					historyId, isRead);
	}

	public boolean updateHistoryEntry(HistoryEntry hsr) {
		// A negative id returns false with no provider call, while id 0 is passed through.
		// Listeners are told only when HistoryHandler reports success.
		if(hsr.id < 0) return false;
		ContentResolver cr = this.oblafenClient.getContext().getContentResolver();
		boolean success = HistoryHandler.updateEntry(cr,
				hsr);
		if (success)
			fireHistoryEntryUpdatedEvent(hsr);
		return success;
	}

	/**
	 * An exception from one listener is printed, and the rest of the listeners are still notified.
	 */
	private void fireHistoryEntryUpdatedEvent(HistoryEntry entry) {
		HistoryListener[] listeners = getListeners();
		for (HistoryListener listener : listeners) {
			try {
				listener.onHistoryEntryUpdated(entry);
			} catch (Throwable tw) {
				tw.printStackTrace();
			}
		}
	}
	
	/**
	 * Mirrors fireHistoryEntryUpdatedEvent for group-chat entries, with the same per-listener
	 * exception handling.
	 */
	private void fireGroupChatEntryUpdatedEvent(GroupChatEntry entry) {
		HistoryListener[] listeners = getListeners();
		for (HistoryListener listener : listeners) {
			try {
				listener.onGroupChatEntryUpdated(entry);
			} catch (Throwable tw) {
				tw.printStackTrace();
			}
		}
	}

	public void addIncomingMessageEntryToHistory(String mediaId, HistoryEntry entry) {
	}

	/**
	 * Case-sensitive substring match, checked in the order facebook, google, twitter, sms, where
	 * the first hit wins. For example, "facebook-sms" maps to 0, and null or no match maps to -1.
	 */
	public static final int getSns(String snasService) {
		int sns = -1;
		if (snasService != null) {
			if (snasService.indexOf("facebook") > -1) {
				sns = 0;
			} else if (snasService.indexOf("google") > -1) {
				sns = 1;
			}else if (snasService.indexOf("twitter") > -1) {
				sns = 2;
			} else if (snasService.indexOf("sms") > -1) {
				sns = -10;
			}
		}
		return sns;
	}
	
	// Chat feature	
	public List getRecents() {
		return HistoryHandler.getRecentUris(this
				.oblafenClient.getContext().getContentResolver(), oblafenClient.getLocalUserUri());
	}
	
	public ArrayList getAllGroupHistory(String sessionId) {
		return HistoryHandler.getEntriesBySession(this.oblafenClient.getContext().getContentResolver(),sessionId,oblafenClient.getLocalUserUri());
	}
	
	public List getGroupHistoryPreview() {
		return HistoryHandler.getGroupHistoryPreviews(this.oblafenClient.getContext().getContentResolver(),this.oblafenClient.getLocalUserUri());
	}
	
	public HistoryEntry getHistoryEntry(int type, String msgId) {
		// Looks up one entry by media type and message id within the local user's history.
		return HistoryHandler.getEntryByTypeAndMsgId(this.oblafenClient.getContext().getContentResolver(), type, msgId, oblafenClient.getLocalUserUri());
	}
	
	/**
	 * The type is always forced to location. With a null location, the entry keeps its own remote
	 * URI, content and msgId. A missing or empty remote URI on the location falls back to the
	 * local user's URI.
	 */
	public void addLocationToHistory(LocationShareInfo location,HistoryEntry hsr) {
		hsr.type = HistoryEntry.TYPE_LOCATION;
		if ( location != null ) {
			hsr.remoteUri = location.remoteUri;
			if (hsr.remoteUri == null || hsr.remoteUri.length() == 0) {
				hsr.remoteUri = this.oblafenClient.getLocalUserUri();
			}
			hsr.content = location.toString();
			hsr.msgId = location.shareId;
		}
		// The display name is cleared and the timestamp set to now. Incoming entries are forced
		// unread, while outgoing ones keep the read flag the caller gave, before normal insertion
		// and listener voting.
		hsr.remoteName = null;
		hsr.timestamp = System.currentTimeMillis();
		if (!hsr.outgoing)
			hsr.read = false;

		addToHistory(hsr.remoteUri, hsr);
	}
	
	public boolean updateGroupChatEntry(GroupChatEntry entry) {
		// Listeners hear about the entry only when HistoryHandler reports the update succeeded.
		boolean success = HistoryHandler.updateGroupChatEntry(this.oblafenClient.getContentResolver(),entry);					
		if (success) fireGroupChatEntryUpdatedEvent(entry);		
		return success;
	}
	
	/**
	 * A null session id updates nothing and returns false. The update touches every row with that
	 * group_session_id, and a single event fires with the entry re-read after the update, so
	 * listeners see the new state and end reason.
	 */
	public boolean updateGroupChatSessionState(String sessionId,int status,String reason) { 
		ContentResolver contentResolver = this.oblafenClient.getContentResolver();
		int updatedRows = 0;
		if (sessionId != null) {
			ContentValues values = new ContentValues();
			values.put("state", status);
			values.put("end_reason", reason);
			String[] arguments = new String[] { sessionId };
			updatedRows = contentResolver.update(GroupChatContract.CONTENT_URI, values,
					"group_session_id=?", arguments);
		}
		Log.logMessage("HistoryServiceVerizon: markGroupChatSessionAsDeparted: updatedRows=", Integer.valueOf(updatedRows));
		boolean success = (updatedRows > 0);
		if (success) fireGroupChatEntryUpdatedEvent(HistoryHandler.getGroupChatEntryBySession(contentResolver, this.oblafenClient.getLocalUserUri(),
				sessionId));
		return success;
	}
	
	/**
	 * A null session id returns false without a provider call. The update rewrites type and data
	 * on every row for that session, and session_id is set to the same value it is matched on.
	 */
	public boolean updateThumbnails(String sessionId, int type, byte[] data) { 
		ContentResolver contentResolver = this.oblafenClient.getContentResolver();
		int updatedRows = 0;
		if (sessionId != null) {
			ContentValues values = new ContentValues();
			values.put("session_id", sessionId);
			values.put("type", type);	
			values.put("data", data);
			String[] arguments = new String[] { sessionId };
			updatedRows = contentResolver.update(ThumbnailsContract.CONTENT_URI, values,
					"session_id=?", arguments);
		}
		Log.logMessage("HistoryServiceVerizon: updateThumbnails: updatedRows=", Integer.valueOf(updatedRows));
		boolean success = (updatedRows > 0);
		if (success) HistoryHandler.getThumbnailBySession(contentResolver, sessionId);						
		return success;
	}

	/**
	 * Handles incoming instant messages
	 */
	private class ChatListener implements IMListener {
		/**
		 * Explicit back-reference used to reach the outer service's client and addToHistory.
		 */
		final HistoryServiceImpl historyService;
		ChatListener(HistoryServiceImpl historyService) {
			super();
			this.historyService = historyService;
		}
		
		/**
		 * If the voicemail service lookup or the block check throws, the exception is printed and
		 * isBlocked stays false, so the videocast is still recorded. Blocked senders are only
		 * logged.
		 */
		private void handleVideoCastMessage(String remoteUri,byte[] content,String streamUrl,String title) {
			boolean isBlocked = false;
			try {
				VoicemailService vms = (VoicemailService)historyService.oblafenClient.getService("voicemail");
				isBlocked = vms.isLivecastBlockedForUser(remoteUri);
			}catch(Exception e) {
				e.printStackTrace();
			}
			if (isBlocked) {
				Log.logMessage(new Object[] {"HistoryServiceVerizon: handleVideoCastMessage: user is blocked: ",remoteUri});
			}else {
				Videocast vc = new Videocast();
				vc.streamUrl = streamUrl;
				vc.text = new String(content);
				vc.title = title;
				addVideoCast(vc, remoteUri);
			}			
		}
		
		/**
		 * Stored content is the stream URL, plus "|" and the title when the title is non-empty;
		 * for example, URL u with title T gives "u|T". The entry is incoming, and its read flag is
		 * left as the new entry sets it.
		 */
		private void addVideoCast(Videocast vc, String remoteUri) {
			HistoryEntry hsr = new HistoryEntry();
			hsr.type = HistoryEntry.TYPE_VIDEOCAST;
			hsr.outgoing = false;
			hsr.remoteUri = remoteUri;
			hsr.content = vc.streamUrl;
			if (vc.title != null && vc.title.length() > 0) {
				hsr.content += '|' + vc.title;
			}
			hsr.timestamp = System.currentTimeMillis();
			historyService.addToHistory(remoteUri,hsr);
		}
		
		private void addLocationMsgToHistory(String remote, String display, byte[] content) {
			final String text = new String(content);
			// location messages are only validated here, nothing is stored
			if (validateLocationMsg(text)) {
			}
		}
		
		/**
		 * A message counts as valid when LocationShareInfo.parse returns a non-null result.
		 */
		private boolean validateLocationMsg(String content) {
			return LocationShareInfo.parse(content) != null;
		}
		
	public void onDispositionNotification(String id, String remoteUri,String status, int eventCode){
		
	}
	
	public void onMessageStored(String callId,String uri, String messageId) {}
	
	public void onInstantMessageSentConfirmation(String messageId, boolean success, int statusCode, String statusReason) {}
	
	/**
	 * The content type is lower-cased and then compared in full for the location type, or searched
	 * for "text/plain" as a substring. Any other type is ignored.
	 */
	public void onInstantMessageReceived(String messageId, String remote, String display, byte[] content, String contentType, Map headers) {
		Log.logMessage(new Object[] { "HistoryServiceVerizon: onInstantMessageReceived: senderUri=", remote, ", display-name=",
				display, ", content-Type: ", contentType });
		final String lw_contentType = contentType.toLowerCase();
		if("application/vnd.summit.tech.location+json".equalsIgnoreCase(lw_contentType)){
			addLocationMsgToHistory(remote, display, content);
			return;
		}
		
		// A text/plain message with a stream URL header is handled as a videocast and never stored
		// as chat text.
		if (lw_contentType.indexOf("text/plain") != -1) {
			if(headers!=null) {
				String streamUrl = (String)headers.get("X-Videocast-Stream-Url");
				String title = (String)headers.get("X-Videocast-Title");
				Log.logMessage(new Object[] {"HistoryServiceVerizon: onInstantMessageReceived: title=",title,", streamUrl=",streamUrl});			
				if (streamUrl!=null) {
					handleVideoCastMessage(remote,content,streamUrl,title);
					return;
				}
			}
			String text = null;
			text = OblafenClientAbstract.readTextFromBytes(lw_contentType, content);
			// Carriage returns are removed first so that "\r\n" endings collapse to "\n" before
			// one trailing newline is cut. For example, "hi\r\n" becomes "hi".
			text = text.replace("\r", "");
			//strip off a single trailing \n
			if (text.endsWith("\n")) {
				text = text.substring(0,text.length() - 1);
			}		

			text = text.trim();			
			final HistoryEntry hsr = new HistoryEntry(text, HistoryEntry.TYPE_CHAT);
			
			hsr.outgoing = false;
			hsr.remoteName = display;
			hsr.remoteUri = remote;
			hsr.msgId = messageId;
			hsr.read = false;
			
			// Header-derived fields are applied only when headers exist; otherwise sharedNetwork,
			// extra and content3 keep the values the new entry was created with.
			if (headers != null) {
				String snasService = (String)headers.get("X-SNAS-Service");
				int sns = HistoryServiceImpl.getSns(snasService);
				hsr.sharedNetwork = sns;
				Log.logMessage("HistoryServiceVerizon: X-SNAS-Service: ", snasService," --- sns=",Integer.valueOf(sns));
			
				String dispositionFlag = (String)headers.get("HEADER_DISPOSITION_FLAG");
				String timestamp = (String)headers.get("HEADER_TIMESTAMP");
				String isJunk = (String)headers.get("HEADER_IS_JUNK");				
				if (dispositionFlag != null) {
					// A disposition flag that is not a decimal integer makes parseInt throw, and
					// the message is not stored.
					hsr.extra = Integer.parseInt(dispositionFlag);
				}
				if (timestamp != null) {
					hsr.content3 = timestamp;
				}								
				// Only the exact lower-case string "true" marks junk, and junk entries are stored
				// already read.
				hsr.junk = "true".equals(isJunk);
				if (hsr.junk) {
					hsr.read = true;
				}				
			}
			historyService.addToHistory(remote, hsr);
			return;
		}
	}

	public void onPendingVoicemailIndicator(int pending_vm_count, String account) {
	}
}

/**
 * Class to handle incoming chat session events
 */
private class ChatSessionListener implements IMSessionListener {
	/**
	 * Explicit back-reference used to reach the outer service's client and addToHistory.
	 */
	final HistoryServiceImpl historyService;
	ChatSessionListener(HistoryServiceImpl historyService) {
		super();
		this.historyService = historyService;
	}
	
	@Override
	public void onInstantMessageFailed(String arg0, String arg1, int arg2,
			String arg3) {
		
	}

	/**
	 * Only text/plain content is stored. Unlike ChatListener, the text keeps trailing newlines and
	 * surrounding whitespace, and the message id goes into content2 rather than msgId.
	 */
	@Override
	public void onInstantMessageReceived(String messageId,boolean isGroup, String remoteUri, String name, byte[] content,
			String contentType) {
		
		Log.logMessage("HistoryServiceVerizon: onInstantMessageReceived: senderUri=", remoteUri, ", display-name=",
				name, ", content-Type: ", contentType);
		final String lw_contentType = contentType.toLowerCase();
		if (lw_contentType.indexOf("text/plain") != -1) {
			String text = null;
			text = OblafenClientAbstract.readTextFromBytes(lw_contentType, content);
			text = text.replace("\r", "");
					
			// The group flag alone selects between the group-chat and one-to-one chat media types.
			int mediaType = isGroup ? HistoryEntry.TYPE_GROUP_CHAT : HistoryEntry.TYPE_CHAT;
			
			final HistoryEntry hsr = new HistoryEntry(text, mediaType);
			hsr.content2 = messageId;
			hsr.outgoing = false;
			hsr.remoteUri = remoteUri;
			hsr.remoteName = name;
			hsr.read = false;
			// If the chat service lookup or block check throws, the error is logged and the
			// message is stored as not junk and unread.
			try {
				// messages from blocked senders are flagged as junk and marked read
				RcsMessagingService chatSrv = (RcsMessagingService)historyService.oblafenClient.getService("chat");
				if (chatSrv.isBlockedUri(hsr.remoteUri)) {
					hsr.junk = true;
					hsr.read = true;
					Log.logMessage("HistoryServiceVerizon: onInstantMessageReceived: Flagging message ",hsr.msgId," as junk");
				}				
			} catch(Exception e) {
				Log.logException(e,new String[] {"HistoryServiceVerizon: onInstantMessageReceived"});
			}
			
			// Blocked incoming messages reach addChatEntry with junk set, so the stored extra
			// column also gains the 0x400 bit.
			historyService.addToHistory(remoteUri, hsr);
		}
	}

	@Override
	public void onInstantMessageSuccessful(String arg0, String arg1) {
		
	}

	@Override
	public void onSessionStateChanged(String sessionId, boolean isGroup, int state) {
		
	}

	@Override
	public void onParticipantsUpdate(String sessionId, IMParticipant[] participants) {
		
	}

	@Override
	public void onIncomingChatSession(String remoteUri, boolean b) {
		
	}	
}
}

/*
 * Acts as a single fan-out point: the class implements many callback interfaces itself, keeps one
 * Vector of receivers per interface, and on each incoming callback passes the same arguments to
 * every element of the matching Vector in insertion order. Every add method skips a listener
 * already present, so each one is called once per event. Delivery takes three forms: an index loop
 * over the live Vector, an enhanced-for over its fail-fast iterator, or a loop over an array
 * snapshot taken before anyone is called. Many forwards wrap each call in a try so one failing
 * listener does not stop the rest; forwards without that let the exception reach the caller and
 * skip later listeners. clearAllListeners empties most of the lists, but not all.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.Log;

import java.util.Map;
import java.util.Vector;

import oblafen.ConnectionStateListener;
import oblafen.EmergencyAddress;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.Uri;
import oblafen.contacts.AvatarListener;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Watcher;
import oblafen.videoshare.CallListener;
import oblafen.chat.RcsGroupChatListener;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.LocationShareInfo;
import oblafen.gaming.GameInvitation;
import oblafen.gaming.GamingListener;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;
import oblafen.im.IMListener;
import oblafen.im.IMParticipant;
import oblafen.im.IMSessionListener;
import oblafen.im.IsComposingListener;
import oblafen.mmtel.MMtelListener;
import oblafen.poc.PresenceEvent;
import oblafen.poc.PresenceListener;
import oblafen.provisioning.ProvisioningCallback;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.session.SessionListener;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyServiceListener;

/**
 * Because one object implements every interface, several callbacks share a name and are told apart
 * only by parameter list. onSessionStateChanged(String, int) goes to the MMtel list, while the
 * (String, boolean, int) form goes to the IM session list. onProvisioningFailed,
 * onCallHealthChanged and onInstantMessageReceived are split the same way, so a new overload must
 * pick its target list by signature, not by name.
 */
public class ListenerManager implements BuddyListListener
,RcsGroupChatListener
,ConnectionStateListener
,AvatarListener
,FileTransferListener
,HistoryListener
,IMListener
,IMSessionListener
,IsComposingListener
,GamingListener
,MMtelListener
,ProvisioningCallback
,PresenceListener
,SessionListener
,TelephonyServiceListener
,CallListener {

	/**
	 * Read by the group chat callbacks; clearAllListeners does not empty it, so its entries
	 * outlive a clear.
	 */
	private final Vector groupChatListeners = new Vector();
	private final Vector buddyListListeners = new Vector();
	/**
	 * Feeds the three custom-session callbacks; like groupChatListeners, clearAllListeners does
	 * not touch it.
	 */
	private final Vector sessionListeners = new Vector();
	private final Vector contactListeners = new Vector();
	/**
	 * Holds ConnectionStateListener entries and backs every registration, provisioning-result,
	 * end-user and emergency-address callback, making it the widest fan-out in the class.
	 */
	private final Vector registrationListeners = new Vector();
	private final Vector gameInviteListeners = new Vector();
	/**
	 * The numbers passed to these constructors are only initial capacities; each Vector grows when
	 * more listeners are added than that.
	 */
	private final Vector instantMessageListeners = new Vector(5);
	private final Vector composingListeners = new Vector(3);
	private final Vector pocSessionListeners = new Vector(2);
	private final Vector historyListeners = new Vector(3);
	private final Vector fileTransferListeners = new Vector(3);
	private final Vector imSessionListeners = new Vector(2);
	/**
	 * Filled through addTelephonyListener. Most telephony callbacks iterate a copy made by
	 * snapshotTelephonyListeners, while a few iterate this Vector directly. clearAllListeners does
	 * not empty it.
	 */
	private final Vector telephonyListeners = new Vector();
	/**
	 * Despite its name it holds the CallListener instances registered through addCallListener, and
	 * every CallListener callback reads from it.
	 */
	private final Vector videoShareListeners = new Vector();
	/**
	 * Filled by addAvatarListener and read by the avatar, address book sync and contact polling
	 * callbacks; clearAllListeners leaves it as is.
	 */
	private final Vector avatarListeners = new Vector();
	/**
	 * Package-private and non-final, so code in the same package can reach or replace this Vector
	 * directly; the provisioning callbacks read whatever it references at call time.
	 */
	Vector provisioningListeners = new Vector();
	/**
	 * Filled by addMmtelListener and read by the MMtel call-session and video callbacks.
	 */
	private final Vector mmtelListeners = new Vector();
	
	 /**
	  * Empties twelve of the seventeen lists in place. groupChatListeners, sessionListeners,
	  * historyListeners, telephonyListeners and avatarListeners keep their entries. Because the
	  * existing Vectors are cleared rather than replaced, a dispatch that has already copied its
	  * list into an array still finishes with the old entries.
	  */
	 void clearAllListeners(){

		buddyListListeners.removeAllElements();
		contactListeners.removeAllElements();
		registrationListeners.removeAllElements();
		gameInviteListeners.removeAllElements();
		instantMessageListeners.removeAllElements();
		imSessionListeners.removeAllElements();
		pocSessionListeners.removeAllElements();
		fileTransferListeners.removeAllElements();
		composingListeners.removeAllElements();
		videoShareListeners.removeAllElements();
		provisioningListeners.removeAllElements();
		mmtelListeners.removeAllElements();
	}
	
	/*** Buddy List Listeners ***/

	public synchronized void addBuddyListListener(final BuddyListListener l) {

		// The contains check and addElement both run while this object's lock is held, so two
		// threads adding the same listener through this method cannot both pass the check.
		// Equality is decided by the listener's equals.
		if (!buddyListListeners.contains(l)) {
			buddyListListeners.addElement(l);
		}
	}

	/**
	 * Not synchronized. Vector.removeElement drops the first equal entry and does nothing when
	 * none matches, and since adds skip duplicates there is at most one entry to remove.
	 */
	public void removeBuddyListListener(final BuddyListListener l) {

		buddyListListeners.removeElement(l);
	}

	@Override
	public void onBuddyListUpdated() {
		Log.log("ListenerManager: onBuddyListUpdated");
		// The bound is re-read on every pass, so a listener that an earlier listener appends
		// during this loop is also called in the same dispatch.
		for (int i = 0; i < buddyListListeners.size(); i++) {
			BuddyListListener l = (BuddyListListener) buddyListListeners
					.elementAt(i);
			// Catching per listener keeps one throwing listener from stopping delivery to the ones
			// after it; the exception is only logged.
			try {
				l.onBuddyListUpdated();
			} catch (Exception e) {
				Log.logExceptionDetails(
						e,
						"ListenerManager: onBuddyListUpdated: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public synchronized void onBuddiesChanged(final Buddy[] buddies) {
		Log.log("ListenerManager: onBuddiesChanged");
		for (int i = 0; i < buddyListListeners.size(); i++) {
			BuddyListListener l = (BuddyListListener) buddyListListeners
					.elementAt(i);
			try {
				l.onBuddiesChanged(buddies);
			} catch (Exception e) {
				Log.logExceptionDetails(
						e,
						"ListenerManager: onBuddiesChanged: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onXdmsOperationResult(final int xdmsOp, final boolean isSuccess) {
		// Unlike the neighbouring buddy-list callbacks, this one writes no entry log before
		// forwarding the operation code and result.
		for (int i = 0; i < buddyListListeners.size(); i++) {
			BuddyListListener l = (BuddyListListener) buddyListListeners
					.elementAt(i);
			try {
				l.onXdmsOperationResult(xdmsOp, isSuccess);
			} catch (Exception e) {
				Log.logExceptionDetails(
						e,
						"ListenerManager: onBuddiesChanged: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public synchronized void onSnsEvent(final int code, final int event,
			final String description) {
		Log.log("ListenerManager: onSnsEvent: sns=", Integer.valueOf(code),
				", eventType=", Integer.valueOf(event));
		for (int i = 0; i < buddyListListeners.size(); i++) {
			BuddyListListener l = (BuddyListListener) buddyListListeners
					.elementAt(i);
			try {
				l.onSnsEvent(code, event, description);
			} catch (Exception e) {
				Log.logExceptionDetails(
						e,
						"ListenerManager: onBuddiesChanged: EXCEPTION IN LISTENER");
			}
		}
	}

	/*** Registration Listeners ***/

	@Override
	public void onRegistrationSuccessful() {
		Log.log("ListenerManager: onRegistrationSuccessful");
		// Every ConnectionStateListener callback from here through onBindingAdded uses the same
		// live index loop with a try around each call.
		for (int i = 0; i < registrationListeners.size(); i++) {
			ConnectionStateListener l = (ConnectionStateListener) registrationListeners
					.elementAt(i);
			try {
				l.onRegistrationSuccessful();
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onRegistrationSuccessful: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onRegistrationFailed(final int code, final String reason) {
		Log.log("ListenerManager: onRegistrationFailed: error=",
				Integer.valueOf(code));
		for (int i = 0; i < registrationListeners.size(); i++) {
			ConnectionStateListener l = (ConnectionStateListener) registrationListeners
					.elementAt(i);
			try {
				l.onRegistrationFailed(code, reason);
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onRegistrationFailed: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onConnectionStateChanged(final int code) {
		for (int i = 0; i < registrationListeners.size(); i++) {
			ConnectionStateListener l = (ConnectionStateListener) registrationListeners
					.elementAt(i);
			try {
				l.onConnectionStateChanged(code);
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onConnectionStateChanged: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onWifiCallingStateChanged(final boolean info) {
		for (int i = 0; i < registrationListeners.size(); i++) {
			ConnectionStateListener l = (ConnectionStateListener) registrationListeners
					.elementAt(i);
			try {
				l.onWifiCallingStateChanged(info);
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onConnectionStateChanged: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onAsyncError(int errorCode) {
		for (int i = 0; i < registrationListeners.size(); i++) {
			ConnectionStateListener l = (ConnectionStateListener) registrationListeners
					.elementAt(i);
			try {
				l.onAsyncError(errorCode);
			} catch (Exception e) {
				// Exceptions here bypass Log and go straight to standard error through
				// printStackTrace, as in onRegistrationRefreshed.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRegistrationRefreshed() {
		for (int i = 0; i < registrationListeners.size(); i++) {
			ConnectionStateListener l = (ConnectionStateListener) registrationListeners
					.elementAt(i);
			try {
				l.onRegistrationRefreshed();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onEndUserMessage(final EndUserMessage errorCode) {
		for (int i = 0; i < registrationListeners.size(); i++) {
			ConnectionStateListener l = (ConnectionStateListener) registrationListeners
					.elementAt(i);
			try {
				l.onEndUserMessage(errorCode);
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onConnectionStateChanged: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onProvisioningFailed(final int code, final String title,
			final String description) {
		// This three-argument form belongs to ConnectionStateListener and goes to the registration
		// list; the single-int onProvisioningFailed further down goes to provisioningListeners
		// instead.
		for (int i = 0; i < registrationListeners.size(); i++) {
			ConnectionStateListener l = (ConnectionStateListener) registrationListeners
					.elementAt(i);
			try {
				l.onProvisioningFailed(code, title, description);
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onConnectionStateChanged: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onProvisioningSucceeded() {
		for (int i = 0; i < registrationListeners.size(); i++) {
			ConnectionStateListener l = (ConnectionStateListener) registrationListeners
					.elementAt(i);
			try {
				l.onProvisioningSucceeded();
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onConnectionStateChanged: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onReconnecting() {
		Log.log("ListenerManager: onReconnecting");
		for (int i = 0; i < registrationListeners.size(); i++) {
			ConnectionStateListener l = (ConnectionStateListener) registrationListeners
					.elementAt(i);
			try {
				l.onReconnecting();
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onReconnecting: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onBindingAdded(final String info) {
		Log.log("ListenerManager: onBindingAdded: uri=", info);
		for (int i = 0; i < registrationListeners.size(); i++) {
			ConnectionStateListener l = (ConnectionStateListener) registrationListeners
					.elementAt(i);
			try {
				l.onBindingAdded(info);
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onBindingAdded: EXCEPTION IN LISTENER");
			}
		}
	}

	/*** Gaming Listeners ***/

	@Override
	public void onGameInvitation(final GameInvitation session) {
		Log.log("ListenerManager: onGameInvitation");
		// Invitations reach only gameInviteListeners, with each call guarded so a failing listener
		// is logged and skipped.
		for (int i = 0; i < gameInviteListeners.size(); i++) {
			GamingListener l = (GamingListener) gameInviteListeners
					.elementAt(i);
			try {
				l.onGameInvitation(session);
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onGameInvitation: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onGameRoomTerminated(String origin) {
		
	}
	/*** Instant Message Listeners ***/

	@Override
	public void onInstantMessageReceived(final String sender,
			final String callId, final String messageId, final byte[] content,
			final String contentType, final Map headers) {

		// Copies the live list into an array first, so listeners that add or remove during
		// delivery change only later dispatches. A listener removed mid-pass still receives this
		// message.
		final IMListener[] copy = new IMListener[instantMessageListeners.size()];
		instantMessageListeners.copyInto(copy);
		for (IMListener l : copy) {

			try {
				l.onInstantMessageReceived(sender, callId, messageId, content,
						contentType, headers);
			} catch (final Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onInstantMessageReceived: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onMessageStored(final String sender, final String callId,
			final String messageId) {
		final IMListener[] copy = new IMListener[instantMessageListeners.size()];
		instantMessageListeners.copyInto(copy);
		for (IMListener l : copy) {
			try {

				l.onMessageStored(sender, callId, messageId);
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onInstantMessageReceived: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onDispositionNotification(final String sender,
			final String callId, final String messageId, final int state) {
		final IMListener[] copy = new IMListener[instantMessageListeners.size()];
		instantMessageListeners.copyInto(copy);
		for (IMListener l : copy) {
			try {
				l.onDispositionNotification(sender, callId, messageId, state);
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onInstantMessageReceived: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onInstantMessageSentConfirmation(final String messageId,
			final boolean success, final int code, final String reason) {

		// This method and onPendingVoicemailIndicator walk the live list by index, instead of
		// taking the copy that the other IMListener callbacks use.
		for (int i = 0; i < instantMessageListeners.size(); i++) {
			IMListener l = (IMListener) instantMessageListeners.elementAt(i);
			try {
				l.onInstantMessageSentConfirmation(messageId, success, code,
						reason);
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onInstantMessageSentConfirmation: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onPendingVoicemailIndicator(final int numPending,
			final String server) {

		for (int i = 0; i < instantMessageListeners.size(); i++) {
			IMListener l = (IMListener) instantMessageListeners.elementAt(i);
			try {
				l.onPendingVoicemailIndicator(numPending, server);
			} catch (Exception e) {
				Log.logExceptionDetails(e, "ListenerManager: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onIsComposingUpdate(final String originatingAddress,
			final String callId, final String contentType,
			final boolean isComposing) {

		// Same snapshot approach as onInstantMessageReceived, applied to the composing list.
		final IsComposingListener[] copy = new IsComposingListener[composingListeners
				.size()];
		composingListeners.copyInto(copy);
		for (IsComposingListener l : copy) {
			try {
				l.onIsComposingUpdate(originatingAddress, callId, contentType,
						isComposing);
			} catch (final Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onIsComposingUpdate: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onRequestReceived(final PresenceEvent event) {

		// pocSessionListeners is the only list that receives PresenceListener requests; each
		// request is forwarded inside its own per-listener try.
		if (this.pocSessionListeners != null) {
			for (int i = 0; i < pocSessionListeners.size(); i++) {
				try {
					((PresenceListener) pocSessionListeners.elementAt(i))
							.onRequestReceived(event);
				} catch (Exception e) {
					Log.logExceptionDetails(e,
							"ListenerManager: onRequestReceived: EXCEPTION IN LISTENER");
				}
			}
		}

	}

	@Override
	public void onRequestSNContactListFailed() {
		Log.log("ListenerManager: onRequestSNContactListFailed");
		// The enhanced for uses Vector's fail-fast iterator. If any listener adds to or removes
		// from buddyListListeners during this loop, the next step throws
		// ConcurrentModificationException from the loop header, outside the try, which ends
		// delivery and reaches the caller. The raw-Vector cast is unchecked, so an element of
		// another type would also fail there with ClassCastException.
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListListeners) {
			try {
				l.onRequestSNContactListFailed();
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onRequestSNContactListFailed: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public synchronized void onSNCmdFailure(final int code, final String reason) {
		Log.log("ListenerManager: onSNCmdFailure");
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListListeners) {

			try {
				l.onSNCmdFailure(code, reason);
			} catch (Exception e) {
				Log.log("ListenerManager: onSNCmdFailure: EXCEPTION IN LISTENER");
			}

		}
	}

	@Override
	public synchronized void onSNCmdResponse(final int code,
			final String command, final String reason) {

		Log.log("ListenerManager: onSNCmdResponse");

		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListListeners) {
			try {
				l.onSNCmdResponse(code, command, reason);
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onSNCmdResponse: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public synchronized void onSNContactList(final BuddyList buddyList) {
		Log.log("ListenerManager: onSNContactList");
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListListeners) {

			try {
				l.onSNContactList(buddyList);
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onSNContactList: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public synchronized void onSubmitSNContactList(final boolean submit) {
		Log.log("ListenerManager: onSubmitSNContactList");
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListListeners) {

			try {
				l.onSubmitSNContactList(submit);
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onSubmitSNContactList: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onGotPresenceFromHardstate() {
		Log.log("ListenerManager: onGotPresenceFromHardstate");
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListListeners) {
			try {
				l.onGotPresenceFromHardstate();
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onGotPresenceFromHardstate: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onWatcherUpdate(final Watcher[] watchers) {
		Log.log("ListenerManager: onWatcherUpdate");
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListListeners) {
			try {
				l.onWatcherUpdate(watchers);
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onWatcherUpdate: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onServiceCapsUpdated(boolean success, Uri uri, int statusCode) {
		Log.log("ListenerManager: onServiceCapsUpdated");
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListListeners) {
			try {
				l.onServiceCapsUpdated(success, uri, statusCode);
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onServiceCapsUpdated: EXCEPTION IN LISTENER");
			}
		}

	}

	@Override
	public void onConfigurationChanged() {
		Log.log("ListenerManager: onConfigurationChanged");
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListListeners) {
			try {
				l.onConfigurationChanged();
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onServiceCapsUpdated: EXCEPTION IN LISTENER");
			}
		}

	}

	/*** History ***/

	@Override
	public boolean onNewHistoryEntry(HistoryEntry entry) {

		// handled if the entry already was, or if any listener handles it
		boolean handled = entry.read;

		// Every listener is called even after one has reported the entry handled, because the call
		// sits on the left of the OR and is evaluated first. There is no try, so a listener that
		// throws ends the loop and the exception reaches the caller. A null entry fails on the
		// read field before any listener runs.
		for (HistoryListener l : (Vector<HistoryListener>) historyListeners) {

			// Worked example: with entry.read false and three listeners returning false, true,
			// false, handled goes false, then true, then true. The result is true, and all three
			// listeners were called.
			handled = l.onNewHistoryEntry(entry) | handled;
		}

		return handled;
	}
	
	@Override
	public void onHistoryEntryUpdated(HistoryEntry entry){

		// Catches Throwable, so even Errors thrown by a listener are printed and the loop
		// continues with the next one.
		for(HistoryListener l : (Vector<HistoryListener>) historyListeners){
			try{
				l.onHistoryEntryUpdated(entry);
			}
			catch(Throwable e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onGroupChatEntryUpdated(GroupChatEntry entry) {
		
		for(HistoryListener l : (Vector<HistoryListener>) historyListeners){
			try{
				l.onGroupChatEntryUpdated(entry);
			}
			catch(Throwable e){
				e.printStackTrace();
			}
		}
		
	}

	/** IM session **/

	@Override
	public void onInstantMessageReceived(String sender, boolean isGroupChat,
			String sessionId, String messageId, byte[] content,
			String contentType) {
		// Neither this method nor the other IMSessionListener forwards has a try. The first
		// listener that throws stops delivery to the rest, and the exception goes back to whoever
		// invoked this callback.
		for (IMSessionListener l : (Vector<IMSessionListener>) imSessionListeners) {
			l.onInstantMessageReceived(sender, isGroupChat, sessionId,
					messageId, content, contentType);
		}
	}

	@Override
	public void onParticipantsUpdate(String sessionId,
			IMParticipant[] participants) {
		for (IMSessionListener l : (Vector<IMSessionListener>) imSessionListeners) {
			l.onParticipantsUpdate(sessionId, participants);
		}
	}

	/**
	 * The three-argument IM form; the two-argument onSessionStateChanged lower down is the MMtel
	 * one.
	 */
	@Override
	public void onSessionStateChanged(String sessionId, boolean isGroupChat,
			int state) {
		for (IMSessionListener l : (Vector<IMSessionListener>) imSessionListeners) {
			l.onSessionStateChanged(sessionId, isGroupChat, state);
		}
	}

	@Override
	public void onInstantMessageFailed(String sessionId, String messageId,
			int code, String reason) {
		for (IMSessionListener l : (Vector<IMSessionListener>) imSessionListeners) {
			l.onInstantMessageFailed(sessionId, messageId, code, reason);
		}
	}

	@Override
	public void onInstantMessageSuccessful(String sessionId, String messageId) {
		for (IMSessionListener l : (Vector<IMSessionListener>) imSessionListeners) {
			l.onInstantMessageSuccessful(sessionId, messageId);
		}
	}

	/** Telephony listeners **/
	public void addTelephonyListener(final TelephonyServiceListener l) {

		// Duplicates are detected through equals and skipped, so registering the same telephony
		// listener twice still produces one call per event.
		if (!telephonyListeners.contains(l)) {
			telephonyListeners.add(l);
		}
	}

	public void removeTelephonyListener(final TelephonyServiceListener l) {
		telephonyListeners.remove(l);
	}

	/**
	 * Vector.toArray copies under the Vector's own lock, giving a consistent array. An array sized
	 * to size() is filled in place; if the Vector grew in between, toArray returns a new larger
	 * array, so the result holds every element present at copy time.
	 */
	private TelephonyServiceListener[] snapshotTelephonyListeners() {
		return (TelephonyServiceListener[]) telephonyListeners
				.toArray(new TelephonyServiceListener[telephonyListeners.size()]);
	}

	@Override
	public void onTelephonyStateChanged(int code) {

		// Iterating the copy means a listener that registers or unregisters during delivery
		// affects only later events.
		final TelephonyServiceListener[] copy = snapshotTelephonyListeners();

		for (TelephonyServiceListener l : copy) {
			l.onTelephonyStateChanged(code);
		}
	}

	@Override
	public void onRttReceivedEvent(String type, String event) {
		
		final TelephonyServiceListener[] copy = snapshotTelephonyListeners();

		for (TelephonyServiceListener l : copy) {
			l.onRttReceivedEvent(type, event);
		}
	}

	@Override
	public void onCallReplaced() {
		
		final TelephonyServiceListener[] copy = snapshotTelephonyListeners();

		for (TelephonyServiceListener l : copy) {
			l.onCallReplaced();
		}

	}

	/**
	 * Iterates the live Vector instead of a snapshot, so a listener that changes the telephony
	 * list while being notified makes the iterator throw ConcurrentModificationException.
	 * onConfCallEvent and onDialStringResult read the list the same way.
	 */
	@Override
	public void onDialogSubscribeEvent(DialogInfo[] calls) {
		for (TelephonyServiceListener l : (Vector<TelephonyServiceListener>) telephonyListeners) {
			l.onDialogSubscribeEvent(calls);
		}
	}

	@Override
	public void onRemoteCallStateChanged() {
		
		final TelephonyServiceListener[] copy = snapshotTelephonyListeners();

		for (TelephonyServiceListener l : copy) {
			l.onRemoteCallStateChanged();
		}
	}

	@Override
	public void onCallDiverted(String action, String callId, String reason) {
		
		// The only telephony forward with a per-listener try, so a failing listener here does not
		// stop the others.
		for (TelephonyServiceListener l : snapshotTelephonyListeners()) {
			try {
				l.onCallDiverted(action, callId, reason);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Stores the CallListener in videoShareListeners, the list that onVideoShareStateChanged,
	 * onCallHealthChanged(int) and onRemoteIsRecording read.
	 */
	public void addCallListener(final CallListener l) {

		if (!videoShareListeners.contains(l)) {
			videoShareListeners.add(l);
		}
	}

	public void removeCallListener(final CallListener l) {
		videoShareListeners.remove(l);
	}
	
	
	//CallListener methods
	@Override
	public void onVideoShareStateChanged(boolean incoming, int stateCode) {
		for(CallListener l : (Vector<CallListener>) videoShareListeners){
			l.onVideoShareStateChanged(incoming, stateCode);
		}
	}

	@Override
	public void onCallHealthChanged(int stateCode) {
		for(CallListener l : (Vector<CallListener>) videoShareListeners){
			l.onCallHealthChanged(stateCode);
					}
	}
	
	//listener methods
	@Override
	public void onIncomingChatSession(String from, boolean delivered) {
		// Another IMSessionListener callback, placed apart from the others but sharing their
		// live-iterator, no-catch delivery.
		for(IMSessionListener l : (Vector<IMSessionListener>) imSessionListeners){
			l.onIncomingChatSession(from, delivered);
		}
	}
	
	/**AVATAR *****/
	
	public void addAvatarListener(final AvatarListener l) {
		
		// A duplicate registration is ignored, as with the other add methods.
		if(!avatarListeners.contains(l)){
			avatarListeners.add(l);	
		}
	}
	
	public void removeAvatarListener(final AvatarListener l) {
		avatarListeners.remove(l);
	}

	@Override
	public void onAvatarUpdated(String buddyUri) {
		
		// Neither the avatar update nor the address book sync has a per-listener try, unlike
		// onPollingContactsStatusChanged, which catches Throwable for each listener.
		for( AvatarListener l: (Vector<AvatarListener>)  avatarListeners){
			l.onAvatarUpdated(buddyUri);
		}
	}

	@Override
	public void onPerformAddressBookSync() {
		for( AvatarListener l: (Vector<AvatarListener>)  avatarListeners){
			l.onPerformAddressBookSync();
		}
	}

	/**
	 * The file transfer state, progress, incoming, complete and failed forwards have no try, so a
	 * throwing listener ends delivery. The two location callbacks further down catch per listener.
	 */
	@Override
	public void onFileTransferStateChanged(String taskId) {
		for(FileTransferListener l : (Vector<FileTransferListener>)fileTransferListeners){
			l.onFileTransferStateChanged(taskId);
		}
	}
	
	@Override
	public void onFileTransferProgress(String taskId, double progress) {
		
		for(FileTransferListener l : (Vector<FileTransferListener>)fileTransferListeners){
			l.onFileTransferProgress(taskId,progress);
		}
	}

	@Override
	public void onIncomingFileTransfer(String taskId) {
		for(FileTransferListener l : (Vector<FileTransferListener>)fileTransferListeners){
			l.onIncomingFileTransfer(taskId);
						
		}
	}
		
	@Override
	public void onFileTransferComplete(String taskId, boolean success, int courseCode){

		for(FileTransferListener l : (Vector<FileTransferListener>)fileTransferListeners){
			l.onFileTransferComplete(taskId, success, courseCode);
		}
	}
	
	@Override
	public void onPollingContactsStatusChanged(final int code){
		for (final AvatarListener l : (Vector<AvatarListener>) avatarListeners){
			try {
				l.onPollingContactsStatusChanged(code);
			} catch (final Throwable th) {
				th.printStackTrace();
			}
		// end of for loop
		}
	// end of onPollingContactsStatusChanged()
	}
	
	@Override
	public void onEndUserConfirmation(EndUserConfirmation info){
		// No try: a failing ConnectionStateListener here stops the remaining ones, and the
		// exception reaches the caller.
		for(ConnectionStateListener l : (Vector<ConnectionStateListener>)registrationListeners){
			l.onEndUserConfirmation(info);
		}
	}

	@Override
	public void onDeviceFound() {
		// Each ProvisioningCallback forward reads provisioningListeners at call time, so if the
		// field has been replaced, the new Vector is the one iterated.
		for(ProvisioningCallback l : (Vector<ProvisioningCallback>) provisioningListeners){
			try {
				l.onDeviceFound();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onProvisioningComplete() {
		for(ProvisioningCallback l : (Vector<ProvisioningCallback>) provisioningListeners){
			try {
				l.onProvisioningComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onProvisioningFailed(int code) {
		for(ProvisioningCallback l : (Vector<ProvisioningCallback>) provisioningListeners){
			try {
				l.onProvisioningFailed(code);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onProvisioningRequestReceived(ProvisioningDevice device) {
		for(ProvisioningCallback l : (Vector<ProvisioningCallback>) provisioningListeners){
			try {
				l.onProvisioningRequestReceived(device);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onProvisioningRequestCanceled(ProvisioningDevice device) {
		for(ProvisioningCallback l : (Vector<ProvisioningCallback>) provisioningListeners){
			try {
				l.onProvisioningRequestCanceled(device);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onSMSProvisioningStepChanged(int step) {
		for(ProvisioningCallback l : (Vector<ProvisioningCallback>) provisioningListeners){
			try {
				l.onSMSProvisioningStepChanged(step);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	//MMTEL operations
	public void addMmtelListener(MMtelListener listener){
		// Skips duplicates, so each MMtel listener is notified once per event.
		if(!mmtelListeners.contains(listener)){
			mmtelListeners.add(listener);
		}
	}
	
	public void removeMmtelListener(MMtelListener listener){
		if(mmtelListeners != null){
			mmtelListeners.remove(listener);
		}
	}

	@Override
	public void onSessionStateChanged(String callId, int state) {
		
		// The MMtel (String, int) overload. The local is just another reference to the same
		// Vector, not a copy, so iteration is still over the live list.
		Vector l = mmtelListeners;
		for(MMtelListener listener : (Vector<MMtelListener>)l){
			
			try{
				listener.onSessionStateChanged(callId, state);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}	
	}

	@Override
	public void onVideoOffered(String callId, int videoStateData) {
		// Logs the listener count, then each listener before it is called, which shows whether a
		// video offer reached any handler.
		Log.logMessage("ListenerManager: onVideoOffered: listeners size=",mmtelListeners.size());
		for(MMtelListener listener : (Vector<MMtelListener>)mmtelListeners){
			
			try{
				Log.logMessage("ListenerManager: onVideoOffered: l=",listener);
				listener.onVideoOffered(callId, videoStateData);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}	
	}

	@Override
	public void onVideoRemoved(String callId, int videoStateData) {
		for(MMtelListener listener : (Vector<MMtelListener>)mmtelListeners){
			
			try{
				listener.onVideoRemoved(callId, videoStateData);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}	
	}

	@Override
	public void onVideoRejected(String callId) {
		for(MMtelListener listener : (Vector<MMtelListener>)mmtelListeners){
			
			try{
				listener.onVideoRejected(callId);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}	
	}

	@Override
	public void onVideoAccepted(String callId) {
		for(MMtelListener listener : (Vector<MMtelListener>)mmtelListeners){
			
			try{
				listener.onVideoAccepted(callId);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}	
	}

	@Override
	public void onCallHealthChanged(String callId, int state) {
		for(MMtelListener listener : (Vector<MMtelListener>)mmtelListeners){
			  try{
				listener.onCallHealthChanged(callId, state);
			  }
			  catch(Exception e){
				  e.printStackTrace();
			  }
		}
	}
	
	@Override
	public void onCallPropertiesChanged(String callId) {
		for(MMtelListener listener : (Vector<MMtelListener>)mmtelListeners){
			  try{
				listener.onCallPropertiesChanged(callId);
			  }
			  catch(Exception e){
				  e.printStackTrace();
			  }
		}
		
	}

	@Override
	public void onDiscoverUserNetworkFinished(final String uri,
			final boolean success, final boolean supportsFT,
			final String sessionId) {
		// A buddy-list callback placed among the MMtel ones; it uses the same fail-fast iteration
		// and per-listener logging as the other buddy-list forwards.
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListListeners) {
			try {
				l.onDiscoverUserNetworkFinished(uri, success, supportsFT, sessionId);
			} catch (Exception e) {
				Log.logExceptionDetails(e,
						"ListenerManager: onServiceCapsUpdated: EXCEPTION IN LISTENER");
			}
		}
		
	}

	@Override
	public void onLocationShareReceived(LocationShareInfo info){
		// Catches per listener, so one failure does not stop the location share from reaching
		// later listeners.
		for(FileTransferListener l: (Vector<FileTransferListener>)fileTransferListeners){
			try{
				l.onLocationShareReceived(info);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	
	@Override
	public void onLocationPullReceived(String taskId,String from){
		for(FileTransferListener l: (Vector<FileTransferListener>)fileTransferListeners){
			try{
				l.onLocationPullReceived(taskId, from);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	
	//Group chat listener
	@Override
	public void onNewGroupChat(String taskId, final String subject,
			final String[] participants, final int successCode) {
		// Every group chat forward catches Throwable per listener, so even Errors are printed and
		// delivery continues.
		for(RcsGroupChatListener l : (Vector<RcsGroupChatListener>)groupChatListeners){
			try{
				l.onNewGroupChat(taskId, subject, participants, successCode);
			}
			catch(Throwable e){e.printStackTrace();}
		}
		
	}

	@Override
	public void onGroupMessage(String taskId, String callId,
			String contentType, String identity, String text, int type) {
		for(RcsGroupChatListener l : (Vector<RcsGroupChatListener>)groupChatListeners){
			try{
				l.onGroupMessage(taskId, callId, contentType, identity, text, type);
			}
			catch(Throwable e){e.printStackTrace();}
		}
	}

	@Override
	public void onParticipantChange(String taskId, String participantUri,
			int changeType, int reasonCode) {
		for(RcsGroupChatListener l : (Vector<RcsGroupChatListener>)groupChatListeners){
			try{
				l.onParticipantChange(taskId, participantUri, changeType, reasonCode);
			}
			catch(Throwable e){e.printStackTrace();}
		}
	}

	@Override
	public void onConnectivityChange(final String taskId, final int successCode) {
		for(RcsGroupChatListener l : (Vector<RcsGroupChatListener>)groupChatListeners){
			try{
				l.onConnectivityChange(taskId, successCode);
			}
			catch(Throwable e){e.printStackTrace();}
		}
		
	}

	@Override
	public void onComposing(final String taskId,final String[] composingList) {
		for(RcsGroupChatListener l : (Vector<RcsGroupChatListener>)groupChatListeners){
			try{
				l.onComposing(taskId, composingList);
			}
			catch(Throwable e){e.printStackTrace();}
		}
		
	}

	@Override
	public void onChatMessageFailed(String taskId, String identity, int reasonCode) {
		for(RcsGroupChatListener l : (Vector<RcsGroupChatListener>)groupChatListeners){
			try{
				l.onChatMessageFailed(taskId, identity, reasonCode);
			}
			catch(Throwable e){e.printStackTrace();}
		}
		
	}

	@Override
	public void onChatMessageSucceeded(String taskId, String identity) {
		for(RcsGroupChatListener l : (Vector<RcsGroupChatListener>)groupChatListeners){
			try{
				l.onChatMessageSucceeded(taskId, identity);
			}
			catch(Throwable e){e.printStackTrace();}
		}
		
	}

	@Override
	public void onRemoteIsRecording(final boolean value) {
		for(CallListener l : (Vector<CallListener>)videoShareListeners){
			try{
				l.onRemoteIsRecording(value);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public void onFileTransferFailed(String taskId) {
			// No try: a throwing listener ends delivery of the failure notice to the remaining
			// file transfer listeners.
			for(FileTransferListener l : (Vector<FileTransferListener>)fileTransferListeners){
					l.onFileTransferFailed(taskId);
		}
	
	}

	@Override
	public void onSessionReceived(String callId, String from, String subject) {
		
		// The three custom-session forwards have no try, so the first SessionListener that throws
		// stops delivery and the exception propagates to the caller.
		for(SessionListener s : (Vector<SessionListener>)sessionListeners){
			s.onSessionReceived(callId, from, subject);
		}
		
		
	}

	@Override
	public void onCustomSessionStateChanged(String callId, int code) {
		
		for(SessionListener s : (Vector<SessionListener>)sessionListeners){
			s.onCustomSessionStateChanged(callId, code);
		}
	}

	@Override
	public void onSessionDataReceived(String callId,String type,byte[] data) {
			for(SessionListener s : (Vector<SessionListener>)sessionListeners){
				s.onSessionDataReceived(callId, type, data);
			}
		
	}

	@Override
	public void onPridResponse(String response) {
		// The try wraps the whole loop rather than each call. An exception from one listener is
		// printed and the remaining listeners are not notified, while the caller sees no
		// exception. The SPC, address and emergency-address forwards below share this shape.
		try {
			Log.log("ListenerManager:  onPridResponse: object = ", response);
			for (ConnectionStateListener l : (Vector<ConnectionStateListener>)registrationListeners) {
				l.onPridResponse(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onVerizonSpcResponseFail(int code, int status, String type, String callId) {
		try {			
			for (ConnectionStateListener l : (Vector<ConnectionStateListener>)registrationListeners) {
				l.onVerizonSpcResponseFail(code, status, type, callId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAddressValidationResponse(boolean type, String messageId, String reason) {
		try {
			Log.log("ListenerManager: onAddressValidationResponse: success = ", type," locationId = ",messageId," messageId = ",reason);
			for (ConnectionStateListener l : (Vector<ConnectionStateListener>) registrationListeners) {
				l.onAddressValidationResponse(type, messageId, reason);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onAddressSetResponse(boolean success) {
		try {
			Log.log("ListenerManager: onAddressSetResponse: success = ", success);
			for (ConnectionStateListener l : (Vector<ConnectionStateListener>) registrationListeners) {
				l.onAddressSetResponse(success);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onConfCallEvent(String eventType, int eventData, String hostName, String recipient) {
		// Iterates the live telephony Vector without a try, like onDialogSubscribeEvent.
		for(TelephonyServiceListener l: (Vector<TelephonyServiceListener>)telephonyListeners){
				l.onConfCallEvent(eventType,eventData,hostName,recipient);
		}
	}

	@Override
	public void onRemovePridResponse(String response) {
		try {
			Log.log("ListenerManager:  onRemovePridResponse: object = ", response);
			for (ConnectionStateListener l : (Vector<ConnectionStateListener>)registrationListeners) {
				l.onRemovePridResponse(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onDialStringResult(boolean result, String reason) {
		for(TelephonyServiceListener l: (Vector<TelephonyServiceListener>)telephonyListeners){
			l.onDialStringResult(result, reason);
		}
	}

	@Override
	public void onQueriedEmergencyAddress(String label, String street,
			String city, String stateCode, String zipCode, String countryCode,
			String callType) {
		try {
			Log.log("ListenerManager: onQueriedEmergencyAddress: portal");
			for (ConnectionStateListener l : (Vector<ConnectionStateListener>)registrationListeners) {
				l.onQueriedEmergencyAddress(label, street, city, stateCode, zipCode, countryCode, callType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChangedEmergencyAddress(String label, String street,
			String city, String stateCode, String zipCode, String countryCode,
			String callType) {
		try {
			Log.log("ListenerManager: onChangedEmergencyAddress:");
			for (ConnectionStateListener l : (Vector<ConnectionStateListener>)registrationListeners) {
				l.onChangedEmergencyAddress(label, street, city, stateCode, zipCode, countryCode, callType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onAlternateEmergencyAddresses(EmergencyAddress[] addresses) {
		try {
			Log.log("ListenerManager: onAlternateEmergencyAddresses:");
			for (ConnectionStateListener l : (Vector<ConnectionStateListener>)registrationListeners) {
				l.onAlternateEmergencyAddresses(addresses);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onEmergencyAddressNeeded(int i, String callLabel) {
		try {
			Log.log("ListenerManager: onEmergencyAddressNeeded:");
			for (ConnectionStateListener l : (Vector<ConnectionStateListener>)registrationListeners) {
				l.onEmergencyAddressNeeded(i, callLabel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// end of ListenerManager
}

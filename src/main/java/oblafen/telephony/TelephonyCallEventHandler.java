/*
 * Turns call events from the telephony stack into callbacks on the matching MMtelSession, found by
 * call id through TelephonyService; when that lookup returns null the event is dropped. Each
 * non-empty event handler catches Throwable and only prints it, so no failure reaches the caller.
 * onMediaTimeout and onCallEnded share mediaTimeoutCallId: a timeout must arrive before the end
 * event of the same call for that call to end with the timeout status. When a known call ends, the
 * session is told first, then a call-log entry goes to the history service, then any video share
 * or image transfer with that peer is stopped.
 */
package oblafen.telephony;

import com.meldevo.android.verizon.ims.api.mmtel.MMtelSessionVerizon;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.OblafenClient;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferSerializedService;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryService;
import oblafen.mmtel.MMtelSession;
import oblafen.videoshare.VideoShareService;

public class TelephonyCallEventHandler implements CallEventListener {
	private static final String TAG = TelephonyCallEventHandler.class.getCanonicalName();
	
	private final OblafenClient client;
	private final TelephonyService telephonyService;
	private final HistoryService historyService;
	private final VideoShareService videoShareService;
	private final FileTransferSerializedService fileTransferService;
	
	/**
	 * Call id of the most recent media timeout not yet matched by an end event; a second timeout
	 * before that end overwrites it, and onCallEnded sets it back to null once the ids match.
	 */
	private String mediaTimeoutCallId;
	
	public TelephonyCallEventHandler(OblafenClient client, TelephonyService telephonyService, HistoryService historyService, VideoShareService videoShareService, FileTransferSerializedService fileTransferService) {
		// All five collaborators are required; a null one fails construction with
		// IllegalArgumentException rather than failing later inside an event.
		if (client==null || telephonyService==null || historyService==null || videoShareService==null || fileTransferService==null)
			throw new IllegalArgumentException("You must provide a OblafenClient and TelephonyService and HistoryService and VideoShareService and FileTransferSerializedService");
		
		this.client = client;
		this.telephonyService = telephonyService;
		this.historyService = historyService;
		this.videoShareService = videoShareService;
		this.fileTransferService = fileTransferService;
	}
	
	/**
	 * Incoming calls are not handled here; the event is accepted and ignored.
	 */
	@Override
	public void onCallIncoming(String peerUri, String callId) {}
	
	@Override
	public void onCallEstablished(String peerUri, String callId, int status, int videoDirection) {
		try {
			Log.logMessage(new Object[] {TAG+": onCallEstablished: uri=",peerUri,", callId=",callId});
			
			MMtelSession session = telephonyService.getSessionWithId(callId);
			if (session!=null)
				session.onSessionEstablished(client.getContext(), status, videoDirection);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void onCallFailed(String peerUri, String callId, int failStatus) {
		try {
			Log.logMessage(new Object[] {TAG+": onCallFailed: uri=",peerUri,", statusCode=",failStatus});
			
			MMtelSession session = telephonyService.getSessionWithId(callId);
			if (session!=null)
				session.onSessionFailed(failStatus);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void onCallFailedWithReason(String peerUri, String callId, int failStatus, String reason) {
		try {
			Log.logMessage(new Object[] {TAG+": onCallFailedWithReason: uri=",peerUri,", statusCode=",failStatus,", reason=",reason});
			
			MMtelSession session = telephonyService.getSessionWithId(callId);
			if (session!=null)
				session.onSessionFailedWithReason(failStatus, reason);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void onCallEnded(String peerUri, String callId, int videoDirection, boolean isCallLog) {
		try {
			MMtelSession session = telephonyService.getSessionWithId(callId);
			Log.logMessage(new Object[] {TAG+": onCallEnded: uri=",peerUri,", statusCode=",videoDirection,", missedCall=",isCallLog," session is null ? ", (session == null)});
			
			// a media timeout was reported for this call: end it with the media timeout status
			if (mediaTimeoutCallId != null && mediaTimeoutCallId.equals(callId)) {
				// Example: after onMediaTimeout(..., "c1", ...), onCallEnded for "c1" hands 10001
				// to the session instead of the value it received, and the marker is cleared so a
				// later call ends with its own value.
				videoDirection = 10001;
				mediaTimeoutCallId = null;
			}
			
			// History and share cleanup run only for a known session, while the timeout marker
			// above is cleared even when no session is found.
			if (session!=null) {
				session.onSessionEnded(client.getContext(), videoDirection);
				
				recordEndedCallHistory(session, isCallLog);
				
				endImageShareAndVideoShare(peerUri);
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void onCallLocallyOnHold(String callId, String requester) {
		try {
			Log.logMessage(new Object[] {TAG+": onCallLocallyOnHold"});
			
			MMtelSession session = telephonyService.getSessionWithId(requester);
			if (session != null)
				session.onCallHold(true, false);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void onCallLocallyOffHold(String callId, String requester) {
		try {
			Log.logMessage(new Object[] {TAG+": onCallLocallyOffHold: callId=",requester});
			
			MMtelSession session = telephonyService.getSessionWithId(requester);
			if (session != null)
				session.onCallHold(false, false);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void onCallMissed(String peerUri, String callId) {
		try {
			Log.logMessage(new Object[] {TAG+": onCallMissed: uri=",peerUri});
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void onCallVideoOffered(String peerUri, String callId, int direction) {
		try {
			Log.logMessage(new Object[] {TAG+": onCallVideoOffered: videoDirection=",direction});
			
			MMtelSession session = telephonyService.getSessionWithId(callId);
			if (session != null) {
				// While isCSCallActive reports true, the offer is rejected through the service and
				// the session never sees it.
				if (telephonyService.isCSCallActive()) {
					Log.logMessage(new Object[] {TAG+": onCallVideoOffered: a CS call is ongoing, auto-reject offer"});
					telephonyService.rejectVideoOffer(callId);
				}
				else
					session.onVideoOffered(direction);
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void onCallVideoRemoved(String peerUri, String callId, int direction) {
		try {
			Log.logMessage(new Object[] {TAG+": onCallVideoRemoved: videoDirection=",direction});
			
			MMtelSession session = telephonyService.getSessionWithId(callId);
			if (session != null) {
				// The same check applies when video is removed: with a CS call active the
				// service's rejectVideoOffer is called, otherwise the service removes video for
				// the call rather than notifying the session.
				if (telephonyService.isCSCallActive()) {
					Log.logMessage(new Object[] {TAG+": onCallVideoOffered: a CS call is ongoing, auto-reject offer"});
					telephonyService.rejectVideoOffer(callId);
				}
				else
					telephonyService.removeVideo(callId);
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void onCallVideoOfferRejected(String callId) {
		try {
			Log.logMessage(new Object[] {TAG+": onCallVideoOfferRejected: sessionId=",callId});
			
			// The lookup result is cast to MMtelSessionVerizon; a session of any other type throws
			// ClassCastException, which the catch below prints.
			MMtelSessionVerizon session = (MMtelSessionVerizon) telephonyService.getSessionWithId(callId);
			if (session != null)
				session.onVideoRejected();
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void onCallRemoteOnHold(String callId, String reason) {
		try {
			Log.logMessage(new Object[] {TAG+": onCallRemoteOnHold"});
			
			// As with local hold, the lookup uses the interface's second argument; here both flags
			// are true.
			MMtelSession session = telephonyService.getSessionWithId(reason);
			if (session!=null)
				session.onCallHold(true,true);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void onCallRemoteOffHold(String unusedId, String callId) {
		try {
			Log.logMessage(new Object[] {TAG+": onCallRemoteOffHold: callId=",callId});
			
			MMtelSession session = telephonyService.getSessionWithId(callId);
			if (session!=null)
				session.onCallHold(false,true);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void onMediaTimeout(String unused, String callId, String mediaType) {
		try {
			Log.logMessage(new Object[] {TAG+": onMediaTimeout: mediaType=",mediaType,", callId=",callId});
			
			// Only the id is kept and the media type is just logged; the effect shows when
			// onCallEnded later receives the same id.
			mediaTimeoutCallId = callId;
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Called when a call has ended.
	 * 
	 * @param session The session that ended.
	 * @param isCallLog If the user did not join the call, it's a missed call.
	 */
	protected void recordEndedCallHistory(MMtelSession session, boolean isCallLog) {
		Log.logMessage(new Object[] {TAG+": handleCallEndedHistory: session=",session,", isMissedCall=",isCallLog});
		boolean hasBeenActived = session.hasBeenActive();
		boolean isIncoming = session.isIncoming();
		long activeTimeStamp = session.getActiveTimestamp();
		
		// The history type depends only on whether the call was initiated as video, not on its
		// media at the end.
		int msgType = getHistoryMessageType(session);
		
		boolean acceptedAsCsCall = session.isAcceptedAsCsCall();
		
		String remoteUri = session.getRemoteURI();
		
		// on this stack the phone number is the user part up to the first underscore
		try {
			// The rewrite applies only for this stack type; for example, user part "123_ab" yields
			// "123", which the client turns into a new URI. A user part without '_' keeps the
			// session's URI, and any exception leaves the value unchanged.
			if ("beammeto_verizon_enterprise".equals(client.getStackConfig().stackType)) {
				String userPart = new Uri(remoteUri).getUsername();
				int index = userPart.indexOf('_');
				if (index > -1) {
					String phoneNumber = userPart.substring(0, index);
					remoteUri = client.formatUriFromPhoneNumber(phoneNumber);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// Every URI then passes through reformatUriIfNeeded; if that throws, the URI from the
			// previous step is kept.
			remoteUri = client.reformatUriIfNeeded(remoteUri);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.log(new Object[] {TAG+": handleCallEndedHistory : msgType : ",msgType,", isAcceptedAsCsCall=",acceptedAsCsCall,", remoteUri=",remoteUri});
		// Calls accepted as CS calls are never written to the call log.
		if (acceptedAsCsCall) {
			Log.log(new Object[] {TAG+": handleCallEndedHistory : this call has been accepted as CS, do not add it to the call log"});
		}
		else {
			String status = null;
			if (msgType != -1) {
				boolean conferenceCall = false;
				// A failing conference lookup is printed and the call counts as not a conference,
				// so it is still logged.
				try {
					conferenceCall = telephonyService.isConferenceCall(session.getSessionId());
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
				
				if (conferenceCall) {
					Log.log(new Object[] {TAG+": handleCallEndedHistory : do not store to history, this is a conference call."});
				}
				else if (isIncoming) { // Incoming Call
					if (hasBeenActived) {
						status = "incoming actived call";
						// The outgoing flag is the negation of isIncoming, so it is false on this
						// branch.
						HistoryEntry add = createHistoryEntry(session, remoteUri, session.getRemoteDisplayName(), !session.isIncoming(), msgType);
						historyService.saveCallLogToNativeAdressBook(add);
					}
					else {
						status = "incoming missed call";
						// With SCA notifications enabled this branch only logs, and no entry is
						// written for the missed call.
						if (telephonyService.getBroadworksSca().isScaNotifyEnabled()) {
							Log.log(new Object[] {TAG+": handleCallEndedHistory: ignored missed call event, sca handler will insert it"});
						}
						else {
							HistoryEntry add = createHistoryEntry(session, remoteUri, session.getRemoteDisplayName(), !session.isIncoming(), msgType);
							// isCallLog adds the value 4 to the extra bits; the entry is also
							// marked unread.
							if (isCallLog)
								add.extra |= 4;
							add.read = false; // not seen by the user yet
							long rowId = historyService.saveCallLogToNativeAdressBook(add);
							Log.log(new Object[] {TAG+": handleCallEndedHistory: inserted missed call on row: ",rowId});
						}
					}
				}
				else { // Outgoing Call
					// Outgoing calls are logged whether or not they were answered; the two
					// branches differ only in the status text.
					if (hasBeenActived) {
						status = "outgoing actived call";
						HistoryEntry add = createHistoryEntry(session, remoteUri, session.getRemoteDisplayName(), !session.isIncoming(), msgType);
						historyService.saveCallLogToNativeAdressBook(add);
					}
					else {
						status = "outgoing no answer call";
						HistoryEntry add = createHistoryEntry(session, remoteUri, session.getRemoteDisplayName(), !session.isIncoming(), msgType);
						historyService.saveCallLogToNativeAdressBook(add);
					}
				}
				
				Log.log(new Object[] {TAG+": handleCallEndedHistory status : ",status});
				Log.log(new Object[] {TAG+": handleCallEndedHistory : hasBeenActived : ",hasBeenActived," is incoming : ",isIncoming," activeTimeStampe: ",activeTimeStamp});
			}
			else
				Log.log(new Object[] {TAG+": handleCallEndedHistory in valid media type!"});
		}
	}
	
	/**
	 * Creates the history entry for a Call.
	 * 
	 * @param session The session that ended.
	 * @param peerUri The remote peer uri
	 * @param remoteDisplayName The remote peer display name
	 * @param isOutgoing If the call was or is outgoing.
	 * @param eventType The call history type (audio or video).
	 * @return The populated history entry.
	 */
	protected HistoryEntry createHistoryEntry(MMtelSession session, String peerUri, String remoteDisplayName, boolean isOutgoing, int eventType) {
		HistoryEntry entry = new HistoryEntry();
		entry.remoteUri      = peerUri;
		entry.remoteName       = remoteDisplayName;
		entry.type = eventType;
		entry.outgoing     = isOutgoing;
		entry.timestamp      = session.getStartCallTimestamp();
		entry.msgId     = session.getSessionId();
		
		// Duration runs to the current time, so the entry has to be built when the call ends; for
		// example, start 1000 ms and now 62500 ms give 61500 ms, stored as "61".
		long endTime = System.currentTimeMillis();
		long duration = endTime - entry.timestamp;
		Log.log(new Object[] {TAG+": getAddToHistory : endTime : ",endTime," startTime : ",entry.timestamp," duration : ",duration,", localUri=",session.getLocalURI(),", entry.msgId=",entry.msgId});
		// Calls that were never active, or that have a non-positive duration, get "0"; integer
		// division drops the sub-second rest.
		if (session.hasBeenActive()) {
			entry.content2 = (duration > 0) ? String.valueOf(duration / 1000) : "0";
		} else {
			entry.content2 = "0";
		}
		
		entry.content4 = session.getLocalURI();

		entry.content5 = String.valueOf(session.getCallConnectionType());
		Log.log(new Object[] {TAG+":: getAddToHistory: getCallConnectionType = ",entry.content5});

		return entry;
	}
	
	/**
	 * @return the video call history type if this call was initiated as a video call,
	 * the audio call history type otherwise.
	 */
	protected int getHistoryMessageType(MMtelSession session) {
		return session.isInitiatedAsVideoCall() ? HistoryEntry.TYPE_VIDEO_CALL : HistoryEntry.TYPE_VOIP_CALL;
	}
	
	/**
	 * Ends both the image share and the video share in case one of them happens to be going on.
	 */
	protected void endImageShareAndVideoShare(String remoteUri) {
		// A null URI ends nothing.
		if (remoteUri != null) {
			try {
				int incomingState = videoShareService.getIncomingState();
				int outgoingState = videoShareService.getOutgoingState();
				// Video share is ended only when it is with the same peer and at least one of its
				// incoming or outgoing states is non-zero.
				if (remoteUri.equals(videoShareService.getRemoteUri()) && (incomingState != 0 || outgoingState != 0)) {
					Log.logMessage(new Object[] {TAG+": endAllImageShareAndVideoShare: ending video share"});
					videoShareService.endCall();
				}
				
				String[] transfers = fileTransferService.getOngoingFileTransferList();
				if (transfers != null) {
					// Each transfer has its own try block, so one failing lookup or cancel does
					// not stop the rest.
					for (String id : transfers) {
						try {
							FileTransferInfo info = fileTransferService.getFileTransferInfo(id);
							// Only image-share transfers with this peer that are not yet terminal
							// are cancelled; other file transfers continue.
							if (info != null && info.isImageShare && remoteUri.equals(info.remoteUri) && !info.isTerminal()) {
								Log.logMessage(new Object[] {TAG+": endAllImageShareAndVideoShare: ending image share"});
								fileTransferService.cancel(id);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
